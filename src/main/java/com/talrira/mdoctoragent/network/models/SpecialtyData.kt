/*
 * Holds a specialty's id and names; only mask and bangla may be null.
 */
package com.talrira.mdoctoragent.network.models

data class SpecialtyData(
    val id: String,
    val name: String,
    val mask: String?,
    val bangla: String?,
    val bangla_mask: String
)
