package com.talrira.mdoctoragent

import android.os.Looper
import com.talrira.mdoctoragent.utils.PrefManager
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
    return server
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
