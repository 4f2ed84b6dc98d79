package com.talrira.mdoctoragent.ui.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.utils.loadImage

import kotlinx.android.synthetic.main.activity_full_image.*

/**
 * Shows one image full screen. The "ImageUrl" extra is its path relative to the image host, as
 * the image adapters pass it; loadImage puts the host in front.
 */
class FullImageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image)
        loadImage(this, full_image, intent.getStringExtra("ImageUrl").toString(), null)
    }
}
