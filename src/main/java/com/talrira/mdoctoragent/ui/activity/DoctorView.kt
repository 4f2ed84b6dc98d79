/*
 * Shows the signed-in doctor's patient list for one chosen date and offers logout, quit and a help
 * center. onCreate fills the header from PrefManager, requests runtime permissions, connects the
 * date pickers, reset and pull-to-refresh to loadPatient, and starts the FCM id and video token
 * syncs. The mdate field holds the date currently on screen; every pick, refresh or reset updates
 * it and passes it to loadPatient, which switches between the loading layout, the list and the
 * empty message. Logout goes through removePush, and preferences are cleared only after the server
 * answers with status "true". onResume shows stored notifications from the local database one at a
 * time.
 */
package com.talrira.mdoctoragent.ui.activity

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.JsonObject
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.data.db.DataDelete
import com.talrira.mdoctoragent.data.db.DataGet
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.network.models.PatientListModel
import com.talrira.mdoctoragent.network.models.VidyoTokenModels
import com.talrira.mdoctoragent.ui.activity.base.BaseActivity
import com.talrira.mdoctoragent.ui.adapter.PatientListAdapter
import com.talrira.mdoctoragent.utils.Popup
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.appInstalledOrNot
import com.talrira.mdoctoragent.utils.backWork
import com.talrira.mdoctoragent.utils.changeBarColor
import com.talrira.mdoctoragent.utils.getCurrentDate
import com.talrira.mdoctoragent.utils.getDiff
import com.talrira.mdoctoragent.utils.getMonthName
import com.talrira.mdoctoragent.utils.isNetwork
import com.talrira.mdoctoragent.utils.showToast
import com.talrira.mdoctoragent.utils.viewNoInternet
import com.talrira.mdoctoragent.utils.interfaces.CallPatient
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_doctor_view.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response

/**
 * Passes itself to PatientListAdapter both as the context and as its CallPatient; callPatient
 * below has an empty body.
 */
class DoctorView : BaseActivity(), CallPatient {

    lateinit var prefManager: PrefManager
    /**
     * Keeps the last date chosen in any of the three pickers, and every picker opens on it. It
     * starts at today, and reset does not move it back, so after a reset the picker still opens on
     * the earlier choice.
     */
    private var calendarDOB = Calendar.getInstance()
    /**
     * The date currently listed, as a year-month-day string with dashes; the label code splits it
     * on "-" and expects year, month and day in that order.
     */
    var mdate = getCurrentDate()
    /**
     * Both helpers are built with the activity as context while it is being constructed; they are
     * only used from showAlert and its close button.
     */
    val dbGet = DataGet(this)
    val dbDelete = DataDelete(this)
    /**
     * Holds the last notification dialog so that showAlert can tell whether one is still on
     * screen.
     */
    private var notificationDialog: AlertDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeBarColor(this@DoctorView)
        setContentView(R.layout.activity_doctor_view)
        prefManager = PrefManager(this@DoctorView)
        version.text = " v 1.0.0"
        doctor_name.text = prefManager.USER_NAME
        // Strips exactly one leading space, so "  text" becomes " text". USER_DETAILS must be
        // non-null; an empty one is shown as it is.
        details.text =
            if (prefManager.USER_DETAILS!!.take(1) == " ") prefManager.USER_DETAILS!!.subSequence(
                1,
                prefManager.USER_DETAILS!!.length
            ) else prefManager.USER_DETAILS
        // The picture URL is baseURL with every "api/" removed, plus USER_PICTURE; a base ending
        // in ".../api/" and a picture "img/a.png" give ".../img/a.png".
        Log.e("pimages", prefManager.baseURL!!.replace("api/", "") + prefManager.USER_PICTURE)
        // An empty USER_PICTURE skips loading. Both Picasso callbacks are empty, so a failed load
        // leaves doctor_image as it is.
        if (prefManager.USER_PICTURE != "") {
            Picasso.get()
                .load(prefManager.baseURL!!.replace("api/", "") + prefManager.USER_PICTURE)
                .into(doctor_image, object : Callback {
                    override fun onSuccess() {
                    }

                    override fun onError(e: Exception?) {

                    }
                })

        }
        // When USER_TYPE is "2", the shared preferences are cleared and the access-denied dialog
        // is shown. onCreate does not return here, so every step below still runs.
        if (prefManager.USER_TYPE == "2") {
            prefManager.CLEAR_SHARED_PREF()
            val builder = SpannableStringBuilder()
            builder.append(getString(R.string.denied_message) + "\n\n")
            val bld =
                StyleSpan(Typeface.BOLD);
            // The length is recorded before the append so that the bold span covers only the
            // download text. SPAN_INCLUSIVE_EXCLUSIVE extends the bold to text inserted at the
            // start of the span but not to text added at its end.
            val start = builder.length
            builder.append(getString(R.string.download_mDoc));
            builder.setSpan(
                bld,
                start,
                builder.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            Popup.downloadDialog(
                this@DoctorView,
                getString(R.string.access_denied),
                SpannedString(builder),
                false
            )
        }
        // Runtime permission requests exist only from API 23 (M) onward; on older versions the
        // manifest grants them at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestPermissions(
                arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE

                ), 100
            )
        }

        // Without a network, the no-internet view is shown here. The swipe_refresh post further
        // down calls loadPatient once more after layout, whatever the network state.
        if (isNetwork(this@DoctorView))
            loadPatient(mdate)
        else
            viewNoInternet(this@DoctorView)
        logout.setOnClickListener {
            logoutShow()
        }
        // Splits getCurrentDate on "-": part 2 is the day, part 1 goes to getMonthName and part 0
        // is the year, so the label reads "Date: <day> <month name> <year>".
        date.text =
            "Date: ${getCurrentDate().split("-")[2]} ${getMonthName(getCurrentDate().split("-")[1])} ${getCurrentDate().split("-")[0]}"
        // Returns the list, mdate and the label to today and hides the button. calendarDOB is not
        // changed.
        reset.setOnClickListener {
            loadPatient(getCurrentDate())
            mdate = getCurrentDate()
            date.text = "Date: ${mdate.split("-")[2]} ${getMonthName(mdate.split("-")[1])} ${mdate.split("-")[0]}"
            reset.visibility = View.GONE
        }
        // date2, date and search each open the same picker with the same listener body, so a
        // change to one of them should be copied to the other two.
        date2.setOnClickListener {
            val dateListener =
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    calendarDOB.set(Calendar.YEAR, year)
                    calendarDOB.set(Calendar.MONTH, monthOfYear)
                    calendarDOB.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    // Locale.US keeps the digits ASCII whatever the device locale, so the result
                    // can be split on "-" and sent to the server unchanged.
                    val mFormatActual = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    mdate = mFormatActual.format(calendarDOB.time)
                    date.text =
                        "Date: ${mdate.split("-")[2]} ${getMonthName(mdate.split("-")[1])} ${mdate.split(
                            "-"
                        )[0]}"
                    loadPatient(mdate)
                    // The button appears only for a day other than today; loadPatient already sets
                    // the same visibility from the same comparison.
                    if (getCurrentDate() != mdate)
                        reset.visibility = View.VISIBLE
                }
            // Calendar months are zero-based, and so is the picker's monthOfYear. Choosing March
            // gives 2, which the listener stores directly and the formatter writes as "03".
            DatePickerDialog(
                this@DoctorView,
                dateListener,
                calendarDOB.get(Calendar.YEAR),
                calendarDOB.get(Calendar.MONTH),
                calendarDOB.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        date.setOnClickListener {
            val dateListener =
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    calendarDOB.set(Calendar.YEAR, year)
                    calendarDOB.set(Calendar.MONTH, monthOfYear)
                    calendarDOB.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    val mFormatActual = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    mdate = mFormatActual.format(calendarDOB.time)
                    date.text =
                        "Date: ${mdate.split("-")[2]} ${getMonthName(mdate.split("-")[1])} ${mdate.split(
                            "-"
                        )[0]}"
                    loadPatient(mdate)
                    if (getCurrentDate() != mdate)
                        reset.visibility = View.VISIBLE
                }
            DatePickerDialog(
                this@DoctorView,
                dateListener,
                calendarDOB.get(Calendar.YEAR),
                calendarDOB.get(Calendar.MONTH),
                calendarDOB.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        search.setOnClickListener {
            val dateListener =
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    calendarDOB.set(Calendar.YEAR, year)
                    calendarDOB.set(Calendar.MONTH, monthOfYear)
                    calendarDOB.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    val mFormatActual = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    mdate = mFormatActual.format(calendarDOB.time)
                    date.text =
                        "Date: ${mdate.split("-")[2]} ${getMonthName(mdate.split("-")[1])} ${mdate.split(
                            "-"
                        )[0]}"
                    loadPatient(mdate)
                    if (getCurrentDate() != mdate)
                        reset.visibility = View.VISIBLE
                }
            DatePickerDialog(
                this@DoctorView,
                dateListener,
                calendarDOB.get(Calendar.YEAR),
                calendarDOB.get(Calendar.MONTH),
                calendarDOB.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        // Pull-to-refresh reloads whatever date is shown. Each loadPatient callback path that
        // reaches a result sets isRefreshing back to false.
        swipe_refresh.setOnRefreshListener {
            loadPatient(mdate)
        }
        swipe_refresh.setColorSchemeResources(
            R.color.colorPrimary,
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark
        )

        // Posting waits until the view is attached so that the spinner can be shown before the
        // first load starts.
        swipe_refresh.post(java.lang.Runnable {
            swipe_refresh.isRefreshing = true
            loadPatient(mdate)
        })

        // Builds a new help dialog on every tap and fills it with the complaint email and phone
        // from preferences.
        help_center.setOnClickListener {
            val view = layoutInflater.inflate(R.layout.help_center_popup, null, false)
            val builder = android.app.AlertDialog.Builder(this)
            builder.setView(view)
            val dialog = builder.create()
            view.findViewById<TextView>(R.id.email_text).text = prefManager.COMPLAIN_EMAIL
            view.findViewById<TextView>(R.id.phone_number).text = prefManager.COMPLAIN_PHONE
            view.findViewById<CardView>(R.id.email).setOnClickListener {
                // get all email intents and validate
                if (appInstalledOrNot("com.google.android.gm", this@DoctorView)) {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/html"
                    val pm: PackageManager = packageManager
                    var className: String? = null
                    val resInfos: List<ResolveInfo> = pm.queryIntentActivities(intent, 0)
                    for (resInfo in resInfos) {
                        if (resInfo.activityInfo.packageName == "com.google.android.gm") {
                            className = resInfo.activityInfo.name
                            // An entry from that package with a null or empty activity name is
                            // skipped and the search goes on; the loop stops at the first usable
                            // name.
                            if (className == null || className.length == 0) continue
                            break
                        }
                    }

                    // Also covers the case where the package is installed but none of its
                    // activities accepts this intent.
                    if (className.isNullOrEmpty()) {
                        Toast.makeText(this, "Gmail is not installed om your android", Toast.LENGTH_LONG).show()
                        return@setOnClickListener
                    }
                    intent.setClassName("com.google.android.gm", className)
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(prefManager.COMPLAIN_EMAIL))
                    // The leading blank lines leave room for the user's own text above the device
                    // details that follow.
                    var body: String =
                        "\n\n\n\n\n\n\n\n\nNote: The below information helps us to understand your problem better.\n\n"
                    body += "\nManufacturer: " + Build.MANUFACTURER
                    body += "\nModel: " + Build.MODEL
                    body += "\nVersion: " + Build.VERSION.SDK_INT
                    body += "\nVersion Release: " + Build.VERSION.RELEASE

                    intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Feedback to mDoctor (1.0.0)"
                    )

                    intent.putExtra(Intent.EXTRA_TEXT, body)

                    startActivity(intent)
                } else
                    Toast.makeText(this, "Gmail is not installed om your android", Toast.LENGTH_LONG)
                        .show()
            }
            // ACTION_DIAL only opens the dialer with the number filled in and places no call, so
            // it needs no calling permission.
            view.findViewById<CardView>(R.id.call).setOnClickListener {
                val callDialog = androidx.appcompat.app.AlertDialog.Builder(this)
                with(callDialog)
                {
                    setTitle("Call")
                    setMessage("Are you want to call on ${prefManager.COMPLAIN_PHONE}")
                    setIcon(R.drawable.ic_call)
                    setPositiveButton("Yes") { dialog, which ->
                        startActivity(
                            Intent(
                                Intent.ACTION_DIAL,
                                Uri.parse("tel:${prefManager.COMPLAIN_PHONE}")
                            )
                        )
                    }
                    setNegativeButton("No") { dialogs, which ->

                    }
                }.show()
            }
            // A transparent window background lets the layout's own shape show; every custom
            // dialog in this class does the same.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }

        // The FCM token is requested on every creation; the server save inside is skipped once
        // IS_FCM_SAVED is true.
        initFirebaseTocken()
        Log.e("token date", getDiff(prefManager.TOKEN_SYNC_DATE!!).toString())
        Log.e("token", prefManager.VIDYO_TOKEN.toString())
        // TOKEN_SYNC_DATE must be non-null here. On success, getToken writes today's date into it,
        // and that is the value getDiff reads on the next creation.
        if (getDiff(prefManager.TOKEN_SYNC_DATE!!) > 0)
            getToken()


    }

    /**
     * Only a 200 response with a non-null body updates the token and its sync date together; any
     * other outcome leaves both unchanged, so the check in onCreate asks again later.
     */
    fun getToken() {
        RetrofitClient.instance(prefManager.baseURL!!)
            .vidyo_token(prefManager.USER_ID!!)
            .enqueue(object : retrofit2.Callback<VidyoTokenModels> {
                override fun onFailure(call: Call<VidyoTokenModels>, t: Throwable) {

                }

                override fun onResponse(
                    call: Call<VidyoTokenModels>,
                    response: Response<VidyoTokenModels>
                ) {
                    if (response.code() == 200) {
                        val body = response.body()
                        if (body != null) {
                            // Written in the same "yyyy-MM-dd" form, with Locale.US, that the
                            // pickers use.
                            val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                            Log.e("date", date)
                            prefManager.VIDYO_TOKEN = body.data
                            prefManager.TOKEN_SYNC_DATE = date
                        }
                    }

                }

            })
    }

    /**
     * The listener is registered with the activity, so the Tasks API removes it when the activity
     * stops. The try block catches only exceptions thrown while the request is set up, not a
     * failure delivered later.
     */
    fun initFirebaseTocken() {

        try {
            FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener(this, object : OnSuccessListener<InstanceIdResult> {
                    override fun onSuccess(instanceIdResult: InstanceIdResult) {
                        val newToken: String = instanceIdResult.getToken()
                        // FCM_ID is overwritten with each token received, whether or not the
                        // server save below runs.
                        prefManager.FCM_ID = newToken
                        Log.d("fcm_token_f", prefManager.FCM_ID.toString())
                        if (isNetwork(this@DoctorView) && !prefManager.IS_FCM_SAVED)
                            saveFcmId(newToken)
                    }


                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The response body is turned back into a string and parsed with org.json. IS_FCM_SAVED
     * becomes true only when "status" equals the string "true"; otherwise it stays false and the
     * next token callback tries again.
     */
    fun saveFcmId(fcmId: String)

    {
        RetrofitClient.instance(prefManager.baseURL!!)
            .savePushId(prefManager.USER_ID!!, fcmId)
            .enqueue(object : retrofit2.Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.code() == 200) {
                        if (response.body().toString().isNotEmpty()) {
                            val jsonObject = JSONObject(response.body().toString())
                            if (jsonObject.getString("status") == "true") {
                                Log.e("status -> ", jsonObject.getString("status"))
                                prefManager.IS_FCM_SAVED = true
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                }
            })
    }

    /**
     * dialogView is optional and every lookup is null-safe, so this can run without the quit dialog.
     * The dialog's buttons are hidden while the request is in flight.
     */
    fun removePush(dialogView: View? = null)

    {
        dialogView?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
        dialogView?.findViewById<TextView>(R.id.quit_yes)?.visibility = View.GONE
        dialogView?.findViewById<TextView>(R.id.quit_no)?.visibility = View.GONE
        RetrofitClient.instance(prefManager.baseURL!!)
            .removePushId(prefManager.USER_ID!!)
            .enqueue(object : retrofit2.Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    // Preferences are cleared only after the server confirms, so a failed
                    // unregister leaves the user logged in with the dialog still open.
                    if (response.code() == 200) {
                        response.body()?.let {
                            if (JSONObject(it.toString()).getString("status") == "true") {
                                prefManager.LOGIN_STATUS = false
                                prefManager.CLEAR_SHARED_PREF()
                                // backWork opens LoginActivity from this activity once the
                                // preferences are gone.
                                backWork(this@DoctorView, LoginActivity(), null, true)
                            } else {
                                // On a non-"true" status, the dialog buttons come back so the user
                                // can try again, as after a failed request.
                                onFailure(call, HttpException(response))
                            }
                        }
                    } else onFailure(call, HttpException(response))
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    showToast(this@DoctorView, "Please try again!!", Toast.LENGTH_SHORT)
                    dialogView?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
                    dialogView?.findViewById<TextView>(R.id.quit_yes)?.visibility = View.VISIBLE
                    dialogView?.findViewById<TextView>(R.id.quit_no)?.visibility = View.VISIBLE
                }
            })

    }

    /**
     * Before the request, the loading layout and spinner are shown while both the list and the
     * empty message are hidden. The response then shows exactly one of them: the list for a
     * non-empty result, the empty message otherwise.
     */
    fun loadPatient(listDate: String)

    {
        load_layout.visibility = View.VISIBLE
        progress.visibility = View.VISIBLE
        progress_text.visibility = View.VISIBLE
        patient_list_show.visibility = View.GONE
        patient_list.visibility = View.GONE
        // Reset is hidden exactly when the requested date equals getCurrentDate, so callers that
        // pass today do not need to hide it themselves.
        reset.visibility = if (listDate == getCurrentDate()) View.GONE else View.VISIBLE
        RetrofitClient.instance(prefManager.baseURL!!)
            .getPatientList(prefManager.USER_ID!!, listDate)
            .enqueue(object : retrofit2.Callback<PatientListModel> {
                // A network failure stops the swipe indicator and shows the empty message with
                // the failure text.
                override fun onFailure(call: Call<PatientListModel>, t: Throwable) {
                    swipe_refresh.isRefreshing = false
                    progress.visibility = View.GONE
                    progress_text.visibility = View.GONE
                    patient_list_show.visibility = View.VISIBLE
                    showToast(this@DoctorView, getString(R.string.msg_failure), Toast.LENGTH_SHORT)
                }

                override fun onResponse(
                    call: Call<PatientListModel>,
                    response: Response<PatientListModel>
                ) {
                    // A non-200 status goes through onFailure, which shows the failure toast and
                    // the empty message.
                    if (response.code() == 200) {
                        response.body()?.let {
                            swipe_refresh.isRefreshing = false
                            try {
                                // A new adapter is built on every successful load, replacing the
                                // previous list instead of appending to it.
                                if (it.data.size > 0) {

                                    patient_list.visibility = View.VISIBLE
                                    swipe_refresh.visibility = View.VISIBLE
                                    load_layout.visibility = View.GONE
                                    patient_list.adapter =
                                        PatientListAdapter(
                                            this@DoctorView,
                                            it.data,
                                            this@DoctorView
                                        )
                                } else {
                                    progress.visibility = View.GONE
                                    progress_text.visibility = View.GONE
                                    patient_list_show.visibility = View.VISIBLE
                                }
                            } catch (e: java.lang.Exception) {
                                progress.visibility = View.GONE
                                progress_text.visibility = View.GONE
                                patient_list_show.visibility = View.VISIBLE
                            }

                        }
                    } else onFailure(call, HttpException(response))
                }

            })
    }

    /**
     * Runs each time the activity comes back to the foreground, so a notification saved meanwhile
     * is shown then.
     */
    override fun onResume() {
        super.onResume()
        showAlert()
    }

    private fun showAlert() {
        // A notification dialog still open from before is not shown a second time.
        if (notificationDialog?.isShowing == true) return
        // Only the first entry of singleNotification is looked at, and only when its status is
        // "0".
        val notification = dbGet.singleNotification()
        if (notification.size > 0 && notification[0].status == "0") {
            val view =
                layoutInflater.inflate(R.layout.notification_alert, null, false)

            val builder = AlertDialog.Builder(this@DoctorView)
            with(builder)
            {
                setView(view)
                // Cancelling with back or a touch outside does not delete the row, so the same
                // notification comes back on the next onResume.
                setCancelable(true)
            }
            val dialog =
                builder.create()
            notificationDialog = dialog
            view.findViewById<TextView>(R.id.message).text = notification[0].message
            view.findViewById<TextView>(R.id.view_now).visibility = View.GONE
            view.findViewById<TextView>(R.id.close).visibility = View.VISIBLE
            // The row is deleted by id before showAlert runs again, so the next stored
            // notification, if any, opens at once. This repeats until the first entry is gone or
            // its status is not "0".
            view.findViewById<TextView>(R.id.close).setOnClickListener {
                dbDelete.deleteNotification(notification[0].id.toString())
                dialog.dismiss()
                showAlert()
            }
            view.findViewById<TextView>(R.id.view_now).visibility = View.GONE
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }
    }

    /**
     * Back opens the quit confirmation; returning true consumes the key so the activity is not
     * closed directly.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> { quitShow(); return true }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Reuses the quit layout with a logout message. With a network, removePush gets this dialog's
     * view so it can swap the buttons for the progress bar; without one, a second dialog offers
     * the wireless settings while this one stays open underneath.
     */
    fun logoutShow() {
        val view =
            layoutInflater.inflate(R.layout.quit_message_show, null, false)

        val builder = AlertDialog.Builder(this@DoctorView)
        with(builder)
        {
            setView(view)
        }
        val dialog =
            builder.create()
        view.findViewById<TextView>(R.id.quit_message).text = "Are you sure want to logout?"
        view.findViewById<TextView>(R.id.quit_yes).setOnClickListener {
            if (isNetwork(this@DoctorView))
                removePush(view)
            else {
                val view =
                    layoutInflater.inflate(R.layout.message_show, null, false)
                val builder = AlertDialog.Builder(this)
                builder.setView(view)
                val dialog = builder.create()
                view.findViewById<TextView>(R.id.connect_button).setOnClickListener {
                    startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.show()
            }
        }
        view.findViewById<TextView>(R.id.quit_no).setOnClickListener {
            dialog.dismiss()
        }
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * The quit dialog keeps the layout's own message. Yes only finishes the activity with no
     * server call, so the session and preferences remain.
     */
    fun quitShow() {
        val view =
            layoutInflater.inflate(R.layout.quit_message_show, null, false)

        val builder = AlertDialog.Builder(this@DoctorView)
        with(builder)
        {
            setView(view)
        }
        val dialog =
            builder.create()
        view.findViewById<TextView>(R.id.quit_yes).setOnClickListener {
            finish()
        }
        view.findViewById<TextView>(R.id.quit_no).setOnClickListener {
            dialog.dismiss()
        }
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * Empty body: calls from PatientListAdapter through CallPatient have no effect in this
     * activity.
     */
    override fun callPatient(patientId: String?, name: String?, image: String?) {

    }

}
