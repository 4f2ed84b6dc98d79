package com.talrira.mdoctoragent.ui.activity

import android.app.Application
import android.content.Context
import com.google.firebase.FirebaseApp

/**
 * Keeps the application context for the code that has no other (AppConst, Popup, the repository).
 */
class MyApplication : Application() {

    companion object {
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        // For the messaging service and FirebaseInstanceId; no FirebaseInitProvider runs before this here.
        FirebaseApp.initializeApp(this)
    }
}
