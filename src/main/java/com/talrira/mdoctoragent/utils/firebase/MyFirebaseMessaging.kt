/*
 * Receives push data messages and saves each one as a notification record in the local database. A
 * status of "0" marks the appointment in the database and, when date and times are present,
 * schedules a repeating alarm broadcast for the appointment. A status of "-1" cancels the
 * appointment locally. It then builds an intent for an activity chosen by user type and status,
 * and hands it to NotificationUtils for display. The lateinit helpers are created by init, which
 * onMessageReceived calls before handling each message. onNewToken sends the token to the server
 * through Retrofit.
 */
package com.talrira.mdoctoragent.utils.firebase

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.alarmservice.MyAlarmReceiver
import com.talrira.mdoctoragent.data.db.DataDelete
import com.talrira.mdoctoragent.data.db.DataGet
import com.talrira.mdoctoragent.data.db.DataInsert
import com.talrira.mdoctoragent.data.db.DataUpdate
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.ui.activity.AppointmentDetails
import com.talrira.mdoctoragent.ui.activity.DoctorView
import com.talrira.mdoctoragent.ui.activity.PrescriptionDetails
import com.talrira.mdoctoragent.utils.PrefManager

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyFirebaseMessaging : FirebaseMessagingService() {

    private var notificationUtils: NotificationUtils? = null
    private var notificationManager: NotificationManager? = null
    /**
     * Assigned in init. Reading these before init runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefManager: PrefManager
    lateinit var insertDb: DataInsert
    lateinit var updateDb: DataUpdate
    lateinit var getDb: DataGet
    lateinit var deleteDb: DataDelete

    companion object {
        private const val TAG = "PUSH_NOTIFICATION"
        const val CHANNEL_ID = "mDoctorN"
        /**
         * Shared by all instances of the service. pIntent is replaced every time scheduleAlarm
         * runs.
         */
        private lateinit var alarm: AlarmManager
        private lateinit var pIntent: PendingIntent
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        init()
        Log.e(TAG, "From: " + remoteMessage.from)

        // Only the data payload is handled, so a message without data fields produces nothing
        // here.
        if (remoteMessage.data.isNotEmpty()) {
            Log.e(TAG, "Data Payload: " + remoteMessage.data)

            // Exceptions are logged and not rethrown, so a malformed payload does not crash the
            // service.
            try {
                handleDataMessage(remoteMessage.data)
            } catch (e: Exception) {
                Log.e(TAG, "Exception: " + e.localizedMessage)
            }

        }
    }

    /**
     * New helper objects are built on every call, once per incoming message.
     */
    private fun init() {
        prefManager = PrefManager(applicationContext!!)
        insertDb = DataInsert(applicationContext!!)
        updateDb = DataUpdate(applicationContext!!)
        getDb = DataGet(applicationContext!!)
        deleteDb = DataDelete(applicationContext!!)
    }

    /**
     * Missing keys read as null. The nulls pass through to the insert and to the notification
     * unchanged.
     */
    private fun handleDataMessage(json: Map<String, String>) {
        Log.e(TAG, "Push JSON: " + json.toString())
        try {
            val title = json["title"]
            val msg = json["message"]
            val status = json["status"]
            val appointmentID = json["appointment_id"]
            val appointmentDate = json["appointment_date"]
            val doctorName = json["doctor_name"]
            val doctorSpecialty = json["doctor_specialty"]
            val doctorDetails = json["doctor_details"]
            val patientName = json["patient_name"]
            val patientID = json["patient_id"]
            val alarmTime = json["alarm_time"]
            val scheduleTime = json["app_time"]

            // Every message is stored before the status checks, whatever its status.
            insertDb.insertNotification(
                msg, status, appointmentDate,
                appointmentID, doctorName, doctorDetails, doctorSpecialty
            )

            // When appointment_id is missing, the !! throws a NullPointerException. The catch
            // below logs it, and no notification is shown.
            if (status == "0") {
                updateDb.updateAlarmTime("1", appointmentID!!)

                updateDb.updateAppointmentDetails("1", appointmentID!!)

                // If any of the three values is missing, no alarm is set, but the notification is
                // still shown.
                if (appointmentDate != null && alarmTime != null && scheduleTime != null) {
                    // format is: "11:30 AM"
                    val time = alarmTime.split(" ")[0]  // 11:30
                    // A time with no space, such as "11:30", makes index 1 fail. The exception is
                    // caught and the notification is skipped.
                    val amPm = alarmTime.split(" ")[1]  // AM
                    Log.d(TAG, "Time: $time $amPm")

                    // The app_time value is stored in preferences before the alarm is scheduled.
                    prefManager.callTime = scheduleTime
                    // The date is read as year-month-day: in "YYYY-MM-DD" the year is at index 0,
                    // the month at 1 and the day at 2.
                    val month = appointmentDate.split("-")[1]
                    val day = appointmentDate.split("-")[2]
                    val year = appointmentDate.split("-")[0]
                    // For "11:30", hour is "11" and min is "30". Both stay strings until
                    // scheduleAlarm parses them.
                    val hour = time.split(":")[0]
                    val min = time.split(":")[1]

                    scheduleAlarm(doctorName, month, year, day, hour, min, amPm, scheduleTime)
                }
            } else if (status == "-1") {
                // Only "0" and "-1" change stored appointments. Any other status only stores the
                // notification and shows it.
                deleteDb.cancelAppointment(appointmentID!!)
            }

            // When USER_TYPE is "4", status "0" or "-1" opens AppointmentDetails and anything else
            // opens PrescriptionDetails. Every other user type opens DoctorView, whatever the
            // status.
            val activityClass: Class<*> = if (prefManager.USER_TYPE == "4") {
                if (status == "0" || status == "-1") {
                    AppointmentDetails::class.java
                } else {
                    PrescriptionDetails::class.java
                }
            } else {
                DoctorView::class.java
            }
            val intent = Intent(this, activityClass)
            intent.putExtra("app_id", appointmentID)
            intent.putExtra("app_date", appointmentDate)
            intent.putExtra("appointed_to_name", doctorName)
            intent.putExtra("details", doctorDetails)
            intent.putExtra("specialty", doctorSpecialty)
            // The "noti" extra marks the launch as coming from a notification.
            intent.putExtra("noti", "yes")

            showNotificationMessage(
                applicationContext, title, msg,
                status, appointmentID, appointmentDate,
                patientID, patientName, doctorName,
                doctorDetails, doctorSpecialty, intent
            )
        } catch (ex: JSONException) {
            Log.e(TAG, "JsonException: " + ex.localizedMessage)
        } catch (ex: Exception) {
            Log.e(TAG, "Exception: " + ex.localizedMessage)
        }
    }

    override fun onNewToken(token: String) {
        saveFcmId(token)
    }

    /**
     * Every argument is parsed with toInt. A non-numeric or null value throws, and the catch in
     * handleDataMessage handles it.
     */
    private fun scheduleAlarm(
        doctorName: String?,
        month: String?,
        year: String?,
        day: String?,
        hour: String?,
        min: String?,
        amPm: String?,
        appTime: String?
    ) {
        // The calendar starts at the current moment. Only the fields set below change, so the
        // seconds and milliseconds of the current time carry into the trigger time.
        val calendar = Calendar.getInstance()
        Log.d(TAG, "Date: $day/$month/$year ::: Time: $hour:$min $amPm")

        var h = 0
        // Converts to the 24-hour value HOUR_OF_DAY expects: "09" PM becomes 21, "12" PM stays 12,
        // "12" AM becomes 0, and other AM hours are used as given.
        if (amPm == "AM") {
            // Examples: "12" AM gives 0 and "07" AM gives 7.
            h = hour!!.toInt() % 12
        }
        else {
            // A null hour fails this check, and the !! in the else branch then throws.
            if (hour?.toInt() == 12) {
                h = hour.toInt()
            } else {
                h = hour!!.toInt() + 12
                /**
                 * 09:00 PM -> hour = 21
                 * 10:00 AM -> hour = 10
                 * 12:00 PM -> hour = 12
                 */
            }
        }
        Log.d(TAG, "scheduleAlarm: 12H Time: $h::$min")
        // Calendar.MONTH counts from zero, so "03" becomes 2.
        calendar.set(Calendar.MONTH, month!!.toInt() - 1)
        calendar.set(Calendar.YEAR, year!!.toInt())
        calendar.set(Calendar.DATE, day!!.toInt())
        calendar.set(Calendar.HOUR_OF_DAY, h)
        calendar.set(Calendar.MINUTE, min!!.toInt())

        // The logged month is zero-based, and AM_PM logs as 0 or 1.
        Log.e(
            TAG, "My alarm starting -> " + calendar.get(Calendar.MONTH)
                    + " " + calendar.get(Calendar.YEAR) + " "
                    + calendar.get(Calendar.DAY_OF_MONTH)
                    + "  and time "
                    + calendar.get(Calendar.HOUR_OF_DAY) + " " +
                    calendar.get(Calendar.MINUTE)
                    + " " + calendar.get(Calendar.AM_PM)
        )

        val intent = Intent(this, MyAlarmReceiver::class.java)
        intent.putExtra("time", appTime.toString())
        intent.putExtra("doctor_name", doctorName)
        // The request code and the target component are the same on every call. The PendingIntent
        // therefore matches the previous one, and FLAG_UPDATE_CURRENT replaces its extras with the
        // latest doctor name and time.
        pIntent = PendingIntent.getBroadcast(
            this,
            MyAlarmReceiver.REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        System.currentTimeMillis()
        alarm = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP wakes the device at the calendar's wall-clock time, and the alarm then
        // repeats inexactly about every 5000 ms. Setting an alarm with a matching PendingIntent
        // replaces the earlier one, so only the latest appointment keeps an alarm. A trigger time
        // already in the past fires right away.
        alarm.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis, 5 * 1000, pIntent
        )
    }

    /**
     * PrefManager must hold baseURL and USER_ID, because the !! throws if either is null.
     */
    private fun saveFcmId(fcmId: String) {
        val prefManager = PrefManager(applicationContext!!)
        val api = RetrofitClient.instance(prefManager.baseURL!!)
        api.savePushId(prefManager.USER_ID!!, fcmId)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    // Only HTTP 200 is examined. IS_FCM_SAVED becomes true only when the JSON
                    // field "status" is the string "true".
                    if (response.code() == 200) {
                        val resp = response.body().toString()
                        if (resp.isNotEmpty()) {
                            val res = JSONObject(resp)
                            Log.e(TAG, res.toString() + " and pid->$fcmId")
                            val status = res.getString("status")
                            if (status == "true") {
                                prefManager.IS_FCM_SAVED = true
                            }
                        }
                    }
                }

                // Network failures are ignored and leave IS_FCM_SAVED unchanged.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {}
            })
    }

    private fun showNotificationMessage(
        context: Context, title: String?, message: String?, status: String?,
        appointmentID: String?, appointmentDate: String?, patientID: String?, patientName: String?,
        doctorName: String?, doctorDetails: String?, doctorSpecialty: String?, intent: Intent
    ) {
        // A new NotificationUtils is created for each message and replaces the stored one.
        notificationUtils = NotificationUtils(context)
        // If the target activity is already in the task, CLEAR_TOP removes the activities above it
        // rather than starting a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // The launcher icon is decoded to a bitmap and passed as the notification's image.
        val resultIcon = BitmapFactory.decodeResource(
            applicationContext.resources,
            R.mipmap.ic_launcher
        )
        notificationUtils?.showNotificationMessage(
            title, message, status, appointmentID,
            appointmentDate, patientID, patientName,
            doctorName, doctorDetails, doctorSpecialty, intent, resultIcon
        )

    }

    /**
     * The value is recomputed from the current time on every read.
     */
    val serial: String
        get() {
            val calendar = Calendar.getInstance()
            // HH is the 24-hour clock; the result is 12 digits: day, month, two-digit year, hour,
            // minute and second.
            val date = SimpleDateFormat("ddMMyyHHmmss")
            val strTime = date.format(calendar.time)
            Log.e("time", strTime)
            return strTime
        }

}
