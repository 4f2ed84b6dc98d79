/*
 * Builds and shows the app's modal dialogs: a quit confirmation, success and error notices, a
 * rate-the-app prompt, a download prompt that opens a store listing, and a patient picker. Each
 * public method inflates its own layout into a new Dialog or AlertDialog, wires its buttons and
 * shows it. Nothing is kept between calls except the object's two fields, which are set once when
 * Popup is first accessed. The patient picker shows its dialog at once and fills it from a
 * coroutine: fetchPatientList calls the API, then setUpRecycler attaches the list, and an item
 * click rewrites the stored user and recreates the activity.
 */
package com.talrira.mdoctoragent.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonSyntaxException
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.ui.activity.MyApplication
import com.talrira.mdoctoragent.ui.adapter.ChildPatientListAdapter

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object Popup {

    /**
     * Read once, on first access of Popup, so MyApplication.context must already be set by then;
     * string lookups through it do not depend on any activity.
     */
    private val mContext: Context = MyApplication.context
    /**
     * Only reviewDialog uses this shared instance; showPatientList and setUpRecycler build their
     * own PrefManager from the activity.
     */
    private val prefManager = PrefManager(mContext)

    /**
     * context must be an Activity, because the yes handler casts it to call finishAffinity; any
     * other Context throws ClassCastException on click.
     */
    fun quitDialog(context: Context, message: String) {

        val inflater = LayoutInflater.from(context)
        val subView = inflater.inflate(R.layout.quit_message_show, null, false)
        val builder = AlertDialog.Builder(context)
        builder.setView(subView)
        val alertDialog = builder.create()

        val quit_message = subView.findViewById(R.id.quit_message) as TextView
        quit_message.text = message
        val quit_yes = subView.findViewById(R.id.quit_yes) as TextView
        quit_yes.text = context.getString(R.string.yes)
        val quit_no = subView.findViewById(R.id.quit_no) as TextView
        quit_no.text = context.getString(R.string.no)

        // The dialog is dismissed before finishAffinity so that it is closed before the activity
        // stack is finished.
        subView.findViewById<View>(R.id.quit_yes).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                alertDialog.dismiss()
                (context as Activity).finishAffinity()

            }
        })
        subView.findViewById<View>(R.id.quit_no).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                alertDialog.dismiss()

            }
        })

        if (alertDialog.window != null) {
            // The window background is fully transparent, so only the inflated layout's own
            // background is visible.
            alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        alertDialog.show()

    }

    /**
     * The dialog is not cancelable, so only the button closes it. With nextActivity null the
     * button just dismisses; otherwise it first calls forWard(activity, nextActivity, null, true).
     */
    fun success(activity: Activity, heading: String, message: String, nextActivity: Activity?) {
        val dialog = Dialog(activity)
        // requestWindowFeature must run before setContentView below, or Android throws
        // AndroidRuntimeException.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)

        val window = dialog.window
        if (window != null)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.setContentView(R.layout.dialog_popup)
        (dialog.findViewById(R.id.a) as ImageView).setImageResource(R.drawable.ic_success)
        val tv = dialog.findViewById(R.id.b) as TextView
        tv.text = heading
        // Color.parseColor takes a #RRGGBB string and throws IllegalArgumentException on a
        // malformed one.
        tv.setTextColor(Color.parseColor("#43A047"))
        (dialog.findViewById(R.id.text_dialog) as TextView).text = message
        val button1 = dialog.findViewById(R.id.btn_dialog) as Button
        button1.text = mContext.getString(R.string.ok)
        button1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (nextActivity == null)
                    dialog.dismiss()
                else {
                    forWard(activity, nextActivity, null, true)
                    dialog.dismiss()
                }
            }
        })
        dialog.show()
    }

    /**
     * Both buttons set showReviewPrompt to false, so the flag is off after either choice. Only
     * "rate now" also sets reviewGiven and opens the store page for this app's own package.
     * Because the dialog is not cancelable, the back key cannot close it without one of these
     * writes.
     */
    fun reviewDialog(activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)

        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        dialog.setContentView(R.layout.dialog_rate_app)

        val rateNow = dialog.findViewById<TextView>(R.id.tv_rate_now)
        val notNow = dialog.findViewById<TextView>(R.id.tv_not_now)

        rateNow.setOnClickListener {
            prefManager.showReviewPrompt = false
            prefManager.reviewGiven = true
            val packageName = activity.packageName  // Use the current app's package name
            navigateToPlayStore(activity, packageName)
            dialog.dismiss() // Close the dialog
        }

        notNow.setOnClickListener {
            prefManager.showReviewPrompt = false
            dialog.dismiss() // Close the dialog if "Not Now" is selected
        }

        dialog.show()
    }

    /**
     * Cancelability follows dismiss. Taking a SpannedString keeps the caller's formatting spans.
     * The button opens the store listing for a fixed package name that is not this app's.
     */
    fun downloadDialog(activity: Activity, heading: String, message: SpannedString, dismiss: Boolean) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(dismiss)

        val window = dialog.window
        if (window != null)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.setContentView(R.layout.dialog_popup)
        (dialog.findViewById(R.id.a) as ImageView).setImageResource(R.drawable.ic_popup_alert)
        val tv = dialog.findViewById(R.id.b) as TextView
        tv.text = heading
        tv.setTextColor(Color.parseColor("#E2574C"))
        val tvMessage = (dialog.findViewById(R.id.text_dialog) as TextView)
        tvMessage.text = message
        val button1 = dialog.findViewById(R.id.btn_dialog) as Button
        button1.text = mContext.getString(R.string.label_download)
        button1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                navigateToPlayStore(activity, "com.talrira.mDoctorPhysician")
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * With link true the message is parsed as HTML, and LinkMovementMethod makes its anchors
     * tappable. With false it is set as plain text, so any markup shows literally.
     */
    fun error(activity: Activity, heading: String, message: String, link: Boolean) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)

        val window = dialog.window
        if (window != null)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.setContentView(R.layout.dialog_popup)
        (dialog.findViewById(R.id.a) as ImageView).setImageResource(R.drawable.ic_popup_alert)
        val tv = dialog.findViewById(R.id.b) as TextView
        tv.text = heading
        tv.setTextColor(Color.parseColor("#E2574C"))
        val tvMessage = (dialog.findViewById(R.id.text_dialog) as TextView)

        if (link) {
            tvMessage.text = Html.fromHtml(message)
            tvMessage.movementMethod = LinkMovementMethod.getInstance()
        } else {
            tvMessage.text = message
        }
        val button1 = dialog.findViewById(R.id.btn_dialog) as Button
        button1.text = mContext.getString(R.string.ok)
        button1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        dialog.show()

    }

    /**
     * The dialog is shown before any data arrives. The layout's progress view stays up until
     * fetchPatientList swaps it for the list or a message. The dialog is cancelable, so the user
     * may close it while loading.
     */
    fun showPatientList(activity: Activity, heading: String) {

        //Initialize PopUp
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        val window = dialog.window
        if (window != null)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.setContentView(R.layout.dialog_child_patient_list)

        //Initialize Views
        val headingTV = dialog.findViewById(R.id.title_list) as TextView
        val progressBar = dialog.findViewById(R.id.progress_list) as ProgressBar
        val noResultTV = dialog.findViewById(R.id.tv_no_result) as TextView
        val recyclerView = dialog.findViewById(R.id.rv_patient_list) as RecyclerView

        headingTV.text = heading
        val prefManager = PrefManager(activity)
        // Runs on the main dispatcher so that fetchPatientList can change view visibility and text
        // directly.
        GlobalScope.launch(Dispatchers.Main) {
            fetchPatientList(activity, dialog, progressBar, noResultTV, recyclerView, prefManager)
        }
        dialog.show()
    }

    /**
     * There are three non-exception outcomes: a successful call with a body fills the list, a
     * successful call with a null body shows ON_FAILURE_MESSAGE, and an HTTP error appends the
     * code, so a 404 shows "<ON_FAILURE_MESSAGE>: 404". Every path, including the catch, hides the
     * progress bar. The view parameters are nullable and are only touched through safe calls.
     */
    private suspend fun fetchPatientList(
        activity: Activity,
        dialog: Dialog,
        progressBar: ProgressBar?,
        noResultTV: TextView?,
        recyclerView: RecyclerView?,
        prefManager: PrefManager
    ) {
        try {
            // If baseURL or USER_ID is null, the !! throws NullPointerException. It is neither
            // IOException nor JsonSyntaxException, so the catch below shows ON_FAILURE_MESSAGE.
            val api = RetrofitClient.instance(prefManager.baseURL!!)
            val response = api.getPatientList(prefManager.USER_ID!!)
            if (response.isSuccessful) {
                if (response.body() != null) {
                    Log.d("mDoctor", "fetchPatientList: ${response.body()}")
                    progressBar?.visibility = View.GONE
                    noResultTV?.visibility = View.GONE
                    recyclerView?.visibility = View.VISIBLE
                    val adapter = ChildPatientListAdapter()
                    // The list is submitted to the adapter before setUpRecycler attaches it to the
                    // RecyclerView.
                    adapter.differ.submitList(response.body())
                    Log.d("mDoctor", "fetchPatientList: List: ${adapter.differ.currentList.size}")
                    setUpRecycler(recyclerView, activity, adapter, dialog)
                } else {
                    Log.e("mDoctor", "patientList: Null Response")
                    progressBar?.visibility = View.GONE
                    noResultTV?.visibility = View.VISIBLE
                    noResultTV?.text = ON_FAILURE_MESSAGE
                }
            } else {
                Log.e("mDoctor", "patientList: Unsuccessful response: ${response.code()}")
                progressBar?.visibility = View.GONE
                noResultTV?.visibility = View.VISIBLE
                noResultTV?.text = "$ON_FAILURE_MESSAGE: ${response.code()}"
            }
        } catch (t: Throwable) {
            progressBar?.visibility = View.GONE
            noResultTV?.visibility = View.VISIBLE
            // IOException from the call shows the network message. JsonSyntaxException, raised
            // when Gson cannot parse the body, is reported as a wrong user ID. Any other Throwable
            // gets the generic message.
            when (t) {
                is IOException -> noResultTV?.text = NETWORK_FAILURE_MESSAGE
                is JsonSyntaxException -> noResultTV?.text = "Wrong User ID provided"
                else -> noResultTV?.text = ON_FAILURE_MESSAGE
            }
        }
    }

    private fun setUpRecycler(
        recyclerView: RecyclerView?,
        activity: Activity,
        mAdapter: ChildPatientListAdapter,
        dialog: Dialog
    ) {
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(MyApplication.context)
            // Declares that adapter changes do not alter the RecyclerView's own size, so it can
            // skip re-measuring itself when items change.
            setHasFixedSize(true)
            adapter = mAdapter
        }
        // Selecting a patient switches the stored user and reloads the screen
        val manager = PrefManager(activity)
        // The four user fields are written before recreate so the new activity instance reads the
        // chosen patient's USER_ID. The dialog is dismissed before recreate so it is not left
        // attached to the instance being destroyed.
        mAdapter.onItemClicked {
            manager.USER_ID = it.uuid
            manager.USER_EMAIL = it.email
            manager.USER_PHONE = it.phone
            manager.USER_NAME = it.name
            dialog.dismiss()
            activity.recreate()
        }
    }
}
