package com.talrira.mdoctoragent.network.models

/**
 * The reply of appointment/get_doctor_list; data holds the doctors of one specialty.
 */
data class DoctorList(val status: String, val msg: String?, val data: Array<Data>)
