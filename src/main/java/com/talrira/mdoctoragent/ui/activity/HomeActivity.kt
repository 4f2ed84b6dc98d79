/*
 * Hosts the main screen: a bottom bar that swaps four fragments, a navigation drawer, a
 * Bangla/English toggle and a picker for the active patient. PrefManager is the shared state.
 * onCreate reads the language flag, the last tab and the token date from it, and the Retrofit
 * callbacks for time slots, the FCM id and the video token write their results back into it.
 * onResume fills any missing active-patient fields from the account user, then shows stored
 * notifications one at a time. The patient picker observes PatientViewModel. Choosing an entry
 * writes that patient into PrefManager and recreates the activity so every view reloads with the
 * new patient.
 */
package com.talrira.mdoctoragent.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Dialog
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonObject
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.alarmservice.MyAlarmReceiver
import com.talrira.mdoctoragent.data.db.DataDelete
import com.talrira.mdoctoragent.data.db.DataGet
import com.talrira.mdoctoragent.data.db.DataInsert
import com.talrira.mdoctoragent.data.db.models.AppointmentDataModel
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.network.models.PatientListResponseItem
import com.talrira.mdoctoragent.network.models.SlotModel
import com.talrira.mdoctoragent.network.models.VidyoTokenModels
import com.talrira.mdoctoragent.ui.activity.childPatients.AddPatientActivity
import com.talrira.mdoctoragent.ui.activity.childPatients.MyPatientsActivity
import com.talrira.mdoctoragent.ui.activity.childPatients.PatientViewModel
import com.talrira.mdoctoragent.ui.activity.childPatients.UpdatePatient
import com.talrira.mdoctoragent.ui.adapter.ChildPatientListAdapter
import com.talrira.mdoctoragent.ui.fragment.AppointmentListFragment
import com.talrira.mdoctoragent.ui.fragment.HomeFragment
import com.talrira.mdoctoragent.ui.fragment.RxFragment
import com.talrira.mdoctoragent.ui.fragment.VideoCallFragment
import com.talrira.mdoctoragent.utils.Popup
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.Status
import com.talrira.mdoctoragent.utils.backWork
import com.talrira.mdoctoragent.utils.changeBarColor
import com.talrira.mdoctoragent.utils.forWard
import com.talrira.mdoctoragent.utils.getDiff
import com.talrira.mdoctoragent.utils.hasInternetConnection
import com.talrira.mdoctoragent.utils.isNetwork
import com.talrira.mdoctoragent.utils.showToast
import com.talrira.mdoctoragent.utils.viewNoInternet
import com.soumik.utilslibrary.Utills
import com.soumik.versionControl.classes.VersionControl

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

import me.ibrahimsn.lib.OnItemSelectedListener
import me.ibrahimsn.lib.SmoothBottomBar

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Implements the drawer listener so that onNavigationItemSelected below handles every drawer menu
 * tap.
 */
class HomeActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    lateinit var anim: Animation
    private var appTime: String? = null
    var t: Thread? = null
    var mBatteryUtils: BatteryManager? = null
    /**
     * Makes showAlert start only once per activity instance from onResume; a recreate builds a new
     * instance, so the notification check runs again after it.
     */
    var isAlertShown = false
    internal lateinit var alarm: AlarmManager
    /**
     * Both DataInsert helpers and the other database helpers are built during construction, with
     * the activity passed in before onCreate has run.
     */
    val dbInser: DataInsert = DataInsert(this)
    private val dbGet = DataGet(this)
    private val dbDelete = DataDelete(this)
    var dialog: Dialog? = null
    lateinit var prefManager: PrefManager
    val insertData = DataInsert(this)
    /**
     * Assigned once in init, so it holds the moment the activity was constructed, not the moment
     * of each onResume.
     */
    private val cal: Calendar?
    private var doctorName: String? = null
    /**
     * Replaced on every onResume with the rows dbGet returns for today's date.
     */
    private var _appDetailsArray = arrayListOf<AppointmentDataModel>()
    lateinit var mViewModel: PatientViewModel
    /**
     * A single adapter serves every opening of the patient picker, so its click callbacks are
     * registered again each time setUpRecyclerView runs.
     */
    lateinit var mAdapter: ChildPatientListAdapter

    init {
        cal = Calendar.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeBarColor(this)
        prefManager = PrefManager(this)
        // The locale must be applied before setContentView so that inflated layouts and getString
        // calls resolve in the chosen language.
        if (prefManager.IS_BANGLA)
            setLocale("bn")
        else
            setLocale("en")
        setContentView(R.layout.activity_home)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.version).text = " v 1.0.0"

        //initialization
        mViewModel = ViewModelProvider(this).get(PatientViewModel::class.java)
        mAdapter = ChildPatientListAdapter()

        // appTime and doctorName must be stored before stopAlarm runs, because stopAlarm reads
        // both fields.
        if (intent.action == ACTION_DISMISS) {
            appTime = intent.getStringExtra("time")
            doctorName = intent.getStringExtra("doc_name")
            stopAlarm(this)
        }
        // The same stored index drives both the bar highlight and setFragment, so the selected tab
        // and the displayed fragment agree after a restart or a recreate.
        findViewById<SmoothBottomBar>(R.id.bottomBar).setItemActiveIndex(prefManager.BOTTOM_POSSITION)
        setFragment(this, prefManager.BOTTOM_POSSITION)
        findViewById<SmoothBottomBar>(R.id.bottomBar).setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelect(pos: Int): Boolean {
                // Saving the position before swapping fragments lets the language toggle's
                // recreate return to the same tab.
                prefManager.BOTTOM_POSSITION = pos
                setFragment(this@HomeActivity, pos)
                return true
            }

        })
        // The active language gets a white card with primary-coloured text, and the other option
        // gets the inverted colours.
        if (prefManager.IS_BANGLA) {
            findViewById<CardView>(R.id.bn).setCardBackgroundColor(resources.getColor(R.color.white))
            findViewById<TextView>(R.id.bn_text).setTextColor(resources.getColor(R.color.colorPrimary))
            findViewById<CardView>(R.id.en).setCardBackgroundColor(resources.getColor(R.color.colorPrimary))
            findViewById<TextView>(R.id.en_text).setTextColor(resources.getColor(R.color.white))

        } else {
            findViewById<CardView>(R.id.en).setCardBackgroundColor(resources.getColor(R.color.white))
            findViewById<TextView>(R.id.en_text).setTextColor(resources.getColor(R.color.colorPrimary))
            findViewById<CardView>(R.id.bn).setCardBackgroundColor(resources.getColor(R.color.colorPrimary))
            findViewById<TextView>(R.id.bn_text).setTextColor(resources.getColor(R.color.white))
        }
        Log.e("value", resources.getString(R.string.profile))
        // Flips IS_BANGLA and then recreates, so onCreate runs again and setLocale picks up the
        // new language; the colour changes made here are redrawn by that fresh onCreate.
        findViewById<CardView>(R.id.cv_toggle).setOnClickListener {
            if (prefManager.IS_BANGLA) {
                prefManager.IS_BANGLA = false
                findViewById<CardView>(R.id.en).setCardBackgroundColor(resources.getColor(R.color.white))
                findViewById<TextView>(R.id.en_text).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<CardView>(R.id.bn).setCardBackgroundColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(R.id.bn_text).setTextColor(resources.getColor(R.color.white))
                recreate()
            } else {
                prefManager.IS_BANGLA = true
                findViewById<CardView>(R.id.bn).setCardBackgroundColor(resources.getColor(R.color.white))
                findViewById<TextView>(R.id.bn_text).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<CardView>(R.id.en).setCardBackgroundColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(R.id.en_text).setTextColor(resources.getColor(R.color.white))
                recreate()
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Asks for every listed permission in one system request, tagged with request code
            // 100.
            requestPermissions(
                arrayOf(
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                ), 100
            )
        }
        dbGet.open()
        // Fetches slots when the flag is unset or the local table is empty. The flag turns true
        // only after a successful insert in insertTimeSlot, so a failed request is retried on the
        // next launch.
        if (!prefManager.TIMI_SLOT_DONE || dbGet.getTimeCount() == 0) {
            insertTimeSlot()
        }
        dbGet.close()

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Links the toolbar's navigation icon to the drawer; syncState afterwards makes the icon
        // match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close

        )
        drawerLayout.setDrawerListener(toggle)
        toggle.syncState()
        val navView = findViewById<NavigationView>(R.id.nav_view)
        // A null tint list keeps the drawer menu icons in their own drawable colours.
        navView.itemIconTintList = null
        navView.setNavigationItemSelectedListener(this)
        val headerView = navView.getHeaderView(0)
        headerView.findViewById<TextView>(R.id.name).text = prefManager.USER_NAME
        headerView.findViewById<TextView>(R.id.email).text = prefManager.USER_EMAIL

        Log.e("mbirthday", prefManager.DATE_OF_BIRTH.toString())
        // A birth date of "0000-00-00" counts as an incomplete profile. The dialog cannot be
        // cancelled, and its button opens MyProfileActivity with close=1 and finishes this
        // activity.
        if (prefManager.DATE_OF_BIRTH == "0000-00-00") {
            val viewProfile =
                layoutInflater.inflate(R.layout.update_profile_request, null, false)
            val builder = AlertDialog.Builder(this)
            builder.setView(viewProfile)
            builder.setCancelable(false)
            dialog = builder.create()
            viewProfile.findViewById<TextView>(R.id.update_profile).setOnClickListener {
                dialog?.dismiss()
                startActivity(
                    Intent(this, MyProfileActivity::class.java)
                        .putExtra("close", "1")
                )
                finish()
            }
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.show()
        }
        initFirebaseTocken()
        // TOKEN_SYNC_DATE must be non-null here because of the !!. getToken runs only when getDiff
        // of that date is greater than zero, and getToken writes today's date back on success.
        val date = prefManager.TOKEN_SYNC_DATE
        Log.e("token date", getDiff(date!!).toString())
        Log.e("token", prefManager.TOKEN_SYNC_DATE.toString())
        if (getDiff(date) > 0) {
            getToken()
        }
        Log.e("device", "Device name-> " + Build.MANUFACTURER)
        VersionControl.checkVersion(
            this,
            7,
            "1",
            getString(R.string.app_name),
            R.mipmap.ic_launcher,
            5,
        )
        // The tutorial prompt appears only while the newUser flag is still set.
        if (prefManager.newUser) {
            showTutorialViewDialog()
        }

    }

    /**
     * Reuses the quit layout: the "quit_yes" button is relabelled "not now", and the "quit_no"
     * button is relabelled "yes" and opens the tutorial link. newUser is cleared right after show,
     * so closing the dialog any other way still keeps it from appearing again.
     */
    private fun showTutorialViewDialog() {
        val dialogView = layoutInflater.inflate(R.layout.quit_message_show, null, false)
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        val tutorialDialog = builder.create()
        dialogView.findViewById<TextView>(R.id.quit_message).text = resources.getString(R.string.title_tutorial)
        dialogView.findViewById<TextView>(R.id.quit_yes).text = resources.getString(R.string.text_not_now)
        dialogView.findViewById<TextView>(R.id.quit_no).text = resources.getString(R.string.yes)
        dialogView.findViewById<ImageView>(R.id.logo).setImageResource(R.drawable.ic_youtube)
        dialogView.findViewById<TextView>(R.id.quit_yes).setOnClickListener {
            tutorialDialog.dismiss()
            prefManager.newUser = false
        }
        dialogView.findViewById<TextView>(R.id.quit_no).setOnClickListener {
            // startActivity throws if no installed app can handle the parsed link; the finally
            // block clears the flag and closes the dialog in either case.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(prefManager.T_LINK.toString())
                    )
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            } finally {
                prefManager.newUser = false
                tutorialDialog.dismiss()
            }
        }
        tutorialDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tutorialDialog.show()
        prefManager.newUser = false
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Shows only when Build.MANUFACTURER equals "Xiaomi" exactly and BACK_MESSAGE is still false.
     */
    private fun alertForXiaomiDevice() {
        if (Build.MANUFACTURER == "Xiaomi") {
            if (!prefManager.BACK_MESSAGE) {
                val dialogView =
                    layoutInflater.inflate(R.layout.background_permission_alert, null, false)
                val builder = AlertDialog.Builder(this)
                builder.setView(dialogView)
                val alertDialog = builder.create()
                // Ticking the box stores true in BACK_MESSAGE, so the next call skips the alert;
                // unticking stores false again.
                dialogView.findViewById<CheckBox>(R.id.message_show).setOnCheckedChangeListener { _, isChecked ->
                    prefManager.BACK_MESSAGE = isChecked
                }
                dialogView.findViewById<TextView>(R.id.permission_ok).setOnClickListener {
                    alertDialog.dismiss()
                }
                alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                alertDialog.show()
            }
        }
    }

    private fun setLocal(s: String) {
        val myLocale = Locale(s) //Set Selected Locale
        Locale.setDefault(myLocale) //set new locale as default
        val config = Configuration() //get Configuration
        config.setLocale(myLocale) //set config locale as selected locale
        this.baseContext.resources.updateConfiguration(
            config,
            this.baseContext.resources.displayMetrics
        ) //Update the config
    }

    /**
     * Changes the activity's existing resource configuration in place and also sets the JVM
     * default locale. lang must be non-null because of the !!; onCreate passes "bn" or "en".
     */
    private fun setLocale(lang: String?) {

        val locale = Locale(lang!!)
        val res = this.resources
        val dm = res.displayMetrics
        val conf = res.configuration
        conf.locale = locale
        res.updateConfiguration(conf, dm)
        Locale.setDefault(locale)
    }

    /**
     * Maps positions 0 to 3 to the Home, appointment list, Rx and video call fragments, and any
     * other value to Home. replace leaves one fragment in frame_layout, and each call builds a new
     * instance, so a fragment's state is not kept across tab switches.
     */
    fun setFragment(fragmentActivity: FragmentActivity, position: Int) {
        Log.d("MainActivity", position.toString())
        val fragmentManager: FragmentManager = fragmentActivity.supportFragmentManager
        val transaction =
            fragmentManager.beginTransaction()
        var fragment: Fragment? = null
        when (position) {
            0 -> {
                fragment = HomeFragment()
            }
            1 -> {
                fragment = AppointmentListFragment()
            }
            2 -> {
                fragment = RxFragment()
            }
            3 -> {
                fragment = VideoCallFragment()
            }
            else -> {
                fragment = HomeFragment()
            }
        }
        transaction.replace(R.id.frame_layout, fragment!!)
        transaction.commit()
    }

    /**
     * Opens the system request to ignore battery optimisations only on API 23 and above, and only
     * while the package is not yet exempt.
     */
    fun checkBatteryOptimization(mContext: Context) {
        val pm = mContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        val packageName = mContext.packageName
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent()
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                intent.data = Uri.parse("package:$packageName")
                mContext.startActivity(intent)
            }
        }
    }

    /**
     * Shows the instruction toast only when checkBatteryOptimized returns true; on API levels
     * below 23 that method returns false, so nothing appears.
     */
    fun checkBattery() {
        if (checkBatteryOptimized() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val appName = resources.getString(R.string.app_name)
            val myIntent = Intent("miui.intent.action.POWER_HIDE_MODE_APP_LIST").addCategory(Intent.CATEGORY_DEFAULT)
            val myIntent2 = Intent("miui.intent.action.OP_AUTO_START").addCategory(Intent.CATEGORY_DEFAULT)
            val component = ComponentName(
                "com.miui.securitycenter",
                "com.miui.powercenter.PowerSettings"
            )
            Intent().setComponent(component)
            Toast.makeText(
                applicationContext,
                "Battery optimization -> All apps -> $appName -> Don't optimize",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Returns true while the package is still subject to battery optimisation.
     */
    private fun checkBatteryOptimized(): Boolean {
        val pm = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        val packageName = applicationContext.packageName
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return !pm.isIgnoringBatteryOptimizations(packageName)
        }
        return false
    }

    /**
     * isAppRunning lives in the companion object, so it is one flag for the whole process rather
     * than per instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        isAppRunning = false
    }

    /**
     * Registers the success listener with this activity, so under the Tasks API it is dropped when
     * the activity stops. The token is always stored locally, but it is uploaded only when the
     * device is online and the server has not yet confirmed it.
     */
    private fun initFirebaseTocken() {
        try {
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(this) { instanceIdResult ->
                val fcmToken = instanceIdResult.token
                prefManager.FCM_ID = fcmToken
                val token = prefManager.FCM_ID
                Log.d("fcm_token_f", token!!)
                if (isNetwork(this) && !prefManager.IS_FCM_SAVED)
                    saveFcmId(fcmToken)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * IS_FCM_SAVED becomes true only on HTTP 200 with a JSON body whose "status" is the string
     * "true". Any other outcome leaves the flag false, so the upload is tried again the next time
     * initFirebaseTocken succeeds.
     */
    private fun saveFcmId(fcmId: String) {
        RetrofitClient.instance(prefManager.baseURL!!)
            .savePushId(prefManager.USER_ID!!, fcmId)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.code() == 200) {
                        val s = response.body().toString()
                        if (s.isNotEmpty()) {
                            val json = JSONObject(s)
                            Log.e("json", "$json and pid->$fcmId")
                            if (json.getString("status") == "true") {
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
     * Each patient field falls back to the account user on its own; for example, if only
     * patientDob is null, just DATE_OF_BIRTH is copied.
     */
    override fun onResume() {
        super.onResume()
        if (prefManager.patientID == null) {
            prefManager.patientID = prefManager.USER_ID
        }
        if (prefManager.patientName == null) {
            prefManager.patientName = prefManager.USER_NAME
        }
        if (prefManager.patientPhone == null) {
            prefManager.patientPhone = prefManager.USER_PHONE
        }
        if (prefManager.patientEmail == null) {
            prefManager.patientEmail = prefManager.USER_EMAIL
        }
        if (prefManager.patientDob == null) {
            prefManager.patientDob = prefManager.DATE_OF_BIRTH
        }
        if (prefManager.patientSex == null) {
            prefManager.patientSex = prefManager.GENDER
        }
        //showing Active User
        val string = SpannableString(prefManager.patientName)
        string.setSpan(StyleSpan(Typeface.NORMAL), 0, string.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        val switchUser = SpannableString(" [${getString(R.string.label_change)}]")
        switchUser.setSpan(StyleSpan(Typeface.NORMAL), 0, switchUser.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        switchUser.setSpan(ForegroundColorSpan(Color.parseColor("#0000EE")), 0, switchUser.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        val finalUser = SpannableStringBuilder()
        finalUser.append(string)
        finalUser.append(switchUser)
        findViewById<TextView>(R.id.tv_active_user).text = finalUser
        //switch action
        findViewById<TextView>(R.id.tv_active_user).setOnClickListener {

            if (hasInternetConnection()) {
                val title = getString(R.string.title_switch_patient)
                showPatientList(this@HomeActivity, title)
            } else
                viewNoInternet(this)
        }
        // MONTH is zero-based, so January logs as 0. HOUR is on the 12-hour clock, with AM_PM
        // logged as 0 or 1. All values come from cal, which was fixed at construction.
        Log.e(
            "time->",
            cal?.get(Calendar.YEAR).toString() + " - " + cal?.get(Calendar.MONTH) + " - " + cal?.get(
                Calendar.DAY_OF_MONTH
            )
                .toString() + " and time is-> " + cal?.get(Calendar.HOUR) + " : " + cal?.get(Calendar.MINUTE) + " : " + cal?.get(
                Calendar.SECOND
            ) + " " + cal?.get(Calendar.AM_PM)
        )
        if (!isAlertShown) showAlert()
        // Formats today's date as yyyy-MM-dd in Locale.US, so the digits stay Latin even when the
        // app runs in Bangla.
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val date = Date()
        val appTodayDate = df.format(date)
        _appDetailsArray = dbGet.getAppointedData(appTodayDate)
        Log.e("HomeActivity", _appDetailsArray.size.toString())

    }

    /**
     * Shows the first stored notification. Close deletes it and calls showAlert again, so queued
     * notifications appear one after another until none are left. View now deletes it and routes
     * by status: "-1" or "0" opens AppointmentDetails, "1" opens PrescriptionDetails with the
     * doctor fields, and any other status just closes the dialog.
     */
    private fun showAlert() {
        isAlertShown = true
        val data = dbGet.singleNotification()
        if (data.size > 0) {
            val alertView =
                layoutInflater.inflate(R.layout.notification_alert, null, false)
            val builder = AlertDialog.Builder(this)
            builder.setView(alertView)
            builder.setCancelable(false)
            val dialog = builder.create()
            alertView.findViewById<TextView>(R.id.message).text = data[0].message
            alertView.findViewById<TextView>(R.id.close).setOnClickListener {
                dbDelete.deleteNotification(data[0].id.toString())
                dialog.dismiss()
                showAlert()
            }
            alertView.findViewById<TextView>(R.id.view_now).setOnClickListener {
                dbDelete.deleteNotification(data[0].id)
                val status = data[0].status
                when (status) {
                    "-1", "0" -> {
                        startActivity(
                            Intent(this, AppointmentDetails::class.java)
                                .putExtra("app_id", data[0].app_id)
                                .putExtra("noti", "yes")
                        )
                        dialog.dismiss()
                    }
                    "1" -> {
                        startActivity(
                            Intent(this, PrescriptionDetails::class.java)
                                .putExtra("app_id", data[0].app_id)
                                .putExtra("app_date", data[0].app_date)
                                .putExtra("appointed_to_name", data[0].doctor_name)
                                .putExtra("details", data[0].doctor_details)
                                .putExtra("specialty", data[0].doctor_specialty)
                        )
                        dialog.dismiss()
                    }
                    else -> dialog.dismiss()
                }

            }
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }
    }

    /**
     * The flag is set only when the response is 200 and the body is non-null; failures are ignored
     * and retried on a later launch through the check in onCreate.
     */
    private fun insertTimeSlot() {
        RetrofitClient.instance(prefManager.baseURL!!)
            .timeSlot("0").enqueue(object : Callback<SlotModel> {
                override fun onResponse(
                    call: Call<SlotModel>,
                    response: Response<SlotModel>
                ) {
                    if (response.code() == 200) {
                        val listResponse = response.body()
                        if (listResponse != null) {
                            dbInser.insertSlot(listResponse.data)
                            prefManager.TIMI_SLOT_DONE = true
                        }
                    }
                }

                override fun onFailure(call: Call<SlotModel>, t: Throwable) {

                }
            })
    }

    /**
     * Stores the token together with today's date in yyyy-MM-dd. That stored date is the value
     * onCreate passes to getDiff on later launches to decide whether to fetch again.
     */
    private fun getToken() {
        RetrofitClient.instance(prefManager.baseURL!!)
            .vidyo_token(prefManager.USER_ID!!)
            .enqueue(object : Callback<VidyoTokenModels> {
                override fun onResponse(
                    call: Call<VidyoTokenModels>,
                    response: Response<VidyoTokenModels>
                ) {
                    if (response.code() == 200) {
                        val listResponse = response.body()
                        if (listResponse != null) {
                            val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                            Log.e("date", date)
                            prefManager.VIDYO_TOKEN = listResponse.data
                            prefManager.TOKEN_SYNC_DATE = date
                        }
                    }
                }

                override fun onFailure(call: Call<VidyoTokenModels>, t: Throwable) {

                }
            })
    }

    /**
     * Hides both buttons and shows the progress bar while the request runs. On a 200 response
     * whose status is "true", it clears the login flag and all preferences and returns to
     * LoginActivity. A non-200 response or any other status is sent through onFailure, which
     * restores the buttons and shows a toast.
     */
    fun removePush(view: View, dialog: AlertDialog) {
        view.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.quit_yes).visibility = View.GONE
        view.findViewById<TextView>(R.id.quit_no).visibility = View.GONE
        RetrofitClient.instance(prefManager.baseURL!!)
            .removePushId(prefManager.USER_ID!!)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.code() == 200) {
                        val listResponse = response.body()
                        if (listResponse != null) {
                            val jsonObject = JSONObject(listResponse.toString())
                            if (jsonObject.getString("status") == "true") {
                                prefManager.LOGIN_STATUS = false
                                prefManager.CLEAR_SHARED_PREF()
                                backWork(this@HomeActivity, LoginActivity(), null, true)
                                dialog.dismiss()
                            } else onFailure(call, HttpException(response))
                        }
                    } else onFailure(call, HttpException(response))
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    showToast(this@HomeActivity, "Please try again!!", Toast.LENGTH_SHORT)
                    view.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    view.findViewById<TextView>(R.id.quit_yes).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.quit_no).visibility = View.VISIBLE
                }
            })
    }

    /**
     * Does not call super, so Back always shows the quit dialog instead of closing the activity.
     */
    override fun onBackPressed() {
        Popup.quitDialog(this, getString(R.string.quit_message))
    }

    /**
     * Takes a View parameter, which is the signature an android:onClick handler declared in XML
     * needs.
     */
    fun onAddPatientClicked(view: View) {
        startActivity(Intent(this, AddPatientActivity::class.java))
    }

    /**
     * Yes hands the dialog's own view and the dialog to removePush so it can toggle the progress
     * bar and buttons; No just closes the dialog.
     */
    private fun logoutShow() {
        val quitDialog = layoutInflater.inflate(R.layout.quit_message_show, null, false)
        val builder = AlertDialog.Builder(this)
        builder.setView(quitDialog)
        val logoutDialog = builder.create()
        quitDialog.findViewById<TextView>(R.id.quit_message).text = resources.getString(R.string.logout_confirmation)
        quitDialog.findViewById<TextView>(R.id.quit_yes).setOnClickListener {
            removePush(quitDialog, logoutDialog)
        }
        quitDialog.findViewById<TextView>(R.id.quit_no).setOnClickListener {
            logoutDialog.dismiss()

        }

        logoutDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        logoutDialog.show()

    }

    /**
     * Account settings opens MyProfileActivity when the active patient is the account owner;
     * otherwise it opens UpdatePatient with the active patient's stored fields. Returning false
     * keeps the menu item from showing as selected, and the drawer closes after every item.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.account_settings -> {
                if (prefManager.patientID == prefManager.USER_ID) {
                    forWard(
                        this,
                        MyProfileActivity(),
                        null,
                        false
                    )
                } else {
                    startActivity(
                        Intent(this, UpdatePatient::class.java)
                            .putExtra("PATIENT_NAME", prefManager.patientName)
                            .putExtra("PATIENT_UUID", prefManager.patientID)
                            .putExtra("PATIENT_PHONE", prefManager.patientPhone)
                            .putExtra("PATIENT_EMAIL", prefManager.patientEmail)
                            .putExtra("PATIENT_SEX", prefManager.patientSex)
                            .putExtra("PATIENT_DOB", prefManager.patientDob)
                    )
                }


            }
            R.id.nav_add_patient -> {
                forWard(
                    this,
                    AddPatientActivity(),
                    null,
                    false
                )
            }
            R.id.nav_my_patient -> {
                forWard(
                    this,
                    MyPatientsActivity(),
                    null,
                    false
                )
            }
            R.id.contact_us -> {
                forWard(
                    this,
                    ContactUsButton(),
                    null,
                    false
                )
            }
            R.id.about_us -> {
                forWard(this, AboutUsActivity(), null, false)
            }
            R.id.nav_fb_page -> {
                try {
                    val uri = Uri.parse("https://www.facebook.com/ExamplePage") // missing 'http://' will cause crashed
                    val intents = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intents)
                } catch (e: Exception) {
                    Log.e("HOME", e.localizedMessage!!)
                }
            }
            R.id.nav_rate_us -> {
                Utills.rateApp(this)
            }
            // The tutorial item does nothing unless T_BUTTON_ENABLE is set.
            R.id.tutorial -> {
                if (prefManager.T_BUTTON_ENABLE) {
                    try {
                        val uri = Uri.parse(prefManager.T_LINK.toString()) // missing 'http://' will cause crashed
                        val intents = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intents)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                }
            }
            R.id.nav_logout -> logoutShow()
        }


        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return false
    }


    /**
     * Builds the picker dialog and starts loading the list in lifecycleScope, so the work is
     * cancelled if the activity is destroyed. Both the add button and the footer open
     * AddPatientActivity and close the picker.
     */
    private fun showPatientList(activity: Activity, heading: String) {
        val pickDialog = Dialog(activity)
        pickDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pickDialog.setCancelable(true)
        pickDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pickDialog.setContentView(R.layout.dialog_child_patient_list)

        val titleList = pickDialog.findViewById<TextView>(R.id.title_list)
        val progressList = pickDialog.findViewById<ProgressBar>(R.id.progress_list)
        val noResultTV = pickDialog.findViewById<TextView>(R.id.tv_no_result)
        val recyclerView = pickDialog.findViewById<RecyclerView>(R.id.rv_patient_list)
        val addBtn = pickDialog.findViewById<RelativeLayout>(R.id.btn_done)
        val dismiss = pickDialog.findViewById<ImageView>(R.id.iv_dismiss)

        dismiss.setOnClickListener {
            pickDialog.dismiss()
        }
        addBtn.setOnClickListener {
            activity.startActivity(Intent(activity, AddPatientActivity::class.java))
            pickDialog.dismiss()
        }
        titleList.text = heading

        lifecycleScope.launch {
            fetchPatientList(pickDialog, progressList, noResultTV, recyclerView, addBtn)
        }
        pickDialog.show()
    }

    /**
     * The result must be non-null because of the !!. On ERROR the RecyclerView is not passed on,
     * so only the adapter callbacks are set. On SUCCESS with an empty list, the no-result text
     * shows and the empty list is still submitted. LOADING changes nothing.
     */
    suspend fun fetchPatientList(
        dialog: Dialog,
        progressBar: ProgressBar,
        noResultTV: TextView,
        recyclerView: RecyclerView,
        addBtn: RelativeLayout
    ) {
        // The observer is bound to the activity's lifecycle, not the dialog's, so it is removed
        // when the dialog is dismissed.
        val patients = mViewModel.patientList(prefManager.USER_ID!!)
        dialog.setOnDismissListener { patients.removeObservers(this) }
        patients.observe(this, Observer { result ->

            when (result!!.status) {
                Status.ERROR -> {
                    progressBar.visibility = View.GONE
                    setUpRecyclerView(null, dialog)
                }
                Status.SUCCESS -> {
                    progressBar.visibility = View.GONE
                    if (result.data.isNullOrEmpty())
                        noResultTV.visibility = View.VISIBLE
                    mAdapter.differ.submitList(result.data)
                    setUpRecyclerView(recyclerView, dialog)
                }
                Status.LOADING -> {
                }
            }
        })
    }

    /**
     * Every call re-registers the adapter callbacks, so they always act on the latest picker
     * dialog.
     */
    fun setUpRecyclerView(recyclerView: RecyclerView?, dialog: Dialog) {
        val linearLayoutManager = LinearLayoutManager(this)
        if (recyclerView != null) {
            recyclerView.layoutManager = linearLayoutManager
            recyclerView.setHasFixedSize(true)
            recyclerView.adapter = mAdapter
        }
        // If the clicked item is null, every patient field becomes null, and the following
        // onResume refills them all from the account user. recreate rebuilds the screen for the
        // newly chosen patient.
        mAdapter.onItemClicked {
            prefManager.patientID = it?.uuid
            prefManager.patientEmail = it?.email
            prefManager.patientPhone = it?.phone
            prefManager.patientName = it?.name
            prefManager.patientSex = it?.sex
            prefManager.patientDob = it?.dob
            dialog.dismiss()
            recreate()
        }
        mAdapter.onLongClicked {
            showMoreOptions(dialog, it)
        }
        mAdapter.onFooterClicked {
            startActivity(Intent(this, AddPatientActivity::class.java))
            dialog.dismiss()

        }
    }

    /**
     * A patient whose parent value is "1" cannot be deleted, and editing it opens
     * MyProfileActivity instead of UpdatePatient. Returning true tells the caller the long click
     * was handled.
     */
    private fun showMoreOptions(parentDialog: Dialog, data: PatientListResponseItem): Boolean {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_post_options)
        val edit = dialog.findViewById<TextView>(R.id.tv_edit_post)
        val delete = dialog.findViewById<TextView>(R.id.tv_delete_post)
        if (data.parent == "1")
            delete.visibility = View.GONE
        else
            delete.visibility = View.VISIBLE
        delete.setOnClickListener {
            if (hasInternetConnection())
                deletePatient(dialog,parentDialog, data.uuid.toString())
            else
                viewNoInternet(this)
            // The options dialog closes right away, whether or not a delete was started.
            dialog.dismiss()
        }
        edit.setOnClickListener {
            parentDialog.dismiss()
            dialog.dismiss()
            if (data.parent == "1") {
                val intent = Intent(this, MyProfileActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this, UpdatePatient::class.java)
                    .putExtra("PATIENT_NAME", data.name)
                    .putExtra("PATIENT_UUID", data.uuid)
                    .putExtra("PATIENT_PHONE", data.phone)
                    .putExtra("PATIENT_EMAIL", data.email)
                    .putExtra("PATIENT_SEX", data.sex)
                    .putExtra("PATIENT_DOB", data.dob)
                startActivity(intent)
            }
            dialog.dismiss()
            parentDialog.dismiss()
        }
        dialog.show()
        return true
    }
    /**
     * The coroutine closes the options dialog and the picker only after the inner deletePatient
     * call returns.
     */
    private fun deletePatient(progressDialog: Dialog, parentDialog: Dialog, uuid: String) {
        lifecycleScope.launch {
            deletePatient(uuid, progressDialog, parentDialog)
            progressDialog.dismiss()
            parentDialog.dismiss()
        }
    }

    /**
     * AlarmManager.cancel removes only an alarm whose PendingIntent matches this one: same
     * MyAlarmReceiver target and request code REQUEST_CODE. Extras are not part of that match, so time
     * and doctor_name do not need to equal the scheduled ones. Keep the request code in step with
     * the code used when the alarm is set.
     */
    private fun stopAlarm(context: Context) {
        Log.d("ALARM", "STOP: TRIGGERED!!")
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, MyAlarmReceiver::class.java)
        intent.putExtra("time", appTime)
        intent.putExtra("doctor_name", doctorName)
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent instead of
        // creating a new one.
        val pendingIntent =
            PendingIntent.getBroadcast(
                context, MyAlarmReceiver.REQUEST_CODE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT
            )
        alarmManager.cancel(pendingIntent)
    }

    /**
     * ACTION_DISMISS is the action string onCreate compares with intent.action to decide whether
     * to cancel the alarm.
     */
    companion object {
        const val ACTION_DISMISS = "Dismiss"
        const val STOP_ALARM_CODE = 778
        var isAppRunning = true
    }
}
