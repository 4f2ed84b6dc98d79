/*
 * Pairs an integer slot_id with its slot text as one slot entry.
 */
package com.talrira.mdoctoragent.data.db.models

class DbSlotModel(
    val slot_id: Int,
    val slot: String
)
