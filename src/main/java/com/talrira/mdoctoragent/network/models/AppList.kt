/*
 * Holds one appointment row as Gson decodes it from an appointment list reply.
 */
package com.talrira.mdoctoragent.network.models

/**
 * Property names are the JSON keys themselves. Every property is nullable because Gson leaves a
 * missing key as null. email_sent and doctor_id are vars, so they can be changed after decoding.
 */
data class AppList(
    val app_date: String?,
    val name: String?,
    val phone: String?,
    val weight: String?,
    val complaints: String?,
    val medicine_taken: String?,
    val status: String?,
    val patient_id: String?,
    val appointed_to_name: String?,
    val sl_no: String?,
    val fee: String?,
    val slot_id: String?,
    val app_id: String?,
    val status_type: String?,
    val details: String?,
    val specialty: String?,
    var email_sent: String?,
    var doctor_id: String?,
)
