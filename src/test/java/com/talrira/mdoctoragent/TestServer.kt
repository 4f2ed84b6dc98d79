package com.talrira.mdoctoragent

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.squareup.picasso.PicassoProvider
import com.talrira.mdoctoragent.data.repository.ChildPatientRepository
import com.talrira.mdoctoragent.ui.activity.LoginActivity
import com.talrira.mdoctoragent.utils.PrefManager
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale
import stubs.server.ReplacementServer

/** Starts the replacement server in-process and points the app's base_url at it. */
fun startServer(): ReplacementServer {
    // Retrofit posts callbacks to the main looper only on a "Dalvik" VM, and picks its platform once.
    val vm = System.getProperty("java.vm.name")
    System.setProperty("java.vm.name", "Dalvik")
    Class.forName("retrofit2.Platform")
    System.setProperty("java.vm.name", vm)
    val server = ReplacementServer.start()
    PrefManager(RuntimeEnvironment.getApplication()).baseURL = server.url
    // The repository keeps the first test's application context for good; give it this test's.
    ChildPatientRepository::class.java.getDeclaredField("mContext").apply { isAccessible = true }
        .set(null, RuntimeEnvironment.getApplication())
    // Picasso.get() takes its context from its provider, which Robolectric does not start.
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    return server
}

/** Logs in through the launcher's form; returns the Intent of the screen it opens. */
fun logIn(email: String, password: String): Intent {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.email).setText(email)
    login.findViewById<EditText>(R.id.password).setText(password)
    login.findViewById<View>(R.id.signin).performClick()
    var next: Intent? = null
    waitFor { shadowOf(login).nextStartedActivity?.also { next = it } != null }
    return next!!
}

/** Runs the main looper until the condition holds, while network replies arrive on other threads. */
fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        assertTrue("condition not met in time", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** Runs [block] with the default locale set to Korean, whose day-period markers are not AM/PM. */
fun <T> inKorean(block: () -> T): T {
    val device = Locale.getDefault()
    Locale.setDefault(Locale.KOREA)
    try {
        return block()
    } finally {
        Locale.setDefault(device)
    }
}
