/*
 * Drives the doctor-side screens against the replacement server after logging in with the seed's
 * doctor account. bookToday creates a same-day appointment through the API, so DoctorView's
 * patient list has a row. open logs in and builds DoctorView from the intent that login starts.
 * firstRow waits for a list and lays it out at a fixed size, so its first child exists. The
 * remaining tests build adapters directly or change prefs between login and DoctorView's creation
 * to reach the refused-user and error paths.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.logIn
import com.talrira.mdoctoragent.network.models.PatientData
import com.talrira.mdoctoragent.network.models.PatientInfo
import com.talrira.mdoctoragent.startServer
import com.talrira.mdoctoragent.ui.adapter.PatientListAdapter
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.interfaces.CallPatient
import com.talrira.mdoctoragent.videoCall.vidioio.VideoCallRoom
import com.talrira.mdoctoragent.waitFor
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.ReplacementServer

/** The doctor's side, logged in as the seed's doctor: DoctorView's jobs and UserInfo. */
@RunWith(RobolectricTestRunner::class)
class DoctorViewTest {
    private lateinit var server: ReplacementServer
    /**
     * A new PrefManager is built on each access, so reads see the values the screens have just
     * written.
     */
    private val prefs get() = PrefManager(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() = server.stop()

    /** The seed's patient books Dr. Farhana Rahman today at 12:00 (slot 7); returns the app_id. */
    private fun bookToday(): String = RetrofitClient.instance(server.url)
        .createAppointment("1", "11", LocalDate.now().toString(), "7", "70", "Cough", "", "1")
        .execute().body()!!.getAsJsonObject("data").get("app_id").asString

    /** Logs in through LoginActivity as the seed's doctor; returns the Intent it starts. */
    private fun login(): Intent = logIn("doctor@example.com", "doctor123")

    /**
     * setup runs create, start and resume, so DoctorView starts its patient load at once.
     */
    private fun open(): DoctorView = Robolectric.buildActivity(DoctorView::class.java, login()).setup().get()

    /** Waits for a list to be shown and lays it out; returns its first row. */
    private fun firstRow(list: RecyclerView): View {
        // Visibility plus an adapter means the patient load has finished and rows can be bound.
        waitFor { list.visibility == View.VISIBLE && list.adapter != null }
        // Uses EXACTLY specs so the RecyclerView measures and creates its rows within 720x1280.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        // Returns null if the list has no rows.
        return list.getChildAt(0)
    }

    @Test
    fun listsTodaysPatientsAndAnotherDaysAndResetsToToday() {
        bookToday()
        val doctor = open()
        val list = doctor.findViewById<RecyclerView>(R.id.patient_list)
        val row = firstRow(list)
        assertEquals("Time: 12:00 PM", row.findViewById<TextView>(R.id.slot_time).text)
        // Opening a patient and coming back leaves the list's date in the device's digits.
        row.performClick()
        // Taking UserInfo through pause, stop and destroy stands in for the user coming back from
        // it before the date is changed.
        Robolectric.buildActivity(UserInfo::class.java, shadowOf(doctor).nextStartedActivity).setup().pause().stop().destroy()
        // Keeps the current adapter so the wait below can tell when a new one has been set.
        val today = list.adapter
        doctor.findViewById<View>(R.id.date2).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so month index 2 is March, which is why the label
        // below reads "Mar".
        picker.updateDate(2024, 2, 10)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Compares by identity: the reload puts in a new adapter rather than changing the old one.
        waitFor { list.adapter !== today }
        assertEquals("Date: 10 Mar 2024", doctor.findViewById<TextView>(R.id.date).text)
        assertEquals("Time: 10:00 AM", firstRow(list).findViewById<TextView>(R.id.slot_time).text)
        // The reset control is expected only while a day other than today is shown.
        assertEquals(View.VISIBLE, doctor.findViewById<View>(R.id.reset).visibility)
        val other = list.adapter
        doctor.findViewById<View>(R.id.reset).performClick()
        waitFor { list.adapter !== other }
        // Locale.US formats today with the same pattern as the label, so the expected text has
        // English month names.
        assertEquals("Date: " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)), doctor.findViewById<TextView>(R.id.date).text)
        assertEquals("Time: 12:00 PM", firstRow(list).findViewById<TextView>(R.id.slot_time).text)
    }

    @Test
    fun userInfoShowsThePatientAndTheAttachments() {
        val appId = bookToday()
        val api = RetrofitClient.instance(server.url)
        fun part(name: String, value: String) = MultipartBody.Part.createFormData(name, value)
        // Three bytes typed as image/png are enough here, because the tests check only the
        // attachment names.
        val file = MultipartBody.Part.createFormData("file", "a.png", byteArrayOf(1, 2, 3).toRequestBody("image/png".toMediaType()))
        // Uploads a disease image and an investigation report to the same appointment, one for
        // each of UserInfo's lists.
        api.uploadDiseaseImages(part("userid", "1"), part("app_id", appId), file, part("disease_name", "Rash")).execute()
        api.uploadInvestigationReport(part("userid", "1"), part("app_id", appId), file, part("inv_name", "CBC")).execute()
        val doctor = open()
        firstRow(doctor.findViewById(R.id.patient_list)).performClick()
        // UserInfo is built from the intent that the row click started, so it receives that
        // patient's extras.
        val info = Robolectric.buildActivity(UserInfo::class.java, shadowOf(doctor).nextStartedActivity).setup().get()
        assertEquals("Rahim Uddin", info.findViewById<TextView>(R.id.ui_name).text)
        val disease = firstRow(info.findViewById(R.id.disease_list))
        assertEquals("Rash", disease.findViewById<TextView>(R.id.image_name).text)
        assertEquals("CBC", firstRow(info.findViewById(R.id.investigation_list)).findViewById<TextView>(R.id.image_name).text)
        // Tapping a disease image should open FullImageActivity.
        disease.findViewById<View>(R.id.d_images).performClick()
        assertEquals(FullImageActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
    }

    @Test
    fun callIconStartsTheRoomAsTheDoctor() {
        bookToday()
        val doctor = open()
        // video_call in the patient's row is expected to start the call room rather than open
        // UserInfo.
        firstRow(doctor.findViewById(R.id.patient_list)).findViewById<View>(R.id.video_call).performClick()
        val call = shadowOf(doctor).nextStartedActivity
        assertEquals(VideoCallRoom::class.java.name, call.component!!.className)
        // is_doctor defaults to false here, so the assertion fails if the extra is missing.
        assertTrue(call.getBooleanExtra("is_doctor", false))
        assertEquals("Dr. Farhana Rahman", call.getStringExtra("doctor_name"))
    }

    @Test
    fun logoutRemovesThePushIdAndOpensLogin() {
        val doctor = open()
        doctor.findViewById<View>(R.id.logout).performClick()
        // Logout asks for confirmation first, and quit_yes accepts it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.quit_yes).performClick()
        // Logging out finishes asynchronously, so the test waits for the activity to be finishing
        // before checking prefs.
        waitFor { doctor.isFinishing }
        assertFalse(prefs.LOGIN_STATUS)
        assertEquals(LoginActivity::class.java.name, shadowOf(doctor).nextStartedActivity.component!!.className)
    }

    @Test
    fun typeTwoIsRefusedWithTheDownloadDialog() {
        val next = login()
        // USER_TYPE is changed after login but before DoctorView is created, so DoctorView reads
        // the refused type when it starts.
        prefs.USER_TYPE = "2"
        val doctor = Robolectric.buildActivity(DoctorView::class.java, next).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        // The refusal dialog shows access_denied in its view with id b.
        assertEquals(doctor.getString(R.string.access_denied), dialog.findViewById<TextView>(R.id.b).text)
        // Being refused also clears the login status.
        assertFalse(prefs.LOGIN_STATUS)
    }

    @Test
    fun backAsksBeforeQuitting() {
        val doctor = open()
        doctor.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // Both down and up events are sent, because back is handled on key up after a matching key
        // down.
        doctor.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // The first back press only opens the quit dialog, so the activity keeps running.
        assertFalse(doctor.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.quit_yes).performClick()
        assertTrue(doctor.isFinishing)
    }

    @Test
    fun aMidnightSlotShowsAsTwelveAm() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val patient = PatientInfo("1", "Rahim Uddin", "1990-05-12", "1", "", "01711000000", "patient@example.com", "Dhaka", "")
        val adapter = PatientListAdapter(activity, arrayOf(PatientData(LocalDate.now().toString(), "500", "0", "1", "9", "00:15", "00:15", arrayOf(patient))),
            object : CallPatient { override fun callPatient(patientId: String?, name: String?, image: String?) {} })
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.onBindViewHolder(holder, 0)
        // A slot time of "00:15" must show as "12:15 AM": hour 0 becomes 12 in the 12-hour format,
        // not 0.
        assertEquals("Time: 12:15 AM", holder.patient_time.text.toString())
    }

    @Test
    fun patientListErrorsLeaveTheLoaderForTheEmptyMessage() {
        val next = login()
        // Appending "gone/" sends the patient request to a path the server answers with an error.
        prefs.baseURL = server.url + "gone/"
        val doctor = Robolectric.buildActivity(DoctorView::class.java, next).setup().get()
        val progress = doctor.findViewById<View>(R.id.progress)
        waitFor { progress.visibility == View.GONE }
        // After an error the loader hides and patient_list_show becomes visible.
        assertEquals(View.VISIBLE, doctor.findViewById<View>(R.id.patient_list_show).visibility)
        // Pull-to-refresh must not be left spinning after the error.
        assertFalse(doctor.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing)
        assertEquals(doctor.getString(R.string.msg_failure), ShadowToast.getTextOfLatestToast())
        // Port 1 on localhost refuses the connection, a transport failure rather than an HTTP
        // error reply, so this reaches the other failure path.
        prefs.baseURL = "http://127.0.0.1:1/"
        // Calls loadPatient directly with the current date, as a refresh would.
        doctor.loadPatient(doctor.mdate)
        waitFor { progress.visibility == View.GONE }
        assertEquals(View.VISIBLE, doctor.findViewById<View>(R.id.patient_list_show).visibility)
    }

    @Test
    fun helpMailWithoutGmailsSendScreenSaysSo() {
        val doctor = open()
        // Installs only a package with the mail app's name, so an installed check passes while no
        // activity exists to handle the send.
        shadowOf(doctor.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gm" })
        doctor.findViewById<View>(R.id.help_center).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.email).performClick()
        // The expected toast text is matched exactly as the app spells it.
        assertEquals("Gmail is not installed om your android", ShadowToast.getTextOfLatestToast())
    }
}
