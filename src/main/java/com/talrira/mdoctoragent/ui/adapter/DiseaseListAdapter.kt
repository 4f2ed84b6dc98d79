/*
 * Lists disease images with their names, each row having a delete button. Tapping delete reports
 * the disease id through the DiseaseClick callback. Tapping the image opens FullImageActivity and
 * passes the image URL under the "ImageUrl" extra. The rows come from a fixed array given to the
 * constructor.
 */
package com.talrira.mdoctoragent.ui.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.models.DiseaseData
import com.talrira.mdoctoragent.ui.activity.FullImageActivity
import com.talrira.mdoctoragent.ui.adapter.holder.Holder
import com.talrira.mdoctoragent.utils.loadImage
import com.talrira.mdoctoragent.utils.interfaces.DiseaseClick

class DiseaseListAdapter(
    val activity: Activity,
    val diseaseList: Array<DiseaseData>,
    val diseaseClick: DiseaseClick
) : RecyclerView.Adapter<Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {

        val view = LayoutInflater.from(activity).inflate(R.layout.images_items, parent, false)
        return Holder(view)

    }

    override fun getItemCount(): Int {
        return diseaseList.size

    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val disData = diseaseList[position]
        // The image view, the URL and the holder's zoomView are handed to the shared loadImage
        // helper.
        loadImage(activity, holder.d_image!!, disData.url, holder.zoomView)
        holder.image_name?.text = disData.disease_name

        // The adapter only passes the id on and does not remove the row itself.
        holder.delete_btn?.setOnClickListener { diseaseClick.onDiseaseClick(disData.id) }
        holder.d_image!!.setOnClickListener {
            activity.startActivity(
                Intent(
                    activity,
                    FullImageActivity::class.java
                ).putExtra("ImageUrl", disData.url)

            )
        }
    }
}
