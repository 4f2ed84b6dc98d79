/*
 * Holds one entry of a patient list, with each nullable property bound by @SerializedName to its
 * JSON key.
 */
package com.talrira.mdoctoragent.network.models

import com.google.gson.annotations.SerializedName

/**
 * Renaming a property leaves the key unchanged; maritalStatus reads the key "maritual_status".
 */
data class PatientListResponseItem(
    @SerializedName("dob")
    val dob: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("maritual_status")
    val maritalStatus: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("parent")
    val parent: String?,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("sex")
    val sex: String?,
    @SerializedName("uuid")
    val uuid: String?
)
