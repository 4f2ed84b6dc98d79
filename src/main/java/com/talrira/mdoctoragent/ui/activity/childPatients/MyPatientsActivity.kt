/*
 * Lists the account's patients, fetched through PatientViewModel for the stored USER_ID, and lets
 * the user delete, edit or switch to any of them. onCreate runs init before anything reads
 * prefManager, then fetches only when online, and onRestart fetches again. Each fetch or delete
 * observes the returned result with this activity as lifecycle owner, and its status drives
 * showLoadingView. Switching copies the chosen patient into PrefManager and restarts at
 * HomeActivity. Deleting the active patient resets those fields to the account owner's.
 */
package com.talrira.mdoctoragent.ui.activity.childPatients

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.ui.activity.HomeActivity
import com.talrira.mdoctoragent.ui.activity.MyProfileActivity
import com.talrira.mdoctoragent.ui.adapter.MyPatientListAdapter
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.Status
import com.talrira.mdoctoragent.utils.changeBarColor
import com.talrira.mdoctoragent.utils.hasInternetConnection
import com.talrira.mdoctoragent.utils.setLocale
import com.talrira.mdoctoragent.utils.toolbarStyle
import com.talrira.mdoctoragent.utils.viewNoInternet
import kotlinx.android.synthetic.main.activity_my_patients.*
import kotlinx.coroutines.launch

class MyPatientsActivity : AppCompatActivity() {

    /**
     * All three are set in init, so reading any of them before init throws an
     * uninitialized-property exception.
     */
    private lateinit var prefManager: PrefManager
    private lateinit var mViewModel: PatientViewModel
    private lateinit var mAdapter: MyPatientListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeBarColor(this)
        setContentView(R.layout.activity_my_patients)
        // Must come before setLocale, which reads prefManager.IS_BANGLA.
        init()
        setLocale(this@MyPatientsActivity, if (prefManager.IS_BANGLA) "bn" else "en")
        // When offline, viewNoInternet is shown and nothing is fetched, but the toolbar below is
        // still styled.
        if (hasInternetConnection()) {
            setUpObserver()
        } else {
            viewNoInternet(this)
        }
        toolbarStyle(this,toolbar_patient_list, getString(R.string.nav_title_my_patients))
    }

    // Back from an edit (UpdatePatient, MyProfileActivity): list what the server holds now.
    override fun onRestart() {
        super.onRestart()
        // When offline, the list from the last fetch stays on screen unchanged.
        if (hasInternetConnection()) setUpObserver()
    }

    private fun init() {
        prefManager = PrefManager(this@MyPatientsActivity)
        mViewModel = ViewModelProvider(this).get(PatientViewModel::class.java)
        mAdapter = MyPatientListAdapter()
    }

    /**
     * Shows the progress bar first, so the list stays hidden until a status arrives. USER_ID!!
     * throws if no user id is stored. Each call adds another observer to whatever patientList
     * returns.
     */
    fun setUpObserver() {
        showLoadingView(true, null)
        lifecycleScope.launch {
            mViewModel.patientList(prefManager.USER_ID!!).observe(this@MyPatientsActivity) {
                when (it.status) {
                    Status.SUCCESS -> {
                        showLoadingView(false, null)
                        // The differ compares it.data against the list already shown to update the
                        // rows.
                        mAdapter.differ.submitList(it.data)
                        // Runs on every success, so the layout manager, adapter and all three
                        // click handlers are set again each time.
                        setUpRecyclerView()
                    }
                    Status.ERROR -> {
                        showLoadingView(false, it.error)
                    }
                    Status.LOADING -> {
                        showLoadingView(true, null)
                    }
                }
            }
        }
    }


    fun setUpRecyclerView() {
        rv_my_patients.apply {
            layoutManager = LinearLayoutManager(this@MyPatientsActivity)
            setHasFixedSize(true)
            adapter = mAdapter
        }
        // The dialog is not cancelable, so only Yes or No closes it. Yes passes this row's uuid to
        // deletePatient.
        mAdapter.onDeleteClicked {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.title_delete_patient))
            builder.setMessage(getString(R.string.text_delete_msg))
            builder.setIcon(R.drawable.ic_delete)
            builder.setPositiveButton(getString(R.string.yes)) { dialogInterface, _ ->
                deletePatient(it.uuid)
                dialogInterface.dismiss()
            }
            builder.setNegativeButton(getString(R.string.no)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            val alertDialog: AlertDialog = builder.create()
            alertDialog.setCancelable(false)
            alertDialog.show()
        }
        mAdapter.onEditClicked {
            // parent is compared as the string "1", which marks the account owner, who is edited
            // in MyProfileActivity. Any other patient goes to UpdatePatient with PATIENT_* extras.
            if (it.parent == "1") {
                startActivity(Intent(this@MyPatientsActivity, MyProfileActivity::class.java))
            } else {
                startActivity(
                    Intent(
                        this@MyPatientsActivity, UpdatePatient::class.java
                    ).putExtra("PATIENT_NAME", it.name)
                    .putExtra("PATIENT_UUID", it.uuid)
                    .putExtra("PATIENT_PHONE", it.phone)
                    .putExtra("PATIENT_EMAIL", it.email)
                    .putExtra("PATIENT_SEX", it.sex)
                    .putExtra("PATIENT_DOB", it.dob)
                )
            }

        }
        mAdapter.onParentClicked {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.text_switch_msg))
            builder.setMessage(getString(R.string.txt_switch_title))
            builder.setIcon(R.drawable.ic_switch)
            builder.setPositiveButton(getString(R.string.ok)) { dialogInterface, _ ->
                prefManager.patientID = it.uuid
                prefManager.patientEmail = it.email
                prefManager.patientPhone = it.phone
                prefManager.patientName = it.name
                prefManager.patientDob = it.dob
                prefManager.patientSex = it.sex
                startActivity(Intent(this@MyPatientsActivity, HomeActivity::class.java))
                finish()
                dialogInterface.dismiss()
            }
            builder.setNegativeButton(getString(R.string.cancel)) { dialogInterface, _ ->
                dialogInterface.dismiss()

            }
            val alertDialog: AlertDialog = builder.create()
            alertDialog.setCancelable(false)
            alertDialog.show()
        }
    }

    /**
     * There are three states. load=true shows only the progress bar. load=false with a null
     * message shows only the list. load=false with a message shows only the failure text. For
     * example, ERROR with "timeout" leaves just tv_failure_message reading "timeout".
     */
    fun showLoadingView(load: Boolean, errorMsg: String?) {
        if (load) {
            rv_my_patients.visibility = View.GONE
            pb_patient_list.visibility = View.VISIBLE
            tv_failure_message.visibility = View.GONE
        } else {
            if (errorMsg == null) {
                tv_failure_message.visibility = View.GONE
                rv_my_patients.visibility = View.VISIBLE
                pb_patient_list.visibility = View.GONE
            } else {
                rv_my_patients.visibility = View.GONE
                pb_patient_list.visibility = View.GONE
                tv_failure_message.visibility = View.VISIBLE
                tv_failure_message.text = errorMsg
            }
        }

    }

    /**
     * uuid!! throws if the row has a null uuid, and USER_ID!! throws if no user id is stored.
     */
    fun deletePatient(uuid: String?) {
        lifecycleScope.launch {
            mViewModel.deletePatient(prefManager.USER_ID!!, uuid!!).observe(this@MyPatientsActivity) {
                when (it.status) {
                    Status.SUCCESS -> {
                        // The deleted patient was the active one: fall back to the account owner
                        if (prefManager.patientID == uuid) {
                            // Each patient field takes its account counterpart: USER_ID, GENDER,
                            // DATE_OF_BIRTH, USER_PHONE, USER_EMAIL, USER_NAME.
                            prefManager.patientID = prefManager.USER_ID
                            prefManager.patientSex = prefManager.GENDER
                            prefManager.patientDob = prefManager.DATE_OF_BIRTH
                            prefManager.patientPhone = prefManager.USER_PHONE
                            prefManager.patientEmail = prefManager.USER_EMAIL
                            prefManager.patientName = prefManager.USER_NAME
                        }
                        Snackbar.make(
                            parent_cc,
                            getString(R.string.patient_deleted_successfully),
                            Snackbar.LENGTH_LONG
                        ).show()
                        // Fetches again so the deleted row drops out of the list. The progress bar
                        // shows until that fetch reports.
                        setUpObserver()
                    }
                    Status.ERROR -> {
                        // it.error!! throws if an ERROR status carries no message.
                        Snackbar.make(
                            parent_cc,
                            it.error!!,
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                    Status.LOADING -> {
                        // During a delete the list stays visible; the loading status is only
                        // logged.
                        Log.w("mDoctor", "deletePatient: Loading..")
                    }
                }
            }
        }
    }

    /**
     * Every menu item, including the toolbar's up arrow, goes back and finishes this screen. The
     * result is whatever the superclass returns.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        finish()
        return super.onOptionsItemSelected(item)
    }
}
