/*
 * Robolectric tests for the profile and patient screens, reached the way a user reaches them.
 * home() signs in through the login helper, drawer() taps a drawer item and returns the intent it
 * started, and open() builds the wanted activity from that intent. Children are created by posting
 * a form straight to the server, and the active patient is checked through a fresh PrefManager.
 * clickLatestDialog confirms both appcompat and framework alert dialogs and waits until they are
 * dismissed. The last tests bind MyPatientListAdapter directly and send a profile save to a path
 * the server does not serve.
 */
package com.talrira.mdoctoragent.ui.activity.childPatients

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonParser
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.logIn
import com.talrira.mdoctoragent.network.models.PatientListResponseItem
import com.talrira.mdoctoragent.startServer
import com.talrira.mdoctoragent.ui.activity.HomeActivity
import com.talrira.mdoctoragent.ui.activity.MyProfileActivity
import com.talrira.mdoctoragent.ui.adapter.MyPatientListAdapter
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.waitFor
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.ReplacementServer

/** The seed patient logs in, opens the profile and patient screens from the drawer and uses them. */
@RunWith(RobolectricTestRunner::class)
class ProfileAndPatientsTest {
    private lateinit var server: ReplacementServer
    /**
     * A new PrefManager on every read, so the test sees whatever the app has just written.
     */
    private val prefs get() = PrefManager(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        // No prefs are seeded here; each test signs in through home().
        server = startServer()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun profileShowsAndSaves() {
        val profile = open<MyProfileActivity>(home().drawer(R.id.account_settings))
        waitFor { profile.text(R.id.user_name) == "Rahim Uddin" }
        // The first click comes before the name field is edited and the second saves; the saved
        // screen finishes.
        profile.findViewById<View>(R.id.update_btn).performClick()
        profile.findViewById<EditText>(R.id.et_user_name).setText("Rahim Uddin Khan")
        profile.findViewById<View>(R.id.update_btn).performClick()
        waitFor { profile.isFinishing }
        // A new instance loads the profile again, so the new name must come back from the server.
        val again = open<MyProfileActivity>(Intent(profile, MyProfileActivity::class.java))
        waitFor { again.text(R.id.user_name) == "Rahim Uddin Khan" }
    }

    @Test
    fun listShowsHolderAndChildren() {
        addChild("Nila")
        val list = open<MyPatientsActivity>(home().drawer(R.id.nav_my_patient))
        // The holder's row comes first, then the child.
        waitFor { rowCount(list) == 2 }
        assertEquals("Rahim Uddin", list.row(0).findViewById<TextView>(R.id.tv_pName).text.toString())
        assertEquals("Nila", list.row(1).findViewById<TextView>(R.id.tv_pName).text.toString())
    }

    @Test
    fun deleteAsksAndFallsBackToHolder() {
        val child = addChild("Nila")
        val home = home()
        // The child is made active before its row is deleted, so the fallback can be observed.
        prefs.patientID = child
        val list = open<MyPatientsActivity>(home.drawer(R.id.nav_my_patient))
        waitFor { rowCount(list) == 2 }
        list.row(1).findViewById<View>(R.id.iv_delete).performClick()
        // Deleting asks first; the positive button confirms.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE)
        waitFor { rowCount(list) == 1 }
        // Once the active child is deleted, the active patient falls back to the holder, id "1".
        assertEquals("1", prefs.patientID)
    }

    @Test
    fun editedRowShowsOnReturnAndTapMakesItActive() {
        val child = addChild("Nila")
        // The controller is kept so the test can drive the lifecycle while the edit screen is
        // open.
        val screen = Robolectric.buildActivity(MyPatientsActivity::class.java, home().drawer(R.id.nav_my_patient)).setup()
        val list = screen.get()
        waitFor { rowCount(list) == 2 }
        list.row(1).findViewById<View>(R.id.iv_edit).performClick()
        // Pause and stop stand for leaving the list while UpdatePatient is in front.
        screen.pause().stop()
        // open() builds UpdatePatient from the intent the edit icon started.
        val update = open<UpdatePatient>(shadowOf(list).nextStartedActivity)
        update.findViewById<EditText>(R.id.et_patient_name).setText("Nila Akter")
        update.findViewById<View>(R.id.btn_save_patient).performClick()
        waitFor { update.isFinishing }
        // Restart and resume bring the list back; the edited name must appear without building a
        // new activity.
        screen.restart().resume()
        waitFor { rowCount(list) == 2 && list.row(1).findViewById<TextView>(R.id.tv_pName).text == "Nila Akter" }
        list.row(1).performClick()
        // Tapping a row asks first; confirming makes it active, finishes the list and starts
        // HomeActivity.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE)
        waitFor { list.isFinishing }
        assertEquals(child, prefs.patientID)
        assertEquals("Nila Akter", prefs.patientName)
        assertEquals(HomeActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun addRefusesEmptyNameAndCreatesPatient() {
        val add = open<AddPatientActivity>(home().drawer(R.id.nav_add_patient))
        add.findViewById<View>(R.id.btn_save_patient).performClick()
        // Saving with an empty name sets name_error on the field and saves nothing.
        assertEquals(add.getString(R.string.name_error), add.findViewById<EditText>(R.id.et_patient_name).error.toString())
        add.findViewById<EditText>(R.id.et_patient_name).setText("Nila")
        add.findViewById<View>(R.id.tv_patient_dob).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).updateDate(2015, 2, 4)
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE)
        add.findViewById<View>(R.id.rb_female).performClick()
        add.findViewById<View>(R.id.btn_save_patient).performClick()
        waitFor { add.isFinishing }
        assertEquals("Nila", prefs.patientName)
        assertEquals("2015-03-04", prefs.patientDob)
        // Choosing female stores sex "2".
        assertEquals("2", prefs.patientSex)
    }

    @Test
    fun updateSavesActivePatient() {
        val child = addChild("Nila")
        val home = home()
        prefs.patientID = child
        prefs.patientName = "Nila"
        prefs.patientDob = "2015-03-04"
        prefs.patientSex = "2"
        // The intent's target does not matter, because open() always builds UpdatePatient; the
        // form fills from the active-patient prefs set above.
        val update = open<UpdatePatient>(home.drawer(R.id.account_settings))
        // The date of birth shows as stored, in yyyy-MM-dd form.
        assertEquals("2015-03-04", update.text(R.id.tv_patient_dob))
        update.findViewById<EditText>(R.id.et_patient_name).setText("Nila Akter")
        update.findViewById<View>(R.id.btn_save_patient).performClick()
        waitFor { update.isFinishing }
        assertEquals("Nila Akter", prefs.patientName)
        // Sex is kept as it was, because only the name was changed.
        assertEquals("2", prefs.patientSex)
    }

    /** Logs in as the seed patient through the login screen and opens the home screen it starts. */
    private fun home(): HomeActivity = open(logIn("patient@example.com", "patient123"))

    /** Picks a drawer item; returns the intent it started. */
    private fun HomeActivity.drawer(item: Int): Intent {
        // Works from the drawer's menu item id, without opening the drawer.
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        // Takes the intent that the item started off the shadow's queue.
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Builds T with the intent regardless of the component named in the intent, and runs it up to
     * resumed.
     */
    private inline fun <reified T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    private fun clickLatestDialog(button: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        (if (dialog is AlertDialog) dialog.getButton(button) else (dialog as android.app.AlertDialog).getButton(button)).performClick()
        // Waits until the click has dismissed the dialog, since some buttons dismiss it only after
        // work in the background.
        waitFor { !dialog.isShowing }
    }

    private fun addChild(name: String): String {
        val form = FormBody.Builder().add("userid", "1").add("name", name).add("dob", "2015-03-04").add("sex", "2").build()
        // A synchronous post on the test thread, straight to the server's create endpoint,
        // bypassing the app.
        val reply = OkHttpClient().newCall(Request.Builder().url(server.url + "v2/createChildPatient").post(form).build()).execute()
        // The new child's uuid is read from data[0].uuid in the JSON reply.
        return JsonParser.parseString(reply.body!!.string()).asJsonObject["data"].asJsonArray[0].asJsonObject["uuid"].asString
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun rowCount(list: Activity) = list.findViewById<RecyclerView>(R.id.rv_my_patients).childCount
    private fun Activity.row(i: Int) = findViewById<RecyclerView>(R.id.rv_my_patients).getChildAt(i)

    @Test
    fun recycledRowShowsTheDetailsOfItsPatient() {
        // A plain activity serves only as a context for inflating the row.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = MyPatientListAdapter()
        // The first item is mostly nulls and the second is complete.
        adapter.differ.submitList(listOf(
            PatientListResponseItem(null, null, null, null, "0", null, null, "a"),
            PatientListResponseItem("2015-03-04", "nila@example.com", "", "Nila", "0", "01711000099", "2", "b")))
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.onBindViewHolder(holder, 0)
        // Both items are bound into one holder, as when a row is recycled; the details shown last
        // must all be visible.
        adapter.onBindViewHolder(holder, 1)
        for (id in listOf(R.id.tv_pName, R.id.tv_pPhone, R.id.tv_pAge, R.id.tv_pSex))
            assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(id).visibility)
    }

    @Test
    fun profileSaveErrorBringsTheButtonBack() {
        val profile = open<MyProfileActivity>(home().drawer(R.id.account_settings))
        waitFor { profile.text(R.id.user_name) == "Rahim Uddin" }
        val update = profile.findViewById<View>(R.id.update_btn)
        update.performClick()
        // Saves sent after this go to a path the server does not serve, so the save fails.
        prefs.baseURL = server.url + "gone/"
        update.performClick()
        // After the failure the update button is shown again, the progress bar is hidden and the
        // screen stays open.
        waitFor { update.visibility == View.VISIBLE }
        assertEquals(View.GONE, profile.findViewById<View>(R.id.progress_bar).visibility)
        assertFalse(profile.isFinishing)
    }
}
