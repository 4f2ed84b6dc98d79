/*
 * A single shared Runnable whose run method performs no action when called.
 */
package com.talrira.mdoctoragent.ui.activity

object RetryDoctorListRunnable : Runnable {
    override fun run() {}
}
