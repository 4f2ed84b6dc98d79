/*
 * Top-level helpers that wire behaviour onto a fragment's inflated view and load the specialty
 * list from the server. showSpecialty drives three views by visibility: the progress panel shows
 * while the asynchronous request runs, then either the list is filled through CategoryAdapter or
 * the error panel appears. errorViewClick turns that error panel into a retry button: it calls
 * showSpecialty again when isNetwork reports a connection and calls viewNoInternet otherwise. The
 * server address and user ID are read from PrefManager on each call.
 */
package com.talrira.mdoctoragent.ui.fragment.models

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.network.models.SpecialtyListModel
import com.talrira.mdoctoragent.ui.adapter.CategoryAdapter
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.isNetwork
import com.talrira.mdoctoragent.utils.viewNoInternet
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

fun messangerClick(view: View, activity: Activity?) {
    // With a null activity the click does nothing, because the start call is made through a safe
    // call.
    view.findViewById<ImageView>(R.id.message).setOnClickListener(View.OnClickListener {
        activity?.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://www.messenger.com/t/examplepage")
            )
        )
    })
}

fun errorViewClick(view: View, activity: Activity?) {
    view.findViewById<LinearLayout>(R.id.error_view).setOnClickListener {
        // The panel hides itself before retrying, and showSpecialty shows it again only if the new
        // request fails.
        it.visibility = View.GONE
        // The activity must be non-null by the time the panel is tapped.
        if (isNetwork(activity!!)) {
            showSpecialty(view, activity)
        } else {
            viewNoInternet(activity)
        }
    }
}


fun showSpecialty(view: View, activity: Activity?) {
    view.findViewById<LinearLayout>(R.id.progress_show).visibility = View.VISIBLE
    view.findViewById<RecyclerView>(R.id.specialty_list).visibility = View.GONE
    val manager = PrefManager(activity!!)
    Log.e("clicked", "clicked")
    // The request runs asynchronously, so showSpecialty returns at once with the progress panel
    // visible and the list hidden, and one of the two callbacks below settles the final state.
    RetrofitClient.instance(manager.baseURL!!).specialtyList(manager.USER_ID!!).enqueue(object : Callback<SpecialtyListModel> {
        override fun onFailure(call: Call<SpecialtyListModel>, t: Throwable) {
            view.findViewById<LinearLayout>(R.id.progress_show).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.error_view).visibility = View.VISIBLE
        }
        override fun onResponse(
            call: Call<SpecialtyListModel>,
            response: Response<SpecialtyListModel>
        ) {

            Log.e("response", "" + response.body().toString())

            // Only status 200 counts as success, so a 201 and a 404 both take the error branch.
            if (response.code() == 200) {
                response.body()?.let { _ ->
                    try {
                        view.findViewById<LinearLayout>(R.id.progress_show).visibility = View.GONE
                        view.findViewById<RecyclerView>(R.id.specialty_list).visibility = View.VISIBLE
                        view.findViewById<RecyclerView>(R.id.specialty_list)
                            .adapter = CategoryAdapter(activity, response.body()!!.data)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            } else {
                view.findViewById<LinearLayout>(R.id.progress_show).visibility = View.GONE
                view.findViewById<RecyclerView>(R.id.specialty_list).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.error_view).visibility = View.VISIBLE
            }
        }

    })
}
