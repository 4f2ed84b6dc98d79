/*
 * Reacts to each status of a patient-deletion request started by HomeActivity.deletePatient. On
 * success, if the deleted ID is the selected patient in prefManager, it switches the selection
 * back to the account owner, then shows a toast and closes both dialogs. Loading only logs a
 * warning. An error shows the error text and leaves the dialogs open.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.Dialog
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.Observer
import com.talrira.mdoctoragent.network.models.DeletePatientResponse
import com.talrira.mdoctoragent.utils.Resource
import com.talrira.mdoctoragent.utils.Status
import com.talrira.mdoctoragent.utils.showToast

class HomeActivityDeletePatientObserver(
    private val activity: HomeActivity,
    private val patientID: String?,
    private val dialog: Dialog,
    private val bottomSheetDialog: Dialog
):Observer<Resource<DeletePatientResponse>> {
    override fun onChanged(resource: Resource<DeletePatientResponse>) {
        when (resource.status) {
            Status.SUCCESS -> {
                // The selected patient was deleted: fall back to the account owner
                if (activity.prefManager.patientID == patientID) {
                    // All six patient fields are overwritten together, so none of them keeps the
                    // deleted patient's values.
                    activity.prefManager.patientID = activity.prefManager.USER_ID
                    activity.prefManager.patientSex = activity.prefManager.GENDER
                    activity.prefManager.patientDob = activity.prefManager.DATE_OF_BIRTH
                    activity.prefManager.patientPhone = activity.prefManager.USER_PHONE
                    activity.prefManager.patientEmail = activity.prefManager.USER_EMAIL
                    activity.prefManager.patientName = activity.prefManager.USER_NAME
                }
                showToast(activity,"Patient Deleted Successfully", Toast.LENGTH_LONG)
                dialog.dismiss()
                bottomSheetDialog.dismiss()
            }
            Status.LOADING -> {
                Log.w("mDoctor", "deletePatient: Loading..", )
            }
            Status.ERROR -> {
                // resource.error!! throws if an ERROR resource carries no message.
                showToast(activity, resource.error!!, Toast.LENGTH_SHORT)
            }
        }
    }
}
