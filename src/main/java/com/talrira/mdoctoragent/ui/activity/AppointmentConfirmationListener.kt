/*
 * Handles a click by opening a date picker that starts at the activity's shared calendarDOB and
 * allows no day before now. A picked date is written back into calendarDOB and formatted as
 * yyyy-MM-dd. When the device is online, the date is checked with dbGet.isTake for this doctor. An
 * empty result fills the date label, stores the date on the activity and calls slot. Any other
 * result is shown in a dialog that asks for another date.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.widget.DatePicker
import android.widget.TextView

import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.utils.getMonthName
import com.talrira.mdoctoragent.utils.isNetwork
import com.talrira.mdoctoragent.utils.viewNoInternet

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class AppointmentConfirmationListener(
    private val activity: DoctorListActivity,
    private val doctorId: String,
    private val rootView: View
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Runs after the user confirms a date; year, month (0-based) and day come straight from
        // the picker.
        val dateSetListener = DatePickerDialog.OnDateSetListener { _: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
            activity.calendarDOB[Calendar.YEAR] = year
            activity.calendarDOB[Calendar.MONTH] = monthOfYear
            activity.calendarDOB[Calendar.DAY_OF_MONTH] = dayOfMonth
            // Locale.US keeps the digits ASCII so the split on "-" gives dateParts[0] year,
            // dateParts[1] month, dateParts[2] day. MONTH is 0-based in Calendar, but "MM" prints it
            // 1-based.
            val pickedDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(activity.calendarDOB.time)
            val dateParts = pickedDate.split("-").toTypedArray()
            Log.e("date", pickedDate)
                if (isNetwork(activity)) {
                    if (activity.dbGet.isTake(doctorId, pickedDate) == "") {
                        // The label reads day, then getMonthName of the two-digit month part, then
                        // year, all taken from the split parts.
                        rootView.findViewById<TextView>(R.id.tv_app_date).text = dateParts[2] + " " + getMonthName(dateParts[1]) + " " + dateParts[0]
                        activity.app_date_i = pickedDate
                        activity.date = pickedDate
                        activity.slot(doctorId, rootView)
                    } else {
                        // The doctor is already booked on the picked date; tell the user and let them pick again
                        val abortPopupView =
                            activity.layoutInflater.inflate(R.layout.update_profile_request, null, false)
                        val abort = AlertDialog.Builder(activity)
                        abort.setView(abortPopupView)
                        val dialog = abort.create()
                        // isTake is called a second time here, and its returned text is put into
                        // the message.
                        abortPopupView.findViewById<TextView>(R.id.update_message).text =
                            "Sorry, you already took appointment of this doctor for today at " + activity.dbGet.isTake(
                                doctorId,
                                pickedDate
                            ) + ".\nPlease select another date."
                        abortPopupView.findViewById<TextView>(R.id.update_profile).text = "Ok"
                        abortPopupView.findViewById<TextView>(R.id.update_profile)
                            .setOnClickListener { dialog.dismiss() }
                        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialog.show()
                    }
                } else {
                    viewNoInternet(activity)
                }
        }
        val calendar = Calendar.getInstance()
        val dpg = DatePickerDialog(
            activity,
            dateSetListener,
            activity.calendarDOB[Calendar.YEAR],
            activity.calendarDOB[Calendar.MONTH],
            activity.calendarDOB[Calendar.DAY_OF_MONTH]
        )
        // Taken from a fresh Calendar at click time, so the current day is the earliest one that
        // can be selected.
        dpg.datePicker.minDate = calendar.timeInMillis
        dpg.show()
    }
}
