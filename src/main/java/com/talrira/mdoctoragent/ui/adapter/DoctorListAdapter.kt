/*
 * Lists doctors from a fixed array, each row showing name, location, available time, fee and the
 * bmdc value. The specialty label is the same on every row and comes from the constructor. Photos
 * load with Picasso from an address built from PrefManager.baseURL, and a default doctor icon is
 * used when there is no picture or the load fails. Tapping the appointment button reports the
 * doctor's id and name through DoctorSelect.
 */
package com.talrira.mdoctoragent.ui.adapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.models.Data
import com.talrira.mdoctoragent.ui.adapter.holder.Holder
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.interfaces.DoctorSelect
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class DoctorListAdapter(
    val activity: Activity,
    val doctorList: Array<Data>,
    val specialty_name: String,
    val doctorSelect: DoctorSelect
) : RecyclerView.Adapter<Holder>() {

    val prefManager: PrefManager = PrefManager(activity)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {

        val view = LayoutInflater.from(activity).inflate(R.layout.doctor_list2, parent, false)
        return Holder(view)

    }

    override fun getItemCount(): Int {
        return doctorList.size

    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = doctorList[position]
        holder.doctor_name?.text = data.name
        holder.doctor_specialty?.text = specialty_name
        // Drops one leading space from the details text, so " Dhaka" is shown as "Dhaka". Any
        // other text is shown unchanged.
        holder.doctor_location?.text =
            if (data.details.subSequence(0, 1) == " ") data.details.subSequence(
                1,
                data.details.length
            ) else data.details
        holder.appoint_time?.text = data.available
        holder.appointment_fees?.text = data.fee
        holder.bmdc?.text =
            data.bmdc.toString()
        Log.e("dimage", prefManager.baseURL!!.replace("api/", "") + doctorList[position].doctor_pic)
        // When doctor_pic is null or empty, no load starts and the default doctor icon is shown.
        if (doctorList[position].doctor_pic?.isNotEmpty() == true) {
            Picasso.get()
                .load(prefManager.baseURL!!.replace("api/", "") + doctorList[position].doctor_pic)
                .into(holder.doctor_image, object : Callback {
                    override fun onSuccess() {

                    }

                    override fun onError(e: Exception?) {
                        Log.e("DL", "hello")
                        holder.doctor_image?.setImageResource(R.drawable.ic_doctor)
                    }

                })
        } else {
            // Cancels any Picasso load still pending on this recycled view, so a previous doctor's
            // photo cannot replace the default icon later.
            Picasso.get().cancelRequest(holder.doctor_image)
            holder.doctor_image?.setImageResource(R.drawable.ic_doctor)
        }
        holder.appointment_take?.setOnClickListener {
            // The position captured at bind time is used when the tap happens.
            Log.e("doctor", doctorList[position].id.toString())
            doctorSelect.onDoctorSelect(doctorList[position].id, doctorList[position].name)
        }


    }
}
