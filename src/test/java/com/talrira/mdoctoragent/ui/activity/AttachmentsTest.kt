/*
 * Tests DiseaseActivity and InvestigationActivity against the replacement server: listing,
 * uploading, deleting and full-screen viewing. setUp sets user 1 in prefs and stores the server's
 * time slots locally, as AppointmentDetails expects. uploaded seeds an image on appointment 101
 * through the API. fromAppointment opens AppointmentDetails for 101, taps through to the list
 * screen and waits for both loaders to hide. rows forces a layout, because the RecyclerView has no
 * child rows until it is laid out.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.data.db.DataInsert
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.startServer
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.waitFor
import java.io.File
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.ReplacementServer

/** An appointment's disease images and investigation reports, opened from AppointmentDetails. */
@RunWith(RobolectricTestRunner::class)
class AttachmentsTest {
    private lateinit var server: ReplacementServer
    /**
     * The path is relative to the working directory. The same bytes are used as the upload body
     * and as the content stream of a picked file.
     */
    private val photo = File("stubs/server/files/images/patient_1.png").readBytes()

    @Before
    fun setUp() {
        server = startServer()
        // Sets the user id in prefs for the screens under test; the uploaded helper sends "1" as
        // its userid part.
        PrefManager(RuntimeEnvironment.getApplication()).USER_ID = "1"
        // What HomeActivity does on first start: the slot times AppointmentDetails reads.
        DataInsert(RuntimeEnvironment.getApplication())
            .insertSlot(RetrofitClient.instance(server.url).timeSlot("0").execute().body()!!.data)
    }

    @After
    fun tearDown() = server.stop()

    /** A disease image already on appointment 101, sent as the app sends it. */
    private fun uploaded(name: String) = RetrofitClient.instance(server.url).uploadDiseaseImages(
        MultipartBody.Part.createFormData("userid", "1"), MultipartBody.Part.createFormData("app_id", "101"),
        MultipartBody.Part.createFormData("file", "a.png", photo.toRequestBody()),
        MultipartBody.Part.createFormData("disease_name", name)
    ).execute()

    /** Opens appointment 101 and taps the given button; returns the screen it starts, once its list is loaded. */
    private fun <T : Activity> fromAppointment(button: Int, screen: Class<T>): T {
        // The appointment id goes in as a String extra under "app_id".
        val details = Robolectric.buildActivity(AppointmentDetails::class.java, Intent().putExtra("app_id", "101")).setup().get()
        // Hiding progress_load marks the end of the details load; tapping before then could start
        // the next screen without its data.
        waitFor { details.findViewById<View>(R.id.progress_load).visibility == View.GONE }
        details.findViewById<View>(button).performClick()
        // nextStartedActivity is taken once and used to build the list screen, so it gets whatever
        // extras the button attached.
        val activity = Robolectric.buildActivity(screen, shadowOf(details).nextStartedActivity).setup().get()
        // pb_images turning GONE marks the end of the list request.
        waitFor { activity.findViewById<View>(R.id.pb_images).visibility == View.GONE }
        return activity
    }

    /**
     * measure(0, 0) uses UNSPECIFIED specs, and the fixed 720x4000 bounds leave room for the rows.
     * The tests call this inside waitFor, so rows that arrive later are laid out too.
     */
    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rv_images).also { it.measure(0, 0); it.layout(0, 0, 720, 4000) }

    @Test
    fun listsTheAppointmentsImages() {
        uploaded("Rash")
        val activity = fromAppointment(R.id.show_disease, DiseaseActivity::class.java)
        // One seeded upload should give exactly one row.
        waitFor { rows(activity).childCount == 1 }
        assertEquals("Rash", rows(activity).getChildAt(0).findViewById<TextView>(R.id.image_name).text.toString())
    }

    @Test
    fun uploadsAPickedImageWithItsName() {
        val activity = fromAppointment(R.id.show_investigation, InvestigationActivity::class.java)
        // add_image is expected to start a picker for a result.
        activity.findViewById<View>(R.id.add_image).performClick()
        // nextStartedActivityForResult keeps the request code, which receiveResult uses to send
        // the reply to the right onActivityResult.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val uri = Uri.parse("content://media/external/images/media/7")
        // Links the fake content URI to the photo bytes, so the activity can open the picked file
        // through its content resolver.
        shadowOf(activity.contentResolver).registerInputStream(uri, photo.inputStream())
        // Returns RESULT_OK with the URI as data, just as a real picker would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The name prompt is the latest dialog. Its EditText is the first child of AppCompat's
        // custom frame, where a dialog's own view is placed.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText("CBC report")
        // The positive button starts the upload with the typed name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The list reloads after the upload and should then show only the new report.
        waitFor { rows(activity).childCount == 1 }
        assertEquals("CBC report", rows(activity).getChildAt(0).findViewById<TextView>(R.id.image_name).text.toString())
    }

    @Test
    fun deleteRemovesTheImage() {
        uploaded("Rash")
        val activity = fromAppointment(R.id.show_disease, DiseaseActivity::class.java)
        waitFor { rows(activity).childCount == 1 }
        // Tapping delete on the only row is expected to empty the list.
        rows(activity).getChildAt(0).findViewById<View>(R.id.delete_button).performClick()
        // tv_no_image becomes visible once nothing is left to show.
        waitFor { activity.findViewById<View>(R.id.tv_no_image).visibility == View.VISIBLE }
        // Asks the server directly, so the test also confirms the image was removed there and not
        // only from the screen.
        assertEquals(0, RetrofitClient.instance(server.url).getDiseaseImageList("1", "101").execute().body()!!.data.size)
    }

    @Test
    fun tappingAnImageShowsItFullScreen() {
        // The upload reply holds the stored file's url in data.url, and the full-screen intent
        // must carry that same url.
        val url = uploaded("Rash").body()!!.getAsJsonObject("data").get("url").asString
        val list = fromAppointment(R.id.show_disease, DiseaseActivity::class.java)
        waitFor { rows(list).childCount == 1 }
        rows(list).getChildAt(0).findViewById<View>(R.id.d_images).performClick()
        val intent = shadowOf(list).nextStartedActivity
        // The image screen gets the url under the "ImageUrl" extra.
        assertEquals(url, intent.getStringExtra("ImageUrl"))
        val activity = Robolectric.buildActivity(FullImageActivity::class.java, intent).setup().get()
        // Waits until a decoded drawable wider than 1px is set. "?: 0" covers the time before any
        // drawable exists.
        waitFor { activity.findViewById<ImageView>(R.id.full_image).drawable?.intrinsicWidth ?: 0 > 1 }
    }
}
