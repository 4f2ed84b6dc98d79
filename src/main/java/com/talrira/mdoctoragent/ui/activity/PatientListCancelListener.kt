/*
 * Dismisses the dialog passed in each time the view carrying this listener is clicked.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.Dialog
import android.view.View

class PatientListCancelListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
