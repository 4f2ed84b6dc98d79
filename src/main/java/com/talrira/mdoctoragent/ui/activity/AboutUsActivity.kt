package com.talrira.mdoctoragent.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.changeBarColor
import com.talrira.mdoctoragent.utils.setLocale
import com.talrira.mdoctoragent.utils.toolbarStyle
import kotlinx.android.synthetic.main.activity_about_us.*

/**
 * Says what the app is, in Bangla or English as IS_BANGLA says.
 */
class AboutUsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeBarColor(this)
        // The locale must be set before setContentView so the layout's strings follow it.
        setLocale(this, if (PrefManager(this).IS_BANGLA) "bn" else "en")
        setContentView(R.layout.activity_about_us)
        toolbarStyle(this, toolbar, getString(R.string.about_title))
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
