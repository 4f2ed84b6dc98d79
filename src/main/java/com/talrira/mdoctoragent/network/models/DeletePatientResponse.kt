package com.talrira.mdoctoragent.network.models

/**
 * The reply of v2/deleteChildPatient; only status is read.
 */
data class DeletePatientResponse(val status: String?)
