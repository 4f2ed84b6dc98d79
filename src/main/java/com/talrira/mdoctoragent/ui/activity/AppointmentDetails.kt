/*
 * Shows one appointment fetched from the server and lets the patient join a video call, cancel the
 * appointment or edit it. onCreate reads the intent extras and starts loadDataFromApi. That
 * callback copies the first record into the activity's fields and calls loadValue to fill and wire
 * the views. For an appointment dated today whose status_type isn't "-2", it also starts a
 * one-second countdown through startTimer. The edit dialog calls slot to list free slots for
 * newAppDate, SlotAdapter reports the chosen slot back through onSlotSelected into slotId, and
 * updateAppointment sends the edited values. Fields such as app_date, status_type, slotId and
 * newAppDate are shared by these callbacks, so what they hold depends on which responses have
 * already arrived.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.app.DatePickerDialog

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.data.db.DataDelete
import com.talrira.mdoctoragent.data.db.DataGet
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.network.models.AppointmentListModel
import com.talrira.mdoctoragent.network.models.AvailableSlotModel
import com.talrira.mdoctoragent.ui.adapter.SlotAdapter
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.changeBarColor
import com.talrira.mdoctoragent.utils.formatedDate
import com.talrira.mdoctoragent.utils.getCurrentDate
import com.talrira.mdoctoragent.utils.getDiff
import com.talrira.mdoctoragent.utils.getMonthName
import com.talrira.mdoctoragent.utils.isNetwork
import com.talrira.mdoctoragent.utils.setLocale
import com.talrira.mdoctoragent.utils.viewNoInternet
import com.talrira.mdoctoragent.utils.interfaces.SlotIdSelect
import com.talrira.mdoctoragent.videoCall.vidioio.VideoCallRoom
import com.tobiasschuerg.prefixsuffix.PrefixSuffixEditText

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Also acts as the SlotIdSelect listener handed to SlotAdapter, so slot picks in the edit dialog
 * land in onSlotSelected on this activity.
 */
class AppointmentDetails : AppCompatActivity(), SlotIdSelect {
    /**
     * Taken from the "app_id" extra and sent with the details, cancel and edit requests. It is
     * also passed on to the call, prescription, disease and investigation screens.
     */
    var app_id: String? = null
    /**
     * Built with the activity as its context when the object is constructed. It is used only for
     * getSingleTimeSlot, whose result the code splits on ":" and reads as a 0–23 hour and a minute
     * part.
     */
    val getData: DataGet = DataGet(this)
    lateinit var prefManager: PrefManager
    /**
     * A second DataGet created in onCreate. It answers isTake for the edit dialog's date check and
     * getTimeSlot for the slot grid.
     */
    internal lateinit var dbGet: DataGet
    /**
     * Set from getIntent() in onCreate. It is read again when opening PrescriptionDetails to
     * forward the "details" and "specialty" extras.
     */
    internal var intent: Intent? = null

    var weight: String? = null
    var complaints: String? = null
    var medicineTaken: String? = null
    var appointed_to_name: String? = null
    /**
     * Always compared as yyyy-MM-dd text. It is first set from the "app_date" extra, replaced by
     * the server record in onResponse, and replaced again after a successful edit.
     */
    var app_date: String? = null
    val dbDelete: DataDelete = DataDelete(this)
    var status: String? = null
    var status_type: String? = null
    /**
     * Non-null only when the screen was opened with a "noti" extra. Back and the toolbar then
     * start HomeActivity instead of only finishing.
     */
    var notification: String? = null
    var fees: String? = null
    var slot_id: String? = null
    var doctorID: String? = null
    /**
     * The date the edit dialog asks slots for and sends with the update. Each time the dialog
     * opens it restarts from app_date, and it changes when a new date passes the dialog's checks.
     */
    var newAppDate = ""
    var app_date_i = ""
    var app_time_i = ""
    /**
     * "0" means no slot is chosen, and the dialog's update button refuses to send while it holds
     * that value. It is seeded from the loaded record, reset to "0" on every date change and set
     * by onSlotSelected.
     */
    var slotId = "0"
    var name: String? = null
    /**
     * The "email_send" extra. When it is "1" and status_type is "1", loadValue shows the
     * prescription link.
     */
    var emailSentCheck: String? = null

    /**
     * Holds the last date picked in either date picker, starting at the current moment. Both
     * pickers open on it, so a second pick starts from the first one.
     */
    internal var calendarDOB = Calendar.getInstance()

    /**
     * Cleared in onPause, onStop and onDestroy, and set again in onResume. startTimer checks it
     * before scheduling the next tick, but onResume does not schedule a tick by itself.
     */
    private var isActivityRunning: Boolean = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeBarColor(this)
        setContentView(R.layout.activity_appointment_details)
        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.setDisplayShowHomeEnabled(true)
        this.supportActionBar?.title = this.resources.getString(R.string.appointment_details)
        intent = getIntent()
        prefManager = PrefManager(this)
        dbGet = DataGet(this)
        //set language
        if (prefManager.IS_BANGLA) {
            setLocale(this, "bn")
        } else {
            setLocale(this, "en")
        }

        app_id = getIntent().getStringExtra("app_id")
        app_date = getIntent().getStringExtra("app_date")
        emailSentCheck = getIntent().getStringExtra("email_send")

        notification = getIntent().getStringExtra("noti")
        // When opened from a notification, the matching local notification row is deleted by app
        // id. The !! throws if the intent has no "app_id" extra.
        if (notification != null) {
            dbDelete.deleteNotificationByAppId(intent?.getStringExtra("app_id")!!)
        }
        // The request is asynchronous and its callback arrives on the main thread after onCreate
        // returns. So status_type is still null for the icon choice below, and loadValue chooses
        // it again. The click listener reads the fields at tap time and sees the loaded values.
        loadDataFromApi()

        //check date valid or not for call
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Today's date formatted in the same yyyy-MM-dd, Locale.US shape as app_date, so the two
        // can be compared as plain strings here and in the click listener.
        val crntDate = sdf.format(Date())
        Log.e("Date", "$app_date and $crntDate")

        //change video icon acording to status
        findViewById<ImageView>(R.id.video_call_icon).setImageResource(
            if (app_date == crntDate && status_type != "-2") R.drawable.video_call_new else R.drawable.ic_dis_cam
        )

        // join call
        findViewById<CardView>(R.id.join_call2).setOnClickListener {
            // The checks run in order. Today with a status other than "-2" starts the call, a "-2"
            // status shows you_can_call_after whatever the date, and otherwise a different date
            // shows a message. That message is appointment_date_over when getDiff(app_date) is
            // positive, or you_can_call followed by the date text on screen.
            if (app_date == crntDate && status_type != "-2") { //today and not cancelled
                // Stores the app id plus ".vidyo.io" in preferences before VideoCallRoom starts,
                // so app id "57" gives "57.vidyo.io". The intent also marks this side as the
                // patient with is_doctor false.
                prefManager.VIDYO_RESOURCE = app_id + ".vidyo.io"
                startActivity(
                    Intent(this, VideoCallRoom::class.java)
                        .putExtra("app_id", app_id)
                        .putExtra("doctor_name", appointed_to_name)
                        .putExtra("patient_name", name)
                        .putExtra("is_doctor",false)
                )
            } else if (status_type == "-2") {
                showAlert(resources.getString(R.string.you_can_call_after))
            } else if (app_date != crntDate) {
                showAlert(if (getDiff(app_date!!) > 0) resources.getString(R.string.appointment_date_over) else resources.getString(
                    R.string.you_can_call
                ) + findViewById<TextView>(R.id.date).text.toString())
            }
        }

        //to update appointment
        findViewById<TextView>(R.id.update_app).setOnClickListener { showUpdateInformationDialog() }


    }

    /**
     * These four lifecycle overrides only toggle isActivityRunning, which is the stop signal for
     * the startTimer loop.
     */
    override fun onResume() {
        super.onResume()
        isActivityRunning = true
    }

    override fun onPause() {
        super.onPause()
        isActivityRunning = false
    }

    override fun onStop() {
        super.onStop()
        isActivityRunning = false
    }

    override fun onDestroy() {
        super.onDestroy()
        isActivityRunning = false
    }


    //alert dialog with an Ok button
    fun showAlert(message: String) {
        // Reuses the update_profile_request layout as a plain message box. The text goes into
        // update_message, update_profile is relabelled "Ok" and only dismisses, and the
        // transparent window background lets the layout's own shape show.
        val dialogView =
            layoutInflater.inflate(R.layout.update_profile_request, null, false)
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        val dialog = builder.create()
        dialogView.findViewById<TextView>(R.id.update_message).setText(message)
        dialogView.findViewById<TextView>(R.id.update_profile).text = "Ok"
        dialogView.findViewById<TextView>(R.id.update_profile).setOnClickListener { dialog.dismiss() }
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * Requests the appointment by user id and app id. The callback runs on the main thread, so it
     * touches views directly.
     */
    private fun loadDataFromApi() {
        Log.e("app_id", app_id.toString())
        // Needs a stored base URL and USER_ID plus a non-null app_id, or the !! throws before any
        // request is made.
        RetrofitClient.instance(prefManager.baseURL!!)
            .app_details(prefManager.USER_ID!!, app_id!!)
            .enqueue(object : Callback<AppointmentListModel> {
                // Leaves the progress_load container over the content but swaps its spinner for
                // the failure text, so no half-filled details are shown.
                override fun onFailure(call: Call<AppointmentListModel>, t: Throwable) {
                    findViewById<LinearLayout>(R.id.progress_load).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.pb_app_details).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_fail_app_details).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_fail_app_details).text = getString(R.string.msg_failure)
                }

                override fun onResponse(
                    call: Call<AppointmentListModel>,
                    response: Response<AppointmentListModel>
                ) {
                    // A 200 whose body is null falls through the let and changes nothing, so the
                    // spinner stays visible.
                    if (response.code() == 200) {
                        response.body()?.let {
                            // Only the first element of data is used. A null or empty list shows
                            // the same failure text as a network error.
                            if (it.data?.isNotEmpty() == true) {
                                val allData = it.data!![0]
                                status_type = allData.status_type
                                app_date = allData.app_date
                                status = allData.status
                                appointed_to_name = allData.appointed_to_name
                                fees = allData.fee
                                slot_id = allData.slot_id
                                name = allData.name
                                weight = allData.weight
                                complaints = allData.complaints
                                medicineTaken = allData.medicine_taken
                                doctorID = allData.doctor_id
                                // Seeds slotId from the record, so an edit that keeps the original
                                // date can be sent without picking a slot again. The !! throws if
                                // the record has no slot_id.
                                slotId = allData.slot_id!!
                                // The loading cover is hidden before loadValue fills the views
                                // underneath it.
                                findViewById<LinearLayout>(R.id.progress_load).visibility = View.GONE
                                loadValue()
                                //time
                                val time_arr = getData.getSingleTimeSlot(slot_id!!).split(":").toTypedArray()
                                var time = if (time_arr[0].toInt() > 12) {
                                    (time_arr[0].toInt() - 12).let {
                                        if (it.toString().length == 1) "0$it" else it
                                    }
                                } else time_arr[0]
                                time = "$time:${time_arr[1]} ${if (time_arr[0].toInt() >= 12) "PM" else "AM"}"

                                Log.d(
                                    "mDoctor", "onResponse: " +
                                            "appDate: ${allData.app_date} :: " +
                                            "status: ${allData.status_type} :: " +
                                            "currentDate: ${getCurrentDate()} :: " +
                                            "Time: $time"
                                )
                                // Starts the countdown only when the server's date equals today's
                                // device date in yyyy-MM-dd and status_type isn't "-2". startTimer
                                // parses the 12-hour text built above.
                                if (allData.app_date== SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
                                        Calendar.getInstance().time)
                                        && allData.status_type!="-2") {
                                    startTimer(app_date!!, time)
                                }

                            } else {
                                // Same failure screen as onFailure, used when a 200 response
                                // carries no records.
                                findViewById<LinearLayout>(R.id.progress_load).visibility = View.VISIBLE
                                findViewById<ProgressBar>(R.id.pb_app_details).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_fail_app_details).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_fail_app_details).text = getString(R.string.msg_failure)
                            }
                        }
                    } else {
                        // For other HTTP codes the code is appended to the failure text, so a 500
                        // shows the message followed by " : 500".
                        findViewById<LinearLayout>(R.id.progress_load).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.pb_app_details).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_fail_app_details).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_fail_app_details).text =
                            getString(R.string.msg_failure) + " : " + response.code().toString()
                    }
                }

            })



    }

    //load data
    fun loadValue() {
        //check date valid or not for call
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Fills the screen from the fields set in onResponse and wires its buttons. Several labels
        // keep their layout text and have the value appended, so each view expects this to run
        // once per load.
        val crntDate = sdf.format(Date())
        val time_arr =
            getData.getSingleTimeSlot(slot_id!!).split(":")
                .toTypedArray()
        val time =
            if (time_arr[0].toInt() > 12) "" + if ((time_arr[0].toInt() - 12).toString().length == 1) "0" + (time_arr[0].toInt() - 12) else time_arr[0].toInt() - 12 else time_arr[0]
        // The time is derived by the same 12-hour rule as in onResponse and appended to the label
        // already in doc_apointment_time.
        findViewById<TextView>(R.id.doc_apointment_time).text =
            findViewById<TextView>(R.id.doc_apointment_time).text.toString() + "$time:${time_arr[1]} ${if (time_arr[0].toInt() >= 12) "PM" else "AM"}"

        // Chooses the icon again now that status_type and app_date hold the server's values.
        findViewById<ImageView>(R.id.video_call_icon).setImageResource(
            if (app_date == crntDate && status_type != "-2") R.drawable.video_call_new else R.drawable.ic_dis_cam
        )
        // Visibility follows status_type. cancel_btn shows only for "-2", the join card is hidden
        // only for "-1", and the prescription link needs status "1" together with emailSentCheck
        // "1".
        findViewById<TextView>(R.id.cancel_btn).visibility =
            if (status_type == "-2") View.VISIBLE else View.GONE
        findViewById<CardView>(R.id.join_call2).visibility =
            if (status_type == "-1") View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.show_prescription).visibility =
            if (status_type == "1" && emailSentCheck == "1") View.VISIBLE else View.GONE

        // formatedDate receives the server's yyyy-MM-dd date, and the !! throws if it was null.
        findViewById<TextView>(R.id.date).text = formatedDate(app_date!!)
        findViewById<TextView>(R.id.patient_name).text =
            "Patient Name : " + name
        findViewById<TextView>(R.id.app_doctor_name).text = appointed_to_name.toString()

        // An empty or null fee hides the row instead of showing a bare label, and weight below
        // follows the same rule.
        if (!fees.isNullOrEmpty()) {
            findViewById<TextView>(R.id.doc_fee).text =
                ("${findViewById<TextView>(R.id.doc_fee).text}$fees")
        } else {
            findViewById<TextView>(R.id.doc_fee).visibility = View.GONE
        }

        findViewById<TextView>(R.id.doc_status).text =
            ("${findViewById<TextView>(R.id.doc_status).text}$status")

        if (!weight.isNullOrEmpty()) {
            findViewById<TextView>(R.id.p_weight).text = "${
                findViewById<TextView>(R.id.p_weight).text
            }$weight"
        } else {
            findViewById<TextView>(R.id.p_weight).visibility = View.GONE
        }
        // A null complaint or medicine value shows the label with nothing after it.
        findViewById<TextView>(R.id.p_complaints).text =
            "${findViewById<TextView>(R.id.p_complaints).text}${complaints ?: ""}"

        findViewById<TextView>(R.id.p_medicine_taken).text =
            "${findViewById<TextView>(R.id.p_medicine_taken).text}${
                medicineTaken ?: ""
            }"
        // Uses the same decision order as the join click. Today without "-2" prompts to join, any
        // other status except "-2" gives the date-over or you-can-call-on-date text by getDiff,
        // and "-2" gives you_can_call_after.
        findViewById<TextView>(R.id.tap).text =
            if (app_date == crntDate && status_type != "-2") resources.getString(R.string.tap_here_to_join_video) else if (status_type != "-2") (if (getDiff(
                    app_date!!
                ) > 0
            ) resources.getString(R.string.appointment_date_over) else resources.getString(R.string.you_can_call) + findViewById<TextView>(
                R.id.date
            ).text.toString()) else resources.getString(R.string.you_can_call_after)
        //show prescription
        findViewById<TextView>(R.id.show_prescription).setOnClickListener {
            // Forwards the details and specialty extras straight from the launching intent, since
            // this screen never loads them itself.
            startActivity(
                Intent(this, PrescriptionDetails::class.java)
                    .putExtra("appointed_to_name", appointed_to_name)
                    .putExtra("app_date", app_date)
                    .putExtra("app_id", app_id)
                    .putExtra("details", intent?.getStringExtra("details"))
                    .putExtra("specialty", intent?.getStringExtra("specialty"))
            )
        }
        //show disease
        findViewById<TextView>(R.id.show_disease).setOnClickListener {
            startActivity(
                Intent(this, DiseaseActivity::class.java)
                    .putExtra("app_id", app_id)
            )
        }
        //show investigation
        findViewById<TextView>(R.id.show_investigation).setOnClickListener {
            startActivity(
                Intent(this, InvestigationActivity::class.java)
                    .putExtra("app_id", app_id)
            )
        }

        //cancel appointment
        findViewById<TextView>(R.id.cancel_btn).setOnClickListener {

            //confirm cancel dialgog
            val dialogView = layoutInflater.inflate(
                R.layout.appointment_cancel_confirmation, null, false
            )
            // Confirmation dialog built from the appointment_cancel_confirmation layout. Yes
            // dismisses it before cancelAppointment swaps the button for its spinner.
            val builder = AlertDialog.Builder(this)
            builder.setView(dialogView)
            val dialog = builder.create()
            dialogView.findViewById<TextView>(R.id.yes).setOnClickListener {
                dialog.dismiss()
                cancelAppointment(app_id!!)
            }
            dialogView.findViewById<TextView>(R.id.no)
                .setOnClickListener { dialog.dismiss() }

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }
    }

    /**
     * Every menu item arrives here. Coming from a notification it opens HomeActivity, and
     * otherwise it finishes this screen before deferring to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (notification == null) {
            finish()
        } else {
            startActivity(Intent(this,HomeActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * From a notification, HomeActivity is started and super.onBackPressed then closes this screen
     * too. Otherwise finish() runs before super.
     */
    override fun onBackPressed() {
        if (notification == null) {
            finish()
        } else {
            startActivity(Intent(this,HomeActivity::class.java))
        }
        super.onBackPressed()
    }


    /**
     * Swaps the cancel button for a spinner while the request runs. On a "true" status the local
     * record is removed through dbDelete and the screen closes. Any other status or HTTP code, or a
     * failed request, brings the button back.
     */
    internal fun cancelAppointment(app_id: String) {
        // The button is hidden for the whole request, so a second tap can't send another cancel.
        findViewById<TextView>(R.id.cancel_btn).visibility = View.GONE
        findViewById<ProgressBar>(R.id.cancel_progress).visibility = View.VISIBLE
        RetrofitClient.instance(prefManager.baseURL!!)
            .cancelAppointment(prefManager.USER_ID!!, app_id)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.code() == 200) {
                        response.body()?.let {
                            // The Gson body is turned into text and reparsed as org.json.
                            // getString throws if "status" is missing, and only the text "true"
                            // counts as success.
                            if (JSONObject(it.toString()).getString("status") == "true") {
                                dbDelete.cancelAppointment(app_id)
                                Toast.makeText(
                                    this@AppointmentDetails,
                                    "Appointment cancel successfully",
                                    Toast.LENGTH_SHORT
                                ).show()
                                finish()
                            } else {
                                Toast.makeText(
                                    this@AppointmentDetails,
                                    "Appointment cancel unsuccessful",
                                    Toast.LENGTH_SHORT
                                ).show()
                                findViewById<TextView>(R.id.cancel_btn).visibility =
                                    View.VISIBLE
                                findViewById<ProgressBar>(R.id.cancel_progress).visibility =
                                    View.GONE
                            }
                        }
                    } else {
                        Toast.makeText(
                            this@AppointmentDetails,
                            "Appointment cancel unsuccessful",
                            Toast.LENGTH_SHORT
                        ).show()
                        findViewById<TextView>(R.id.cancel_btn).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.cancel_progress).visibility =
                            View.GONE
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    findViewById<TextView>(R.id.cancel_btn).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.cancel_progress).visibility = View.GONE
                }
            })
    }

    //edit appointment
    private fun showUpdateInformationDialog() {

        // Builds the edit dialog around one inflated view. Slot loading, the date pickers and the
        // update request all write into that same view.
        val dialogView =
            layoutInflater.inflate(R.layout.appointment_edit, null, false)
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        val dialog = builder.create()

        // The edit dialog starts from the loaded date, so slot() below lists slots for the
        // appointment's current day; before the details have loaded there is nothing to edit. The date is split as yyyy-MM-dd, so index 0 is the year, 1
        // the month and 2 the day.
        if (app_date == null || doctorID == null) return
        newAppDate = app_date!!
        val arr_app_date = newAppDate.split("-")
            .toTypedArray()
        // Slots for the current date are requested as soon as the dialog is built, before the user
        // touches the date.
        slot(doctorID!!, dialogView)

        //set date
        dialogView.findViewById<TextView>(R.id.tv_app_date).text =
            arr_app_date[2] + " " + getMonthName(arr_app_date[1]) + " " + arr_app_date[0]
        //select date
        dialogView.findViewById<TextView>(R.id.tv_app_date)
            .setOnClickListener {
                // Writes the picked day into calendarDOB and reformats it as yyyy-MM-dd. slotId
                // goes back to "0", so a slot chosen for the previous date can't be sent with the
                // new one.
                val dateListener =
                    DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                        calendarDOB[Calendar.YEAR] = year
                        calendarDOB[Calendar.MONTH] = monthOfYear
                        calendarDOB[Calendar.DAY_OF_MONTH] = dayOfMonth
                        val myFormat = "yyyy-MM-dd"
                        val sdf = SimpleDateFormat(myFormat, Locale.US)
                        val date = sdf.format(calendarDOB.time)
                        val arr_app_date =
                            date.split("-")
                                .toTypedArray()
                        Log.e("date", date)
                        dialogView.findViewById<TextView>(R.id.tv_app_date).text =
                            (arr_app_date[2] + " " + getMonthName(arr_app_date[1]) + " " + arr_app_date[0])
                        slotId = "0"
                        if (doctorID != null) {
                            if (isNetwork(this@AppointmentDetails)) {
                                // isTake returns "" when there is no local appointment with this
                                // doctor on that date. Only then do newAppDate and app_date_i
                                // change and the slots reload.
                                if (dbGet!!.isTake(doctorID!!, date) == "") {
                                    dialogView.findViewById<TextView>(R.id.tv_app_date).text =
                                        (arr_app_date[2] + " " + getMonthName(arr_app_date[1]) + " " + arr_app_date[0])
                                    app_date_i = date
                                    newAppDate = date
                                    slot(doctorID!!, dialogView)
                                } else {
                                    // Otherwise a message box quotes the booked time returned by
                                    // isTake, and newAppDate keeps its previous value.
                                    val dialogView = layoutInflater.inflate(
                                        R.layout.update_profile_request,
                                        null,
                                        false
                                    )
                                    val builder = android.app.AlertDialog.Builder(this@AppointmentDetails)
                                    builder.setView(dialogView)
                                    val dialog = builder.create()
                                    dialogView.findViewById<TextView>(R.id.update_message).text =
                                        (("Sorry, you already took appointment of this doctor for today at " + dbGet!!.isTake(
                                            doctorID!!, date
                                        )).toString() + ".\nPlease select another date.")
                                    dialogView.findViewById<TextView>(R.id.update_profile).text =
                                        "Ok"
                                    dialogView.findViewById<TextView>(R.id.update_profile)
                                        .setOnClickListener { dialog.dismiss() }
                                    dialog.window?.setBackgroundDrawable(
                                        ColorDrawable(
                                            Color.TRANSPARENT
                                        )
                                    )
                                    dialog.show()
                                    newAppDate.split("-").let { dialogView.findViewById<TextView>(R.id.tv_app_date).text = it[2] + " " + getMonthName(it[1]) + " " + it[0] }
                                }
                            } else {
                                viewNoInternet(this@AppointmentDetails)
                            }
                        }
                    }
                val now = Calendar.getInstance()
                val datePicDialog: DatePickerDialog = DatePickerDialog(
                    this@AppointmentDetails, dateListener, calendarDOB[Calendar.YEAR],
                    calendarDOB[Calendar.MONTH], calendarDOB[Calendar.DAY_OF_MONTH]
                )
                // Sets the minimum date to the current moment, so days before today can't be
                // picked.
                datePicDialog.datePicker.minDate = now.timeInMillis
                datePicDialog.show()
            }

        // Prefills the editable fields from the values loaded for this appointment, using an empty
        // string for null.
        dialogView.findViewById<PrefixSuffixEditText>(R.id.up_weight).setText(
            weight ?: ""
        )
        dialogView.findViewById<EditText>(R.id.up_complain).setText(
            complaints ?: ""
        )
        dialogView.findViewById<EditText>(R.id.up_medicine_taken).setText(
            medicineTaken ?: ""
        )

        //dialog click actions
        dialogView.findViewById<TextView>(R.id.cancel_btn).setOnClickListener { dialog.dismiss() } //cancel btn
        // A slotId of "0" means no slot has been chosen since the last date change, so only a
        // toast is shown.
        dialogView.findViewById<TextView>(R.id.update_btn).setOnClickListener {
            //update btn
            if (slotId == "0") {
                Toast.makeText(
                    this@AppointmentDetails,
                    this.resources.getString(R.string.select_appointment_time),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                updateAppointment(dialogView, dialog)
            }
        }

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

    }

    /**
     * Loads free slots for newAppDate into a three-column grid inside the given dialog view. Only
     * a "true" status with a non-null slot list shows the grid and the update button. Otherwise
     * the server message is shown in red and the update button is hidden. A failed request shows
     * the failure message the same way and hides the slots.
     */
    internal fun slot(doctorId: String, dialogView: View) {
        // A new GridLayoutManager of three vertical columns is created for each call and attached
        // to the recycler when slots arrive.
        val gridLayoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        Log.d("mDoctor", "slot: DocID: $doctorId :: New Date: $newAppDate")
        RetrofitClient.instance(prefManager.baseURL!!)
            .appointmentAvailableSlot(
                prefManager.USER_ID!!,
                doctorId,
                newAppDate
            )
            .enqueue(object : Callback<AvailableSlotModel> {
                override fun onResponse(
                    call: Call<AvailableSlotModel>,
                    response: Response<AvailableSlotModel>
                ) {
                    // A non-200 response changes nothing in the dialog, so the previous grid and
                    // message stay on screen.
                    if (response.code() == 200) {
                        response.body()?.let {
                            if (it.status == "true") { // show recycler view
                                // getTimeSlot is called twice, once to test for null and once for
                                // the adapter. A null result takes the red-message path even when
                                // the status is "true".
                                if (dbGet!!.getTimeSlot(it.data) != null) {
                                    dialogView.findViewById<RecyclerView>(R.id.slot_recycler).setVisibility(
                                        View.VISIBLE
                                    )
                                    // The activity is passed both as context and as the
                                    // SlotIdSelect listener that receives taps on a slot.
                                    dialogView.findViewById<RecyclerView>(R.id.slot_recycler).setAdapter(
                                        SlotAdapter(
                                            this@AppointmentDetails,
                                            dbGet.getTimeSlot(it.data),
                                            this@AppointmentDetails
                                        )
                                    )
                                    dialogView.findViewById<RecyclerView>(R.id.slot_recycler).setLayoutManager(
                                        gridLayoutManager
                                    )
                                    dialogView.findViewById<TextView>(R.id.message_slot).setText(
                                        it.msg
                                    )
                                    dialogView.findViewById<TextView>(R.id.message_slot).setTextColor(
                                        resources.getColor(R.color.normal_text_color)
                                    )
                                    dialogView.findViewById<TextView>(R.id.update_btn).visibility =
                                        View.VISIBLE
                                } else {
                                    dialogView.findViewById<TextView>(R.id.message_slot).setText(
                                        it.msg
                                    )
                                    dialogView.findViewById<TextView>(R.id.message_slot).setTextColor(
                                        resources.getColor(R.color.red)
                                    )
                                    dialogView.findViewById<TextView>(R.id.update_btn).visibility =
                                        View.GONE
                                    // In this case the red message becomes tappable and opens a
                                    // date picker. That picker sets newAppDate without the isTake
                                    // check and calls slot again for the new day.
                                    dialogView.findViewById<TextView>(R.id.message_slot).setOnClickListener(
                                        object : View.OnClickListener {
                                            override fun onClick(v: View) {
                                                val dateListener =
                                                    DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                                                        calendarDOB.set(Calendar.YEAR, year)
                                                        calendarDOB.set(Calendar.MONTH, monthOfYear)
                                                        calendarDOB.set(
                                                            Calendar.DAY_OF_MONTH,
                                                            dayOfMonth
                                                        )
                                                        val myFormat = "yyyy-MM-dd"
                                                        val sdf =
                                                            SimpleDateFormat(myFormat, Locale.US)
                                                        // The picked day is formatted as yyyy-MM-dd, the
                                                        // same shape the slot request and update send.
                                                        newAppDate = sdf.format(calendarDOB.time)
                                                        val arr_date = newAppDate.split(
                                                            "-"
                                                        )
                                                            .toTypedArray()
                                                        dialogView.findViewById<TextView>(R.id.tv_app_date).text =
                                                            (arr_date[2] + " " + getMonthName(
                                                                arr_date[1]
                                                            ) + " " + arr_date[0])
                                                        dialogView.findViewById<TextView>(R.id.tv_app_date).text =
                                                            (arr_date[2] + " " + getMonthName(
                                                                arr_date[1]
                                                            ) + " " + arr_date[0])
                                                        app_date_i = newAppDate
                                                        slotId = "0"
                                                        // Calls slot recursively with the same doctor and
                                                        // dialog view, so the grid is refreshed in place.
                                                        slot(doctorId, dialogView)
                                                    }
                                                val now = Calendar.getInstance()
                                                val datePicDialog =
                                                    DatePickerDialog(
                                                        this@AppointmentDetails,
                                                        dateListener,
                                                        calendarDOB.get(
                                                            Calendar.YEAR
                                                        ),
                                                        calendarDOB.get(
                                                            Calendar.MONTH
                                                        ),
                                                        calendarDOB.get(
                                                            Calendar.DAY_OF_MONTH
                                                        )
                                                    )
                                                datePicDialog.datePicker.minDate =
                                                    now.timeInMillis
                                                datePicDialog.show()
                                            }
                                        })
                                }
                            } else {
                                dialogView.findViewById<TextView>(R.id.message_slot).setText(
                                    it.msg
                                )
                                dialogView.findViewById<TextView>(R.id.message_slot).setTextColor(
                                    resources.getColor(R.color.red)
                                )
                                dialogView.findViewById<TextView>(R.id.update_btn).visibility =
                                    View.GONE
                                dialogView.findViewById<RecyclerView>(R.id.slot_recycler).setVisibility(
                                    View.GONE
                                )
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<AvailableSlotModel>, t: Throwable) {
                    dialogView.findViewById<TextView>(R.id.message_slot).setText(R.string.msg_failure)
                    dialogView.findViewById<TextView>(R.id.message_slot).setTextColor(resources.getColor(R.color.red))
                    dialogView.findViewById<TextView>(R.id.update_btn).visibility = View.GONE
                    dialogView.findViewById<RecyclerView>(R.id.slot_recycler).setVisibility(View.GONE)
                }
            })
    }

    // update appointment
    private fun updateAppointment(dialogView: View, dialog: Dialog) {
        // Both dialog buttons are hidden while the request runs, so the dialog can't be cancelled
        // or sent twice.
        dialogView.findViewById<TextView>(R.id.cancel_btn).visibility = View.GONE
        dialogView.findViewById<TextView>(R.id.update_btn).visibility = View.GONE
        dialogView.findViewById<ProgressBar>(R.id.update_progress).visibility =
            View.VISIBLE

        Log.d(
            "mDoctor",
            "updateAppointment: appID: $app_id :: appDate: $newAppDate :: SlotID: $slotId"
        )
        // Sends the dialog's current weight, complaint and medicine text together with newAppDate
        // and slotId. The fields are read at the moment of sending.
        RetrofitClient.instance(prefManager.baseURL!!)
            .editAppointment(
                prefManager.USER_ID!!,
                app_id!!,
                dialogView.findViewById<PrefixSuffixEditText>(R.id.up_weight).text.toString(),
                dialogView.findViewById<EditText>(R.id.up_complain).text.toString(),
                dialogView.findViewById<EditText>(R.id.up_medicine_taken).text.toString(),
                newAppDate,
                slotId
            )
            .enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    dialogView.findViewById<TextView>(R.id.cancel_btn).visibility =
                        View.VISIBLE
                    dialogView.findViewById<TextView>(R.id.update_btn).visibility =
                        View.VISIBLE
                    dialogView.findViewById<ProgressBar>(R.id.update_progress).visibility =
                        View.GONE
                }

                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    // A non-200 is routed into onFailure with an HttpException, which restores the
                    // buttons and hides the spinner.
                    if (response.code() == 200) {
                        // Success here is the "status" text "200", unlike the "true" used by
                        // cancelAppointment. A null body becomes the text "null", which JSONObject
                        // fails to parse.
                        val jr = JSONObject(response.body().toString())
                        if (jr.getString("status") == "200") {
                            //show msg
                            Toast.makeText(
                                this@AppointmentDetails, jr.getString("msg"),
                                Toast.LENGTH_LONG
                            ).show()
                            // On success the dialog closes and the fields take the edited text.
                            // The three labels are rewritten with fixed English prefixes instead
                            // of appending to their layout text.
                            dialog.dismiss()

                            //change data to new
                            weight =
                                dialogView.findViewById<PrefixSuffixEditText>(R.id.up_weight).text.toString()
                            complaints =
                                dialogView.findViewById<EditText>(R.id.up_complain).text.toString()
                            medicineTaken =
                                dialogView.findViewById<EditText>(R.id.up_medicine_taken).text.toString()

                            findViewById<TextView>(R.id.p_weight).text =
                                "Weight : $weight"
                            findViewById<TextView>(R.id.p_complaints).text =
                                "Complaints : $complaints"
                            findViewById<TextView>(R.id.p_medicine_taken).text =
                                "Medicine Taken : $medicineTaken"

                            //time
                            val time_arr =
                                getData.getSingleTimeSlot(this@AppointmentDetails.slotId)
                                    .split(":")
                                    .toTypedArray()
                            // The new time comes from the chosen slotId by the same 12-hour rule
                            // used in onResponse.
                            val time =
                                if (time_arr[0].toInt() > 12) "" + if ((time_arr[0].toInt() - 12).toString().length == 1) "0" + (time_arr[0].toInt() - 12) else time_arr[0].toInt() - 12 else time_arr[0]
                            findViewById<TextView>(R.id.doc_apointment_time).text =
                                getString(R.string.schedule_at) +
                                        "$time:${time_arr[1]} ${if (time_arr[0].toInt() >= 12) "PM" else "AM"}"

                            //date
                            findViewById<TextView>(R.id.date).text =
                                formatedDate(this@AppointmentDetails.newAppDate)
                            // app_date takes the new date last, so the next edit dialog opens on
                            // it and later date checks compare against it.
                            app_date = newAppDate
                        } else {
                            Toast.makeText(
                                this@AppointmentDetails, jr.getString("msg"),
                                Toast.LENGTH_LONG
                            ).show()
                            dialogView.findViewById<TextView>(R.id.cancel_btn).visibility =
                                View.VISIBLE
                            dialogView.findViewById<TextView>(R.id.update_btn).visibility =
                                View.VISIBLE
                            dialogView.findViewById<ProgressBar>(R.id.update_progress).visibility =
                                View.GONE
                        }
                    } else onFailure(call, HttpException(response))
                }
            })
    }


    //start timer
    private fun startTimer(
        appDate: String,
        appTime: String
    ) {
        // Posts to the current thread's looper, which is the main thread when started from
        // onResponse. Each tick schedules the next after 1000 ms for as long as the start time
        // hasn't passed and isActivityRunning is true.
        Handler(Looper.myLooper()!!).postDelayed({
            Log.e("datetime", "$appDate and $appTime")
            // The "hh:mm a" pattern expects the 12-hour text built in onResponse, with English AM/PM
            // markers, so it is parsed with Locale.US.
            val dstart = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).parse("$appDate $appTime")!!
            val dnow = Date()
            Log.e("Date", "$dnow and $dstart")
            // Once now is after the start time, nothing is updated and the chain stops, leaving
            // tv_timer with its last text.
            if (!dnow.after(dstart)) {
                // Splits the remaining milliseconds into days, hours, minutes and seconds. For
                // 3,725,000 ms left, days is 0, hours is 1, mins is 2 and sec is 5, shown as
                // "Time Left: 1:2:5" with no zero padding. Days are not shown because the timer is
                // only started for an appointment dated today.
                val diff = dstart.time - dnow.time
                val days = diff / (24 * 60 * 60 * 1000)
                val msAfterDays = diff - days * (24 * 60 * 60 * 1000)
                val hours = msAfterDays / (60 * 60 * 1000)
                val msAfterHours = msAfterDays - hours * (60 * 60 * 1000)
                val mins = msAfterHours / (60 * 1000)
                val sec = (msAfterHours - mins * (60 * 1000)) / 1000
                Log.e("time->", "$days $hours $mins")
                // Reveals the timer on the first tick and overwrites its text on each later one.
                findViewById<TextView>(R.id.tv_timer).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_timer).setText(
                    "Time Left: $hours" + ":" + mins + ":" + sec)
                // Recursion through postDelayed keeps only one pending tick at a time, and none is
                // scheduled once the activity is paused, stopped or destroyed.
                if (isActivityRunning) {
                    startTimer(appDate, appTime)
                }
            }
        }, 1000)
    }

    /**
     * Called by SlotAdapter through SlotIdSelect when a slot is tapped. It replaces the "0" so the
     * update button will send, and the !! throws if the adapter passes a null id or text.
     */
    override fun onSlotSelected(slot_id: String?, slot_text: String?) {
        slotId = slot_id!!
        Log.e("time2", slot_text)
        app_time_i = slot_text!!
    }
}
