/*
 * Before each test, registers a patient straight through the Retrofit API, writes that patient
 * into PrefManager as logged in, books doctor 11 for tomorrow and has the ReplacementServer
 * confirm the appointment and write a two-drug prescription. Tests reach it through the home
 * screen's third bottom-bar tab and PrescriptionDetails by way of rxTab and openPrescription,
 * polling with waitFor wherever data comes from the server. Others feed the two adapters
 * hand-built rows to check that a reused view holder shows only its current row's values. Two
 * tests point baseURL at a local HttpServer with a fixed reply.
 */
package com.talrira.mdoctoragent

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import com.talrira.mdoctoragent.data.db.DataInsert
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.network.models.AppList
import com.talrira.mdoctoragent.network.models.PresDrugData
import com.talrira.mdoctoragent.ui.activity.AppointmentDetails
import com.talrira.mdoctoragent.ui.activity.HomeActivity
import com.talrira.mdoctoragent.ui.activity.PrescriptionDetails
import com.talrira.mdoctoragent.ui.adapter.PrescribedDrugAdapter
import com.talrira.mdoctoragent.ui.adapter.PrescriptionListAdapter
import com.talrira.mdoctoragent.utils.PrefManager
import java.net.InetSocketAddress
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import me.ibrahimsn.lib.SmoothBottomBar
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
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.Drug
import stubs.server.ReplacementServer

/** The Rx tab, PrescriptionDetails with its drugs and links, and the review prompt. */
@RunWith(RobolectricTestRunner::class)
class PrescriptionTest {
    /**
     * setUp starts a new server for every test; tearDown stops it.
     */
    private lateinit var server: ReplacementServer
    /**
     * Set in setUp; tests compare it with the intent extra, the PDF link and the hand-built rows.
     */
    private lateinit var appId: String
    /**
     * Each access builds a new PrefManager on the application context, so values written in setUp
     * are read back by the screens and tests.
     */
    private val prefs get() = PrefManager(RuntimeEnvironment.getApplication())

    /** A new patient signs up and logs in, books doctor 11 for tomorrow, and the doctor writes the prescription. */
    @Before
    fun setUp() {
        server = startServer()
        val api = RetrofitClient.instance(server.url)
        // The registration reply holds the new user as the first element of its data array.
        val user = api.registration("Nila Akter", "nila@example.com", "01711000099", "nila123").execute().body()!!
            .getAsJsonArray("data")[0].asJsonObject
        val id = user["id"].asString
        // These preferences are written directly instead of going through the login screen, so
        // HomeActivity opens for this patient.
        prefs.USER_ID = id
        prefs.patientID = id
        prefs.USER_NAME = "Nila Akter"
        prefs.patientName = "Nila Akter"
        prefs.USER_TYPE = "4"
        prefs.LOGIN_STATUS = true
        // Slot 3 and weight 55 are checked later: the weight appears as "Weight: 55 Kg", and slot
        // 3 resolves to 10:00 AM in the adapter test.
        appId = api.createAppointment(id, "11", LocalDate.now().plusDays(1).toString(), "3", "55", "Cough", "None", id)
            .execute().body()!!.getAsJsonObject("data")["app_id"].asString
        // Each server helper returns true on success, so setup fails early if the appointment
        // can't be confirmed or prescribed.
        assertTrue(server.confirmAppointment(appId))
        // The note holds a line break and the second drug an empty instruction; both shape the
        // expected text in prescriptionShowsDrugsAndLinks.
        assertTrue(server.writePrescription(appId, "Common cold",
            listOf(Drug("Napa", "Paracetamol", "500 mg", "1+1+1", "After meal", "5 days", "Tab."),
                Drug("Fexo", "Fexofenadine", "120 mg", "0+0+1", "", "7 days", "Tab.")),
            chiefComplaint = "Cough for two days", investigation = "CBC", onExamination = "Temperature 99 F",
            note = "Rest.\nWarm water.", nextVisit = "2030-01-15"))
    }

    @After
    fun tearDown() = server.stop()

    /** Opens the Rx tab of the home screen and waits for its list. */
    private fun rxTab(): Pair<ActivityController<HomeActivity>, RecyclerView> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        (home.get().findViewById<SmoothBottomBar>(R.id.bottomBar).getChildAt(2)).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val list = home.get().findViewById<RecyclerView>(R.id.appointment_list)
        waitFor { list.adapter != null }
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView create its rows; without
        // it getChildAt returns null.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return home to list
    }

    /** Opens the prescription from the Rx tab's row and waits for its drugs. */
    private fun openPrescription(home: HomeActivity, list: RecyclerView): PrescriptionDetails {
        // The row's click only records the start; the details screen is then built by hand from
        // that recorded intent.
        list.getChildAt(0).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(PrescriptionDetails::class.java.name, intent.component!!.className)
        val details = Robolectric.buildActivity(PrescriptionDetails::class.java, intent).setup().get()
        // The drug list gets an adapter only once the server's reply has been applied, so its
        // presence marks the data as loaded.
        waitFor { details.findViewById<RecyclerView>(R.id.drug_item).adapter != null }
        return details
    }

    @Test
    fun rxTabListsTheReadyPrescription() {
        val (home, list) = rxTab()
        // setUp wrote exactly one prescription, so the tab lists one row.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Dr. Farhana Rahman", list.getChildAt(0).findViewById<TextView>(R.id.doctor_name).text.toString())
        assertEquals("Prescription Ready", list.getChildAt(0).findViewById<TextView>(R.id.status).text.toString())
        val intent = openPrescription(home.get(), list).intent
        assertEquals(appId, intent!!.getStringExtra("app_id"))
    }

    @Test
    fun prescriptionShowsDrugsAndLinks() {
        val (home, list) = rxTab()
        val details = openPrescription(home.get(), list)
        fun text(id: Int) = details.findViewById<TextView>(id).text.toString()
        assertEquals("Dr. Farhana Rahman", text(R.id.doctor_name))
        assertEquals("Name: Nila Akter", text(R.id.patient_name))
        assertEquals("Weight: 55 Kg", text(R.id.weight))
        assertEquals("Common cold", text(R.id.diagnosis_text))
        assertEquals("CBC", text(R.id.investigation_text))
        assertEquals("Temperature 99 F", text(R.id.onExam_text))
        assertEquals("Cough for two days", text(R.id.cheif_complain))
        // The line break in the note does not appear in the shown text.
        assertEquals("Rest.Warm water.", text(R.id.p_note))
        // The next visit "2030-01-15" is shown as "15 Jan 2030" at the end of its label.
        assertTrue(text(R.id.p_nvd).endsWith("15 Jan 2030"))
        val drugs = details.findViewById<RecyclerView>(R.id.drug_item)
        drugs.measure(0, 0); drugs.layout(0, 0, 1080, 1920)
        assertEquals(2, drugs.adapter!!.itemCount)
        assertEquals("Napa", drugs.getChildAt(0).findViewById<TextView>(R.id.brand_name).text.toString())
        // With an instruction the dose reads "1+1+1 --After meal"; the second drug has an empty
        // instruction, so its dose stands alone.
        assertEquals("1+1+1 --After meal", drugs.getChildAt(0).findViewById<TextView>(R.id.dose).text.toString())
        assertEquals("0+0+1", drugs.getChildAt(1).findViewById<TextView>(R.id.dose).text.toString())

        details.findViewById<TextView>(R.id.pdf_icon).performClick()
        val pdf = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, pdf.action)
        // The PDF link is the server URL with "api/" removed, followed by view_prescription with
        // this app_id and the pdf flag.
        assertEquals(Uri.parse(server.url.replace("api/", "") + "view_prescription?app_id=$appId&pdf"), pdf.data)

        val fab = details.findViewById<TextView>(R.id.fab)
        fab.performClick()
        assertEquals(AppointmentDetails::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
        assertFalse(fab.text.isNullOrEmpty())
        // The fab's text is set when it is clicked and is empty again once the main looper has run
        // five seconds ahead.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertTrue(fab.text.isNullOrEmpty())
    }

    /** Popup keeps the first Application of its class loader; its own sandbox (any extra instrumented package) gives it this test's. */
    @Test
    @Config(instrumentedPackages = ["com.talrira.mdoctoragent.utils"])
    fun reviewPromptNotNowAsksAgainRateNowNever() {
        val (home, list) = rxTab()
        openPrescription(home.get(), list)
        // Pausing and resuming home after a prescription was opened brings up the review dialog.
        home.pause().resume()
        val first = ShadowDialog.getLatestDialog()
        first.findViewById<TextView>(R.id.tv_not_now).performClick()
        assertFalse(first.isShowing)
        home.pause().resume()
        // After "not now", a resume with no new prescription opened shows no new dialog, so the
        // latest one is still the first.
        assertTrue(ShadowDialog.getLatestDialog() === first)

        openPrescription(home.get(), list)
        home.pause().resume()
        val second = ShadowDialog.getLatestDialog()
        // Opening a prescription again brings a new dialog, and it is showing.
        assertTrue(second !== first && second.isShowing)
        second.findViewById<TextView>(R.id.tv_rate_now).performClick()
        assertFalse(second.isShowing)
        // "Rate now" closes the dialog and opens a link ending in details?id= followed by the
        // app's package name.
        assertTrue(shadowOf(home.get()).nextStartedActivity.data.toString().endsWith("details?id=${home.get().packageName}"))

        openPrescription(home.get(), list)
        home.pause().resume()
        // After rating, opening another prescription and resuming shows no new dialog.
        assertTrue(ShadowDialog.getLatestDialog() === second)
    }

    @Test
    fun recycledDrugRowShowsItsOwnValues() {
        // A bare Activity serves as context; the adapter is fed rows directly, without the server.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = PrescribedDrugAdapter(activity, arrayOf(
            PresDrugData("Napa", "Paracetamol", "", "1+1+1", "", "", ""),
            PresDrugData("Fexo", "Fexofenadine", "120 mg", "0+0+1", "", "7 days", "Tab."),
            PresDrugData("Saline", "", "N/A", "1+1+1", "", "N/A", "N/A")))
        // One holder is bound to each row in turn, as a recycled row would be.
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        // Row 0 has an empty strength, form and duration; binding row 1 must show all three views
        // again with row 1's values.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), listOf(holder.strength, holder.form, holder.duration).map { it.visibility })
        assertEquals(listOf("120 mg", "Tab.", "7 days"), listOf(holder.strength, holder.form, holder.duration).map { it.text.toString() })
        adapter.onBindViewHolder(holder, 2)
        // The "N/A" values of row 2 are shown as empty text.
        assertEquals(listOf("", "", ""), listOf(holder.strength, holder.form, holder.duration).map { it.text.toString() })
    }

    @Test
    fun recycledRxRowShowsFeeTimeAndDate() {
        // Time slots from the server are stored in the local database so the adapter can turn slot
        // "3" into a time.
        DataInsert(RuntimeEnvironment.getApplication()).insertSlot(RetrofitClient.instance(server.url).timeSlot("0").execute().body()!!.data)
        // Builds a list row in which only the fee, slot and date vary.
        fun row(fee: String?, slot: String?, date: String?) =
            AppList(date, "Nila Akter", null, "55", "Cough", "None", "Prescription Ready", prefs.USER_ID, "Dr. Farhana Rahman", null, fee, slot, appId, "1", null, null, "1", "11")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = PrescriptionListAdapter(activity, arrayOf(row(null, null, null), row("500", "3", "2030-01-15")))
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        // Row 0 has no fee, slot or date; after row 1 is bound to the same holder, all three views
        // must be visible again.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), listOf(holder.fees, holder.app_time, holder.app_date).map { it.visibility })
        // Slot "3" is shown as " at 10:00 AM".
        assertEquals(" at 10:00 AM", holder.app_time.text.toString())
    }

    @Test
    fun successWithNoPrescriptionDataShowsNotFound() {
        // A success reply with appointment data but empty drug and prescription arrays.
        val body = """{"status":"true","data":{"appointment_data":[{"patients_name":"Nila Akter"}],"prescription_drug_data":[],"prescription_data":[]}}""".toByteArray()
        val empty = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The length header matches the body, and use closes the body stream, which ends the
        // exchange.
        empty.createContext("/") { x -> x.sendResponseHeaders(200, body.size.toLong()); x.responseBody.use { it.write(body) } }
        empty.start()
        try {
            prefs.baseURL = "http://127.0.0.1:${empty.address.port}/"
            // The intent is built by hand with the extras the Rx row passes, since the list would
            // come from the fixed server.
            val intent = Intent(RuntimeEnvironment.getApplication(), PrescriptionDetails::class.java)
                .putExtra("app_date", LocalDate.now().toString()).putExtra("app_id", appId).putExtra("appointed_to_name", "Dr. Farhana Rahman")
            val details = Robolectric.buildActivity(PrescriptionDetails::class.java, intent).setup().get()
            // With no prescription data, tv_pres must show msg_not_found.
            waitFor { details.findViewById<TextView>(R.id.tv_pres).text == details.getString(R.string.msg_not_found) }
        } finally {
            empty.stop(0)
        }
    }

    @Test
    fun rxTabBackFromTheBackStackListsThePrescriptionOnce() {
        val (home, _) = rxTab()
        val fragments = home.get().supportFragmentManager
        // The Rx fragment is kept so its list can be read after it returns from the back stack.
        val rx = fragments.findFragmentById(R.id.frame_layout)!!
        // Replacing it with an empty Fragment on the back stack destroys its view but keeps the
        // fragment; idling commits the change.
        fragments.beginTransaction().replace(R.id.frame_layout, Fragment()).addToBackStack(null).commit()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        fragments.popBackStack()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Popping the back stack builds a new view, so the list is looked up again. It must hold
        // the single prescription once, without the earlier rows added a second time.
        val list = rx.requireView().findViewById<RecyclerView>(R.id.appointment_list)
        waitFor { list.adapter != null }
        assertEquals(1, list.adapter!!.itemCount)
    }
}
