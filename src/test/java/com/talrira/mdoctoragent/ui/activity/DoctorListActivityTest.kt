/*
 * Tests booking from the doctor list end to end against the replacement server, plus one adapter
 * check. bookingDialog signs in, opens the first specialty and its first doctor, confirms, picks
 * tomorrow in the date picker and waits for slots. Each test then either completes a booking and
 * checks the next screen, the local database and the alarm, or checks a taken slot, a server error
 * or row recycling.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.data.db.DataGet
import com.talrira.mdoctoragent.data.db.DatabaseHelper
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.logIn
import com.talrira.mdoctoragent.network.models.Data
import com.talrira.mdoctoragent.startServer
import com.talrira.mdoctoragent.ui.adapter.DoctorListAdapter
import com.talrira.mdoctoragent.utils.interfaces.DoctorSelect
import com.talrira.mdoctoragent.waitFor
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.ReplacementServer

@RunWith(RobolectricTestRunner::class)
class DoctorListActivityTest {
    private lateinit var server: ReplacementServer
    /**
     * Tomorrow in yyyy-MM-dd form, which is the format passed to createAppointment and compared
     * with the app_date column.
     */
    private val day = LocalDate.now().plusDays(1).toString()

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() = server.stop()

    /** Signs in, taps Medicine on the Home tab, takes its first doctor for the active patient and picks [day]. */
    private fun bookingDialog(): Pair<DoctorListActivity, Dialog> {
        // logIn returns the intent of the screen opened after sign-in, and HomeActivity is built
        // from it.
        val home = Robolectric.buildActivity(HomeActivity::class.java, logIn("patient@example.com", "patient123")).setup().get()
        val specialties = home.findViewById<RecyclerView>(R.id.specialty_list)
        // Waits both for the specialty rows and for the TIMI_SLOT_DONE prefs flag, so the booking
        // steps do not start before that flag is set.
        waitFor { specialties.childCount > 0 && home.prefManager.TIMI_SLOT_DONE }
        // Taps the first specialty card, which opens DoctorListActivity for it.
        specialties.getChildAt(0).findViewById<View>(R.id.card_model).performClick()
        val list = Robolectric.buildActivity(DoctorListActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val doctors = list.findViewById<RecyclerView>(R.id.rv_doctor_list)
        waitFor { doctors.childCount > 0 }
        // take_appointment first opens a confirm dialog. Accepting it with quit_yes makes the
        // booking dialog the latest one.
        doctors.getChildAt(0).findViewById<TextView>(R.id.take_appointment).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.quit_yes).performClick()
        val booking = ShadowDialog.getLatestDialog()
        booking.findViewById<TextView>(R.id.tv_app_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so LocalDate's monthValue is reduced by one.
        LocalDate.parse(day).let { picker.updateDate(it.year, it.monthValue - 1, it.dayOfMonth) }
        // Confirming the date is what loads the slots for that day.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { booking.findViewById<RecyclerView>(R.id.slot_recycler).childCount > 0 }
        return Pair(list, booking)
    }

    @Test
    fun bookingASlotLandsOnItsDetails() {
        val (list, booking) = bookingDialog()
        val slots = booking.findViewById<RecyclerView>(R.id.slot_recycler)
        // RecyclerView binds only rows near the visible range, so it scrolls to position 6 to
        // bring the 12:00 row within reach.
        slots.scrollToPosition(6)
        // The layout runs inside the loop so the scroll takes effect. startsWith matches "12:00"
        // whatever text follows it in the row.
        waitFor { slots.layout(0, 0, 1000, 2000); slots.children.any { it.findViewById<TextView>(R.id.name).text.startsWith("12:00") } }
        slots.children.first { it.findViewById<TextView>(R.id.name).text.startsWith("12:00") }.performClick()
        booking.findViewById<EditText>(R.id.complain).setText("Fever")
        booking.findViewById<TextView>(R.id.appointment_now).performClick()
        // Submitting is asynchronous, and the success dialog with ok_button shows up only when the
        // reply arrives.
        waitFor { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.ok_button) != null }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.ok_button).performClick()

        // Pressing OK is expected to open AppointmentDetails for the new booking.
        val next = shadowOf(list).nextStartedActivity
        assertEquals(AppointmentDetails::class.java.name, next.component?.className)
        val appId = next.getStringExtra("app_id")
        // Reads the local appoint_data row by the returned app_id, with the id passed as a query
        // argument.
        DatabaseHelper(list).readableDatabase.rawQuery(
            "select app_date, doctor_id from appoint_data where app_id = ?", arrayOf(appId)
        ).use {
            assertTrue(it.moveToFirst())
            assertEquals(day, it.getString(0))
            // "11" is the doctor id that the first doctor in the list is expected to have.
            assertEquals("11", it.getString(1))
        }
        // The alarm rings five minutes before the 12:00 slot, in the morning.
        assertEquals("11:55 AM", DataGet(list).getAlarmTime(appId!!))
        val details = Robolectric.buildActivity(AppointmentDetails::class.java, next).setup().get()
        // The details screen loads asynchronously, so the test waits for the doctor name before
        // checking the complaint text.
        waitFor { details.findViewById<TextView>(R.id.app_doctor_name).text == "Dr. Farhana Rahman" }
        assertTrue(details.findViewById<TextView>(R.id.p_complaints).text.endsWith("Fever"))
    }

    @Test
    fun bookedSlotIsNoLongerOffered() {
        // Books slot "1" for the same day through the API first. The dialog should then leave out
        // the 9:00 row and start at 9:30.
        RetrofitClient.instance(server.url).createAppointment("1", "11", day, "1", "", "", "", "1").execute()
        val (_, booking) = bookingDialog()
        val slots = booking.findViewById<RecyclerView>(R.id.slot_recycler)
        val shown = (0 until slots.childCount).map { slots.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
        assertFalse(shown.any { it.startsWith("9:00") })
        // first() throws if no slot rows are shown.
        assertTrue(shown.first().startsWith("9:30"))
    }

    @Test
    fun aBookingTheServerAnswersWithAnErrorBringsTheButtonBack() {
        val (list, booking) = bookingDialog()
        // Picks the first offered slot so the booking has something to submit.
        booking.findViewById<RecyclerView>(R.id.slot_recycler).getChildAt(0).performClick()
        // Replacing "/api/" with "/none/" sends the booking to a path the server answers with an
        // error. This works only if the server url contains "/api/".
        list.prefManager.baseURL = server.url.replace("/api/", "/none/")
        booking.findViewById<TextView>(R.id.appointment_now).performClick()
        // After the error reply the submit button should be visible again.
        waitFor { booking.findViewById<View>(R.id.appointment_now).visibility == View.VISIBLE }
        // The progress indicator must also be hidden, not only the button restored.
        assertEquals(View.GONE, booking.findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun recycledRowOfADoctorWithoutPictureShowsTheDefaultIcon() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Builds Data positionally, and the second doctor has a null picture.
        fun doctor(id: String, pic: String?) = Data(id, "Dr. $id", "Dhaka", "Sat-Thu", "500", "A-$id", pic)
        val adapter = DoctorListAdapter(activity, arrayOf(doctor("11", "images/doctor_11.png"), doctor("12", null)), "Medicine",
            object : DoctorSelect { override fun onDoctorSelect(doctorId: String, _doctorName: String) {} })
        // Any parent will do, because the holder is only created and bound here.
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.onBindViewHolder(holder, 0)
        // Binding position 1 on the holder already bound to position 0 mimics recycling. The null
        // picture must reset the image to ic_doctor rather than keep the first doctor's one.
        adapter.onBindViewHolder(holder, 1)
        // createdFromResId shows which drawable resource the image view ended up with.
        assertEquals(R.drawable.ic_doctor, holder.doctor_image.drawable?.let { shadowOf(it).createdFromResId })
    }
}
