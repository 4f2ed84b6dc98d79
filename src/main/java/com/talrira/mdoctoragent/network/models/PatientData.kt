/*
 * Groups one booking's date, fee, status, slot and time strings with an array of PatientInfo
 * records.
 */
package com.talrira.mdoctoragent.network.models

class PatientData(
    val date: String,
    val fee: String,
    val status: String,
    val time_slot_id: String,
    val app_id: String,
    val time: String,
    val slot: String,

    val patient_data: Array<PatientInfo>
) {

}
