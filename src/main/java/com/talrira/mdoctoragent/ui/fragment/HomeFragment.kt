/*
 * Loads and shows the list of specialties on the home screen and gives the user a way to retry
 * when loading fails. When the view is created, it checks the network and either starts the
 * specialty request or opens the no-internet view. showSpecialty shows the progress view and hides
 * the list, then sends an asynchronous Retrofit call. The callbacks act on the same root view. On
 * code 200 they swap the progress view for the list. On any other code, or on a failure, they show
 * the error view. Tapping the error view calls showSpecialty again.
 */
package com.talrira.mdoctoragent.ui.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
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

class HomeFragment : Fragment() {
    lateinit var prefManager: PrefManager
    lateinit var shakeAnimation: Animation

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        // The manager is built from the application context. A null context makes this line throw
        // before any listener is set.
        prefManager = PrefManager(context?.applicationContext!!)

        // Opens a fixed web address with ACTION_VIEW through the host activity. If the fragment
        // has no activity, the tap does nothing.
        view.findViewById<ImageView>(R.id.message)!!.setOnClickListener {
            activity?.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.messenger.com/t/ExamplePage")
                )
            )
        }

        // Tapping the error view hides it. If a network is available it retries the fetch;
        // otherwise the no-internet view opens on the activity.
        view.findViewById<LinearLayout>(R.id.error_view)!!.setOnClickListener {
            // The error view is hidden first so that a later failed attempt can show it again.
            it.visibility = View.GONE
            if (isNetwork(context?.applicationContext!!)) {
                showSpecialty(view, this.activity)
            } else
                viewNoInternet(activity)
        }

        // Exceptions thrown while starting the first load are printed and then ignored. A null
        // baseURL or USER_ID in showSpecialty is one such case. Because showSpecialty has already
        // shown the progress view and hidden the list, the screen stays on progress.
        try {
            // If there is no activity yet, neither the load nor the no-internet view happens.
            activity?.let {
                if (isNetwork(it.applicationContext)) {
                    showSpecialty(view, it)
                } else viewNoInternet(it)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return view
    }

    private fun showTutorialButton(view: View) {
        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake) // Load animation


        if (prefManager.T_BUTTON_ENABLE) {
            view.findViewById<LinearLayout>(R.id.tutorial_show).visibility =
                if (!prefManager.IS_TUTORIAL_VIEW) View.VISIBLE else View.GONE
        } else
            view.findViewById<LinearLayout>(R.id.tutorial_show).visibility = View.GONE

        if (!prefManager.IS_TUTORIAL_VIEW) {
            view.findViewById<LinearLayout>(R.id.tutorial_show).startAnimation(shakeAnimation)
        }

        view.findViewById<LinearLayout>(R.id.tutorial_show)!!.setOnClickListener {
            prefManager.IS_TUTORIAL_VIEW = true
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(prefManager.T_LINK.toString())
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        shakeAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                if (!prefManager.IS_TUTORIAL_VIEW) {
                    // Delay before restarting again
                    Handler().postDelayed({
                        view.findViewById<LinearLayout>(R.id.tutorial_show)
                            .startAnimation(shakeAnimation)
                    }, 5000) // 5000 ms = 5 seconds delay
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Every callback looks up its children in the same root view, so view must be the view
     * inflated in onCreateView. The method builds its own PrefManager from the given activity, so
     * a null activity throws here.
     */
    fun showSpecialty(view: View, activity: Activity?) {
        view.findViewById<LinearLayout>(R.id.progress_show).visibility = View.VISIBLE
        view.findViewById<RecyclerView>(R.id.specialty_list).visibility = View.GONE
        val prefManager = PrefManager(activity?.applicationContext!!)
        Log.e("clicked", "clicked")
        // The base URL and the user ID are read again on each call. enqueue returns at once and
        // the result comes to one of the two callbacks below.
        RetrofitClient.instance(prefManager.baseURL!!)
            .specialtyList(prefManager.USER_ID!!)
            .enqueue(object : Callback<SpecialtyListModel> {
                override fun onResponse(
                    call: Call<SpecialtyListModel>,
                    response: Response<SpecialtyListModel>
                ) {
                    Log.e("response", response.body().toString())
                    // Only code 200 is treated as success. Any other code, even another 2xx such
                    // as 204, goes to the error branch.
                    if (response.code() == 200) {
                        // If the body is null on a 200, no view changes, so the progress view
                        // stays visible and the list stays hidden.
                        response.body()?.let {
                            try {
                                view.findViewById<LinearLayout>(R.id.progress_show).visibility =
                                    View.GONE
                                view.findViewById<RecyclerView>(R.id.specialty_list).visibility =
                                    View.VISIBLE
                                // A new CategoryAdapter is set on every successful load. It is
                                // given the activity and the data of the response.
                                view.findViewById<RecyclerView>(R.id.specialty_list).adapter =
                                    CategoryAdapter(
                                        activity, it.data
                                    )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } else {
                        // Any exception while switching to the error view is swallowed with no
                        // output.
                        try {
                            view.findViewById<LinearLayout>(R.id.progress_show).visibility =
                                View.GONE
                            view.findViewById<RecyclerView>(R.id.specialty_list).visibility =
                                View.GONE
                            view.findViewById<LinearLayout>(R.id.error_view).visibility =
                                View.VISIBLE
                        } catch (e: Exception) {
                        }
                    }
                }

                // Runs for network or conversion errors. The list does not need hiding because
                // showSpecialty hid it before the call.
                override fun onFailure(call: Call<SpecialtyListModel>, t: Throwable) {
                    view.findViewById<LinearLayout>(R.id.progress_show).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.error_view).visibility = View.VISIBLE
                }
            })
    }

    companion object
}
