/*
 * Shows a numbered list of prescribed drugs, one brand_items row per PresDrugData. The generic
 * name is always hidden. Strength, form and duration are hidden when null or empty. The dose line
 * gains the condition only when one is given.
 */
package com.talrira.mdoctoragent.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.models.PresDrugData
import com.talrira.mdoctoragent.ui.adapter.holder.Holder

class PrescribedDrugAdapter(
    val activity: Activity,
    val data: Array<PresDrugData>?,
) : RecyclerView.Adapter<Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(activity).inflate(R.layout.brand_items, parent, false))
    }

    override fun getItemCount(): Int {
        // A null array throws NullPointerException as soon as the list asks for its size, so
        // callers must pass an array.
        return data!!.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = this.data!![position]
        holder.brand_name?.setText(data.brand_name)
        holder.generic_name?.setText(data.generic_name)
        // The generic name is filled in but never shown.
        holder.generic_name?.visibility = View.GONE
        // A null or empty value hides the view. "N/A" keeps the view shown but empty.
        if (!data.strength.isNullOrEmpty()) {
            holder.strength?.visibility = View.VISIBLE
            holder.strength?.setText(if (data.strength != "N/A") data.strength else "")
        } else {
            holder.strength?.visibility = View.GONE
        }
        if (!data.form.isNullOrEmpty()) {
            holder.form?.visibility = View.VISIBLE
            holder.form?.setText(if (data.form != "N/A") data.form else "")
        } else {
            holder.form?.visibility = View.GONE
        }
        if (!data.condition.isNullOrEmpty() && data.condition != "N/A") {
            // The condition is appended after " --" when present and not "N/A". For example, doze
            // "1+0+1" with condition "after meal" gives "1+0+1 --after meal".
            holder.dose?.setText(data.doze + " --" + data.condition)
        } else {
            holder.dose?.setText(data.doze)
        }
        if (!data.duration.isNullOrEmpty()) {
            holder.duration?.visibility = View.VISIBLE
            holder.duration?.setText(if (data.duration != "N/A") "${data.duration}" else "")
        } else {
            holder.duration?.visibility = View.GONE
        }

        // Numbering starts at 1, so position 0 shows "1.".
        holder.serial?.setText("${position + 1}.")
    }
}
