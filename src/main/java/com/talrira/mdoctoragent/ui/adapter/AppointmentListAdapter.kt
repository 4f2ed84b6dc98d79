/*
 * Binds each appointment in appList to an appointment_item row showing the doctor name, a status
 * label, the fee, a 12-hour slot time looked up through DataGet, and the formatted date. The
 * status text, its colour and the screen a tap opens all depend on status and email_sent. Tapping
 * a row opens PrescriptionDetails when email_sent is "1" and AppointmentDetails otherwise, passing
 * the item's fields as extras.
 */
package com.talrira.mdoctoragent.ui.adapter

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.data.db.DataGet
import com.talrira.mdoctoragent.network.models.AppList
import com.talrira.mdoctoragent.ui.activity.AppointmentDetails
import com.talrira.mdoctoragent.ui.activity.PrescriptionDetails
import com.talrira.mdoctoragent.ui.adapter.holder.Holder
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.formatedDate

class AppointmentListAdapter(val activity: Activity,val appList:Array<AppList>):RecyclerView.Adapter<Holder>(){
    /**
     * Built once per adapter and queried on every bind to turn a slot_id into its stored time
     * string.
     */
    val getData = DataGet(activity)


    val prefManager = PrefManager(activity)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(activity).inflate(R.layout.appointment_item,parent,false))
    }

    override fun getItemCount(): Int {
        return appList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = appList[position]


        Log.e("mst","my st-> "+item.status_type)

        holder.doctor_name?.text = item.appointed_to_name.toString()
        // The status "Prescription Ready" is shown as "Prescription Pending" while email_sent is
        // "0". Any other email_sent value keeps the Ready label, and every other status is shown
        // as received.
        holder.status?.text = if(item.status != "Prescription Ready"){

            item.status.toString()

        }else {

            if (item.email_sent == "0"){
                "Prescription Pending"
            }else{
                "Prescription Ready"
            }

        }
        holder.fees?.text = item.fee.toString()

        // slot time comes as "HH:mm"
        val time = if (!item.slot_id .isNullOrEmpty()){
            // The looked-up string is split on ':' so time[0] holds the hour and time[1] the
            // minutes. A null or empty slot_id leaves time null, and the check below then hides
            // app_time.
            getData.getSingleTimeSlot(item.slot_id).split(":").toTypedArray()

        }else{
            null
        }
        if (!time.isNullOrEmpty()){
                // Converts 24-hour time to 12-hour time. For example, "14:30" becomes " at 02:30
                // PM", "09:05" stays " at 09:05 AM", "12:10" becomes " at 12:10 PM" and "00:10"
                // becomes " at 12:10 AM". Hours above 12 are padded to two digits.
                holder.app_time?.visibility = View.VISIBLE
                holder.app_time?.text =
                " at "+ (if (time[0].toInt()> 12){
                     if ((time[0].toInt()- 12).toString().length == 1) "0"+(time[0].toInt()- 12).toString() else (time[0].toInt()- 12)
                }else if (time[0].toInt() == 0) "12" else time[0])+":"+ time[1] +" " +if (time[0].toInt()>=12) "PM" else "AM"

        }else{
            holder.app_time?.visibility = View.GONE

        }
        // A null or empty app_date hides the date view, so formatedDate is only called with a
        // value.
        if (item.app_date.isNullOrEmpty()){
            holder.app_date?.visibility = View.GONE

        }else{
            holder.app_date?.visibility = View.VISIBLE
            holder.app_date?.text = formatedDate(item.app_date)

        }


        // Red for either cancel spelling and orange for Pending. Prescription Ready is blue when
        // email_sent is "1" and orange otherwise, and any other status is green. The colour checks
        // the raw status, not the relabelled text.
        holder.status?.setTextColor(
            if (item.status == "Appointment Cancel" || item.status == "Appointment Canceled"){
                activity.resources.getColor(R.color.red)
            }
            else{
                if (item.status == "Pending"){
                    activity.resources.getColor(R.color.orange)
                }
                else{
                    if (item.status == "Prescription Ready"){
                        if (item.email_sent=="1") {
                            activity.resources.getColor(R.color.blue)
                        }else {
                            activity.resources.getColor(R.color.orange)
                        }
                    }else{
                        activity.resources.getColor(R.color.green)

                    }
                }
            }

        )


        // The target screen uses the same email_sent test as the colour. Both screens get the same
        // extras, with "from" set to "list" and email_sent stored under the key "email_send".
        holder.itemView.setOnClickListener {
            activity.startActivity(
                Intent(
                    activity,
                    if (item.email_sent == "1") PrescriptionDetails::class.java
                    else AppointmentDetails::class.java
                )
                    .putExtra("status_type",item.status_type)
                    .putExtra("email_send",item.email_sent)
                    .putExtra("weight",item.weight)
                    .putExtra("complaints",item.complaints)
                    .putExtra("medicine_taken",item.medicine_taken)
                    .putExtra("app_date", item.app_date)
                    .putExtra("status",item.status)

                    .putExtra("appointed_to_name",item.appointed_to_name)
                    .putExtra("fee",item.fee)

                    .putExtra("slot_id",item.slot_id)
                    .putExtra("app_id",item.app_id)
                    .putExtra("name",item.name)
                    .putExtra("from","list")
                    .putExtra("details",item.details)
                    .putExtra("specialty",item.specialty)
            )
        }
    }
}
