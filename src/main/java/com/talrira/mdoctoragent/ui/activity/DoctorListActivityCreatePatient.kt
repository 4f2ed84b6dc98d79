/*
 * Creates a patient through the view model and follows the returned LiveData on this activity's
 * lifecycle. While loading, the add button is swapped for a progress bar, and on success or error
 * the button comes back. A successful reply with at least one patient stores the first patient's
 * fields in prefManager as the current patient. It then closes the dialog and goes on to
 * appointmentConfirmation for the same doctor.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.Dialog
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.talrira.mdoctoragent.ui.activity.childPatients.PatientViewModel
import com.talrira.mdoctoragent.utils.Status
import com.talrira.mdoctoragent.utils.showToast

internal suspend fun DoctorListActivity.createPatientAndObserve(
    mViewModel: PatientViewModel,
    name: String,
    dob: String,
    selectedGender: Int?,
    phoneNumber: String,
    email: String,
    addBtn: TextView,
    progressBar: ProgressBar,
    dialog: Dialog,
    doctorId: String,
) {
    // Requires prefManager.USER_ID to be set; a null value throws before any request is made.
    mViewModel.createPatient(prefManager.USER_ID!!,
        name,
        dob,
        selectedGender,
        phoneNumber,
        email)
        .observe(this) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    addBtn.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                    // An empty list restores the button but leaves the dialog open and saves
                    // nothing.
                    if (resource.data?.data!!.isNotEmpty()) {
                        prefManager.patientID = resource.data.data[0].uuid
                        prefManager.patientEmail = resource.data.data[0].email
                        prefManager.patientPhone = resource.data.data[0].phone
                        prefManager.patientName = resource.data.data[0].name
                        prefManager.patientDob = resource.data.data[0].dob
                        prefManager.patientSex = resource.data.data[0].sex
                        showToast(this, "Patient Added Successfully", Toast.LENGTH_SHORT)
                        dialog.dismiss()
                        appointmentConfirmation(doctorId)
                    }
                }

                Status.ERROR -> {
                    addBtn.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                    // error must be non-null for an ERROR resource, or this line throws.
                    showToast(this, resource.error!!, Toast.LENGTH_SHORT)
                }

                Status.LOADING -> {
                    addBtn.visibility = View.GONE
                    progressBar.visibility = View.VISIBLE
                }
            }
        }
}
