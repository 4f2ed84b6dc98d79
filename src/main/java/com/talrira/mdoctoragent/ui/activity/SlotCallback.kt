/*
 * Handles the response to an available-slot request and updates a slot view to match. A successful
 * response with status true whose data yields time slots fills the slot grid, shows the server
 * message in normal colour and reveals the booking button. Otherwise the message turns red and the
 * grid and booking button are hidden. When the status is true but no slots come back, tapping the
 * message opens a date picker that stores the chosen date on the activity and asks for slots
 * again. Network failures take the red-message path through onFailure.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.DatePickerDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.models.AvailableSlotModel
import com.talrira.mdoctoragent.ui.adapter.SlotAdapter
import com.talrira.mdoctoragent.utils.getMonthName
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SlotCallback(
    private val activity: DoctorListActivity,
    private val view: View,
    private val manager: GridLayoutManager,
    private val doctorId: String
) : Callback<AvailableSlotModel> {

    override fun onResponse(
        call: Call<AvailableSlotModel>,
        response: Response<AvailableSlotModel>
    ) {
        // Only an HTTP 200 with a body is handled, and any other code or a null body leaves the
        // view as it was.
        if (response.code() == 200) {
            val model = response.body()
            if (model != null) {
                // The server reports success as the string true, so any other status value takes
                // the red-message branch at the bottom.
                if (model.status == "true") {
                    // getTimeSlot turns the response data into slots, and a null result means
                    // there is nothing to show for this date. It is called again below to build
                    // the adapter.
                    if (activity.dbGet.getTimeSlot(model.data) != null) {
                        view.findViewById<RecyclerView>(R.id.slot_recycler).visibility =
                            View.VISIBLE
                        // The activity is passed both as the context and as the adapter's third
                        // argument.
                        view.findViewById<RecyclerView>(R.id.slot_recycler).adapter =
                            SlotAdapter(
                                activity,
                                activity.dbGet.getTimeSlot(model.data),
                                activity
                            )
                        view.findViewById<RecyclerView>(R.id.slot_recycler).layoutManager = manager
                        view.findViewById<TextView>(R.id.message_slot).text =
                            model.msg.toString()
                        view.findViewById<TextView>(R.id.message_slot).setTextColor(
                            activity.resources.getColor(R.color.normal_text_color)
                        )
                        view.findViewById<TextView>(R.id.appointment_now).visibility =
                            View.VISIBLE
                    } else {
                        view.findViewById<TextView>(R.id.message_slot).text =
                            model.msg
                        view.findViewById<TextView>(R.id.message_slot).setTextColor(
                            activity.resources.getColor(R.color.red)
                        )
                        // With no slots there is nothing to book, so the booking button and the
                        // previous date's slots are hidden.
                        view.findViewById<TextView>(R.id.appointment_now).visibility =
                            View.GONE
                        view.findViewById<RecyclerView>(R.id.slot_recycler).visibility = View.GONE
                        // No slots on this day: tapping the message lets the user pick another date
                        view.findViewById<TextView>(R.id.message_slot).setOnClickListener(
                            object : View.OnClickListener {
                                override fun onClick(clicked: View?) {
                                    // Choosing a date writes year, month and day into the
                                    // activity's calendarDOB, so that calendar both seeds the
                                    // picker and keeps the last choice.
                                    val dateSetListener =
                                        DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                                            activity.calendarDOB
                                                .set(Calendar.YEAR, year)
                                            activity.calendarDOB.set(
                                                Calendar.MONTH,
                                                monthOfYear
                                            )
                                            activity.calendarDOB.set(
                                                Calendar.DAY_OF_MONTH,
                                                dayOfMonth
                                            )
                                            // Locale.US keeps the digits ASCII, so the split below
                                            // yields year, month and day. The picker's month is
                                            // zero-based, so month index 2 is formatted as 03.
                                            activity.date =
                                                SimpleDateFormat("yyyy-MM-dd", Locale.US).format(activity.calendarDOB.time)
                                            val dateParts =
                                                activity.date.split("-")
                                            // The date is shown as day, month name and year in
                                            // both app_date and tv_app_date.
                                            view.findViewById<TextView>(R.id.app_date).text =
                                                dateParts[2] + " " + getMonthName(dateParts[1]) + " " + dateParts[0]
                                            view.findViewById<TextView>(R.id.tv_app_date).text =
                                                dateParts[2] + " " + getMonthName(dateParts[1]) + " " + dateParts[0]

                                            // The new date is stored in app_date_i, and the same
                                            // doctor id and view are handed to activity.slot.
                                            activity.app_date_i = activity.date
                                            activity.slot(doctorId, view)
                                        }
                                    val c = Calendar.getInstance()
                                    val dateDiag = DatePickerDialog(
                                        activity, dateSetListener,
                                        activity.calendarDOB.get(Calendar.YEAR),
                                        activity.calendarDOB.get(Calendar.MONTH),
                                        activity.calendarDOB.get(Calendar.DAY_OF_MONTH)
                                    )
                                    // minDate is the current moment, so days before today cannot
                                    // be chosen.
                                    dateDiag.datePicker.minDate = c.timeInMillis
                                    dateDiag.show()
                                }
                            })
                    }
                } else {
                    // With a status other than true, the server message is shown in red and the
                    // booking button and slot grid are hidden.
                    view.findViewById<TextView>(R.id.message_slot).text = model.msg
                    view.findViewById<TextView>(R.id.message_slot).setTextColor(
                        activity.resources.getColor(R.color.red)
                    )
                    view.findViewById<TextView>(R.id.appointment_now).visibility = View.GONE

                    view.findViewById<RecyclerView>(R.id.slot_recycler).visibility =
                        View.GONE
                }
            }
        }
    }

    /**
     * A network failure shows the failure message in red and hides the slots and the booking button.
     */
    override fun onFailure(call: Call<AvailableSlotModel>, t: Throwable) {
        view.findViewById<TextView>(R.id.message_slot).text = activity.getString(R.string.msg_failure)
        view.findViewById<TextView>(R.id.message_slot).setTextColor(activity.resources.getColor(R.color.red))
        view.findViewById<TextView>(R.id.appointment_now).visibility = View.GONE
        view.findViewById<RecyclerView>(R.id.slot_recycler).visibility = View.GONE
    }
}
