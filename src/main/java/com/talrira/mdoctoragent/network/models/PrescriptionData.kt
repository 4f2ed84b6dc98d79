/*
 * Groups appointment, drug and prescription arrays; any of the three arrays may be null.
 */
package com.talrira.mdoctoragent.network.models

data class PrescriptionData(
    val appointment_data: Array<PresAppData>?,
    val prescription_drug_data: Array<PresDrugData>?,
    val prescription_data: Array<PresData>?,
)
