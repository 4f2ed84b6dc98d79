/*
 * Shows the logged-in user's appointments: on view creation it reads stored settings, starts an
 * asynchronous Retrofit call, and fills a RecyclerView when a non-empty list arrives. Success and
 * failure both hide the progress layout and show the my_animation layout. Each time the fragment
 * resumes it can open a review dialog.
 */
package com.talrira.mdoctoragent.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.network.models.AppointmentListModel
import com.talrira.mdoctoragent.ui.adapter.AppointmentListAdapter
import com.talrira.mdoctoragent.utils.Popup
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.interfaces.AppointmentSlot

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class AppointmentListFragment : Fragment(),AppointmentSlot {

    lateinit var prefManager: PrefManager

    companion object{
    }
    @SuppressLint("WrongViewCast")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val  view = inflater.inflate(R.layout.fragment_appointment_list, container, false)
        // Needs an attached context, because the !! throws if context is null.
        prefManager= PrefManager(context?.applicationContext!!)

        loadAppointment(view)

        return view
    }


    fun loadAppointment(view: View){

        // baseURL and USER_ID must already be stored, or the !! throws before the request is made.
        RetrofitClient.instance(prefManager.baseURL!!)
            .appointmentList(prefManager.USER_ID!!,prefManager.patientID)
            .enqueue(object : Callback<AppointmentListModel>{
                override fun onFailure(call: Call<AppointmentListModel>, t: Throwable) {
                    Log.e("error",t.message.toString())
                    view.findViewById<LinearLayout>(R.id.progress_layout).visibility=View.GONE
                    view.findViewById<LinearLayout>(R.id.my_animation).visibility = View.VISIBLE
                }

                override fun onResponse(
                    call: Call<AppointmentListModel>,
                    response: Response<AppointmentListModel>
                ) {
                    // Any code other than 200 is passed to onFailure as an HttpException, so it
                    // gets the same logging and UI as a network error.
                    if (response.code()==200) {

                        val model = response.body()
                        if (model!=null){

                            view.findViewById<LinearLayout>(R.id.progress_layout).visibility=View.GONE
                            view.findViewById<LinearLayout>(R.id.my_animation).visibility = View.VISIBLE
                            val data =model.data

                            // p_details is hidden only when the list is non-empty, and a null or
                            // empty list leaves it visible.
                            if (data!=null && data.size!=0){
                                view.findViewById<LinearLayout>(R.id.p_details).visibility=View.GONE
                                try {
                                    // If activity is null, the !! throws inside the try, so the
                                    // list is left without an adapter.
                                    view.findViewById<RecyclerView>(R.id.appointment_list).adapter =  AppointmentListAdapter(activity!!,model.data)

                                }catch (e:Exception){}

                            }



                        }


                    } else onFailure(call, HttpException(response))
                }
            })
    }


    override fun appointmentClick(button: String?, app_id: String?) {
        Log.e("appid", app_id.toString())

    }

    override fun onResume() {
        super.onResume()
        // The preference is read on every resume, so the dialog shows again while the flag stays
        // true.
        if (prefManager.showReviewPrompt) {
            Popup.reviewDialog(requireActivity())

        }
    }


}
