/*
 * Shows slot times in 12-hour form, highlights the tapped row, and reports the tapped slot to
 * SlotIdSelect. selected_position is shared between binding and the click handler. A tap stores
 * the position and then calls notifyDataSetChanged, so every row is rebound and only the stored
 * one is painted theme_light. The reported text is the slot time moved five minutes earlier.
 */
package com.talrira.mdoctoragent.ui.adapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.data.db.models.DbSlotModel
import com.talrira.mdoctoragent.ui.adapter.holder.Holder
import com.talrira.mdoctoragent.utils.interfaces.SlotIdSelect

class SlotAdapter(
    val activity: Activity,
    val slotArray: ArrayList<DbSlotModel>,
    val slotIdSelect: SlotIdSelect
) :
    RecyclerView.Adapter<Holder>() {

    /**
     * -1 matches no position, so every row starts white until the first tap.
     */
    var selected_position = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view: View = LayoutInflater.from(activity).inflate(R.layout.slot_item, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {

        return slotArray.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {

        holder.item_layout?.apply {
            val color = if (selected_position == position) R.color.theme_light else R.color.white
            this.setBackgroundColor(
                ContextCompat.getColor(activity, color)
            )
        }

        val time: List<String> = slotArray[position].slot.split(":")
        val timeInt: Int = time[0].toInt()

        // The minute is parsed and zero-padded again, and the AM/PM part carries its own leading
        // space; "14:5" shows as "02:05  PM", and "9:5" shows as "9:05  AM" because hours up to 12
        // are not padded.
        holder.name?.text =
            "${if (timeInt > 12) "${if ((timeInt - 12).toString().length == 1) "0${timeInt - 12}" else timeInt - 12}" else if (timeInt == 0) 12 else timeInt}:${if (time[1].toInt().toString().length == 1) "0${time[1].toInt()}" else time[1].toInt()} ${if (timeInt >= 12) " PM" else " AM"}"

        holder.item_layout?.setOnClickListener {
            // This position was captured when the row was bound.
            this.selected_position = position
            notifyDataSetChanged()

            // Selected time moved five minutes earlier
            val minute = if (time[1] == "00") "55"
            else (time[1].toInt() - 5).toString().padStart(2, '0')
            val hour = if (timeInt > 12) timeInt - 12
            else timeInt
            // When the minute is "00", the hour steps back one, and 1 wraps to 12; "13:00" gives
            // hour 1, then 12, with minute "55".
            val earlierHour =
                if (time[1] == "00") if (hour - 1 == 0) 12 else hour - 1 else hour
            // AM/PM is decided after taking five minutes off the total, so "12:00" becomes 715
            // minutes, which is below 720, and reads "11:55 AM".
            val dayNight = if (timeInt * 60 + time[1].toInt() - 5 >= 12 * 60) "PM" else "AM"
            val slotText =
                "${if (earlierHour < 10) "0$earlierHour" else earlierHour}:$minute $dayNight"
            Log.e("time", slotText)
            // The listener receives the slot_id as a string together with the shifted time text.
            slotIdSelect.onSlotSelected(slotArray[position].slot_id.toString(), slotText)

        }


    }
}
