/*
 * Shows the patient's video-call appointments for today. On creation it fetches call info for the
 * saved user and patient id, then switches the layout between empty, single-appointment and list
 * states. For a single appointment it formats the date and slot, stores them in the date and time
 * fields, and starts a once-a-second countdown. The countdown re-parses those fields and rewrites
 * the join label until the time passes or fragmentRunning turns false. Tapping the call card stops
 * the countdown, writes the room resource to preferences and opens the video room; a separate card
 * opens future appointments when the response has any.
 */
package com.talrira.mdoctoragent.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.RetrofitClient
import com.talrira.mdoctoragent.network.models.CallDetailsModels
import com.talrira.mdoctoragent.ui.activity.FuturesAppointmentList
import com.talrira.mdoctoragent.ui.adapter.CallListAdapter
import com.talrira.mdoctoragent.utils.Popup
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.getMonthName
import com.talrira.mdoctoragent.videoCall.vidioio.VideoCallRoom
import com.mikhaellopez.circularimageview.CircularImageView
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class VideoCallFragment : Fragment() {

    /**
     * Created in onCreateView from the application context. onResume and the network callbacks
     * both read it, and both run only after onCreateView.
     */
    lateinit var prefManager: PrefManager
    /**
     * Gate for the countdown: each tick re-posts itself only while this is true. It becomes true
     * in onCreateView and false in onDestroy and when either the call card or the more card is
     * tapped.
     */
    var fragmentRunning = false
    private var handler: Handler? = null
    private var runnable: Runnable? = null

    /**
     * The appointment date as yyyy-MM-dd from the server, and the time as the formatted label text
     * such as "02:30 PM". Both are set in the single-appointment branch before viewFirst runs, and
     * every countdown tick parses them together.
     */
    var date = ""
    var time = ""

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_video_call, container, false)

        prefManager = PrefManager(context?.applicationContext!!)

        // Set before the request starts, so a countdown launched from the response can keep itself
        // going.
        fragmentRunning = true

        // The request is asynchronous: onCreateView returns the view at once and the callbacks
        // fill it in later, so they are handed this view to look up their widgets.
        loadCallingData(view)

        return view
    }

    /**
     * One countdown tick. It waits 1000 ms on a Handler bound to the calling thread's looper, then
     * recomputes the remaining time from the clock instead of decrementing a counter, so late
     * ticks do not add up to drift. It reschedules itself by recursion, and the chain ends once
     * the appointment time has passed or fragmentRunning is false.
     */
    fun countDownStart(view: View) {
        Handler().postDelayed({
            run {
                Log.e("datetime", "$date and $time")
                // Parses the stored date plus the displayed time, e.g. date "yyyy-MM-dd" and
                // "02:30 PM". The "a" marker is read as the English AM/PM that the display writes,
                // whatever the default locale.
                val appointmentTime = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).parse("$date $time")!!
                val current = Date()
                Log.e("Date", "$current and $appointmentTime")
                // after is strict, so at exactly the appointment instant diff is 0 and the label
                // reads "Time left 0:0:0". Once the time is past, nothing is written and the last
                // label stays.
                if (!current.after(appointmentTime)) {
                    val diff = appointmentTime.time - current.time
                    // Peels units off the millisecond difference from largest to smallest. For a
                    // diff of 1 day, 3 h, 5 min and 7 s: day=1, hour holds 3h5m7s, hours=3,
                    // minutes=5, seconds=7, giving "Time left 3:5:7". The day count is only
                    // logged, not shown, and no field is zero-padded.
                    val day = TimeUnit.MILLISECONDS.toDays(diff)
                    val hour = diff - TimeUnit.DAYS.toMillis(day)
                    val hours = TimeUnit.MILLISECONDS.toHours(hour)
                    val minute = hour - TimeUnit.HOURS.toMillis(hours)
                    val minutes = TimeUnit.MILLISECONDS.toMinutes(minute)
                    val second = minute - TimeUnit.MINUTES.toMillis(minutes)
                    val seconds = TimeUnit.MILLISECONDS.toSeconds(second)

                    Log.e("time->", "$day $hours $minutes")

                    view.findViewById<TextView>(R.id.join_now_text).text = "Time left $hours:$minutes:$seconds"

                    // The flag is checked after the label update, so a tick that was already
                    // posted still writes the label once after the flag clears.
                    if (fragmentRunning) countDownStart(view)
                }
            }
        }, 1000)
    }

    /**
     * Does the same calculation as a tick but at once, so the label shows the remaining time as
     * soon as the appointment is displayed instead of a second later. It throws if date and time
     * do not match the pattern; the caller's try block catches that.
     */
    fun viewFirst(view: View) {
        val appointmentTime = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).parse("$date $time")!!
        val current = Date()
        Log.e("Date", "$current and $appointmentTime")
        if (!current.after(appointmentTime)) {
            val diff = appointmentTime.time - current.time
            val day = TimeUnit.MILLISECONDS.toDays(diff)
            val hour = diff - TimeUnit.DAYS.toMillis(day)
            val hours = TimeUnit.MILLISECONDS.toHours(hour)
            val minute = hour - TimeUnit.HOURS.toMillis(hours)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(minute)
            val second = minute - TimeUnit.MINUTES.toMillis(minutes)
            val seconds = TimeUnit.MILLISECONDS.toSeconds(second)

            Log.e("time->", "$day $hours $minutes")

            view.findViewById<TextView>(R.id.join_now_text).text = "Time left $hours:$minutes:$seconds"

            if (fragmentRunning) countDownStart(view)
        }
        // Starts the ticking chain without checking the flag or the time. Each tick then decides
        // for itself whether to write the label and continue.
        countDownStart(view)
    }

    override fun onDestroy() {
        // Clearing the flag before teardown makes the next countdown tick its last.
        fragmentRunning = false
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    private fun loadCallingData(view: View) {
        // Requests call info for the saved user id and patient id against the saved base URL; each
        // !! throws if that preference is unset. Retrofit on Android delivers these callbacks on
        // the main thread, so they can touch views directly.
        RetrofitClient.instance(prefManager.baseURL!!).appointmentCallInfo(prefManager.USER_ID!!, prefManager.patientID).enqueue(
            object : Callback<CallDetailsModels> {
                override fun onFailure(call: Call<CallDetailsModels>, t: Throwable) {
                    // Handles both transport errors and non-200 responses (see the else at the end
                    // of onResponse). It hides the spinner and shows the my_animation layout.
                    Log.e("error", t.message.toString())

                    view.findViewById<LinearLayout>(R.id.progress_view).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.my_animation).visibility = VISIBLE
                }

                override fun onResponse(
                    call: Call<CallDetailsModels>,
                    response: Response<CallDetailsModels>
                ) {
                    // Only HTTP 200 with a body updates the screen. Other codes are shown as a
                    // network failure is; a null body leaves the progress view showing.
                    if (response.code() == 200) {
                        val callData: CallDetailsModels? = response.body()
                        Log.e("call-res", callData.toString())
                        if (callData != null) {
                            try {

                                // The spinner is hidden and my_animation shown before branching.
                                // The empty branch sets my_animation again; the other branches
                                // leave it as set here.
                                view.findViewById<LinearLayout>(R.id.progress_view).visibility =
                                    View.GONE
                                view.findViewById<LinearLayout>(R.id.my_animation).visibility =
                                    VISIBLE

                                val todays = callData.data.todays

                                // A null todays list skips all three branches. The details, list
                                // and more views then stay as the layout inflated them, apart from
                                // the future check below.
                                if (todays != null) when {
                                    todays.isEmpty() -> {
                                        view.findViewById<LinearLayout>(R.id.my_animation).visibility =
                                            VISIBLE
                                        view.findViewById<View>(R.id.call_details).visibility =
                                            View.GONE
                                        view.findViewById<RecyclerView>(R.id.call_list).visibility =
                                            View.GONE
                                        view.findViewById<CardView>(R.id.more).visibility =
                                            View.GONE
                                    }
                                    // Exactly one appointment: its details card replaces the list,
                                    // and its time drives the countdown.
                                    todays.size == 1 -> {
                                        val zoomIn: Animation = AnimationUtils.loadAnimation(
                                            view.context,
                                            R.anim.zoom_in
                                        )
                                        val zoomOut = AnimationUtils.loadAnimation(
                                            view.context,
                                            R.anim.zoom_out
                                        )

                                        zoomIn.setAnimationListener(object :
                                            Animation.AnimationListener {
                                            override fun onAnimationStart(animation: Animation?) {
                                                Log.d("mDoctor", "onAnimationStart: $animation")
                                            }

                                            override fun onAnimationEnd(animation: Animation?) {
                                                Log.d("mDoctor", "onAnimationEnd: $animation")
                                            }

                                            override fun onAnimationRepeat(animation: Animation?) {
                                                TODO("Not yet implemented")
                                            }

                                        })

                                        zoomOut.setAnimationListener(object :
                                            Animation.AnimationListener {
                                            override fun onAnimationStart(animation: Animation?) {
                                                Log.d("mDoctor", "onAnimationStart: $animation")
                                            }

                                            override fun onAnimationEnd(animation: Animation?) {
                                                Log.d("mDoctor", "onAnimationEnd: $animation")
                                            }

                                            override fun onAnimationRepeat(animation: Animation?) {
                                                TODO("Not yet implemented")
                                            }

                                        })

                                        view.findViewById<View>(R.id.call_details).visibility =
                                            VISIBLE
                                        view.findViewById<RecyclerView>(R.id.call_list).visibility =
                                            View.GONE
                                        view.findViewById<LinearLayout>(R.id.p_details).visibility =
                                            View.GONE
                                        view.findViewById<CardView>(R.id.more).visibility = VISIBLE
                                        val data = todays[0]

                                        // The image URL is the API base URL with every "api/"
                                        // removed, followed by the relative doctor_img path.
                                        Picasso.get()
                                            .load(
                                                prefManager.baseURL!!.replace("api/", "")
                                                    .plus(data.doctor_img)
                                            )
                                            .into(view.findViewById<CircularImageView>(R.id.doctor_image))
                                        view.findViewById<TextView>(R.id.dr_name).text =
                                            data.doctor_name
                                        // app_date is split on "-" into year, month and day, then
                                        // shown as day, the month name from getMonthName, and
                                        // year. A date with fewer than three parts throws inside
                                        // the try.
                                        view.findViewById<TextView>(R.id.appointment_date).text =
                                            data.app_date.split("-")[2] + " " + getMonthName(
                                                data.app_date.split(
                                                    "-"
                                                )[1]
                                            ) + " " +
                                                    data.app_date.split("-")[0]
                                        // Converts the 24-hour slot to the label. "14:30" gives
                                        // hour 14, shown as "2", padded to "02", PM: "02:30 PM".
                                        // "09:15" gives "9:15 AM" unpadded; "12:00" stays "12"
                                        // with PM; "00:00" gives "0:00 AM". Only the first two
                                        // parts are used, so a seconds field is ignored.
                                        val times = data.app_slot.split(":")

                                        // 12-hour clock; only afternoon hours are zero-padded
                                        var time: String
                                        time =
                                            if (times[0].toInt() > 12) "${times[0].toInt() - 12}" else "${times[0].toInt()}"
                                        if (times[0].toInt() > 12)
                                            time = if (time.length == 2) time else "0${time.toInt()}"
                                        val amPm =
                                            if (times[0].toInt() >= 12) "PM" else "AM"

                                        view.findViewById<TextView>(R.id.appointment_time).text =
                                            "$time:${times[1]} $amPm"


                                        // Both values are stored before viewFirst, since it and
                                        // every later tick parse them. The time is read back from
                                        // the label, so the parse pattern sees the displayed form.
                                        date = data.app_date
                                        this@VideoCallFragment.time =
                                            view.findViewById<TextView>(R.id.appointment_time).text.toString()
                                        viewFirst(view)

                                        view.findViewById<CardView>(R.id.call_card)
                                            .setOnClickListener {

                                                // Stops the countdown before leaving for the call
                                                // screen.
                                                fragmentRunning = false
                                                // The room resource comes from the appointment id:
                                                // app_id 42 is stored as "42.vidyo.io".
                                                prefManager.VIDYO_RESOURCE =
                                                    "${data.app_id}.vidyo.io"
                                                // Falls back to the user name when no patient name
                                                // is saved, so the patient_name extra is filled.
                                                if (prefManager.patientName == null)
                                                    prefManager.patientName = prefManager.USER_NAME

                                                activity?.let { act ->

                                                    act.startActivity(
                                                        Intent(act, VideoCallRoom::class.java)
                                                            .putExtra("app_id", data.app_id)
                                                            .putExtra(
                                                                "doctor_name",
                                                                data.doctor_name
                                                            )
                                                            .putExtra(
                                                                "patient_name",
                                                                prefManager.patientName
                                                            )
                                                            .putExtra("is_doctor", false)
                                                    )
                                                }
                                            }

                                    }
                                    else -> {
                                        // Two or more appointments: the list replaces the details
                                        // card, and CallListAdapter gets the whole list.
                                        // activity!! throws if the fragment is detached when the
                                        // response arrives.
                                        view.findViewById<View>(R.id.call_details).visibility =
                                            View.GONE
                                        view.findViewById<RecyclerView>(R.id.call_list).visibility =
                                            VISIBLE
                                        view.findViewById<LinearLayout>(R.id.p_details).visibility =
                                            View.GONE
                                        view.findViewById<CardView>(R.id.more).visibility = VISIBLE

                                        view.findViewById<RecyclerView>(R.id.call_list).adapter =
                                            CallListAdapter(
                                                activity!!,
                                                todays
                                            )
                                    }
                                }

                                Log.e("feature", "${callData.data.future}")

                                // Runs after the todays branches, so it decides the final state of
                                // the more card. The card is shown and opens
                                // FuturesAppointmentList whenever future is non-null, whatever it
                                // holds. Otherwise it is hidden, even if a branch above showed it.
                                if (callData.data.future != null) {
                                    view.findViewById<CardView>(R.id.more).visibility = VISIBLE
                                    view.findViewById<CardView>(R.id.more).setOnClickListener {
                                        fragmentRunning = false
                                        startActivity(
                                            Intent(
                                                activity!!,
                                                FuturesAppointmentList::class.java
                                            )
                                        )
                                    }
                                } else {
                                    view.findViewById<CardView>(R.id.more).visibility = View.GONE
                                }

                            } catch (e: Exception) {
                                // Any exception while filling the screen, such as a parse, number
                                // or index error from a malformed date or slot, is printed. The
                                // remaining updates are skipped, so the screen stays partly
                                // updated.
                                e.printStackTrace()
                            }

                        }
                    } else onFailure(call, HttpException(response))
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so the review dialog appears again each time the user returns
        // here while the flag is still set.
        if (prefManager.showReviewPrompt) {
            Popup.reviewDialog(requireActivity())
        }
    }

    companion object

}
