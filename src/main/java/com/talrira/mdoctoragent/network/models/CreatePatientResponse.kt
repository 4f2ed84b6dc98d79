package com.talrira.mdoctoragent.network.models

/**
 * The reply of v2/createChildPatient and v2/updateChildPatient; data holds the saved patient.
 */
data class CreatePatientResponse(
    val status: String?,
    val data: Array<PatientListResponseItem>?
)
