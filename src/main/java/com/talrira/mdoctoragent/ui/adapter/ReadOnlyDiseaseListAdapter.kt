/*
 * Shows disease images and their names with no way to delete them. It inflates the same row layout
 * as the editable list and hides that layout's delete button. Tapping an image opens
 * FullImageActivity with the URL in the "ImageUrl" extra.
 */
package com.talrira.mdoctoragent.ui.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.models.DiseaseData
import com.talrira.mdoctoragent.ui.activity.FullImageActivity
import com.talrira.mdoctoragent.ui.adapter.holder.Holder
import com.talrira.mdoctoragent.utils.loadImage

class ReadOnlyDiseaseListAdapter(val activity: Activity, val diseaseList: Array<DiseaseData>) : RecyclerView.Adapter<Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {

        val view = LayoutInflater.from(activity).inflate(R.layout.images_items, parent, false)
        return Holder(view)

    }

    override fun getItemCount(): Int {
        return diseaseList.size

    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val disData = diseaseList[position]
        loadImage(activity, holder.d_image!!, disData.url, holder.zoomView)
        holder.d_image!!.setOnClickListener { activity.startActivity(Intent(activity, FullImageActivity::class.java).putExtra("ImageUrl", disData.url)) }
        holder.image_name?.text = disData.disease_name
        // The delete button is hidden and never given a click listener, which keeps this list
        // view-only.
        holder.delete_btn?.visibility = View.GONE

    }
}
