/*
 * Dismisses the Dialog given at construction on any click; unlike the AlertDialog variants, it
 * accepts any Dialog.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.Dialog
import android.view.View

class HomeActivityShowPatientListDismissClickListener(
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
