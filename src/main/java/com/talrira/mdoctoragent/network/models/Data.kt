package com.talrira.mdoctoragent.network.models

/**
 * One doctor of DoctorList. details must be non-empty, since its first character is read;
 * doctor_pic is a path below the server root.
 */
data class Data(
    val id: String,
    val name: String,
    val details: String,
    val available: String?,
    val fee: String?,
    val bmdc: String?,
    val doctor_pic: String?
)
