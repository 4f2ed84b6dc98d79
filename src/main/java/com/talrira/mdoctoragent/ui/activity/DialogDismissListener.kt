/*
 * Dismisses the dialog given at construction whenever the view it is set on is clicked.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.Dialog
import android.view.View

internal class DialogDismissListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
