/*
 * Builds and posts appointment notifications through the system NotificationManager.
 * showNotificationMessage is the public entry point: it drops empty messages, wraps the caller's
 * intent in a PendingIntent, starts a builder on the channel id read from resources, picks the
 * default notification sound and hands all of it to showNotification. Each posting helper creates
 * the channel on Android O and later just before calling notify, so the channel exists by the time
 * the first notification is shown. Posts reuse fixed ids, so a new notification replaces the one
 * already shown under the same id. getTimeMilliSec converts "yyyy-MM-dd HH:mm:ss" text to epoch
 * milliseconds.
 */
package com.talrira.mdoctoragent.utils.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.ui.activity.HomeActivity

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat

class NotificationUtils {
    private val context: Context
    /**
     * Read once from a string resource; the same id goes to the builder and to
     * notificationChannel, so posted notifications land in the channel configured there.
     */
    private val defaultChannelId: String

    constructor(mContext: Context) {
        context = mContext
        defaultChannelId = mContext.getString(R.string.default_notification_channel_id)
    }

    /**
     * The intent becomes the tap action, the action button and the full-screen intent, while title
     * and message become the visible text.
     */
    fun showNotificationMessage(
        title: String?,
        message: String?,
        status: String?,
        appointmentID: String?,
        appointmentDate: String?,
        patientID: String?,
        patientName: String?,
        doctorName: String?,
        doctorDetails: String?,
        doctorSpecialty: String?,
        intent: Intent,
        bitmap: Bitmap?
    ) {
        // TextUtils.isEmpty is true for both null and "", so in either case nothing is built or
        // posted.
        if (TextUtils.isEmpty(message)) return

        // Request code 0 with FLAG_UPDATE_CURRENT means an equivalent intent reuses one
        // PendingIntent and only its extras are replaced by the latest ones.
        val resultPendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val mBuilder = NotificationCompat.Builder(
            context,
            defaultChannelId
        )
        val alarmSound =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        showNotification(
            mBuilder,
            title,
            message,
            status,
            appointmentID,
            appointmentDate,
            patientID,
            patientName,
            resultPendingIntent,
            alarmSound,
            bitmap
        )
    }

    private fun showNotification(
        mBuilder: NotificationCompat.Builder,
        title: String?,
        message: String?,
        status: String?,
        appointmentID: String?,
        appointmentDate: String?,
        patientID: String?,
        patientName: String?,
        pendingIntent: PendingIntent?,
        alarmSound: Uri?,
        bitmap: Bitmap?
    ) {
        // Collapsed view shows the message as one line, and BigTextStyle shows all of it when
        // expanded. The vibrate pattern alternates wait and buzz: 0 ms wait, 30 ms buzz, 50 ms
        // pause, 50 ms buzz.
        val mNotification = mBuilder
            .setLargeIcon(bitmap)
            .setSmallIcon(R.drawable.logo_text)
            .setContentTitle(title)
            .setContentText(message.toString())
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message.toString()))
            .setSound(alarmSound)
            .addAction(0, "Tap to View", pendingIntent)
            .setDefaults(Notification.DEFAULT_ALL)
            .setVibrate(longArrayOf(0, 30, 50, 50))
            .setContentIntent(pendingIntent)
            .setFullScreenIntent(pendingIntent, true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .build()
        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels are required from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must run before notify, because on O and later a notification whose channel does not
            // exist is not shown.
            notificationChannel(defaultChannelId, mNotificationManager)
        }
        // Id 100 is shared with showSmallNotification, so each replaces whatever the other last
        // posted.
        mNotificationManager.notify(NOTIFICATION_ID, mNotification)

    }


    private fun showSmallNotification(
        mBuilder: NotificationCompat.Builder,
        icon: Int,
        title: String,
        message: String,
        link: String,
        resultPendingIntent: PendingIntent?,
        alarmSound: Uri?,
        button: String?
    ) {
        // The inbox style holds a single line, the message itself.
        val inboxStyle = NotificationCompat.InboxStyle()
        inboxStyle.addLine(message)
        Intent(context, HomeActivity::class.java).flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // setSmallIcon is called twice, and the later ic_launcher value overrides icon. The icon
        // argument is still decoded for the large icon. The pattern gives two 10 s buzzes, each
        // after a 10 ms wait.
        val notification = mBuilder.setSmallIcon(icon).setTicker(title).setWhen(0)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentIntent(resultPendingIntent)
            .setSound(alarmSound).setPriority(NotificationCompat.PRIORITY_MAX)
            .setStyle(inboxStyle).setVibrate(longArrayOf(10, 10000, 10, 10000))
            .setSmallIcon(R.mipmap.ic_launcher)
            .addAction(0, button, resultPendingIntent)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources, icon
                )
            )
            .setContentText(message)
            .build()
        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels are required from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel(defaultChannelId, mNotificationManager)
        }
        mNotificationManager.notify(NOTIFICATION_ID, notification)
    }

    private fun showBigNotification(
        bitmap: Bitmap,
        mBuilder: NotificationCompat.Builder,
        icon: Int,
        title: String,
        message: String,
        link: String,
        resultPendingIntent: PendingIntent?,
        alarmSound: Uri?,
        button: String?
    ) {
        val bigPictureStyle = NotificationCompat.BigPictureStyle()
        bigPictureStyle.setBigContentTitle(title)
        // Html.fromHtml turns markup into plain text for the summary, while setContentText below
        // receives the raw message.
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString())
        bigPictureStyle.bigPicture(bitmap)
        val notification = mBuilder.setSmallIcon(icon).setTicker(title).setWhen(0)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentIntent(resultPendingIntent)
            .setSound(alarmSound).setPriority(NotificationCompat.PRIORITY_MAX).setStyle(bigPictureStyle)
            .setVibrate(longArrayOf(10, 1000, 500, 1000))
            .setSmallIcon(R.mipmap.ic_launcher)
            .addAction(0, button, resultPendingIntent)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources, icon
                )
            )
            .setContentText(message)
            .build()
        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels are required from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel(defaultChannelId, mNotificationManager)
        }
        // Id 101 lets the big-picture notification sit beside the one posted under id 100 instead
        // of replacing it.
        mNotificationManager.notify(NOTIFICATION_ID_BIG_IMAGE, notification)
    }

    /**
     * Downloads an image from the given URL and decodes it
     */
    private fun getBitmapFromURL(strURL: String): Bitmap? {
        // Any IOException, including a malformed URL, is printed and gives null. decodeStream also
        // returns null when the bytes are not a decodable image.
        return try {
            val url = URL(strURL)
            val connection = url.openConnection() as HttpURLConnection
            connection.setDoInput(true)
            connection.connect()
            val input = connection.inputStream
            BitmapFactory.decodeStream(input)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Playing notification sound
     */
    private fun playNotificationSound() {
        // Every exception is printed and swallowed, so a failure to play the sound never reaches
        // the caller.
        try {
            val alarmSound =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val r = RingtoneManager.getRingtone(context, alarmSound)
            r.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * NotificationChannel exists only from API 26, hence the SDK guard at each call site. Creating
     * it on every post does no harm, since for an existing id the system keeps the user's
     * importance, light and vibration settings and only updates name and description.
     */
    private fun notificationChannel(channelID: String, notificationManager: NotificationManager) {
        val name: CharSequence = "Appointments"
        val description = "I will notify you everything about your appointments"
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(channelID, name, importance)
        mChannel.description = description
        mChannel.enableLights(true)
        mChannel.lightColor = Color.RED
        mChannel.enableVibration(true)
        mChannel.vibrationPattern =
            longArrayOf(10, 2000, 100, 2000)
        mChannel.lockscreenVisibility =
            Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(mChannel)
    }

    companion object {
        const val NOTIFICATION_ID = 100
        const val NOTIFICATION_ID_BIG_IMAGE = 101
        /**
         * Parses in the device's default time zone and locale. Unparseable text returns 0, so
         * callers must treat 0 as failure, and text after a valid prefix is ignored.
         */
        fun getTimeMilliSec(timeStamp: String): Long {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            try {
                return format.parse(timeStamp)!!.time
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return 0
        }
    }
}
