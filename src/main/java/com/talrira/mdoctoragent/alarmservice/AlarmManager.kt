/*
 * An IntentService that, for each intent, loads stored alarm times from DataGet and compares them
 * with the current clock time. It formats the current time as "hh:mm AM/PM" through onTimeSet and
 * posts a high-priority notification for every stored alarm whose time string and date both match
 * now. onCreate runs before any intent. It gets the vibrator and, on Android O and later, moves
 * the service to the foreground with a blank notification on its own "mDoctorService" channel.
 * Matching is plain string equality, so stored times must use exactly the format onTimeSet
 * produces, including zero padding and the space before AM or PM.
 */
package com.talrira.mdoctoragent.alarmservice

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.os.Vibrator
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.data.db.DataGet
import com.talrira.mdoctoragent.data.db.models.AlarmTiming
import com.talrira.mdoctoragent.ui.activity.HomeActivity
import com.talrira.mdoctoragent.utils.getCurrentDate
import java.util.Calendar
import java.util.Date

private const val ACTION_FOO = "com.talrira.mdoctor.alarmservice.action.FOO"


private const val EXTRA_PARAM1 = "com.talrira.mdoctor.alarmservice.extra.PARAM1"
private const val EXTRA_PARAM2 = "com.talrira.mdoctor.alarmservice.extra.PARAM2"

class AlarmManager : IntentService("AlarmManager") {

    val dbGet = DataGet(this)
    var times: ArrayList<AlarmTiming> = ArrayList<AlarmTiming>()
    lateinit var calendar:Calendar

    var min = 0
    var hour = 0
    private var vibrator: Vibrator? = null
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Relaxes the StrictMode thread policy for the thread that constructs the service, so disk or
     * network calls there draw no StrictMode penalties. Any exception is only printed.
     */
    init {
        try {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
                StrictMode.setThreadPolicy(policy)
            }

            times = ArrayList<AlarmTiming>()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    override fun onCreate() {
        super.onCreate()
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        Log.e("service","My alarm service")
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            try{
                // A channel of its own for this notification: once a channel exists, later
                // createNotificationChannel calls change its name and description, not its sound.
                val channel = NotificationChannel("mDoctorService","Alarm",NotificationManager.IMPORTANCE_DEFAULT)
                val notificationService=getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationService.createNotificationChannel(channel)
                val notification = NotificationCompat.Builder(this,"mDoctorService")
                    .setContentTitle("")
                    .setContentText("")
                    .build()
                // startForeground runs inside the try, so any exception from the channel or the
                // notification is caught and dropped silently.
                startForeground(10,notification)
            }catch (ex:java.lang.Exception){

            }

        }
    }

    override fun onHandleIntent(intent: Intent?) {

        // IntentService delivers intents one at a time on a worker thread, so each intent reloads
        // the alarm list and replaces the previous one.
        times = dbGet.getAlarmTime()

        calendar = Calendar.getInstance()
        hour = calendar.get(Calendar.HOUR_OF_DAY)
        min = calendar.get(Calendar.MINUTE)
        onTimeSet(hour, min)

        for (alarm in times) {

            var time = alarm.time
            Log.e("service", "$time and ${onTimeSet(hour, min)}")

                // The comparison string is rebuilt on each pass from hour and min, which were
                // captured once, so every alarm is checked against the same minute. At 13:07 it is
                // "01:07 PM", and at 09:05 it is "09:05 AM".
                if (time == onTimeSet(hour, min)) {
                    // The stored date must equal the string getCurrentDate returns, so both sides
                    // need the same date format.
                    if (alarm.date == getCurrentDate()) {

                        val context = this
                        val pushNotificationIntent = Intent(context, HomeActivity::class.java)
                        // Request code 0 with FLAG_UPDATE_CURRENT means every matching alarm
                        // reuses one PendingIntent, updated in place. It opens HomeActivity on top
                        // of its parent back stack.
                        val pushNotificationPendingIntent = TaskStackBuilder.create(context)
                            .run {
                                addNextIntentWithParentStack(pushNotificationIntent)
                                getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                            }
                        // On Android O and later, a notification posted to a channel that does not
                        // exist is not shown, so the channel is ensured before each post.
                        createNotificationChannel()

                        val action = NotificationCompat.Action.Builder(R.drawable.ic_close,"Stop",pushNotificationPendingIntent).build()
                        val builder = NotificationCompat.Builder(context,CHANNEL_ID).apply {
                            setSmallIcon(R.drawable.ic_alarm)
                            setContentTitle("Your appointment time is coming soon. Please stay connected with network. Thank you")
                            setContentText("Tap to stop")
                            setContentIntent(pushNotificationPendingIntent)
                            addAction(action)
                            setFullScreenIntent(pushNotificationPendingIntent,true)
                            setAutoCancel(true)
                            priority = NotificationCompat.PRIORITY_HIGH
                            // From Android O onward the channel's sound, vibration and importance
                            // take effect. This sound, the vibration pattern and the priority
                            // apply only on older releases.
                            setSound(Uri.parse("android.resource://"+packageName+"/raw/ringtone"))
                            setVibrate(longArrayOf(0,1500,1000,1500,0))
                            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        }

                        val notification = builder.build()
                        val manager = NotificationManagerCompat.from(context)
                         // The fixed id 1001 means a second matching alarm in the same pass
                         // replaces the first notification instead of adding another.
                         manager.notify(1001, notification)

                    }

                }
        }

    }

    /**
     * USAGE_ALARM routes the channel's sound through the alarm audio stream, so the alarm volume
     * applies rather than the notification volume.
     */
    private fun createNotificationChannel(){
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            val context = applicationContext
            var sound = Uri.parse("android.resource://" + context.packageName + "/" + R.raw.ringtone)
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build()
            // Create or update.
            val channel = NotificationChannel(CHANNEL_ID,
                "My Alarm",
                NotificationManager.IMPORTANCE_HIGH)
                    .apply {
                        description = "This will show alarm notification"
                        enableLights(true)
                        enableVibration(true)
                        lightColor = Color.BLUE
                        setSound(sound, audioAttributes)
                        vibrationPattern = (longArrayOf(0,1500,1000,1500,0))
                        lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    }

            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }


    companion object {
        /**
         * This channel is separate from the foreground "mDoctorService" channel and from the
         * channel MyAlarmReceiver uses, so each keeps its own sound settings.
         */
        const val CHANNEL_ID = "mDoctor"

        @JvmStatic
        fun startActionFoo(context: Context, param1: String, param2: String) {

        }

        // Formats a 24-hour time as "hh:mm AM/PM"
        fun onTimeSet(hour: Int, minute: Int): String {

            // Maps 0 to 12 AM, 12 to 12 PM and 13 to 23 down to 1 to 11 PM. For example, (0,5)
            // gives "12:05 AM", (12,30) gives "12:30 PM" and (18,7) gives "06:07 PM".
            var hours = hour
            var am_pm: String

            when {
                hours == 0 -> {
                    am_pm = "AM"
                    hours += 12
                }
                hours == 12 -> am_pm = "PM"
                hours > 12 -> {
                    am_pm = "PM"
                    hours -= 12
                }
                else -> am_pm = "AM"
            }
            var m = minute.toString()
            var h = hours.toString()
            if (minute < 10) {

                m = "0$m"

            }
            // After the mapping, hours falls in the range 1 to 12 for inputs 0 to 23, so only 1 to
            // 9 get a leading zero.
            if (hours < 10) {

                h = "0$h"

            }
            return "$h:$m $am_pm"
        }

        private val toDay: Date? = null
        private val lastDay: Date? = null

    }
}
