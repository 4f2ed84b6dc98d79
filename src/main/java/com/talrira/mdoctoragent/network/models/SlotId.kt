/*
 * Carries a single slot id, held as an Int rather than a string as in Slot.
 */
package com.talrira.mdoctoragent.network.models

class SlotId(val slot_id: Int)
