/*
 * Holds one profile's fields, all non-null strings, with height kept apart from its unit.
 */
package com.talrira.mdoctoragent.network.models

data class ProfileData(val name: String, val dob: String, val sex: String, val maritual_status: String, val phone: String, val email: String, val height: String, val height_unit: String, val occupation: String, val profile_img: String, val address: String)
