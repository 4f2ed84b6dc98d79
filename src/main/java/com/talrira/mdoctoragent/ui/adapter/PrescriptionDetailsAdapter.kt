/*
 * Feeds an ExpandableListView with one group per header string and one child per group, all drawn
 * from a single PrescriptionData. The header text chooses the child's content. A
 * prescription_child layout is inflated on each call, and one of its five sections is shown and
 * filled: patient info, drug list, notes, diagnosis or investigations. A header that matches none
 * of the five labels leaves the sections as the layout defines them, with no data filled in. The
 * Rx section nests a RecyclerView driven by PrescribedDrugAdapter.
 */
package com.talrira.mdoctoragent.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.models.PrescriptionData
import java.util.ArrayList

class PrescriptionDetailsAdapter(
    val activity: Activity,
    val headersItems: ArrayList<String>,
    val items: PrescriptionData,
) : BaseExpandableListAdapter() {
    /**
     * No child or group objects are exposed. Views are built directly from headersItems and items
     * by position.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return 0
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        // convertView is ignored, so a fresh child view is inflated every time a group is expanded
        // or scrolled into view.
        val view = LayoutInflater.from(activity).inflate(R.layout.prescription_child, parent, false)
        when (headersItems[groupPosition]) {
            "Patient info" -> {
                view.findViewById<View>(R.id.user_info).visibility = View.VISIBLE
                view.findViewById<View>(R.id.prescription_data).visibility = View.GONE
                view.findViewById<View>(R.id.drug_data).visibility = View.GONE
                view.findViewById<View>(R.id.child_diagnosis).visibility = View.GONE
                view.findViewById<View>(R.id.child_investigation).visibility = View.GONE
                // Only the first appointment record is read. A null appointment_data throws
                // NullPointerException, and an empty one throws an index error.
                val presAppData = items.appointment_data!![0]
                view.findViewById<View>(R.id.user_info).findViewById<TextView>(R.id.patient_name).setText("Name: ${presAppData.patients_name}")
                view.findViewById<View>(R.id.user_info).findViewById<TextView>(R.id.age).setText("Age: ${presAppData.patients_age} Years")
                view.findViewById<View>(R.id.user_info).findViewById<TextView>(R.id.weight).setText("Weight: ${presAppData.weight} Kg")
            }
            "Rx" -> {
                view.findViewById<View>(R.id.user_info).visibility = View.GONE
                view.findViewById<View>(R.id.prescription_data).visibility = View.GONE
                view.findViewById<View>(R.id.drug_data).visibility = View.VISIBLE
                view.findViewById<View>(R.id.child_diagnosis).visibility = View.GONE
                view.findViewById<View>(R.id.child_investigation).visibility = View.GONE
                // The RecyclerView is looked up inside the drug_data section. It gets a new
                // adapter each time this child view is built.
                val drug_item = view.findViewById<View>(R.id.drug_data).findViewById<RecyclerView>(R.id.drug_item)
                // prescription_drug_data is passed as is. A null value makes PrescribedDrugAdapter
                // throw when the list asks for its count.
                drug_item.adapter = PrescribedDrugAdapter(activity, items.prescription_drug_data)
            }
            "Notes" -> {
                view.findViewById<View>(R.id.user_info).visibility = View.GONE
                view.findViewById<View>(R.id.prescription_data).visibility = View.VISIBLE
                view.findViewById<View>(R.id.drug_data).visibility = View.GONE
                view.findViewById<View>(R.id.child_diagnosis).visibility = View.GONE
                view.findViewById<View>(R.id.child_investigation).visibility = View.GONE
                // Notes, diagnosis and investigations all read the first prescription_data entry,
                // with the same null and empty behaviour as appointment_data.
                val data = items.prescription_data!![0]
                view.findViewById<View>(R.id.prescription_data).findViewById<TextView>(R.id.note).setText(data.note)
            }
            "Diagnosis" -> {
                view.findViewById<View>(R.id.user_info).visibility = View.GONE
                view.findViewById<View>(R.id.prescription_data).visibility = View.GONE
                view.findViewById<View>(R.id.drug_data).visibility = View.GONE
                view.findViewById<View>(R.id.child_diagnosis).visibility = View.VISIBLE
                view.findViewById<View>(R.id.child_investigation).visibility = View.GONE
                view.findViewById<View>(R.id.child_diagnosis).findViewById<TextView>(R.id.diagnosis_text).setText(items.prescription_data!![0].diagnosis_text)
            }
            "Investigations" -> {
                view.findViewById<View>(R.id.user_info).visibility = View.GONE
                view.findViewById<View>(R.id.prescription_data).visibility = View.GONE
                view.findViewById<View>(R.id.drug_data).visibility = View.GONE
                view.findViewById<View>(R.id.child_diagnosis).visibility = View.GONE
                view.findViewById<View>(R.id.child_investigation).visibility = View.VISIBLE
                // Both the diagnosis and investigation sections use the id diagnosis_text, but
                // each lookup starts from its own section. The investigation text therefore lands
                // in the investigation section's TextView.
                view.findViewById<View>(R.id.child_investigation).findViewById<TextView>(R.id.diagnosis_text).setText(items.prescription_data!![0].investigation_text)
            }
        }
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Every group has exactly one child, the section view for that header.
        return 1
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getGroupCount(): Int {
        // The group order follows headersItems, so the header list sets both which sections appear
        // and their order.
        return headersItems.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return 0
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.prescription_header, parent, false)
        // The title is the label itself, the same string getChildView matches to choose the
        // section.
        view.findViewById<TextView>(R.id.title).setText(headersItems[groupPosition])
        return view
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        // Child rows cannot be selected, so tapping a section does not select it.
        return false
    }

}
