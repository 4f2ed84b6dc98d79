/*
 * Robolectric tests for the appointments tab on HomeActivity, AppointmentDetails and
 * AppointmentListAdapter, run against a fresh ReplacementServer. setUp seeds the signed-in prefs
 * and books a pending appointment two days ahead through RetrofitClient, keeping its app_id in
 * booked. appointmentsTab waits for the home screen's slot table before it opens the tab, because
 * rows turn slot ids into times. bookedDetails opens the details for that booking, and
 * todaysConfirmedAppointment makes a confirmed appointment for today together with the local slot
 * table. Several tests then point baseURL at paths the server does not serve, to check how the
 * screens handle errors.
 */
package com.talrira.mdoctoragent.ui.fragment

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.data.db.DataGet
import com.talrira.mdoctoragent.data.db.DataInsert
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.network.models.AppList
import com.talrira.mdoctoragent.inKorean
import com.talrira.mdoctoragent.startServer
import com.talrira.mdoctoragent.ui.activity.AppointmentDetails
import com.talrira.mdoctoragent.ui.activity.HomeActivity
import com.talrira.mdoctoragent.ui.activity.PrescriptionDetails
import com.talrira.mdoctoragent.ui.adapter.AppointmentListAdapter
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.waitFor
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit
import me.ibrahimsn.lib.SmoothBottomBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.ReplacementServer

/** The appointments tab and AppointmentDetails, signed in as the seed patient (id "1"). */
@RunWith(RobolectricTestRunner::class)
class AppointmentsTest {
    private lateinit var server: ReplacementServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Two days ahead, so this booking is in the future and never the same day as the one
     * todaysConfirmedAppointment makes.
     */
    private val day = LocalDate.now().plusDays(2)
    /**
     * Set in setUp to the app_id the server returned for the booking.
     */
    private lateinit var booked: String

    @Before
    fun setUp() {
        server = startServer()
        val pref = PrefManager(app)
        // What LoginActivity keeps after signing in, and the birth date the profile screen stores.
        pref.USER_ID = "1"
        pref.USER_TYPE = "4"
        pref.USER_NAME = "Rahim Uddin"
        pref.LOGIN_STATUS = true
        pref.DATE_OF_BIRTH = "1990-05-12"
        // A pending appointment with Dr. Farhana Rahman (id 11) at 10:00 (slot 3), booked as the app books it.
        booked = RetrofitClient.instance(server.url).createAppointment("1", "11", day.toString(), "3", "70", "Fever", "Napa", "1")
            .execute().body()!!.getAsJsonObject("data").get("app_id").asString
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The date format the list and details use; Locale.US keeps English month names, so day 4 of
     * March appears as "04 Mar" followed by the year.
     */
    private fun show(date: LocalDate) = date.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US))

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Starts the home screen, waits for its slot table, opens tab 1 and waits for [count] rows. */
    private fun appointmentsTab(count: Int): Pair<HomeActivity, RecyclerView> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Row times come from the stored slot table, so the tab is opened only after the home
        // screen has filled it.
        waitFor { PrefManager(app).TIMI_SLOT_DONE }
        home.findViewById<SmoothBottomBar>(R.id.bottomBar).getChildAt(1).performClick()
        var list: RecyclerView? = null
        waitFor {
            list = home.findViewById(R.id.appointment_list)
            // Lays the list out on each poll because Robolectric does not; here the count must
            // match exactly, and == true turns a list that is not there yet into false.
            list?.run { measure(0, 0); layout(0, 0, 720, 2000); childCount == count } == true
        }
        // waitFor returned only after list was set, so the !! holds.
        return home to list!!
    }

    /**
     * Books today at 12:00 (slot 7), has the doctor confirm it, and fills the slot table the home screen fills at
     * first start; returns its app_id.
     */
    private fun todaysConfirmedAppointment(): String {
        // Slot "7" is 12:00; execute() books it synchronously.
        val today = RetrofitClient.instance(server.url).createAppointment("1", "11", LocalDate.now().toString(), "7", "70", "Cough", "", "1")
            .execute().body()!!.getAsJsonObject("data").get("app_id").asString
        // The server's helper confirms the booking as the doctor would, and returns true when it
        // did.
        assertTrue(server.confirmAppointment(today))
        // The details screen needs slot times, so the slot table is written here as well.
        DataInsert(app).insertSlot(RetrofitClient.instance(server.url).timeSlot("0").execute().body()!!.data)
        return today
    }

    /** Taps the booked appointment (the newest, first row) and opens the details it starts, loaded. */
    private fun bookedDetails(): AppointmentDetails {
        // Two rows: the booking from setUp first, then the prescribed appointment the server
        // already holds.
        val (home, list) = appointmentsTab(2)
        list.getChildAt(0).performClick()
        // Built from the intent the row click started, so it carries the same app_id.
        val details = Robolectric.buildActivity(AppointmentDetails::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // A hidden progress_load means the details have finished loading.
        waitFor { details.findViewById<View>(R.id.progress_load).visibility == View.GONE }
        return details
    }

    @Test
    fun tabListsTheAppointmentsAndOpensThem() {
        val (home, list) = appointmentsTab(2)
        val pending = list.getChildAt(0)
        assertEquals("Dr. Farhana Rahman", text(pending, R.id.doctor_name))
        assertEquals(show(day), text(pending, R.id.app_date))
        // Slot "3" shows as " at 10:00 AM", with a leading space and a 12-hour clock.
        assertEquals(" at 10:00 AM", text(pending, R.id.app_time))
        assertEquals("Pending", text(pending, R.id.status))
        // The status colour follows the status: orange for pending, blue for the prescribed row
        // below.
        assertEquals(ContextCompat.getColor(app, R.color.orange), pending.findViewById<TextView>(R.id.status).currentTextColor)
        val ready = list.getChildAt(1)
        assertEquals("10 Mar 2024", text(ready, R.id.app_date))
        assertEquals(ContextCompat.getColor(app, R.color.blue), ready.findViewById<TextView>(R.id.status).currentTextColor)
        // A prescribed row opens PrescriptionDetails instead of the details screen.
        ready.performClick()
        assertEquals(PrescriptionDetails::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        pending.performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(AppointmentDetails::class.java.name, next.component!!.className)
        assertEquals(booked, next.getStringExtra("app_id"))
    }

    @Test
    fun detailsShowTheAppointment() {
        val details = bookedDetails()
        val root = details.window.decorView
        assertEquals("Dr. Farhana Rahman", text(root, R.id.app_doctor_name))
        assertEquals(show(day), text(root, R.id.date))
        // endsWith, because these fields carry a label before the value.
        assertTrue(text(root, R.id.doc_apointment_time).endsWith("10:00 AM"))
        assertTrue(text(root, R.id.doc_fee).endsWith("500"))
        assertTrue(text(root, R.id.doc_status).endsWith("Pending"))
        assertEquals("Patient Name : Rahim Uddin", text(root, R.id.patient_name))
        assertTrue(text(root, R.id.p_weight).endsWith("70"))
        assertTrue(text(root, R.id.p_complaints).endsWith("Fever"))
        // Cancelling is offered while the appointment is pending.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.cancel_btn).visibility)
    }

    @Test
    fun editChangesDateSlotAndForm() {
        val details = bookedDetails()
        details.findViewById<View>(R.id.update_app).performClick()
        val edit = ShadowDialog.getLatestDialog() as AlertDialog
        edit.findViewById<View>(R.id.tv_app_date)!!.performClick()
        val newDay = day.plusDays(1)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog counts months from zero, so one is subtracted from monthValue.
        picker.updateDate(newDay.year, newDay.monthValue - 1, newDay.dayOfMonth)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        val slots = edit.findViewById<RecyclerView>(R.id.slot_recycler)!!
        // The next day offers 8 slots; the first is slot id "1", which shows as 09:00 AM.
        waitFor { slots.measure(0, 0); slots.layout(0, 0, 720, 2000); slots.childCount == 8 }
        slots.getChildAt(0).findViewById<View>(R.id.item_layout).performClick()
        edit.findViewById<EditText>(R.id.up_weight)!!.setText("72")
        edit.findViewById<EditText>(R.id.up_complain)!!.setText("Cough")
        edit.findViewById<View>(R.id.update_btn)!!.performClick()
        waitFor { !edit.isShowing }
        assertEquals(show(newDay), text(details.window.decorView, R.id.date))
        assertTrue(text(details.window.decorView, R.id.doc_apointment_time).endsWith("09:00 AM"))
        assertEquals("Weight : 72", text(details.window.decorView, R.id.p_weight))
        // Reads the server's copy to check that date, slot, weight and complaints were all saved,
        // not only shown.
        val stored = RetrofitClient.instance(server.url).app_details("1", booked).execute().body()!!.data[0]
        assertEquals(listOf(newDay.toString(), "1", "72", "Cough"), listOf(stored.app_date, stored.slot_id, stored.weight, stored.complaints))
    }

    @Test
    fun cancelAsksThenCancelsAndRemovesTheLocalRows() {
        // A local alarm row for the booking, which cancelling must clear.
        DataInsert(app).insertAlarm("09:55 AM", day.toString(), booked, "0")
        val details = bookedDetails()
        details.findViewById<View>(R.id.cancel_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes).performClick()
        waitFor { details.isFinishing }
        // getAlarmTime gives this value once the booking's alarm row is gone.
        assertEquals("00:00 am", DataGet(app).getAlarmTime(booked))
        // On the server the cancelled booking's status_type becomes "-1".
        assertEquals("-1", RetrofitClient.instance(server.url).app_details("1", booked).execute().body()!!.data[0].status_type)
    }

    @Test
    fun fromANotificationTodaysCallIsOfferedInBanglaAndBackGoesHome() {
        // Today's confirmed appointment, which the push message announced, and the row it stored.
        val today = todaysConfirmedAppointment()
        // A notification row for today's appointment, as a push message would store it.
        DataInsert(app).insertNotification("Appointment confirmed", "0", LocalDate.now().toString(), today, "Dr. Farhana Rahman", "", "")
        // noti "yes" marks the launch as coming from a notification.
        val intent = Intent(app, AppointmentDetails::class.java).putExtra("app_id", today).putExtra("noti", "yes")
        val details = Robolectric.buildActivity(AppointmentDetails::class.java, intent).setup().get()
        // The stored notification is cleared during setup, before the details have loaded.
        assertEquals(0, DataGet(app).singleNotification().size)
        waitFor { details.findViewById<View>(R.id.progress_load).visibility == View.GONE }
        // The default locale is Bangla, so the join prompt is read through getString rather than
        // compared with English text.
        assertEquals("bn", Locale.getDefault().language)
        assertEquals(details.getString(R.string.tap_here_to_join_video), text(details.window.decorView, R.id.tap))
        details.onBackPressed()
        // Back from a notification launch starts HomeActivity and finishes this screen instead of
        // only closing it.
        assertEquals(HomeActivity::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
        assertTrue(details.isFinishing)
    }

    @Test
    fun updateBeforeTheDetailsHaveLoadedOpensNothing() {
        // The server answers 404 under another path, so the details never load.
        PrefManager(app).baseURL = server.url.replace("/api/", "/none/")
        val details = Robolectric.buildActivity(AppointmentDetails::class.java, Intent(app, AppointmentDetails::class.java).putExtra("app_id", booked)).setup().get()
        waitFor { details.findViewById<View>(R.id.tv_fail_app_details).visibility == View.VISIBLE }
        details.findViewById<View>(R.id.update_app).performClick()
        // No dialog was created at all, because the update has no loaded details to work from.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun recycledRowShowsTheTimeAndDateOfItsAppointment() {
        DataInsert(app).insertSlot(RetrofitClient.instance(server.url).timeSlot("0").execute().body()!!.data)
        fun row(slot: String?, date: String?) =
            AppList(date, "Rahim Uddin", null, "70", "Fever", "", "Pending", "1", "Dr. Farhana Rahman", null, "500", slot, booked, "0", null, null, "0", "11")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The first row has no slot or date, and the second has both; both are bound into one
        // holder, as when a row is recycled.
        val adapter = AppointmentListAdapter(activity, arrayOf(row(null, null), row("3", day.toString())))
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.app_time.visibility)
        // With the slot table stored, slot "3" shows as " at 10:00 AM".
        assertEquals(" at 10:00 AM", holder.app_time.text.toString())
        assertEquals(View.VISIBLE, holder.app_date.visibility)
        assertEquals(show(day), holder.app_date.text.toString())
    }

    @Test
    fun tabsStopLoadingWhenTheServerAnswersWithAnError() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitFor { PrefManager(app).TIMI_SLOT_DONE }
        // Every request after this gets an error answer from the server.
        PrefManager(app).baseURL = server.url + "missing/"
        // Pairs of tab index and that tab's progress view id; tab 3 uses progress_view.
        for ((tab, progress) in listOf(1 to R.id.progress_layout, 2 to R.id.progress_layout, 3 to R.id.progress_view)) {
            home.findViewById<SmoothBottomBar>(R.id.bottomBar).getChildAt(tab).performClick()
            // ?. because the tab's views may not be inflated yet when the first poll runs.
            waitFor { home.findViewById<View>(progress)?.visibility == View.GONE }
            // Once loading stops, the error animation is shown in place of the list.
            assertEquals(View.VISIBLE, home.findViewById<View>(R.id.my_animation).visibility)
        }
    }

    @Test
    fun todaysCountdownTicksUnderALocaleWithOtherDayPeriodMarkers() {
        val details = Robolectric.buildActivity(AppointmentDetails::class.java, Intent(app, AppointmentDetails::class.java).putExtra("app_id", todaysConfirmedAppointment())).setup().get()
        waitFor { details.findViewById<View>(R.id.progress_load).visibility == View.GONE }
        // Advances the main looper by two seconds while inKorean is in effect, so the countdown
        // ticks under that locale; the test passes if no tick throws.
        inKorean { ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS) }
    }
}
