/*
 * Wraps an appointment list reply: a status string plus its AppList rows.
 */
package com.talrira.mdoctoragent.network.models

import com.google.gson.annotations.SerializedName

data class AppointmentListModel(
    val status: String,
    @SerializedName("data") val data: Array<AppList>
)
