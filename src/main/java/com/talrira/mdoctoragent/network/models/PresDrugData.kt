/*
 * Holds one prescribed drug's details; every field may be null, so check before use.
 */
package com.talrira.mdoctoragent.network.models

data class PresDrugData(
    val brand_name: String?,
    val generic_name: String?,
    val strength: String?,
    val doze: String?,
    val condition: String?,
    val duration: String?,
    val form: String?
)
