/*
 * Shows a patient list in a RecyclerView with one extra "add patient" row after the last patient.
 * Patients come from the AsyncListDiffer's current list, and each one is drawn by NormalHolder;
 * the footer row is drawn by FooterHolder. getItemViewType picks between the two rows by comparing
 * the position with the list size. Click, long-click and footer callbacks are stored in nullable
 * properties, and the holders read them only when a tap happens. A row shows an "active" marker
 * when its patient uuid matches the patient ID saved in PrefManager.
 */
package com.talrira.mdoctoragent.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView

import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.models.PatientListResponseItem
import com.talrira.mdoctoragent.ui.activity.MyApplication
import com.talrira.mdoctoragent.utils.DiffUtilItemCallback
import com.talrira.mdoctoragent.utils.PrefManager
import com.mikhaellopez.circularimageview.CircularImageView

class ChildPatientListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * These view type values are returned by getItemViewType and checked again in
         * onCreateViewHolder and onBindViewHolder.
         */
        private const val NORMAL = 1
        private const val FOOTER = 2
    }
    internal var onItemClickListener: ((PatientListResponseItem) -> Unit)? = null
    internal var onLongClickListener: ((PatientListResponseItem) -> Boolean)? = null
    internal var onFooterClickListener: ((position: Int) -> Unit)? = null
    /**
     * Patient positions index into differ.currentList, so the footer always sits at the index just
     * past the end of that list.
     */
    val differ = AsyncListDiffer(this, DiffUtilItemCallback<PatientListResponseItem>())
    /**
     * Created when the adapter is constructed, so MyApplication.context must already be set at
     * that point.
     */
    private var prefManager = PrefManager(MyApplication.context!!)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        lateinit var holder: RecyclerView.ViewHolder
        // Both row types inflate the same patient-row layout; the footer gets its own label and
        // icon only later, in bindFooter.
        if (viewType == FOOTER) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_patient_list, parent, false
            )
            holder = FooterHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_patient_list,
                parent,
                false
            )
            holder = NormalHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == FOOTER) {
            (holder as FooterHolder).apply { bindFooter() }
        } else {
            val item = differ.currentList[position]
            (holder as NormalHolder).apply { bindData(item) }
        }
    }

    // One extra row at the end for the "add patient" footer
    override fun getItemCount(): Int {
        return differ.currentList.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 patients the item count is 4: positions 0 to 2 are NORMAL and position 3 is
        // FOOTER. With an empty list, position 0 is the footer.
        return if (position == differ.currentList.size) FOOTER else NORMAL
    }

    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindFooter() {
            itemView.findViewById<TextView>(R.id.tv_pName).text =
                itemView.resources.getString(R.string.text_add_patient)
            itemView.findViewById<CircularImageView>(R.id.iv_user_icon)
                .setImageResource(R.drawable.ic_add_circle)
            itemView.setOnClickListener {
                // The footer callback receives 0 as its position argument.
                onFooterClickListener?.invoke(0)
            }
        }

    }

    fun onItemClicked(listener: (PatientListResponseItem) -> Unit) {
        onItemClickListener = listener
    }

    fun onLongClicked(listener: (PatientListResponseItem) -> Boolean) {
        onLongClickListener = listener
    }

    fun onFooterClicked(listener: (position: Int) -> Unit) {
        onFooterClickListener = listener
    }

    /**
     * Each item ID is simply the adapter position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class NormalHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(data: PatientListResponseItem?) {
            itemView.findViewById<TextView>(R.id.tv_pName).text = data?.name
            // The marker is shown only for the patient whose uuid equals prefManager.patientID,
            // and hidden on every other row.
            itemView.findViewById<ImageView>(R.id.ic_active).visibility = if(prefManager.patientID == data?.uuid)View.VISIBLE else View.GONE
            // The lambdas read the listener properties when a tap happens, so a listener set after
            // binding still applies.
            itemView.setOnClickListener { onItemClickListener?.invoke(data!!) }
            itemView.setOnLongClickListener { onLongClickListener!!.invoke(data!!) }
        }

    }
}
