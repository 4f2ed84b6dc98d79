/*
 * Loads the user's appointments once when the view is created and shows only the ones whose
 * prescription is ready and has been emailed. The request runs asynchronously. Its callback
 * refills the data field and hands a copy to PrescriptionListAdapter. A response with a code other
 * than 200 is passed to onFailure, so it is displayed the same way as a network error. Each time
 * the fragment resumes, it shows a review dialog if the preference flag is set.
 */
package com.talrira.mdoctoragent.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.network.models.AppList
import com.talrira.mdoctoragent.network.models.AppointmentListModel
import com.talrira.mdoctoragent.ui.adapter.PrescriptionListAdapter
import com.talrira.mdoctoragent.utils.Popup
import com.talrira.mdoctoragent.utils.PrefManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class RxFragment : Fragment() {
    /**
     * Set in onCreateView, which the fragment lifecycle runs before onResume reads it.
     */
    lateinit var prefManager: PrefManager
    /**
     * Holds the filtered appointments. The response callback refills it, and it is handed to the
     * adapter as an array.
     */
    var data: ArrayList<AppList> = arrayListOf()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_rx, container, false)
        prefManager = PrefManager(context?.applicationContext!!)

        // The load starts before the view is returned. The callbacks find their children inside
        // this view, not through the fragment.
        loadAppointment(view)

        return view
    }

    override fun onResume() {
        super.onResume()
        // The flag is not cleared here, so the dialog appears on every resume while the flag stays
        // true.
        if (prefManager.showReviewPrompt) {
            Popup.reviewDialog(requireActivity())
        }
    }

    private fun loadAppointment(view: View) {

        // Sends the user ID, which must not be null, and the patient ID stored in preferences.
        RetrofitClient.instance(prefManager.baseURL!!).appointmentList(
            prefManager.USER_ID!!,
            prefManager.patientID
        )
            .enqueue(object : Callback<AppointmentListModel> {
                // Also reached from onResponse for codes other than 200. In that case t is an
                // HttpException that wraps the response.
                override fun onFailure(call: Call<AppointmentListModel>, t: Throwable) {
                    Log.e("error", t.message.toString())
                    view.findViewById<LinearLayout>(R.id.progress_layout)!!.visibility =
                        View.GONE
                    view.findViewById<LinearLayout>(R.id.my_animation)!!.visibility =
                        View.VISIBLE
                }

                override fun onResponse(
                    call: Call<AppointmentListModel>,
                    response: Response<AppointmentListModel>
                ) {
                    // A null body changes no views; a non-200 code is shown as a network failure is.
                    if (response.code() == 200)
                        response.body()?.let {
                            // Success is decided by the string "true" in the status field, not by
                            // the HTTP code alone.
                            if (it.status == "true") {
                                view.findViewById<LinearLayout>(R.id.progress_layout)!!.visibility =
                                    View.GONE
                                // my_animation is shown on success just as it is on failure.
                                view.findViewById<LinearLayout>(R.id.my_animation)!!.visibility =
                                    View.VISIBLE
                                // If the server list is empty, data is not cleared and no adapter
                                // is set. p_details then keeps the visibility it has in the
                                // layout.
                                if (it.data.isNotEmpty()) {
                                    view.findViewById<LinearLayout>(R.id.p_details)!!.visibility =
                                        View.GONE
                                    // Clearing first means a repeat load replaces the entries
                                    // instead of adding to them.
                                    data.clear()
                                    it.data.forEach {
                                        // Both conditions must match exactly. For example, an item
                                        // with status "Prescription Ready" and email_sent "1" is
                                        // kept. The same status with email_sent "0" is dropped,
                                        // and so is a "Pending" item.
                                        if (it.status=="Prescription Ready"&&it.email_sent=="1")
                                        // The arguments are passed by position, so their order
                                        // must follow the AppList constructor. medicine_taken is
                                        // turned into a string.
                                        data?.add(
                                            AppList(
                                                it.app_date,
                                                it.name,
                                                it.phone,
                                                it.weight,
                                                it.complaints,
                                                it.medicine_taken.toString(),
                                                it.status,
                                                it.patient_id,
                                                it.appointed_to_name,
                                                it.sl_no,
                                                it.fee,
                                                it.slot_id,
                                                it.app_id,
                                                it.status_type,
                                                it.details,
                                                it.specialty,
                                                it.email_sent,
                                                it.doctor_id
                                            )
                                        )
                                    }

                                    try {
                                        Log.e("rx-body", it.toString())
                                        // If at least one item passed the filter, it is shown in
                                        // the list. Otherwise p_details is shown. When the
                                        // fragment has no activity, activity!! throws, and the
                                        // catch below prints the exception.
                                        if (data?.size!! > 0)
                                            view.findViewById<RecyclerView>(R.id.appointment_list)
                                                .adapter =
                                                PrescriptionListAdapter(
                                                    this@RxFragment.activity!!,
                                                    data.toTypedArray()
                                                )
                                        else view.findViewById<LinearLayout>(R.id.p_details)!!.visibility =
                                            View.VISIBLE
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            } else {
                                // When status is not "true", the progress layout is used to show a
                                // message: the spinner is hidden and the failure text is shown.
                                view.findViewById<LinearLayout>(R.id.progress_layout)!!.visibility =
                                    View.VISIBLE
                                view.findViewById<ProgressBar>(R.id.pb_prescription)!!.visibility =
                                    View.GONE
                                view.findViewById<TextView>(R.id.tv_prescription_fail)!!.visibility =
                                    View.VISIBLE
                                // If the fragment has no activity, the text is set to null.
                                view.findViewById<TextView>(R.id.tv_prescription_fail)!!.text =
                                    activity?.resources?.getString(R.string.msg_failure)
                            }
                        }
                    else onFailure(call, HttpException(response))

                }
            })
    }
}
