// Stand-in for com.soumik.versionControl.classes.VersionControl, a remote version-check service
// that can't be had here. It does no network and checks nothing: the one call (HomeActivity.onCreate)
// passes no callback, so there is nothing to report and the app simply carries on as up to date.
package com.soumik.versionControl.classes

import android.app.Activity

object VersionControl {

    // Parameters as HomeActivity passes them: activity, 7, "1", app name, launcher icon, 5.
    // Their names are ours; the stand-in reads none of them.
    fun checkVersion(
        activity: Activity,
        versionCode: Int,
        versionName: String,
        appName: String,
        appIcon: Int,
        interval: Int
    ) {
    }
}
