/*
 * Robolectric tests that drive HomeActivity against a fresh ReplacementServer, with the signed-in
 * state written into PrefManager before each activity starts. Each test builds the activity
 * through start(), then checks what a click leaves behind: the next intent in the shadow queue,
 * the latest dialog, the stored prefs, or the server's own data read back through RetrofitClient.
 * Lists fill asynchronously, so rows() and waitFor poll until the rows exist, and idle() drains
 * the main looper after clicks that post work. The seeded prefs and the server are shared by the
 * test and the app, so every test writes them before it starts the activity.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.Dialog
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.data.db.DataGet
import com.talrira.mdoctoragent.data.db.DataInsert
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.startServer
import com.talrira.mdoctoragent.ui.activity.childPatients.AddPatientActivity
import com.talrira.mdoctoragent.ui.activity.childPatients.MyPatientsActivity
import com.talrira.mdoctoragent.ui.activity.childPatients.UpdatePatient
import com.talrira.mdoctoragent.ui.fragment.AppointmentListFragment
import com.talrira.mdoctoragent.ui.fragment.HomeFragment
import com.talrira.mdoctoragent.ui.fragment.RxFragment
import com.talrira.mdoctoragent.ui.fragment.VideoCallFragment
import com.talrira.mdoctoragent.ui.fragment.models.errorViewClick
import com.talrira.mdoctoragent.utils.Popup
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.getDiff
import com.talrira.mdoctoragent.utils.hideTopBar
import com.talrira.mdoctoragent.utils.timeDifference
import com.talrira.mdoctoragent.waitFor
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import me.ibrahimsn.lib.SmoothBottomBar
import okhttp3.OkHttpClient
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.ReplacementServer

/** The patient's home screen against the replacement server, signed in as the seed patient (id "1"). */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * A new server for every test; its url is what addChild and the deletion check pass to
     * RetrofitClient.instance.
     */
    private lateinit var server: ReplacementServer
    private lateinit var pref: PrefManager
    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Started before any activity exists, so the app's first requests at create time already
        // reach it.
        server = startServer()
        pref = PrefManager(app)
        // What LoginActivity keeps after signing in, and the birth date the profile screen stores.
        pref.USER_ID = "1"
        pref.USER_TYPE = "4"
        pref.USER_NAME = "Rahim Uddin"
        pref.USER_EMAIL = "patient@example.com"
        pref.USER_PHONE = "01711000001"
        pref.LOGIN_STATUS = true
        // startFetchesTimeSlotsAndToken... writes the all-zero form over this value before it
        // starts the activity, to get the update-profile dialog.
        pref.DATE_OF_BIRTH = "1990-05-12"
    }

    @After
    fun tearDown() = server.stop()

    /**
     * setup() runs create, start, post-create, resume and visible, so the tabs and their first
     * requests are already under way when this returns.
     */
    private fun start(): ActivityController<HomeActivity> = Robolectric.buildActivity(HomeActivity::class.java).setup()

    /**
     * Runs every task queued on the paused main looper, such as fragment transactions posted by
     * tab clicks and the recreate after a language switch.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Looks up a view in whichever dialog was created last, so it must be called after the click
     * that opens the wanted dialog.
     */
    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /**
     * Each call removes one intent from the shadow's queue, so tests read it once per click, in
     * the order of the clicks.
     */
    private fun started(home: HomeActivity) = shadowOf(home).nextStartedActivity

    private fun rows(list: RecyclerView, count: Int): RecyclerView {
        // Robolectric does not lay out a RecyclerView by itself, so each poll measures it (0 means
        // unspecified) and lays it out in a 1000 by 2000 box before counting children; count is a
        // minimum, not an exact match.
        waitFor { list.measure(0, 0); list.layout(0, 0, 1000, 2000); list.childCount >= count }
        return list
    }

    @Test
    fun homeTabListsSpecialtiesAndOpensTheDoctorList() {
        val home = start().get()
        // The specialty list fills from the server in the background, so the test waits for three
        // rows before reading the first.
        val first = rows(home.findViewById(R.id.specialty_list), 3).getChildAt(0)
        // The default language is Bangla, so the first row shows the Bangla label.
        assertEquals("মেডিসিন", first.findViewById<TextView>(R.id.name).text.toString())
        first.findViewById<View>(R.id.card_model).performClick()
        val next = started(home)
        assertEquals(DoctorListActivity::class.java.name, next.component?.className)
        // The click passes the specialty id, and under specialty_name a longer name than the row
        // shows.
        assertEquals("1", next.getStringExtra("specialty"))
        assertEquals("মেডিসিন বিশেষজ্ঞ", next.getStringExtra("specialty_name"))
    }

    @Test
    fun bottomBarSwitchesTabsAndTheLastTabReopensAfterRecreate() {
        val controller = start()
        // Listed in bottom-bar order, so tabs[i] is the fragment expected after tapping child i.
        val tabs = listOf(HomeFragment::class, AppointmentListFragment::class, RxFragment::class, VideoCallFragment::class)
        // Visits every tab once, out of order, and ends on index 2, the tab that recreate must
        // bring back.
        for (i in listOf(1, 3, 0, 2)) {
            controller.get().findViewById<SmoothBottomBar>(R.id.bottomBar).getChildAt(i).performClick()
            idle()
            // The fragment is looked up only after idle(), because the tap posts the transaction
            // rather than running it.
            assertTrue(tabs[i].isInstance(controller.get().supportFragmentManager.findFragmentById(R.id.frame_layout)))
        }
        // recreate() replaces the activity instance, so every later check reads controller.get()
        // again instead of an earlier reference.
        controller.recreate()
        assertTrue(controller.get().supportFragmentManager.findFragmentById(R.id.frame_layout) is RxFragment)
        // Besides the fragment, the bar itself must mark child 2 as selected after the rebuild.
        assertTrue(controller.get().findViewById<SmoothBottomBar>(R.id.bottomBar).getChildAt(2).isSelected)
    }

    @Test
    fun languageCardSwitchesBetweenBanglaAndEnglish() {
        val controller = start()
        // A context in the English locale that reads label_change in English without changing the
        // app's own locale.
        val english = app.createConfigurationContext(Configuration().apply { setLocale(Locale("en")) })
        // The active-user line is the seeded user name followed by the change label in brackets.
        assertEquals("Rahim Uddin [পরিবর্তন]", controller.get().findViewById<TextView>(R.id.tv_active_user).text.toString())
        // The card flips IS_BANGLA; after idle() the activity can be a new instance, so home is
        // read from the controller afterwards.
        controller.get().findViewById<View>(R.id.cv_toggle).performClick()
        idle()
        val home = controller.get()
        assertFalse(pref.IS_BANGLA)
        assertEquals("Rahim Uddin [${english.getString(R.string.label_change)}]", home.findViewById<TextView>(R.id.tv_active_user).text.toString())
        // Specialty names follow the language too, so the first row now reads Medicine.
        assertEquals("Medicine", rows(home.findViewById(R.id.specialty_list), 1).getChildAt(0).findViewById<TextView>(R.id.name).text.toString())
        home.findViewById<View>(R.id.cv_toggle).performClick()
        idle()
        assertTrue(pref.IS_BANGLA)
        assertEquals("Rahim Uddin [পরিবর্তন]", controller.get().findViewById<TextView>(R.id.tv_active_user).text.toString())
    }

    /**
     * createPatient is a suspend call, so runBlocking waits for it; the uuid of the first element
     * in data is the new child's id, and any missing part fails the test.
     */
    private fun addChild(): String = runBlocking {
        RetrofitClient.instance(server.url).createPatient("1", "Karim Uddin", "2015-01-01", 1, "01711000002", "karim@example.com")
            .body()!!.data!![0].uuid!!
    }

    private fun openPatientList(home: HomeActivity): RecyclerView {
        home.findViewById<View>(R.id.tv_active_user).performClick()
        // The dialog holds the holder (row 0), the added child (row 1) and a third row that opens
        // AddPatientActivity.
        return rows(dialogView(R.id.rv_patient_list) as RecyclerView, 3)
    }

    @Test
    fun activePatientIsPickedFromTheListAndAddOpensAddPatient() {
        val child = addChild()
        val controller = start()
        val list = openPatientList(controller.get())
        assertEquals("Karim Uddin", list.getChildAt(1).findViewById<TextView>(R.id.tv_pName).text.toString())
        // The third row is the add entry, not a patient.
        list.getChildAt(2).performClick()
        assertEquals(AddPatientActivity::class.java.name, started(controller.get()).component?.className)
        // Each open creates a new dialog, and dialogView reads from the newest one.
        openPatientList(controller.get())
        dialogView(R.id.btn_done).performClick()
        assertEquals(AddPatientActivity::class.java.name, started(controller.get()).component?.className)
        // Choosing the child makes its uuid the active patientID and puts its name on the
        // active-user line.
        openPatientList(controller.get()).getChildAt(1).performClick()
        idle()
        assertEquals(child, pref.patientID)
        assertTrue(controller.get().findViewById<TextView>(R.id.tv_active_user).text.startsWith("Karim Uddin ["))
    }

    @Test
    fun longPressEditsOrDeletesAPatient() {
        val child = addChild()
        val home = start().get()
        // Row 0 is the account holder: the delete entry stays hidden and edit opens
        // MyProfileActivity rather than UpdatePatient.
        openPatientList(home).getChildAt(0).performLongClick()
        assertEquals(View.GONE, dialogView(R.id.tv_delete_post).visibility)
        dialogView(R.id.tv_edit_post).performClick()
        assertEquals(MyProfileActivity::class.java.name, started(home).component?.className)
        openPatientList(home).getChildAt(1).performLongClick()
        dialogView(R.id.tv_edit_post).performClick()
        val edit = started(home)
        assertEquals(UpdatePatient::class.java.name, edit.component?.className)
        // A child's edit passes its uuid under PATIENT_UUID.
        assertEquals(child, edit.getStringExtra("PATIENT_UUID"))
        openPatientList(home).getChildAt(1).performLongClick()
        dialogView(R.id.tv_delete_post).performClick()
        // Deleting runs in the background, so the test waits for the toast before asking the
        // server.
        waitFor { ShadowToast.getTextOfLatestToast() == "Patient Deleted Successfully" }
        val left = runBlocking { RetrofitClient.instance(server.url).getPatientList("1").body()!! }
        // Only the holder's own uuid "1" is left on the server.
        assertEquals(listOf("1"), left.map { it.uuid })
    }

    @Test
    fun startFetchesTimeSlotsAndTokenAndAsksForTheProfileWhileBirthDateIsUnset() {
        // An all-zero birth date makes the home screen ask for the profile at start.
        pref.DATE_OF_BIRTH = "0000-00-00"
        val home = start().get()
        // Two background fetches run at start: the time-slot table (TIMI_SLOT_DONE) and the video
        // token; both must finish.
        waitFor { pref.TIMI_SLOT_DONE && pref.VIDYO_TOKEN != "" }
        // The stored slot table maps slot id "3" to 10:00.
        assertEquals("10:00", DataGet(app).getSingleTimeSlot("3"))
        // The token is "token-1-" plus today's date as yyyy-MM-dd; Locale.US keeps that format
        // fixed whatever the default locale is.
        assertEquals("token-1-" + SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()), pref.VIDYO_TOKEN)
        // getDiff of the stored sync date is 0, so the sync is recorded as today.
        assertEquals(0, getDiff(pref.TOKEN_SYNC_DATE!!))
        dialogView(R.id.update_profile).performClick()
        val next = started(home)
        assertEquals(MyProfileActivity::class.java.name, next.component?.className)
        // close "1" is passed to the profile screen, and the home screen finishes behind it.
        assertEquals("1", next.getStringExtra("close"))
        assertTrue(home.isFinishing)
    }

    @Test
    fun storedNotificationsShowOneByOneAndViewOpensByStatus() {
        val db = DataInsert(app)
        // Three notifications for one appointment id, with statuses "1", "0" and "-1".
        db.insertNotification("Prescription ready", "1", "2024-03-10", "101", "Dr. Farhana Rahman", "MBBS", "Medicine")
        db.insertNotification("Appointment confirmed", "0", "2024-03-10", "101", "Dr. Farhana Rahman", "MBBS", "Medicine")
        db.insertNotification("Appointment cancelled", "-1", "2024-03-10", "101", "Dr. Farhana Rahman", "MBBS", "Medicine")
        val home = start().get()
        // The last one inserted shows first.
        assertEquals("Appointment cancelled", (dialogView(R.id.message) as TextView).text.toString())
        dialogView(R.id.close).performClick()
        // Closing shows the next one, status "0".
        assertEquals("Appointment confirmed", (dialogView(R.id.message) as TextView).text.toString())
        // For status "0", view_now opens AppointmentDetails with the appointment id.
        dialogView(R.id.view_now).performClick()
        val details = started(home)
        assertEquals(AppointmentDetails::class.java.name, details.component?.className)
        assertEquals("101", details.getStringExtra("app_id"))
        // A new home screen shows the notification still stored, status "1".
        val next = start().get()
        assertEquals("Prescription ready", (dialogView(R.id.message) as TextView).text.toString())
        // For status "1", view_now opens PrescriptionDetails and passes the doctor's name.
        dialogView(R.id.view_now).performClick()
        val prescription = started(next)
        assertEquals(PrescriptionDetails::class.java.name, prescription.component?.className)
        assertEquals("Dr. Farhana Rahman", prescription.getStringExtra("appointed_to_name"))
        // view_now also dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun drawerItemsOpenTheirScreensAndRateUsOpensTheStorePage() {
        val home = start().get()
        val menu = home.findViewById<NavigationView>(R.id.nav_view).menu
        // Drawer item id mapped to the screen it must start; the loop taps each item and reads one
        // intent per tap.
        val screens = mapOf(
            R.id.account_settings to MyProfileActivity::class, R.id.nav_add_patient to AddPatientActivity::class,
            R.id.nav_my_patient to MyPatientsActivity::class, R.id.contact_us to ContactUsButton::class,
            R.id.about_us to AboutUsActivity::class
        )
        for ((item, screen) in screens) {
            menu.performIdentifierAction(item, 0)
            assertEquals(screen.java.name, started(home).component?.className)
        }
        menu.performIdentifierAction(R.id.nav_fb_page, 0)
        // The page link is carried as the intent's data, not as a component.
        assertEquals("https://www.facebook.com/ExamplePage", started(home).dataString)
        menu.performIdentifierAction(R.id.nav_rate_us, 0)
        // Rate us opens the store's market details URI for the app's package.
        assertEquals("market://details?id=com.talrira.mdoctoragent", started(home).dataString)
    }

    @Test
    fun backAndLogoutAskFirst() {
        val home = start().get()
        // Back does not finish at once; it shows a quit dialog, and quit_no keeps the activity.
        home.onBackPressed()
        dialogView(R.id.quit_no).performClick()
        assertFalse(home.isFinishing)
        home.onBackPressed()
        dialogView(R.id.quit_yes).performClick()
        assertTrue(home.isFinishing)
        // A second activity, because the first is already finishing.
        val other = start().get()
        other.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logout, 0)
        dialogView(R.id.quit_yes).performClick()
        // Logout completes in the background, so the test waits for the finish before checking the
        // intent and prefs.
        waitFor { other.isFinishing }
        assertEquals(LoginActivity::class.java.name, started(other).component?.className)
        assertFalse(pref.LOGIN_STATUS)
        // Logout clears USER_ID to "" and LOGIN_STATUS to false.
        assertEquals("", pref.USER_ID)
    }

    @Test
    fun offlineHomeTabAndItsErrorViewOfferTheNoInternetView() {
        // With no active network, the home screen starts offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val home = start().get()
        // The no-internet dialog, which has connect_button, is already showing right after start.
        val first = ShadowDialog.getLatestDialog()
        assertTrue(first.isShowing && first.findViewById<View>(R.id.connect_button) != null)
        home.findViewById<View>(R.id.error_view).performClick()
        // Clicking the error view opens another no-internet dialog, a new instance compared by
        // identity.
        assertTrue(ShadowDialog.getLatestDialog() !== first)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.connect_button) != null)
    }

    @Test
    fun failedSpecialtyRequestShowsTheErrorView() {
        val home = start().get()
        // The first load must succeed, so the error that follows comes only from the changed base
        // URL.
        rows(home.findViewById(R.id.specialty_list), 3)
        // Requests sent after this use the new base URL; with nothing expected to listen on port 1
        // of the loopback address, they fail to connect.
        pref.baseURL = "http://127.0.0.1:1/telemedicine/api/"
        val error = home.findViewById<View>(R.id.error_view)
        error.performClick()
        waitFor { error.visibility == View.VISIBLE }
        // After a failure the error view is back and the spinner is hidden.
        assertEquals(View.GONE, home.findViewById<View>(R.id.progress_show).visibility)
        // The same retry through the shared models' error view handler.
        errorViewClick(home.supportFragmentManager.findFragmentById(R.id.frame_layout)!!.requireView(), home)
        error.performClick()
        // With that handler the spinner shows at once on click and is hidden again after the
        // failure.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.progress_show).visibility)
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(View.GONE, home.findViewById<View>(R.id.progress_show).visibility)
    }

    @Test
    fun popupPatientListShowsThePatientsOnceTheDialogIsDrawn() {
        addChild()
        val home = start().get()
        // The list request waits, as on a slow network, until the dialog has been drawn.
        val drawn = CountDownLatch(1)
        // OkHttp's logging goes through java.util.logging under OkHttpClient's class name, and
        // publish runs on the thread that logs, so waiting here holds back the patient-list call;
        // the 5-second limit keeps the test from hanging if countDown never comes.
        val hold = object : Handler() {
            override fun publish(r: LogRecord) { if (r.message.contains("get_patient_child_list")) drawn.await(5, TimeUnit.SECONDS) }
            override fun flush() {}
            override fun close() {}
        }
        Logger.getLogger(OkHttpClient::class.java.name).addHandler(hold)
        Popup.showPatientList(home, "Patients")
        // Advances the main looper clock by 100 ms, so the dialog is shown while its request is
        // still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        drawn.countDown()
        // Waits for two rows: the holder and the child.
        val list = rows(dialogView(R.id.rv_patient_list) as RecyclerView, 2)
        // Logger handlers are global to the JVM, so the hold is removed before later tests run.
        Logger.getLogger(OkHttpClient::class.java.name).removeHandler(hold)
        assertEquals("Karim Uddin", list.getChildAt(1).findViewById<TextView>(R.id.tv_pName).text.toString())
    }

    @Test
    fun spansAcrossMidnightAndAnEmptyStartDate() {
        // 11 PM to 1 AM crosses midnight and gives two hours, written without zero padding.
        assertEquals("2:0:0", timeDifference("11:00 PM", "01:00 AM"))
        // An empty start date gives 0 days rather than an exception.
        assertEquals(0, getDiff(""))
        // An empty array of slot ids gives an empty result.
        assertEquals(0, DataGet(app).getTimeSlot(arrayOf()).size)
    }

    @Test
    fun hideTopBarAsksForNoTitle() {
        // Only built, not set up, so no content view has been set when hideTopBar runs.
        val home = Robolectric.buildActivity(HomeActivity::class.java).get()
        hideTopBar(home)
        assertTrue(home.window.hasFeature(Window.FEATURE_NO_TITLE))
    }
}
