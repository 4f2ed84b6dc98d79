/*
 * Dismisses the AlertDialog given at construction on any click, whichever view was clicked.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.AlertDialog
import android.view.View

class HomeActivityLogoutShowDismissClickListener(
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
