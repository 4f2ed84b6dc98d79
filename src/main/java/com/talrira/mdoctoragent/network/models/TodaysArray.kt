package com.talrira.mdoctoragent.network.models

/**
 * One appointment with a call. app_date is "yyyy-MM-dd" and app_slot "HH:mm"; doctor_img is a
 * path below the server root.
 */
data class TodaysArray(
    val app_id: String,
    val app_date: String,
    val app_slot: String,
    val doctor_name: String?,
    val doctor_img: String?
)
