/*
 * Holds one notification row: message and status text, plus the appointment's id and date and the
 * doctor's name, details and specialty.
 */
package com.talrira.mdoctoragent.data.db.models

class NotificationDatabaseModels(
    val id: String,
    val message: String,
    val status: String,
    val app_id: String,
    val app_date: String,
    val doctor_name: String,
    val doctor_details: String,
    val doctor_specialty: String
)
