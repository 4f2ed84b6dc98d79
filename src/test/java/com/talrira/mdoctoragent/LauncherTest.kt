/*
 * Checks that the manifest's launcher entry is LoginActivity, and that this activity, started from
 * that same intent, inflates a layout holding the sign-in button.
 */
package com.talrira.mdoctoragent

import android.content.Intent
import android.widget.Button
import com.talrira.mdoctoragent.ui.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Test
    fun launcherOpensWithItsLayout() {
        val app = RuntimeEnvironment.getApplication()
        // The launch intent is resolved from the manifest's main launcher entry; the !! fails the
        // test if none is declared.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, Intent(launch)).setup().get()
        assertNotNull(activity.findViewById<Button>(R.id.signin))
    }
}
