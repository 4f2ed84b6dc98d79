/*
 * Launches the system wireless settings screen from HomeActivity on any click, whichever view
 * triggered it.
 */
package com.talrira.mdoctoragent.ui.activity

import android.content.Intent
import android.provider.Settings
import android.view.View

class HomeActivityLogoutShowConnectClickListener(
    private val activity: HomeActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
    }
}
