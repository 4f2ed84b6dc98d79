/*
 * Opens AddPatientActivity and then dismisses the dialog given at construction, so the dialog does
 * not stay open under the new screen.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import com.talrira.mdoctoragent.ui.activity.childPatients.AddPatientActivity

class HomeActivityShowPatientListAddClickListener(
    private val activity: Activity,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(
            Intent(
                activity,
                AddPatientActivity::class.java
            )
        )

        dialog.dismiss()

    }
}
