package com.talrira.mdoctoragent.network.models

/**
 * Subclassing fixes the element type, so the whole list can be named as one class.
 */
class PatientListResponse : ArrayList<PatientListResponseItem>(){

    /**
     * Each override only calls super, so behavior matches plain ArrayList.
     */
    override fun contains(element: PatientListResponseItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: PatientListResponseItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: PatientListResponseItem): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): PatientListResponseItem {
        return super.removeAt(index)
    }

}
