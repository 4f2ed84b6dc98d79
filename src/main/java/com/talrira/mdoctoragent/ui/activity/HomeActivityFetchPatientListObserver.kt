/*
 * Drives the patient-list dialog from the states of a fetch request. Loading shows only pb,
 * success shows only rv, and an error shows only noResultTV with the error text. On success the
 * list goes to the differ of activity.mAdapter, and then HomeActivity.setUpRecyclerView is called
 * with rv and the dialog.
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

class HomeActivityFetchPatientListObserver(
    private val activity: HomeActivity,
    private val pb: ProgressBar?,
    private val noResultTV: TextView?,
    private val rv: RecyclerView?,
    private val dialog: Dialog
) : Observer<Resource<List<PatientListResponseItem>>> {

    /**
     * pb, noResultTV and rv are nullable, and each safe call skips a null view, so a missing view
     * never stops the other updates.
     */
    override fun onChanged(resource: Resource<List<PatientListResponseItem>>) {
        when (resource.status) {
            Status.LOADING -> {
                pb?.visibility = View.VISIBLE
                noResultTV?.visibility = View.GONE
                rv?.visibility = View.GONE
            }
            Status.SUCCESS -> {
                pb?.visibility = View.GONE
                noResultTV?.visibility = View.GONE
                rv?.visibility = View.VISIBLE
                // Logs the item count, or null when the success carries no data.
                Log.d("mDoctor", "fetchPatientList: ${resource.data?.size}")
                activity.mAdapter.differ.submitList(resource.data)
                activity.setUpRecyclerView(rv, dialog)
            }
            Status.ERROR -> {
                pb?.visibility = View.GONE
                noResultTV?.visibility = View.VISIBLE
                rv?.visibility = View.GONE
                noResultTV?.text = resource.error
            }
        }
    }
}
