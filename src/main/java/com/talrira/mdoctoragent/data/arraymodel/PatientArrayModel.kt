/*
 * Holds a patient's name, age and weight, each kept as a string.
 */
package com.talrira.mdoctoragent.data.arraymodel

data class PatientArrayModel(
    val patientName: String,
    val patientAge:String,
    val patientWeight:String,
)
