/*
 * Wraps a status string and a non-null array of slots.
 */
package com.talrira.mdoctoragent.network.models

data class SlotModel(val status: String, val data: Array<Slot>)
