/*
 * Deletes a patient for the logged-in user and reacts to each state of the result. execute asks
 * the activity's view model to delete the patient identified by uuid. It observes the returned
 * result with the activity as lifecycle owner. On success it resets the active patient to the
 * user's own details when needed, shows a toast and closes three stacked dialogs. On error it
 * shows the error text, and loading is only logged.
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

class DeletePatientTask(
    private val activity: DoctorListActivity,
    private val uuid: String,
    private val dialog: Dialog,
    private val parentDialog: Dialog,
    private val grandParentDialog: Dialog
) {
    suspend fun execute() {
        // USER_ID is asserted non-null, so a missing user id throws before any delete is
        // requested.
        activity.mViewModel.deletePatient(activity.prefManager.USER_ID!!, uuid)
            .observe(activity, object : Observer<Resource<DeletePatientResponse>> {
                override fun onChanged(response: Resource<DeletePatientResponse>) {
                    when (response.status) {
                        Status.SUCCESS -> {
                            // The deleted patient was the active one: fall back to the logged-in user
                            if (activity.prefManager.patientID == uuid) {
                                activity.prefManager.patientID = activity.prefManager.USER_ID
                                activity.prefManager.patientSex = activity.prefManager.GENDER
                                activity.prefManager.patientDob = activity.prefManager.DATE_OF_BIRTH
                                activity.prefManager.patientPhone = activity.prefManager.USER_PHONE
                                activity.prefManager.patientEmail = activity.prefManager.USER_EMAIL
                                activity.prefManager.patientName = activity.prefManager.USER_NAME
                            }
                            showToast(activity, "Patient Deleted Successfully", Toast.LENGTH_LONG)
                            // Dismissing all three dialogs, innermost first, closes the whole
                            // stack of dialogs that led to the delete action.
                            dialog.dismiss()
                            parentDialog.dismiss()
                            grandParentDialog.dismiss()
                        }
                        Status.ERROR -> {
                            // The dialogs stay open on error, and error is asserted non-null, so
                            // an error result without a message throws here.
                            showToast(activity, response.error!!, Toast.LENGTH_SHORT)
                        }
                        Status.LOADING -> {
                            Log.w("mDoctor", "deletePatient: Loading..")
                        }
                        else -> {}
                    }
                }
            })
    }
}
