/*
 * Checks under Robolectric that the contact screen's email and call buttons start a mail and a
 * dial intent aimed at the addresses held in PrefManager, and that the about screen's text follows
 * the stored language. Each click is read back through the shadow's next started activity, so no
 * real app opens.
 */
package com.talrira.mdoctoragent

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.talrira.mdoctoragent.ui.activity.AboutUsActivity
import com.talrira.mdoctoragent.ui.activity.ContactUsButton
import com.talrira.mdoctoragent.utils.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContactAboutTest {
    @Test
    fun contactMailsAndDials() {
        // A PrefManager on the application context reads the same stored values as the screen, so
        // the expected mailto and tel data follow COMPLAIN_EMAIL and COMPLAIN_PHONE rather than
        // fixed strings.
        val pref = PrefManager(RuntimeEnvironment.getApplication())
        val contact = Robolectric.buildActivity(ContactUsButton::class.java).setup().get()
        contact.findViewById<View>(R.id.email).performClick()
        // nextStartedActivity removes the intent it returns, so the read after the call click sees
        // only the dial intent.
        val mail = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:${pref.COMPLAIN_EMAIL}", mail.dataString)
        contact.findViewById<View>(R.id.call).performClick()
        val dial = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:${pref.COMPLAIN_PHONE}", dial.dataString)
    }

    @Test
    fun aboutFollowsTheLanguage() {
        val bangla = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        // No language has been stored yet, and the screen still shows the Bangla text.
        assertTrue(bangla.findViewById<TextView>(R.id.about_text).text.startsWith("এটি একটি টেলিমেডিসিন অ্যাপ"))
        // The language is read when a screen is created, so a second screen is built after the
        // change; the first one keeps its text.
        PrefManager(bangla).IS_BANGLA = false
        val english = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertTrue(english.findViewById<TextView>(R.id.about_text).text.startsWith("This is a telemedicine app"))
    }
}
