/*
 * Callback reporting a selected slot's id and display text, both nullable.
 */
package com.talrira.mdoctoragent.utils.interfaces

interface SlotIdSelect {
    fun onSlotSelected(slot_id: String?, slot_text: String?)
}
