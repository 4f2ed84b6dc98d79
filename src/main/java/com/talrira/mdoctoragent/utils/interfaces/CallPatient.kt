/*
 * Callback for calling a patient, given their id, name and image.
 */
package com.talrira.mdoctoragent.utils.interfaces

interface CallPatient {
    fun callPatient(patientId: String?, name: String?, image: String?)
}
