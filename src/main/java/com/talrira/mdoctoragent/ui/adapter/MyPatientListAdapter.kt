/*
 * Shows patient rows from an AsyncListDiffer. Callers submit lists through the public differ, and
 * count and binding both read differ.currentList. bindData hides each text view whose source field
 * is empty and fills the rest. Taps on delete, edit and the row go to callbacks set through the
 * three register functions, and a tap before its callback is registered does nothing.
 */
package com.talrira.mdoctoragent.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.models.PatientListResponseItem
import com.talrira.mdoctoragent.utils.DiffUtilItemCallback
import com.talrira.mdoctoragent.utils.getCurrentDate
import com.talrira.mdoctoragent.utils.getMonthName
import kotlinx.android.synthetic.main.item_my_patients.view.*

class MyPatientListAdapter : RecyclerView.Adapter<MyPatientListAdapter.Holder>() {

    // These are null until registered and are invoked with ?., so unset ones are skipped.
    private var onDeleteClicked: ((PatientListResponseItem) -> Unit)? = null
    private var onEditClicked: ((PatientListResponseItem) -> Unit)? = null
    private var onParentClicked: ((PatientListResponseItem) -> Unit)? = null


    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * with(itemView) lets the synthetic ids resolve against this row's view.
         */
        fun bindData(data: PatientListResponseItem?) = with(itemView) {
            if (data?.name.isNullOrEmpty()) {
                tv_pName.isVisible = false
            } else {
                tv_pName.isVisible = true
                tv_pName.text = data?.name
            }
            // Both phone and email must be non-empty. If either is missing, the whole contact line
            // is hidden, not just that part.
            if (data?.phone.isNullOrEmpty() || data?.email.isNullOrEmpty()) {
                tv_pPhone.isVisible = false
            } else {
                tv_pPhone.isVisible = true
                tv_pPhone.text =
                    resources.getString(R.string.phone) + ": " + data?.phone + "\n${
                        resources.getString(R.string.label_email)
                    }: " + data?.email
            }

            if (data?.dob.isNullOrEmpty()) {
                tv_pAge.isVisible = false
            } else {
                tv_pAge.isVisible = true
                // Age in years is taken from the birth year only
                val dobParts = data?.dob?.split("-")!!
                val day = dobParts[2]
                val month = getMonthName(dobParts[1])
                val year = dobParts[0]
                // The current year is the first "-" part of getCurrentDate. If the two years
                // differ by 30, the age shows 30 whether or not the birthday has passed.
                val currentYear = getCurrentDate().split("-")[0].toInt()
                val age = currentYear - year.toInt()
                tv_pAge.text = "${
                    resources.getString(R.string.age)
                } ${age} yrs"
            }

            if (data?.sex.isNullOrEmpty()) {
                tv_pSex.isVisible = false
            } else {
                tv_pSex.isVisible = true
                tv_pSex.text = "${
                    resources.getString(R.string.label_gender)
                }: ${if (data?.sex == "1") "Male" else "Female"}"
            }
            // A parent record ("1") cannot be deleted from its row, but edit and row taps stay
            // active.
            if (data?.parent == "1") {
                iv_delete.isVisible = false
            } else {
                iv_delete.isVisible = true
            }

            // data!! throws here if bindData was given null.
            iv_delete.setOnClickListener {
                this@MyPatientListAdapter.onDeleteClicked?.invoke(data!!)
            }
            iv_edit.setOnClickListener {
                this@MyPatientListAdapter.onEditClicked?.invoke(data!!)
            }
            this.setOnClickListener {
                this@MyPatientListAdapter.onParentClicked?.invoke(data!!)
            }

        }
    }

    // The differ is given this adapter, so the row updates it computes are sent here.
    val differ = AsyncListDiffer(this, DiffUtilItemCallback<PatientListResponseItem>())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_my_patients,
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = differ.currentList[position]
        holder.bindData(data)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    // Each call replaces the previously registered listener.
    fun onDeleteClicked(listener: (PatientListResponseItem) -> Unit) {
        onDeleteClicked = listener
    }

    fun onEditClicked(listener: (PatientListResponseItem) -> Unit) {
        onEditClicked = listener

    }

    fun onParentClicked(listener: (PatientListResponseItem) -> Unit) {
        onParentClicked = listener

    }
}
