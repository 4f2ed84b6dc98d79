/*
 * Shows the same image rows as InvestigationListAdapter, loading each url, showing inv_name and
 * opening FullImageActivity on an image tap. Rows here offer only viewing: no click interface is
 * taken, and the delete control is hidden on each bind.
 */
package com.talrira.mdoctoragent.ui.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.models.InvData
import com.talrira.mdoctoragent.ui.activity.FullImageActivity
import com.talrira.mdoctoragent.ui.adapter.holder.Holder
import com.talrira.mdoctoragent.utils.loadImage

class ReadOnlyInvestigationListAdapter(
    val activity: Activity,
    val investigationData: Array<InvData>
)  : RecyclerView.Adapter<Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(activity).inflate(R.layout.images_items, parent, false))


    override fun getItemCount(): Int {
        return investigationData.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = investigationData[position]
        // d_image is force-unwrapped, so a holder without it throws.
        holder.d_image!!.let {
            loadImage(activity, it, item.url, holder.zoomView)
            holder.image_name?.text = item.inv_name
            it.setOnClickListener {
                activity.startActivity(Intent(activity, FullImageActivity::class.java).putExtra("ImageUrl", item.url))
            }

        }
        // This is set on every bind, so a holder reused here always keeps its delete control
        // hidden.
        holder.delete_btn?.visibility=View.GONE

    }

}
