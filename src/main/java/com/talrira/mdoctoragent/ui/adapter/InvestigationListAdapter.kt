/*
 * Shows a fixed array of InvData as image rows. Each row loads item.url into the holder's image,
 * shows inv_name, and opens FullImageActivity with that URL when the image is tapped. The delete
 * control passes the item's id to InvestigationClick. Count and binding read the array directly,
 * so a change to its contents shows only after the adapter is notified.
 */
package com.talrira.mdoctoragent.ui.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.models.InvData
import com.talrira.mdoctoragent.ui.activity.FullImageActivity
import com.talrira.mdoctoragent.ui.adapter.holder.Holder
import com.talrira.mdoctoragent.utils.interfaces.InvestigationClick
import com.talrira.mdoctoragent.utils.loadImage

class InvestigationListAdapter(
    val activity: Activity,
    val investigationData: Array<InvData>,
    val investigationClick: InvestigationClick
)  : RecyclerView.Adapter<Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(activity).inflate(R.layout.images_items, parent, false))


    override fun getItemCount(): Int {
        return investigationData.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = investigationData[position]
        // d_image is force-unwrapped, so a holder without it throws, while image_name and
        // delete_btn are skipped when null.
        holder.d_image!!.let {
            loadImage(activity, it, item.url, holder.zoomView)
            holder.image_name?.text = item.inv_name
            it.setOnClickListener {
                // The URL shown in the thumbnail is passed under the "ImageUrl" extra key.
                activity.startActivity(Intent(activity, FullImageActivity::class.java).putExtra("ImageUrl", item.url))
            }

        }
        holder.delete_btn?.setOnClickListener {
            // The lambda captures this bind's item, and a recycled holder gets a new listener on
            // its next bind, so the id always matches the row shown.
            investigationClick.onInvClick(item.id)
        }



    }

}
