/*
 * A broadcast receiver that turns an alarm broadcast carrying "time" and "doctor_name" extras into
 * an appointment notification. It copies both extras into companion fields. It then builds a
 * dismiss PendingIntent that reopens HomeActivity with ACTION_DISMISS and the same values. On
 * Android O and later it creates or updates its high-importance alarm channel before posting
 * notificationBuilder under the fixed id 9999. Because that id never changes, a later alarm
 * replaces an earlier notification that is still showing.
 */
package com.talrira.mdoctoragent.alarmservice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.ui.activity.HomeActivity

class MyAlarmReceiver : BroadcastReceiver() {

    companion object {
        const val REQUEST_CODE = 12345678
        /**
         * These companion fields are shared across the process and overwritten by each broadcast.
         * They become null when the intent or the extra is absent.
         */
        var appTime : String? = null
        var docName : String? = null

        const val CHANNEL_ID = "notification_id_102"
    }

    override fun onReceive(context: Context, intent: Intent?) {

        appTime = intent?.getStringExtra("time")
        // The value is read under "doctor_name" but forwarded to HomeActivity under "doc_name", so
        // code on the receiving side must read "doc_name".
        docName = intent?.getStringExtra("doctor_name")

        Log.e("firebase","alarm receiver time -> $appTime")

        val pushNotificationIntent = Intent(context, HomeActivity::class.java)
        val pushNotificationPendingIntent = TaskStackBuilder.create(context)
                .run {
                    addNextIntentWithParentStack(pushNotificationIntent)
                    getPendingIntent(REQUEST_CODE, PendingIntent.FLAG_CANCEL_CURRENT)
                }
        val dismissIntent = Intent(context, HomeActivity::class.java)
            .putExtra("time", appTime)
            .putExtra("doc_name", docName)
        // With FLAG_ACTIVITY_CLEAR_TOP, if HomeActivity is already in the task, the activities
        // above it are finished and it receives this intent.
        dismissIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        dismissIntent.action = HomeActivity.ACTION_DISMISS
        // With FLAG_CANCEL_CURRENT and the fixed code STOP_ALARM_CODE, each new alarm cancels the
        // previous PendingIntent, so taps on an older notification no longer launch anything.
        val pendingIntent = PendingIntent.getActivity(context, HomeActivity.STOP_ALARM_CODE, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        val action = NotificationCompat.Action.Builder(0,"Tap to Stop",pendingIntent).build()

        val soundUri = Uri.parse("android.resource://"+context.packageName+"/"+R.raw.alarm_tone)
        // Read as a timing pattern in milliseconds: wait 10, vibrate 2000, pause 100, vibrate
        // 2000, for about 4.1 seconds in total.
        val vibrate = longArrayOf(10,2000,100,2000)

        var builder = NotificationCompat.Builder(context, CHANNEL_ID).apply {
            setSmallIcon(R.drawable.ic_alarm)
            setContentTitle("Appointment Time!")
            // If either extra is missing, the string template shows it as "null" in the text.
            setContentText("You have an appointment with ${intent?.getStringExtra("doctor_name")} at $appTime")
            addAction(action)
            setFullScreenIntent(pendingIntent,true)
            setAutoCancel(true)
            priority = NotificationCompat.PRIORITY_MAX
            setSound(soundUri)
            setVibrate(vibrate)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        }

        val notification = builder.build()

        // Both the content tap and the full-screen intent use the dismiss PendingIntent. Below
        // Android O, the priority, sound, vibration and DEFAULT_ALL set here apply; from O onward
        // the channel's settings govern.
        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_alarm)
            .setContentTitle("New Appointment")
            .setContentText("You have an appointment with ${intent?.getStringExtra("doctor_name")} at $appTime")
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText("You have an appointment with ${intent?.getStringExtra("doctor_name")} at $appTime"))
            .setSound(soundUri)
            .addAction(action)
            .setDefaults(Notification.DEFAULT_ALL)
            .setVibrate(vibrate)
            .setContentIntent(pendingIntent)
            .setFullScreenIntent(pendingIntent, true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .build()


        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created or updated on every broadcast, so it exists before notify, which
        // on Android O and later drops notifications for unknown channels.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            alarmNotificationChannel(context, notificationManager)
        }
        notificationManager.notify(9999,notificationBuilder)
    }

    /**
     * Once CHANNEL_ID exists, later calls change only its name and description. Its sound,
     * vibration pattern, lights and importance stay as first created, so changing them requires a
     * new channel id.
     */
    private fun alarmNotificationChannel(ctx:Context,notificationManager: NotificationManager){
        val soundUri = Uri.parse("android.resource://"+ctx.packageName+"/"+R.raw.alarm_tone)
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_ALARM)
            .build()

        val channelAlarm = NotificationChannel(CHANNEL_ID, "Appointment Alarm", NotificationManager.IMPORTANCE_HIGH).apply {
            description = "I will notify you with an alarm before your appointment"
            enableLights(true)
            enableVibration(true)
            lightColor = Color.BLUE
            setSound(soundUri, audioAttributes)
            // This matches the vibrate pattern in onReceive, so devices before and after Android O
            // vibrate the same way.
            vibrationPattern = (longArrayOf(10,2000,100,2000))
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        notificationManager.createNotificationChannel(channelAlarm)
    }

}
