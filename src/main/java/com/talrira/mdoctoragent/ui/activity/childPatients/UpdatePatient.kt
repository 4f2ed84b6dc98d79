/*
 * Reuses AddPatientActivity's form to edit an existing patient. onCreate runs the parent setup,
 * then retitles the screen and prefills the fields from the PATIENT_* extras. savePatient sends an
 * update for the uuid from PATIENT_UUID rather than a create. onSaved refreshes the active-patient
 * preferences only when the edited patient is the active one.
 */
package com.talrira.mdoctoragent.ui.activity.childPatients

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.LiveData
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.models.CreatePatientResponse
import com.talrira.mdoctoragent.network.models.PatientListResponseItem
import com.talrira.mdoctoragent.utils.Resource
import com.talrira.mdoctoragent.utils.showToast
import kotlinx.android.synthetic.main.activity_add_patient.*

/**
 * The patient form filled from the PATIENT_* extras; saving updates that patient. When it is the
 * active patient, the active patient's preferences take the saved values.
 */
class UpdatePatient : AddPatientActivity() {

    // Null without a PATIENT_UUID extra, in which case patientID!! in savePatient throws on save.
    private var patientID: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run first: the parent sets the content view, prefManager and mViewModel that the
        // lines below use.
        super.onCreate(savedInstanceState)
        supportActionBar?.title = getString(R.string.pt_title_update)
        btn_save_patient.text = getString(R.string.update)

        patientID = intent.getStringExtra("PATIENT_UUID")
        et_patient_name.setText(intent.getStringExtra("PATIENT_NAME"))
        et_patient_phone.setText(intent.getStringExtra("PATIENT_PHONE"))
        et_patient_email.setText(intent.getStringExtra("PATIENT_EMAIL"))
        // Sets the inherited dob so an unchanged date is sent again. calendarDOB is not set, so
        // the picker still opens on today.
        dob = intent.getStringExtra("PATIENT_DOB") ?: ""
        tv_patient_dob.text = dob
        // check() fires the parent's listener, so selectedGender becomes 1 or 2 as if tapped; any
        // other value leaves it null.
        when (intent.getStringExtra("PATIENT_SEX")) {
            "1" -> rg_patient_gender.check(R.id.rb_male)
            "2" -> rg_patient_gender.check(R.id.rb_female)
        }
    }

    override suspend fun savePatient(
        name: String,
        dateOfBirth: String,
        gender: Int?,
        phone: String,
        email: String
    ): LiveData<Resource<CreatePatientResponse>> {
        return mViewModel.updatePatient(prefManager.USER_ID!!, name, dateOfBirth, gender, phone, email, patientID!!)
    }

    override fun onSaved(patient: PatientListResponseItem?) {
        // Compares against the stored active patient ID, so editing another patient leaves the
        // active patient's preferences unchanged.
        if (patient != null && prefManager.patientID == patientID) setActivePatient(patient)
        showToast(this, getString(R.string.pt_updated), Toast.LENGTH_SHORT)
        finish()
    }
}
