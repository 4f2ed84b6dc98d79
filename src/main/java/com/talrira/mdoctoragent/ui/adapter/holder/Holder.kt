/*
 * Binds one ViewHolder to an inflated RecyclerView item and looks up every child view that the
 * app's item layouts use, grouped by comments into doctor, profile, appointment, prescription,
 * investigation, medicine, patient, video-call-list and join-now rows. All lookups run eagerly in
 * the property initializers when the holder is built, so adapters get typed fields rather than
 * calling findViewById while binding. Each lookup casts to a non-null type, so every id named here
 * must resolve to a view of the stated class in the inflated layout.
 */
package com.talrira.mdoctoragent.ui.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.talrira.mdoctoragent.R
import com.mikhaellopez.circularimageview.CircularImageView

/**
 * Takes the inflated row view and hands it to RecyclerView.ViewHolder, and each field below is
 * resolved from that same itemView.
 */
class Holder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val name = itemView.findViewById(R.id.name) as TextView
    val mask = itemView.findViewById(R.id.mask) as TextView
    /**
     * A null from findViewById fails the non-null cast at construction, so a layout missing this
     * id cannot produce a Holder.
     */
    val card_model  = itemView.findViewById(R.id.card_model) as CardView


    //doctors ui
    val item_layout  = itemView.findViewById(R.id.item_layout) as LinearLayout
    /**
     * Doctor fields hold text and image views only, and filling them is left to whichever adapter
     * uses this holder.
     */
    val doctor_name  = itemView.findViewById(R.id.doctor_name) as TextView
    val doctor_image = itemView.findViewById(R.id.doctor_image) as ImageView
    val doctor_location = itemView.findViewById(R.id.doctor_location) as TextView
    val doctor_specialty = itemView.findViewById(R.id.doctor_specialty) as TextView

    val appointment_fees = itemView.findViewById(R.id.appointment_fees) as TextView
    val appoint_time = itemView.findViewById(R.id.appointment_time) as TextView
    val appointment_take = itemView.findViewById(R.id.take_appointment) as TextView
    /**
     * The id doctor_bmdc_number is mapped to the field bmdc.
     */
    val bmdc = itemView.findViewById(R.id.doctor_bmdc_number) as TextView


    //profile ui
    val status = itemView.findViewById(R.id.status) as TextView
    val fees = itemView.findViewById(R.id.fees) as TextView

    //appointment ui
    val app_date = itemView.findViewById(R.id.app_date) as TextView
    val cancel = itemView.findViewById(R.id.cancel) as TextView
    val app_time = itemView.findViewById(R.id.app_time) as TextView

    //prescription ui
    val pres = itemView.findViewById(R.id.press) as ImageView
    val disease = itemView.findViewById(R.id.disease) as ImageView
    val investigations = itemView.findViewById(R.id.investigations) as ImageView
    val parent_card = itemView.findViewById(R.id.parent_card) as CardView
    val body = itemView.findViewById(R.id.body) as LinearLayout

    //investigation ui
    val d_image = itemView.findViewById(R.id.d_images) as ImageView
    val image_name = itemView.findViewById(R.id.image_name) as TextView
    val delete_btn = itemView.findViewById(R.id.delete_button) as TextView
     /**
      * Typed as CardView, so the view with id cv_zoom must be a CardView or CardView subclass, or
      * the cast throws.
      */
     val zoomView = itemView.findViewById(R.id.cv_zoom) as CardView

    //medicine ui

    val brand_name = itemView.findViewById(R.id.brand_name) as TextView
    val generic_name = itemView.findViewById(R.id.generic_name) as TextView
    val strength = itemView.findViewById(R.id.strength) as TextView
    val form = itemView.findViewById(R.id.form) as TextView
    val dose = itemView.findViewById(R.id.dose) as TextView
    val condition = itemView.findViewById(R.id.condition) as TextView
    val duration = itemView.findViewById(R.id.duration) as TextView


    //Patient Details
    val serial = itemView.findViewById(R.id.serial) as TextView
    /**
     * The image view comes from the circularimageview library, so user_image must be declared as
     * that widget in the layout.
     */
    val patient_image = itemView.findViewById(R.id.user_image) as CircularImageView
    val patient_name = itemView.findViewById(R.id.user_name) as TextView
    val patient_phone = itemView.findViewById(R.id.user_phone) as TextView
    val patient_gender = itemView.findViewById(R.id.user_gender) as TextView
    val patient_time = itemView.findViewById(R.id.slot_time) as TextView
    /**
     * The video_call id is bound as an ImageView, so the layout may use any ImageView subclass for
     * it.
     */
    val patient_call = itemView.findViewById(R.id.video_call) as ImageView
    val info = itemView.findViewById(R.id.info) as ImageView
    val pa_status = itemView.findViewById(R.id.pa_status) as TextView



    //video call list ui
    val listDoctorImage = itemView.findViewById(R.id.list_doctor_image) as ImageView
    val listDoctorName = itemView.findViewById(R.id.list_doctor_name) as TextView
    val listDate = itemView.findViewById(R.id.list_date) as TextView
    val listTime = itemView.findViewById(R.id.list_time) as TextView
    /**
     * listMessage and listCall are CardViews, not text or image views.
     */
    val listMessage = itemView.findViewById(R.id.list_message) as CardView
    val listCall = itemView.findViewById(R.id.list_call) as CardView


    //Join Now Video Call
    val joinNowView = itemView.findViewById(R.id.join_now_video_text) as TextView

}
