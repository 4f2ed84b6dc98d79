/*
 * Drives the login and registration screens against a ReplacementServer, typing into fields and
 * clicking buttons as a user would. Replies arrive off the main thread, so every step polls with
 * waitFor for a toast, a finishing screen or a visible button before asserting. A success is
 * checked through the values written to PrefManager and the next started activity, which
 * asksForProfile then launches as HomeActivity to look for the update-profile dialog. The last
 * test points baseURL at failing endpoints and checks that sign-up recovers.
 */
package com.talrira.mdoctoragent

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.talrira.mdoctoragent.ui.activity.HomeActivity
import com.talrira.mdoctoragent.ui.activity.LoginActivity
import com.talrira.mdoctoragent.ui.activity.RegistrationActivity
import com.talrira.mdoctoragent.utils.PrefManager
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.ReplacementServer

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * setUp gets a new server from startServer before every test, and tearDown stops it.
     */
    private lateinit var server: ReplacementServer

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun logIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.email).setText("patient@example.com")
        login.findViewById<EditText>(R.id.password).setText("wrong-password")
        login.findViewById<TextView>(R.id.signin).performClick()
        // A wrong password must leave the screen open and LOGIN_STATUS false.
        waitFor { ShadowToast.getTextOfLatestToast() == "Email or password is wrong" }
        assertFalse(login.isFinishing)
        assertFalse(PrefManager(login).LOGIN_STATUS)

        // Only the password changes; the same email then logs in as the seed patient.
        login.findViewById<EditText>(R.id.password).setText("patient123")
        login.findViewById<TextView>(R.id.signin).performClick()
        waitFor { login.isFinishing }
        val home = shadowOf(login).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        val pref = PrefManager(login)
        assertTrue(pref.LOGIN_STATUS)
        assertEquals("patient@example.com", pref.USER_EMAIL)
        // A patient login stores its id both as USER_ID and as patientID.
        assertEquals(pref.USER_ID, pref.patientID)
        // The seed patient has a birth date, so home asks for no profile update.
        assertFalse(asksForProfile(home))
    }

    @Test
    fun signUp() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.signup).performClick()
        val reg = Robolectric.buildActivity(RegistrationActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        reg.findViewById<EditText>(R.id.fullname).setText("New Patient")
        reg.findViewById<EditText>(R.id.email).setText("patient@example.com")
        reg.findViewById<EditText>(R.id.phone).setText("01711111111")
        reg.findViewById<EditText>(R.id.password).setText("secret123")
        reg.findViewById<EditText>(R.id.repassword).setText("secret123")
        reg.findViewById<TextView>(R.id.signup).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "This email is already registered" }
        assertFalse(reg.isFinishing)

        // Only the email changes; the other fields keep their values for the second attempt.
        reg.findViewById<EditText>(R.id.email).setText("new@example.com")
        reg.findViewById<TextView>(R.id.signup).performClick()
        waitFor { reg.isFinishing }
        val home = shadowOf(reg).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals("new@example.com", PrefManager(reg).USER_EMAIL)
        assertTrue(PrefManager(reg).LOGIN_STATUS)
        // Unlike the seed patient, the newly registered account makes home show the update-profile
        // dialog.
        assertTrue(asksForProfile(home))
    }

    /**
     * Builds HomeActivity from the captured intent, then reports whether any dialog shown so far
     * in this test contains the update_profile view.
     */
    private fun asksForProfile(home: Intent): Boolean {
        Robolectric.buildActivity(HomeActivity::class.java, home).setup()
        return ShadowDialog.getShownDialogs().any { it.findViewById<View>(R.id.update_profile) != null }
    }

    @Test
    fun signUpClientErrorsBringTheButtonBack() {
        val reg = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
        reg.findViewById<EditText>(R.id.fullname).setText("New Patient")
        reg.findViewById<EditText>(R.id.email).setText("new@example.com")
        reg.findViewById<EditText>(R.id.phone).setText("01711111111")
        reg.findViewById<EditText>(R.id.password).setText("secret123")
        reg.findViewById<EditText>(R.id.repassword).setText("secret123")
        val signup = reg.findViewById<View>(R.id.signup)
        // An unused path under the server makes sign-up fail; the test waits for the button to be
        // visible again and expects the generic error_message toast.
        PrefManager(reg).baseURL = server.url + "gone/"
        signup.performClick()
        waitFor { signup.visibility == View.VISIBLE }
        assertEquals(reg.getString(R.string.error_message), ShadowToast.getTextOfLatestToast())

        // Too many requests, with no retry-after header.
        val busy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Port 0 lets the system choose a free port; the handler answers 429 with length -1,
        // meaning no body, and closes the exchange.
        busy.createContext("/") { it.sendResponseHeaders(429, -1); it.close() }
        busy.start()
        try {
            PrefManager(reg).baseURL = "http://127.0.0.1:${busy.address.port}/"
            // The toast record is reset so the next assertion can't pass on the toast from the
            // first failure.
            ShadowToast.reset()
            signup.performClick()
            waitFor { signup.visibility == View.VISIBLE }
            assertEquals(reg.getString(R.string.error_message), ShadowToast.getTextOfLatestToast())
        } finally {
            // stop(0) shuts the extra server down at once, in the finally block so a failed
            // assertion doesn't leave it bound.
            busy.stop(0)
        }
    }
}
