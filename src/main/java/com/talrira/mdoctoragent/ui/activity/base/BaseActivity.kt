/*
 * Gives app activities a shared AppCompatActivity parent whose onCreate only calls the superclass.
 */
package com.talrira.mdoctoragent.ui.activity.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity:AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
}
