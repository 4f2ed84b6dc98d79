/*
 * Holds one person's identity, contact, address and profile image fields, all as non-null strings.
 */
package com.talrira.mdoctoragent.network.models

class PatientInfo(

    val id: String,
    val name: String,
    val dob: String,
    val sex: String,
    val maritual_status: String,
    val phone: String,
    val email: String,
    val address: String,
    val profile_img: String
) {
}
