/*
 * Wakeful broadcast receiver in the Sinch video-call package, whose onReceive takes a nullable
 * context and intent.
 */
package com.talrira.mdoctoragent.videoCall.sinch

import android.content.Context
import android.content.Intent

import androidx.legacy.content.WakefulBroadcastReceiver

class MyWakefulReceiver : WakefulBroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
