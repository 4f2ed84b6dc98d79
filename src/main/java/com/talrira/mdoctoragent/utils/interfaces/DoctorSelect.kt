/*
 * Callback reporting the chosen doctor's id and name, both non-null strings.
 */
package com.talrira.mdoctoragent.utils.interfaces

interface DoctorSelect {
    fun onDoctorSelect(doctorId: String, _doctorName: String)
}
