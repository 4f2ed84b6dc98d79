/*
 * Pairs a slot's string id with its slot text.
 */
package com.talrira.mdoctoragent.network.models

data class Slot(val id: String, val slot: String)
