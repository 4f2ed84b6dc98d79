/*
 * Observes the loading state of a patient list and switches a dialog's views to match. On loading
 * only the progress bar is shown, and on error only the message view, holding the error text. On
 * success only the list is shown: its data goes to the activity's adapter, and then the activity
 * configures the recycler view with the dialogs and doctor id passed in here.
 */
package com.talrira.mdoctoragent.ui.activity

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.talrira.mdoctoragent.network.models.PatientListResponseItem
import com.talrira.mdoctoragent.utils.Resource
import com.talrira.mdoctoragent.utils.Status

class FetchPatientListObserver(
    private val activity: DoctorListActivity,
    private val progressBar: ProgressBar?,
    private val noResultTV: TextView?,
    private val recyclerView: RecyclerView?,
    private val dialog: Dialog,
    private val doctorId: String,
    private val parentDialog: Dialog
) : Observer<Resource<List<PatientListResponseItem>>> {

    /**
     * The views are nullable and updated through safe calls, so any view that is absent is simply
     * skipped.
     */
    override fun onChanged(response: Resource<List<PatientListResponseItem>>) {
        when (response.status) {
            Status.SUCCESS -> {
                progressBar?.visibility = View.GONE
                noResultTV?.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
                Log.d("mDoctor", "fetchPatientList: ${response.data?.size}")
                activity.mAdapter.differ.submitList(response.data)
                // Runs after the list is submitted, on every success update, not only the first.
                activity.setUpRecyclerView(recyclerView, dialog, doctorId, parentDialog)
            }
            Status.ERROR -> {
                progressBar?.visibility = View.GONE
                noResultTV?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
                noResultTV?.text = response.error
            }
            Status.LOADING -> {
                progressBar?.visibility = View.VISIBLE
                noResultTV?.visibility = View.GONE
                recyclerView?.visibility = View.GONE
            }
            else -> {}
        }
    }
}
