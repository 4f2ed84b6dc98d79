/*
 * Pairs a status string with prescription data, which may be null.
 */
package com.talrira.mdoctoragent.network.models

class PrescriptionModels(
    val status: String,
    val data: PrescriptionData?
)
