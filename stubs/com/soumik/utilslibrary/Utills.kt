// Stand-in for com.soumik.utilslibrary.Utills, which no registry serves here.
// The app calls only rateApp(activity) (HomeActivity's "rate us" drawer item).
package com.soumik.utilslibrary

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object Utills {

    /** Opens the store page of the calling app; the web page when no store app handles market://. */
    fun rateApp(activity: Activity) {
        val packageName = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            )
        }
    }
}
