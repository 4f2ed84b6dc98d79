/*
 * Binds an array of appointment records to RecyclerView rows, each showing the first patient
 * record of the appointment: photo, name, prescription status, phone, gender and the slot as a
 * 12-hour time. One PrefManager, built from the activity, is shared by all rows. It supplies the
 * server base URL for photos and the doctor's name, and it receives the video resource name when a
 * call starts. Tapping the call button stores that resource and then opens VideoCallRoom as the
 * doctor. Tapping anywhere else on the row opens UserInfo with the patient and appointment fields
 * as extras.
 */
package com.talrira.mdoctoragent.ui.adapter

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.models.PatientData
import com.talrira.mdoctoragent.ui.activity.UserInfo
import com.talrira.mdoctoragent.ui.adapter.holder.Holder
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.interfaces.CallPatient
import com.talrira.mdoctoragent.videoCall.vidioio.VideoCallRoom
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class PatientListAdapter(
    val activity: Activity,
    val patientData: Array<PatientData>,
    val callPatient: CallPatient,
) : RecyclerView.Adapter<Holder>() {
    /**
     * Created once per adapter and read on every bind and click, so all rows see the same stored
     * preferences.
     */
    val prefManager = PrefManager(activity)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(activity).inflate(R.layout.patient_list_item, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return patientData.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = patientData[position]
        // Only the first patient record is shown. An empty patient_data throws an index error
        // here.
        val patientInfo = data.patient_data[0]
        Log.e("profile_img", "${patientInfo.profile_img}")
        if (!patientInfo.profile_img.isNullOrEmpty()) {
            // The image URL is the base URL with every "api/" removed, followed by the stored
            // path. For example, "host/api/" with "p.png" gives "host/p.png". Rows with no image
            // path skip loading.
            Picasso.get().load(prefManager.baseURL!!.replace("api/", "") + patientInfo.profile_img).into(holder.patient_image, object : Callback {
                override fun onError(e: Exception?) {
                }

                override fun onSuccess() {
                }
            })
        }
        holder.patient_name?.setText(patientInfo.name)
        Log.e("st", data.status)
        // Only the status "1" counts as ready. Any other value, including an empty one, shows "Not
        // ready".
        holder.pa_status?.setText(if (data.status == "1") "Prescription: Ready" else "Prescription: Not ready")
        holder.patient_phone?.setText("Phone: ${patientInfo.phone}")
        // Sex codes "1" and "2" map to Male and Female. Any other code or null shows "Undefine".
        holder.patient_gender?.setText("Gender: ${
            when (patientInfo.sex) {
                "1" -> "Male"
                "2" -> "Female"
                else -> "Undefine"
            }
        }")
        // The slot is split on ":" into hours and minutes. Hours above 12 become PM and are
        // zero-padded, so "14:30" gives "02:30 PM". Other hours are shown unpadded, with PM from 12
        // on, so "09:15" gives "9:15 AM", "12:00" gives "12:00 PM" and "00:15" gives "12:15 AM".
        val hr = data.slot.split(":")[0].toInt()
        // The minutes stay as text, so a leading zero such as "05" is kept as received.
        val minute = data.slot.split(":")[1]
        holder.patient_time?.setText("Time: ${if (hr > 12) "${hr - 12}".let { if (it.length == 2) it else "0$it" } else if (hr == 0) 12 else hr}:${minute} ${if (hr >= 12) "PM" else "AM"}")
        holder.patient_call?.setOnClickListener {
            // The resource name is written to preferences before the call screen starts.
            prefManager.VIDYO_RESOURCE = data.app_id + ".vidyo.io"

            activity.startActivity(
                Intent(activity, VideoCallRoom::class.java)
                    .putExtra("app_id", data.app_id)
                    .putExtra("doctor_name", prefManager.USER_NAME)
                    .putExtra("patient_name", patientInfo.name)
                    .putExtra("is_doctor", true)
            )
        }
        // All UserInfo extras are copied from this row's records when the click happens.
        holder.itemView.setOnClickListener {
            activity.startActivity(
                Intent(activity, UserInfo::class.java)
                    .putExtra("name", patientInfo.name)
                    .putExtra("address", patientInfo.address)
                    .putExtra("phone", patientInfo.phone)
                    .putExtra("email", patientInfo.email)
                    .putExtra("sex", patientInfo.sex)
                    .putExtra("dob", patientInfo.dob)
                    .putExtra("maritual_status", patientInfo.maritual_status)
                    .putExtra("patient_id", patientInfo.id)
                    .putExtra("fee", data.fee)
                    .putExtra("app_date", data.date)
                    .putExtra("app_id", data.app_id)
                    .putExtra("status", data.status)
            )
        }
    }
}
