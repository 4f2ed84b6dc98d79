/*
 * Wraps a status string and a non-null array of profile records.
 */
package com.talrira.mdoctoragent.network.models

data class ProfileModels(
    val status: String,
    val data: Array<ProfileData>)
