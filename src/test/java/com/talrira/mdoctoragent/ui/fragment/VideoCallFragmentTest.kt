/*
 * Robolectric tests of the patient's video-call tab, each backed by its own ReplacementServer from
 * startServer. Most tests book appointments first through RetrofitClient and only then call
 * openTab, because the tab is read right after it opens. They check the single card, the list, the
 * join path into VideoCallRoom and the future-calls screen. Two tests skip the activity and feed
 * hand-made TodaysArray rows straight into CallListAdapter to check view recycling and binding
 * under a Korean locale.
 */
package com.talrira.mdoctoragent.ui.fragment

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.logIn
import com.talrira.mdoctoragent.network.models.TodaysArray
import com.talrira.mdoctoragent.inKorean
import com.talrira.mdoctoragent.startServer
import com.talrira.mdoctoragent.ui.activity.FuturesAppointmentList
import com.talrira.mdoctoragent.ui.activity.HomeActivity
import com.talrira.mdoctoragent.ui.adapter.CallListAdapter
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.videoCall.vidioio.VideoCallRoom
import com.talrira.mdoctoragent.waitFor
import java.time.LocalDate
import java.util.concurrent.TimeUnit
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
import org.robolectric.shadows.ShadowLooper
import stubs.server.ReplacementServer

/** The video tab (VideoCallFragment) of the seed's patient, its join card and the future calls. */
@RunWith(RobolectricTestRunner::class)
class VideoCallFragmentTest {
    /**
     * Reassigned in setUp before every test and stopped in tearDown, so bookings from one test are
     * not visible to the next.
     */
    private lateinit var server: ReplacementServer
    /**
     * Assigned only by openTab, so any test that reads home before calling openTab gets
     * UninitializedPropertyAccessException from lateinit.
     */
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() = server.stop()

    /** Books the seed's patient with Dr. Farhana Rahman (slot 7 is 12:00, 8 is 12:30). */
    private fun book(date: LocalDate, slot: String) {
        // execute() is synchronous, so the booking exists before the tab loads. The reply is never
        // checked, so a refused booking surfaces only as a failed assertion later.
        RetrofitClient.instance(server.url)
            .createAppointment("1", "11", date.toString(), slot, "70", "Cough", "", "1").execute()
    }

    /** Logs in as the seed's patient and taps the video tab of the bottom bar. */
    private fun openTab(): View {
        // setup() drives the activity through create, start and resume with the intent that logIn
        // returns.
        home = Robolectric.buildActivity(HomeActivity::class.java, logIn("patient@example.com", "patient123")).setup().get()
        // Child index 3 is the fourth item of the bottom bar, so this depends on the order of the
        // bar's items.
        home.findViewById<ViewGroup>(R.id.bottomBar).getChildAt(3).performClick()
        // The fragment must be in frame_layout before requireView, otherwise the !! on the next
        // line throws.
        waitFor { home.supportFragmentManager.findFragmentById(R.id.frame_layout) is VideoCallFragment }
        val tab = home.supportFragmentManager.findFragmentById(R.id.frame_layout)!!.requireView()
        // A GONE progress_view is taken to mean the tab's data has arrived and been bound.
        waitFor { tab.findViewById<View>(R.id.progress_view).visibility == View.GONE }
        return tab
    }

    @Test
    fun oneCallShowsItsCard() {
        // Slot 7 today with no other booking should give the single card, with "more" hidden
        // because there is no future call.
        book(LocalDate.now(), "7")
        val tab = openTab()
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.call_details).visibility)
        assertEquals("Dr. Farhana Rahman", tab.findViewById<TextView>(R.id.dr_name).text)
        assertEquals("12:00 PM", tab.findViewById<TextView>(R.id.appointment_time).text)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.more).visibility)
    }

    @Test
    fun severalCallsShowTheList() {
        // Two calls on the same day should replace the card with call_list, which holds one item
        // for each booking.
        book(LocalDate.now(), "7")
        book(LocalDate.now(), "8")
        val list = openTab().findViewById<RecyclerView>(R.id.call_list)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    fun joinOpensTheRoomAndEndClosesIt() {
        book(LocalDate.now(), "7")
        val tab = openTab()
        val prefs = PrefManager(RuntimeEnvironment.getApplication())
        // The card is tapped only after a video token is stored in PrefManager, so the join step
        // has one to use.
        waitFor { prefs.VIDYO_TOKEN!!.isNotEmpty() }
        tab.findViewById<View>(R.id.call_card).performClick()
        // Robolectric only records started intents. nextStartedActivity returns the recorded one,
        // or null when nothing was started.
        val join = shadowOf(home).nextStartedActivity
        assertEquals(VideoCallRoom::class.java.name, join.component!!.className)
        // The room is built by hand from the recorded intent, since Robolectric does not launch
        // it.
        val room = Robolectric.buildActivity(VideoCallRoom::class.java, join).setup().get()
        assertEquals(room.getString(R.string.video_connected, "Rahim Uddin"), room.findViewById<TextView>(R.id.call_status).text)
        // The room's address must end with the app_id extra carried by the join intent, followed
        // by ".vidyo.io".
        assertTrue(room.findViewById<TextView>(R.id.call_room).text.endsWith("${join.getStringExtra("app_id")}.vidyo.io"))
        room.findViewById<View>(R.id.end_call).performClick()
        assertTrue(room.isFinishing)
    }

    @Test
    fun moreListsTheFutureCalls() {
        // A booking tomorrow is not one of today's calls, so it can be reached only through the
        // "more" button.
        book(LocalDate.now().plusDays(1), "3")
        val tab = openTab()
        tab.findViewById<View>(R.id.more).performClick()
        val next = shadowOf(home).nextStartedActivity
        val future = Robolectric.buildActivity(FuturesAppointmentList::class.java, next).setup().get()
        val list = future.findViewById<RecyclerView>(R.id.future_list)
        // The future list is filled asynchronously, so the item count is read only once the list
        // is visible.
        waitFor { list.visibility == View.VISIBLE }
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun recycledCallCardFollowsItsOwnDay() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Row 0 is tomorrow at 10:00 and row 1 is today at 00:00, so the two rows are in opposite
        // states.
        val adapter = CallListAdapter(activity, arrayOf(
            TodaysArray("5", LocalDate.now().plusDays(1).toString(), "10:00", "Dr. Farhana Rahman", ""),
            // Today's call at midnight, so it has always started.
            TodaysArray("6", LocalDate.now().toString(), "00:00", "Dr. Farhana Rahman", "")))
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        // Binding both rows onto one holder mimics RecyclerView reusing a view.
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        // After row 1 is bound, the holder shows the joinable look: the theme_light background and
        // the tap-to-join text.
        assertEquals(ContextCompat.getColor(activity, R.color.theme_light), holder.listCall.cardBackgroundColor.defaultColor)
        assertEquals(activity.getString(R.string.tap_here_to_join_video), holder.joinNowView.text.toString())
        // After row 0 is bound back, a click must start nothing. Row 1's joinable state must not
        // linger on the reused view.
        adapter.onBindViewHolder(holder, 0)
        holder.listCall.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun callListBindsOnADeviceInKorean() {
        inKorean {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val adapter = CallListAdapter(activity, arrayOf(TodaysArray("5", LocalDate.now().plusDays(2).toString(), "10:00", "Dr. Farhana Rahman", "")))
            val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
            adapter.onBindViewHolder(holder, 0)
            // Even with the device in Korean, the time is expected with "AM" and the join text
            // with the English "Join at " prefix.
            assertEquals("10:00 AM", holder.listTime.text.toString())
            assertTrue(holder.joinNowView.text.startsWith("Join at "))
        }
    }

    @Test
    fun countdownTicksUnderALocaleWithOtherDayPeriodMarkers() {
        book(LocalDate.now(), "7")
        val tab = openTab()
        // Two seconds of main-looper time pass under the Korean locale, so the countdown ticks run
        // under it. The card must still open the room afterwards.
        inKorean { ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS) }
        tab.findViewById<View>(R.id.call_card).performClick()
        assertEquals(VideoCallRoom::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
