/*
 * Collects a new patient's name, date of birth, gender, phone and email and saves them through
 * PatientViewModel, reacting to the LiveData it returns. The save button checks only that a name
 * is present and that a network is available, then submit observes the returned Resource. LOADING
 * swaps the button for a spinner, ERROR restores the button and shows a toast, and SUCCESS
 * restores it and hands the first returned patient to onSaved. savePatient and onSaved are open
 * hooks that UpdatePatient overrides, while dob and selectedGender are protected so it can prefill
 * them.
 */
package com.talrira.mdoctoragent.ui.activity.childPatients

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.models.CreatePatientResponse
import com.talrira.mdoctoragent.network.models.PatientListResponseItem
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.Resource
import com.talrira.mdoctoragent.utils.Status
import com.talrira.mdoctoragent.utils.changeBarColor
import com.talrira.mdoctoragent.utils.isNetwork
import com.talrira.mdoctoragent.utils.setLocale
import com.talrira.mdoctoragent.utils.showToast
import com.talrira.mdoctoragent.utils.toolbarStyle
import com.talrira.mdoctoragent.utils.viewNoInternet
import kotlinx.android.synthetic.main.activity_add_patient.*
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Form of a new patient of the logged-in user. On success the saved patient becomes the active
 * one and the screen closes. UpdatePatient reuses the form for an existing patient.
 */
open class AddPatientActivity : AppCompatActivity() {

    protected lateinit var prefManager: PrefManager
    /**
     * Obtained through ViewModelProvider, so the same instance outlives configuration changes of
     * this activity.
     */
    protected lateinit var mViewModel: PatientViewModel
    /**
     * Starts at today, so the picker first opens on today and later on the last picked date.
     */
    private var calendarDOB: Calendar = Calendar.getInstance()

    /** Date of birth as yyyy-MM-dd; empty until picked. */
    protected var dob = ""
    /** 1 male, 2 female; null until picked. */
    protected var selectedGender: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeBarColor(this)
        prefManager = PrefManager(this)
        // Runs before setContentView so the layout is inflated with resources of the chosen
        // language.
        setLocale(this, if (prefManager.IS_BANGLA) "bn" else "en")
        setContentView(R.layout.activity_add_patient)
        mViewModel = ViewModelProvider(this).get(PatientViewModel::class.java)
        toolbarStyle(this, toolbar_add_patient, getString(R.string.text_add_patient))

        // Any checked id other than rb_male, including -1 when the group is cleared, gives 2.
        rg_patient_gender.setOnCheckedChangeListener { _, checkedId ->
            selectedGender = if (checkedId == R.id.rb_male) 1 else 2
        }
        tv_patient_dob.setOnClickListener {
            DatePickerDialog(this, { _, year, month, dayOfMonth ->
                calendarDOB.set(year, month, dayOfMonth)
                // The picker's month is 0-based like Calendar's. March 5 2020 arrives as month 2
                // and gives "2020-03-05". Locale.US keeps Western digits after setLocale has made
                // Bangla the default.
                dob = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendarDOB.time)
                tv_patient_dob.text = dob
            }, calendarDOB[Calendar.YEAR], calendarDOB[Calendar.MONTH], calendarDOB[Calendar.DAY_OF_MONTH]).show()
        }
        btn_save_patient.setOnClickListener {
            // Only the name is required; dob may still be empty and selectedGender null when sent.
            if (TextUtils.isEmpty(et_patient_name.text.toString())) {
                et_patient_name.error = getString(R.string.name_error)
            } else if (isNetwork(this)) {
                submit()
            } else {
                // Without a network, nothing is sent and the no-internet dialog is shown.
                viewNoInternet(this)
            }
        }
    }

    private fun submit() {
        // savePatient is suspend, so it runs in lifecycleScope, which is cancelled when the
        // activity is destroyed. Each tap observes a new LiveData with this activity as owner.
        lifecycleScope.launch {
            savePatient(
                et_patient_name.text.toString(),
                dob,
                selectedGender,
                et_patient_phone.text.toString(),
                et_patient_email.text.toString()
            ).observe(this@AddPatientActivity) { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        btn_save_patient.visibility = View.VISIBLE
                        pb_save_patient.visibility = View.GONE
                        // A null or empty data list gives null, so onSaved skips the active
                        // patient but still toasts and closes.
                        onSaved(resource.data?.data?.firstOrNull())
                    }
                    Status.ERROR -> {
                        btn_save_patient.visibility = View.VISIBLE
                        pb_save_patient.visibility = View.GONE
                        // error!! assumes every ERROR resource carries a message.
                        showToast(this@AddPatientActivity, resource.error!!, Toast.LENGTH_SHORT)
                    }
                    Status.LOADING -> {
                        btn_save_patient.visibility = View.GONE
                        pb_save_patient.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Open hook that UpdatePatient overrides to send an update instead of a create.
     */
    protected open suspend fun savePatient(
        name: String,
        dateOfBirth: String,
        gender: Int?,
        phone: String,
        email: String
    ): LiveData<Resource<CreatePatientResponse>> {
        // USER_ID!! throws if no user ID is stored.
        return mViewModel.createPatient(prefManager.USER_ID!!, name, dateOfBirth, gender, phone, email)
    }

    /**
     * Open hook. A new patient always becomes the active one when the response returns it.
     */
    protected open fun onSaved(patient: PatientListResponseItem?) {
        if (patient != null) setActivePatient(patient)
        showToast(this, getString(R.string.pt_added), Toast.LENGTH_SHORT)
        finish()
    }

    /**
     * Copies the six saved fields into preferences, replacing whichever patient was active before.
     */
    protected fun setActivePatient(patient: PatientListResponseItem) {
        prefManager.patientID = patient.uuid
        prefManager.patientEmail = patient.email
        prefManager.patientPhone = patient.phone
        prefManager.patientName = patient.name
        prefManager.patientDob = patient.dob
        prefManager.patientSex = patient.sex
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, including the toolbar's home button, closes the form.
        finish()
        return super.onOptionsItemSelected(item)
    }
}
