/*
 * Builds a PendingIntent that opens HomeActivity with the notification id and a "from" marker. The
 * same id is also stored in a companion field shared with the activity. The activity shows
 * nothing: on create it cancels the notification with the stored id and finishes at once.
 */
package com.talrira.mdoctoragent.utils.firebase

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.talrira.mdoctoragent.ui.activity.HomeActivity

class NotificationActivity : AppCompatActivity() {

    companion object {
        /**
         * Holds only the id from the most recent getDismissIntent call.
         */
        var my_id: Int = 0
        val NOTIFICATION_ID = "NOTIFICATION_ID"
        public fun getDismissIntent(notificationId: Int, context: Context): PendingIntent {
            my_id = notificationId
            val dismissIntent =
                Intent(context, HomeActivity::class.java)// opened when the notification is tapped
            dismissIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            dismissIntent.putExtra(NOTIFICATION_ID, notificationId)
            dismissIntent.putExtra("from", "notification")
            // Request code 0 and the same target mean each call cancels the previously returned
            // PendingIntent, leaving only the newest one usable.
            return PendingIntent.getActivity(
                context,
                0,
                dismissIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(my_id) // dismiss the stored notification

        finish()
    }
}
