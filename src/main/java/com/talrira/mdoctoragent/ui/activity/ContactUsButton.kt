/*
 * Shows the complaint email and phone kept in PrefManager and hands each to another app through an
 * implicit Intent on a tap. The locale is set before setContentView so the layout text follows the
 * user's language choice.
 */
package com.talrira.mdoctoragent.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.changeBarColor
import com.talrira.mdoctoragent.utils.setLocale
import com.talrira.mdoctoragent.utils.toolbarStyle
import kotlinx.android.synthetic.main.activity_contact_us.*

/**
 * Offers the complaint email and phone kept in PrefManager: email opens a mail app addressed to
 * it, phone opens the dialler with the number filled in.
 */
class ContactUsButton : AppCompatActivity() {
    lateinit var prefManager: PrefManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeBarColor(this)
        prefManager = PrefManager(this)
        setLocale(this, if (prefManager.IS_BANGLA) "bn" else "en")
        setContentView(R.layout.activity_contact_us)
        toolbarStyle(this, toolbar, getString(R.string.contact_title))
        email_text.text = prefManager.COMPLAIN_EMAIL
        phone_number.text = prefManager.COMPLAIN_PHONE

        email.setOnClickListener {
            // ACTION_SENDTO with a mailto: URI limits the chooser to mail apps; the address is
            // read from prefManager again at click time.
            startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${prefManager.COMPLAIN_EMAIL}")))
        }
        call.setOnClickListener {
            // ACTION_DIAL only fills in the number, so no call permission is needed and the user
            // places the call.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${prefManager.COMPLAIN_PHONE}")))
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
