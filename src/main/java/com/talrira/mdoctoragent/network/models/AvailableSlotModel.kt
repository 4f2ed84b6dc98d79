/*
 * Holds a slot availability reply: status, message and SlotId entries.
 */
package com.talrira.mdoctoragent.network.models

class AvailableSlotModel(
    val status: String,
    val data: Array<SlotId>,
    val msg: String
)
