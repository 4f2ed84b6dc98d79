/*
 * Shows the active patient's upcoming video calls, taken from the future part of the
 * appointment_call_info reply. One request goes out on create, and its answer either fills
 * future_list with CallListAdapter or shows no_future. An empty or missing list and a network
 * failure share no_future with different texts, and progress is hidden in both cases.
 */
package com.talrira.mdoctoragent.ui.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.network.models.CallDetailsModels
import com.talrira.mdoctoragent.network.models.TodaysArray
import com.talrira.mdoctoragent.ui.adapter.CallListAdapter
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.changeBarColor
import com.talrira.mdoctoragent.utils.setLocale
import com.talrira.mdoctoragent.utils.toolbarStyle
import kotlinx.android.synthetic.main.activity_futures_appointment_list.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The active patient's video calls after today (future of appointment_call_info), listed with
 * CallListAdapter.
 */
class FuturesAppointmentList : AppCompatActivity() {
    lateinit var prefManager: PrefManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeBarColor(this)
        prefManager = PrefManager(this)
        setLocale(this, if (prefManager.IS_BANGLA) "bn" else "en")
        setContentView(R.layout.activity_futures_appointment_list)
        toolbarStyle(this, toolbar, getString(R.string.future_title))
        loadFutureCalls()
    }

    private fun loadFutureCalls() {
        // patientID is sent as is, so the list follows whichever patient was made active last,
        // such as the user at login or a patient picked in DoctorListActivity.
        RetrofitClient.instance(prefManager.baseURL!!)
            .appointmentCallInfo(prefManager.USER_ID!!, prefManager.patientID)
            .enqueue(object : Callback<CallDetailsModels> {
                override fun onResponse(call: Call<CallDetailsModels>, response: Response<CallDetailsModels>) {
                    progress.visibility = View.GONE
                    // The server leaves future out when there is none.
                    val future: Array<TodaysArray>? = response.body()?.data?.future
                    // isNullOrEmpty covers a null body from an error reply, a missing future and
                    // an empty array, and all three show future_empty rather than a failure.
                    if (future.isNullOrEmpty()) {
                        no_future.text = getString(R.string.future_empty)
                        no_future.visibility = View.VISIBLE
                    } else {
                        // future_list is made visible only here, when there is at least one row.
                        future_list.visibility = View.VISIBLE
                        future_list.adapter = CallListAdapter(this@FuturesAppointmentList, future)
                    }
                }

                override fun onFailure(call: Call<CallDetailsModels>, t: Throwable) {
                    // Only a network failure shows msg_failure; the list stays hidden.
                    progress.visibility = View.GONE
                    no_future.text = getString(R.string.msg_failure)
                    no_future.visibility = View.VISIBLE
                }
            })
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
