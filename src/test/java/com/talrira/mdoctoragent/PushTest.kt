/*
 * Checks how push messages, token refresh and the appointment alarm behave, using Robolectric and
 * the in-process replacement server. setUp stores a logged-in patient in prefs and seeds the local
 * alarm and appointment rows for appointment 101. deliver hands a data-message intent straight to
 * the messaging service. Tests then read the stored rows, the shadow NotificationManager and the
 * shadow AlarmManager. ringNow takes a different path: it inserts alarm rows for the current
 * minute and starts the alarm service directly.
 */
package com.talrira.mdoctoragent

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.talrira.mdoctoragent.alarmservice.AlarmManager as AlarmService
import com.talrira.mdoctoragent.alarmservice.MyAlarmReceiver
import com.talrira.mdoctoragent.data.db.DataGet
import com.talrira.mdoctoragent.data.db.DataInsert
import com.talrira.mdoctoragent.ui.activity.AppointmentDetails
import com.talrira.mdoctoragent.ui.activity.HomeActivity
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.setLocale
import com.talrira.mdoctoragent.utils.firebase.MyFirebaseMessaging
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.ReplacementServer

/** Push messages and the token through the messaging service, and the appointment alarm. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * Assigned in setUp, because startServer writes into the prefs of the application that
     * Robolectric creates for each test.
     */
    private lateinit var server: ReplacementServer
    /**
     * This is a getter, not a stored value, so each access reads the application of the current
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the notification manager, used to read posted notifications all at once or by id.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    /**
     * Shadow of the alarm manager, whose nextScheduledAlarm and scheduledAlarms show what the code
     * under test scheduled.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /** Patient 1 is logged in and has booked appointment 101 on 2030-01-15 at 11:30 AM (the local rows booking writes). */
    @Before
    fun setUp() {
        server = startServer()
        // The patient id matches the "patient_id" extra that deliver sends, so the message belongs
        // to this logged-in user.
        PrefManager(app).apply { USER_ID = "1"; patientID = "1"; USER_TYPE = "4"; USER_NAME = "Rahim Uddin" }
        // Uses the same time, date and appointment id as the message extras, so the cancel test
        // can see this row change.
        DataInsert(app).insertAlarm("11:30 AM", "2030-01-15", "101", "0")
        DataInsert(app).insertAppointmentDetails("2030-01-15", "11:30 AM", "101", "Dr. Farhana Rahman", "0", "11")
    }

    /**
     * Stopping the server here means the next test's startServer begins with a new one.
     */
    @After
    fun tearDown() = server.stop()

    /** Hands a data message to the service the way the messaging SDK does when Google's servers deliver one. */
    private fun deliver(status: String) {
        // This is the action the messaging SDK uses for data messages, and handleIntent routes it
        // to onMessageReceived.
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE")
        // Every value is sent as a String extra. "status" chooses the outcome: "0" confirms and
        // "-1" cancels. The message text includes the status, so deliver("0") stores "Your
        // appointment is 0".
        mapOf("title" to "Appointment", "message" to "Your appointment is $status", "status" to status,
            "appointment_id" to "101", "appointment_date" to "2030-01-15", "doctor_name" to "Dr. Farhana Rahman",
            "doctor_specialty" to "Medicine", "doctor_details" to "MBBS, FCPS (Medicine)", "patient_name" to "Rahim Uddin",
            "patient_id" to "1", "alarm_time" to "11:30 AM", "app_time" to "11:30").forEach { (k, v) -> intent.putExtra(k, v) }
        // setupService creates the service, and handleIntent is then called on it directly rather
        // than through a broadcast.
        Robolectric.setupService(MyFirebaseMessaging::class.java).handleIntent(intent)
    }

    @Test
    fun confirmedMessageStoresNotifiesAndSchedules() {
        deliver("0")
        // Takes the first stored notification row and checks that both the message and the doctor
        // details were saved.
        val stored = DataGet(app).singleNotification()[0]
        assertEquals("Your appointment is 0", stored.message)
        assertEquals("MBBS, FCPS (Medicine)", stored.doctor_details)
        // The seeded row plus a message for the same appointment still leaves one row for the
        // date, so the message must not add a duplicate.
        assertEquals(1, DataGet(app).getAppointedData("2030-01-15").size)

        // single() fails if no notification or more than one was posted.
        val shown = notifications.allNotifications.single()
        // savedIntent recovers the Intent wrapped in the PendingIntent, so its target screen and
        // extras can be checked.
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals(AppointmentDetails::class.java.name, opens.component!!.className)
        assertEquals("101", opens.getStringExtra("app_id"))

        val alarm = alarms.nextScheduledAlarm!!
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        // Calendar.MONTH is zero-based, so 0 means January. "11:30 AM" must become HOUR_OF_DAY 11
        // and MINUTE 30 in the default time zone.
        assertEquals(listOf(2030, 0, 15, 11, 30), listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE).map { at.get(it) })
        // The alarm must fire MyAlarmReceiver, not some other component.
        assertEquals(MyAlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
    }

    @Test
    fun cancelMessageRemovesTheRows() {
        // A confirm message comes first so there is a row to remove.
        deliver("0")
        assertEquals(1, DataGet(app).getAppointedData("2030-01-15").size)
        deliver("-1")
        assertEquals(0, DataGet(app).getAppointedData("2030-01-15").size)
        // After the cancel, the alarm lookup for 101 should give "00:00 am" instead of the seeded
        // "11:30 AM".
        assertEquals("00:00 am", DataGet(app).getAlarmTime("101"))
    }

    @Test
    fun newTokenReachesTheServer() {
        // The NEW_TOKEN action with a "token" extra is how the SDK passes a refreshed token to
        // onNewToken.
        Robolectric.setupService(MyFirebaseMessaging::class.java)
            .handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-abc"))
        // The flag is read once the upload's reply has been handled. waitFor keeps the main looper
        // running while the request runs on another thread.
        waitFor { PrefManager(app).IS_FCM_SAVED }
    }

    @Test
    fun alarmNotifiesAndDismissCancelsIt() {
        deliver("0")
        val alarm = alarms.nextScheduledAlarm!!
        // send() fires the alarm's PendingIntent, which delivers the broadcast to MyAlarmReceiver
        // as if the alarm had gone off.
        alarm.operation!!.send()
        // The receiver's work may be posted to the main looper, so the test polls for the
        // notification rather than reading it at once.
        waitFor { notifications.getNotification(9999) != null }
        val ringing = notifications.getNotification(9999)
        // The sound is read from the channel named by the notification, not from the notification
        // itself.
        val channel = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotificationChannel(ringing.channelId)
        assertEquals("android.resource://${app.packageName}/${R.raw.alarm_tone}", channel.sound.toString())

        // The first action's PendingIntent is expected to carry the "Dismiss" action.
        val stop = shadowOf(ringing.actions[0].actionIntent).savedIntent
        assertEquals("Dismiss", stop.action)
        // Starts HomeActivity with the Dismiss intent, and setup runs create, start and resume so
        // it can handle the action.
        Robolectric.buildActivity(HomeActivity::class.java, stop).setup()
        // Any alarm that still targets MyAlarmReceiver would fail this, so dismissing must cancel
        // the appointment alarm.
        assertTrue(alarms.scheduledAlarms.none { shadowOf(it.operation).savedIntent.component?.className == MyAlarmReceiver::class.java.name })
    }

    /** Stores today's alarm at this minute and the next, starts the alarm service and waits for its notification. */
    private fun ringNow() {
        val at = Calendar.getInstance()
        repeat(2) {
            // onTimeSet turns the hour and minute into the time string that insertAlarm stores.
            // Inserting two rows lets the service find one even if the clock passes a minute
            // boundary before it checks.
            DataInsert(app).insertAlarm(AlarmService.onTimeSet(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)),
                SimpleDateFormat("yyyy-MM-dd", Locale.US).format(at.time), "101", "1")
            at.add(Calendar.MINUTE, 1)
        }
        // startCommand is called with flags 0 and startId 1, and the service runs its command
        // after create.
        Robolectric.buildService(AlarmService::class.java).create().startCommand(0, 1)
        waitFor { notifications.getNotification(1001) != null }
    }

    @Test
    fun alarmServiceRingsOnAHighImportanceChannelWithItsSound() {
        ringNow()
        // The channel is looked up by the service's own CHANNEL_ID constant.
        val channel = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotificationChannel(AlarmService.CHANNEL_ID)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertEquals("android.resource://${app.packageName}/${R.raw.ringtone}", channel.sound.toString())
    }

    @Test
    fun alarmServiceRingsWhenTheAppIsInBangla() {
        // The app switches to Bangla before the alarm rings. The test passes only if ringNow's
        // wait for the notification succeeds under that locale.
        setLocale(app, "bn")
        ringNow()
    }
}
