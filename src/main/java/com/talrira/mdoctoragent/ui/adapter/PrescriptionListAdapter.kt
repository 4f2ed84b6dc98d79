/*
 * Binds an array of AppList records to prescription_items rows and opens a detail screen when a
 * row is tapped. Each bind fills the row from the record at that position. The slot_id is resolved
 * to a clock text through DataGet and shown in 12-hour form, and the date is formatted with
 * formatedDate. Background and status text colours are chosen from the status string. The click
 * handler picks PrescriptionDetails or AppointmentDetails from status_type and copies the record's
 * fields into the Intent extras.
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

class PrescriptionListAdapter(
    val activity: Activity,
    val appList: Array<AppList>
) : RecyclerView.Adapter<Holder>() {

    /**
     * Created once per adapter and reused on every bind to turn a slot_id into its stored time
     * text.
     */
    val getData: DataGet = DataGet(activity)
    val prefManager: PrefManager = PrefManager(activity)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout params from the XML apply.
        val itemView = LayoutInflater.from(activity).inflate(R.layout.prescription_items, parent, false)
        return Holder(itemView)
    }

    override fun getItemCount(): Int = appList.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Rows are reused by RecyclerView, so each branch below sets its view's visibility.
        with(appList[position]) {
            Log.e("mst", "my st-> $status_type")

            holder.doctor_name?.text = appointed_to_name
            holder.status?.text = status

            // Fee, hidden when missing
            if (!fee.isNullOrEmpty()) {
                holder.fees?.visibility = View.VISIBLE
                // The fee string is shown exactly as stored, with no currency or number
                // formatting.
                holder.fees?.text = fee
            } else {
                holder.fees?.visibility = View.GONE
            }

            // Status-based background color
            holder.body?.setBackgroundColor(
                activity.resources.getColor(
                    if (status == "Appointment Cancel" || status == "Appointment Canceled") R.color.red_light
                    else R.color.white
                )
            )

            // Appointment time formatting
            val time = slot_id?.takeIf { it.isNotEmpty() }
                ?.let { getData.getSingleTimeSlot(it).split(":") }

            // Expects an hour and minute separated by ':', with a numeric hour. Hours above 12
            // lose 12 and are zero-padded, so "14:30" shows as "02:30 PM". Hours up to 12 keep
            // their text, so "12:15" shows as "12:15 PM" and "09:00" as "09:00 AM"; hour 0 shows
            // as 12, so "00:15" is "12:15 AM".
            if (!time.isNullOrEmpty()) {
                val timeInt = time[0].toInt()
                val formattedTime = if (timeInt > 12) {
                    // The hour here is 13 to 23, so temp is 1 to 11; for example 13 gives "01" and
                    // 23 gives "11".
                    val temp = timeInt - 12
                    "${if (temp.toString().length == 1) "0$temp" else temp}:${time[1]} PM"
                } else {
                    "${if (timeInt == 0) "12" else time[0]}:${time[1]} ${if (timeInt < 12) "AM" else "PM"}"
                }
                holder.app_time?.visibility = View.VISIBLE
                // The text begins with " at ", so a 14:30 slot shows as " at 02:30 PM".
                holder.app_time?.text = " at $formattedTime"
            } else {
                // This branch runs when slot_id is null or empty, because time is then null.
                holder.app_time?.visibility = View.GONE
            }

            // Date formatting
            app_date?.takeIf { it.isNotEmpty() }?.let {
                holder.app_date?.visibility = View.VISIBLE
                holder.app_date?.text = formatedDate(it)
            } ?: run {
                // A null or empty app_date falls through to this run block and hides the date
                // view.
                holder.app_date?.visibility = View.GONE
            }

            // Status text color
            holder.status?.setTextColor(
                activity.resources.getColor(
                    when (status) {
                        "Appointment Cancel", "Appointment Canceled" -> R.color.red
                        "Pending" -> R.color.orange
                        "Prescription Ready" -> R.color.blue
                        else -> R.color.green
                    }
                )
            )

            // The lambda captures this position's record through the with receiver, so the extras
            // come from the record bound at the time of binding.
            holder.itemView.setOnClickListener {
                // A status_type of "1" opens PrescriptionDetails, and any other value, including
                // null, opens AppointmentDetails; both screens receive the same set of extras.
                activity.startActivity(
                    Intent(
                        activity,
                        if (status_type == "1") PrescriptionDetails::class.java
                        else AppointmentDetails::class.java
                    ).apply {
                        putExtra("status_type", status_type)
                        putExtra("weight", weight)
                        putExtra("complaints", complaints)
                        putExtra("medicine_taken", medicine_taken)
                        putExtra("app_date", app_date)
                        putExtra("status", status)
                        putExtra("appointed_to_name", appointed_to_name)
                        putExtra("fee", fee)
                        putExtra("slot_id", slot_id)
                        putExtra("app_id", app_id)
                        putExtra("name", name)
                        // Always the constant "list", not a field of the record.
                        putExtra("from", "list")
                        putExtra("details", details)
                        putExtra("specialty", specialty)
                    }
                )
            }
        }
    }
}
