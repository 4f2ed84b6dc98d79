package com.talrira.mdoctoragent.network.models

/**
 * The reply of get_patient_list: the doctor's appointments of one date.
 */
class PatientListModel(val status: String, val data: Array<PatientData>)
