/*
 * Holds one appointment: an integer id, with date, time, app_id and doctor_name as strings.
 */
package com.talrira.mdoctoragent.data.db.models

class AppointmentDataModel(
    val id: Int,
    val app_date: String,
    val app_time: String,
    val app_id: String,
    val doctor_name: String
)
