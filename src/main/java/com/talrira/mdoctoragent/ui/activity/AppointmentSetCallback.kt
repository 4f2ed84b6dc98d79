/*
 * Handles the server reply to an appointment booking request for one doctor. Any failure, a
 * non-200 code or an empty body shows the appointment_now button again and hides the progress bar.
 * A 200 body is parsed again with org.json. When its status field is the string "true", a
 * confirmation dialog is shown, and only pressing its OK button saves the appointment to the local
 * database and opens AppointmentDetails. Any other status shows the server's msg in a toast. The
 * loading dialog passed in is dismissed only on the 200 path.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.google.gson.JsonObject
import com.talrira.mdoctoragent.R
import com.tobiasschuerg.prefixsuffix.PrefixSuffixEditText

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * bookingView holds the booking form, whose fields are read again when OK is pressed;
 * loadingDialog comes from the caller and is dismissed only in onResponse.
 */
class AppointmentSetCallback(
    private val activity: DoctorListActivity,
    private val bookingView: View,
    private val doctorId: String,
    private val loadingDialog: Dialog
) : Callback<JsonObject> {

    /**
     * Does not dismiss loadingDialog; it only brings back the button so the user can try again.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        bookingView.findViewById<TextView>(R.id.appointment_now).visibility =
            View.VISIBLE
        bookingView.findViewById<ProgressBar>(R.id.progress).visibility =
            View.GONE
    }

    override fun onResponse(
        call: Call<JsonObject>,
        response: Response<JsonObject>
    ) {
        // Only HTTP 200 with a non-null body is handled. Other codes and an empty body bring the
        // button back, as a failure does.
        if (response.code() != 200 || response.body() == null) onFailure(call, HttpException(response))
        if (response.code() == 200) {
            if (response.body() != null) {
                // The Gson JsonObject is turned back into text and parsed again so that org.json
                // getters can be used; a malformed body throws here, before the try below.
                val jsonObj = JSONObject(response.body().toString())
                try {
                    // status is compared as a string, so a JSON boolean true also matches, because
                    // getString turns it into "true".
                    if (jsonObj.getString("status") == "true") {
                        val confirmPopupView =
                            activity.layoutInflater.inflate(R.layout.appointment_confirmtation_popup, null, false)
                        val builder = AlertDialog.Builder(activity)
                        builder.setView(confirmPopupView)
                        val dialog = builder.create()
                        confirmPopupView.findViewById<TextView>(R.id.ok_button)
                            .setOnClickListener {
                                dialog.dismiss()
                                // Everything in this listener runs later, on the click and outside
                                // the try, so a missing key in data throws there instead of being
                                // caught.
                                val jsonObject = jsonObj.getJSONObject("data")
                                // insertAlarm takes time before date, while
                                // insertAppointmentDetails below takes date before time; both use
                                // app_id from the response and the fixed "0".
                                activity.dbInser.insertAlarm(
                                    activity.app_time_i,
                                    activity.date,
                                    jsonObject.getString("app_id"),
                                    "0"
                                )
                                activity.dbInser.insertAppointmentDetails(
                                    activity.date,
                                    activity.app_time_i,
                                    jsonObject.getString("app_id"),
                                    activity.getDoctorName(),
                                    "0",
                                    doctorId
                                )
                                Log.e(
                                    "mDoctor",
                                    activity.date + "," + activity.app_time_i + "," + jsonObject.getString(
                                        "app_id"
                                    ) + "," + activity.getDoctorName()
                                )
                                // weight, complaints and medicine_taken are read from the booking
                                // form in bookingView. Every other extra comes from the response data.
                                activity.startActivity(
                                    Intent(
                                        activity,
                                        AppointmentDetails::class.java
                                    ).putExtra(
                                        "status_type",
                                        jsonObject.getString("status_type")
                                    ).putExtra("app_date", jsonObject.getString("app_date"))
                                        .putExtra("status", jsonObject.getString("status"))
                                        .putExtra(
                                            "appointed_to_name",
                                            jsonObject.getString("appointed_to_name")
                                        )
                                        .putExtra("fee", jsonObject.getString("fee"))
                                        .putExtra("slot_id", jsonObject.getString("slot_id"))
                                        .putExtra("app_id", jsonObject.getString("app_id"))
                                        .putExtra(
                                            "weight",
                                            bookingView.findViewById<PrefixSuffixEditText>(R.id.weight).text.toString()
                                        )
                                        .putExtra(
                                            "complaints",
                                            bookingView.findViewById<EditText>(R.id.complain).text.toString()
                                        )
                                        .putExtra(
                                            "medicine_taken",
                                            bookingView.findViewById<EditText>(R.id.medicine_taken).text.toString()
                                        )
                                        .putExtra(
                                            "name",
                                            jsonObject.getString("name")
                                        )
                                )
                            }
                        // A transparent window background lets the popup layout's own shape show
                        // instead of the default dialog frame.
                        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialog.show()
                    } else {
                        Toast.makeText(activity, jsonObj.getString("msg"), Toast.LENGTH_SHORT)
                            .show()
                    }
                    // Reached only if the status handling above did not throw; otherwise the
                    // exception is only printed and the loading dialog stays open.
                    loadingDialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
