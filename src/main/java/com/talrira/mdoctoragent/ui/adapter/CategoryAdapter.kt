/*
 * Lists specialties in specialty_item rows and opens DoctorListActivity through forWard when a
 * row's card is tapped. Each row uses Bangla or default text depending on PrefManager.IS_BANGLA.
 */
package com.talrira.mdoctoragent.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.models.SpecialtyData
import com.talrira.mdoctoragent.ui.activity.DoctorListActivity
import com.talrira.mdoctoragent.ui.adapter.holder.Holder
import com.talrira.mdoctoragent.utils.PrefManager
import com.talrira.mdoctoragent.utils.forWard

class CategoryAdapter(val activity: Activity, val specialtyList:Array<SpecialtyData>):RecyclerView.Adapter<Holder>(){
    val prefManager = PrefManager(activity)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(activity).inflate(R.layout.specialty_item,parent,false))
    }

    override fun getItemCount(): Int {
        return specialtyList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = specialtyList[position]
        holder.name?.text = if (prefManager.IS_BANGLA) data.bangla else data.name
        // The mask line follows the same language choice. It is hidden when that language's mask
        // is null or empty, so a recycled row never keeps an old mask.
        if (prefManager.IS_BANGLA){
            if (data.bangla_mask.isNullOrEmpty()){
                holder.mask?.visibility = View.GONE
            }else{
                holder.mask?.visibility = View.VISIBLE
                holder.mask?.text =  data.bangla_mask

            }
        }else{
            if (data.mask.isNullOrEmpty()){
                holder.mask?.visibility = View.GONE
            }else{
                holder.mask?.visibility = View.VISIBLE
                holder.mask?.text = data.mask

            }
        }
        holder.card_model?.setOnClickListener {
            // The map holds the specialty id and a display name. In Bangla mode the name sent is
            // bangla_mask rather than bangla, and otherwise it is name.
            HashMap<String,String>().apply {
                put("specialty",data.id)
            put("specialty_name",if (prefManager.IS_BANGLA) data.bangla_mask else data.name)}.let{forWard(activity, DoctorListActivity(),it,false)

            }
        }
    }
}
