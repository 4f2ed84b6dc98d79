/*
 * Asks the view model to delete a patient of the logged-in user and observes the result with
 * HomeActivityDeletePatientObserver, tied to this activity's lifecycle.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.Dialog

suspend fun HomeActivity.deletePatient(patientID: String?, dialog: Dialog, bottomSheetDialog: Dialog){
    mViewModel.deletePatient(prefManager.USER_ID!!,patientID!!)
        .observe(this, HomeActivityDeletePatientObserver(this,patientID,dialog,bottomSheetDialog))
}
