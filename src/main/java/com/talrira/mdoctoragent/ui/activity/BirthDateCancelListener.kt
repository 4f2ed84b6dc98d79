/*
 * Dismisses the given alert dialog whenever the view this listener is registered on is clicked.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.AlertDialog
import android.view.View

class BirthDateCancelListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
