/*
 * Binds each TodaysArray call to a video_call_items_list row showing the doctor image and name,
 * the date as day, month name and year, and a 12-hour slot time. The shown time text is parsed
 * back together with the date to find how long remains until the start, which decides between a
 * countdown and the join text. Separately, getDiff on the date decides whether the card is tinted
 * red_light or clickable. Tapping a joinable card stores the room resource in PrefManager and
 * opens VideoCallRoom with is_doctor set to false.
 */
package com.talrira.mdoctoragent.ui.adapter

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.models.TodaysArray
import com.talrira.mdoctoragent.ui.adapter.holder.Holder
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.getDiff
import com.talrira.mdoctoragent.utils.getMonthName
import com.talrira.mdoctoragent.videoCall.vidioio.VideoCallRoom
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CallListAdapter(val activity: Activity, val callList:Array<TodaysArray>):RecyclerView.Adapter<Holder>(){
    val prefManager = PrefManager(activity)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(activity).inflate(R.layout.video_call_items_list,parent,false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = callList[position]
        // The image URL is baseURL with "api/" removed, followed by doctor_img. baseURL is
        // asserted non-null, so a missing value throws here.
        Picasso.get().load(prefManager.baseURL!!.replace("api/","")+item.doctor_img).into(holder.listDoctorImage)
        holder.listDoctorName?.text = item.doctor_name
        // app_date is split on '-' and rearranged as day, then the month name from getMonthName,
        // then year.
        holder.listDate?.text = item.app_date.split("-")[2]+" "+ getMonthName(item.app_date.split("-")[1])+" "+ item.app_date.split("-")[0]
        val list = item.app_slot.split(":")
        val h = list[0].toInt()
        // Converts to 12-hour time: 13 becomes "01", 12 stays "12" with PM, 0 becomes "12" with
        // AM, and 9 stays "9" without padding.
        val hour = if (h>12){
            val pmHour = h-12
            if (pmHour.toString().length==2) pmHour.toString() else "0$pmHour"
        }else{
            if (h==0) "12" else h.toString()
        }
        val minute = list[1]
        val apm = if (h>=12) "PM" else "AM"
        holder.listTime?.text = "$hour:$minute $apm"

        // Parses the date together with the formatted time, such as "01:30 PM", using pattern
        // hh:mm a in Locale.US. If the time text above changes shape, SimpleDateFormat.parse
        // throws ParseException.
        val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US)
        val appointmentTime = sdf.parse(item.app_date+" "+holder.listTime?.text)
        val now = Date()
        Log.e("Date","$now and $appointmentTime")
        val diff = appointmentTime.time- now.time

        // diff is split into whole days, then the hours, minutes and seconds left over. For
        // example, a diff of 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second.
        val millisPerDay = 24 * 60 * 60 * 1000
        val millisPerHour = 60 * 60 * 1000
        val millisPerMinute = 60 * 1000
        val millisPerSecond = 1000
        val diffDays = (diff/ millisPerDay)
        val remains = diff- diffDays * millisPerDay
        val diffHours = (remains/ millisPerHour)
        val diffHr = remains- diffHours*millisPerHour
        val diffMinutes = (diffHr / millisPerMinute)
        val diffSeconds = (diffHr- diffMinutes*millisPerMinute)/millisPerSecond
        Log.e("days", getDiff(item.app_date).toString())
       // Only appointments where getDiff returns 0 can be joined. Every other card is tinted
       // red_light and gets no click listener; a joinable card keeps the theme_light of the row.
       if (getDiff(item.app_date)!=0) holder.listCall?.setCardBackgroundColor(activity.resources.getColor(R.color.red_light))
       else holder.listCall?.setCardBackgroundColor(activity.resources.getColor(R.color.theme_light))


        // For other rows the listener is cleared, because RecyclerView reuses holders and a reused
        // holder would otherwise keep a joinable row's click.
        if (getDiff(item.app_date)==0){
            holder.listCall?.setOnClickListener {
                // The room resource is app_id followed by ".vidyo.io". patientName falls back to
                // USER_NAME when it is unset, before it is passed as an extra.
                prefManager.VIDYO_RESOURCE = item.app_id+".vidyo.io"
                if (prefManager.patientName==null) prefManager.patientName = prefManager.USER_NAME
                activity.startActivity(Intent(activity, VideoCallRoom::class.java).putExtra("app_id",item.app_id).putExtra("doctor_name",item.doctor_name).putExtra("patient_name",
                    prefManager.patientName).putExtra("is_doctor",false))
            }
        }else{
            holder.listCall?.setOnClickListener(null)
        }

       // Shows the countdown only before the start time. If the start is a day or more away, the
       // join date is shown instead; once the start has passed, the row's own join text.
       if (!now.after(appointmentTime)){
           Log.e("time->","$diffDays $diffHours $diffMinutes")
           // When diffDays is above 0 the text names the join day and time. Otherwise the parts
           // print without padding, so 1 hour, 5 minutes and 9 seconds shows as "Time left 1:5:9".
           holder.joinNowView?.text =  if (diffDays>0) "Join at "+item.app_date.split("-")[2]+" "+ getMonthName(item.app_date.split("-")[1])+" "+holder.listTime?.text else "Time left $diffHours:$diffMinutes:$diffSeconds"
       }else{
           holder.joinNowView?.text = activity.getString(R.string.tap_here_to_join_video)
       }
        Log.e("date", diffDays.toString())
    }


    override fun getItemCount(): Int {
        return callList.size
    }
}
