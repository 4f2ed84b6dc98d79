package com.talrira.mdoctoragent.network.models

/**
 * The reply of specialty_list; data holds one row per specialty.
 */
data class SpecialtyListModel(val status: String, val data: Array<SpecialtyData>)
