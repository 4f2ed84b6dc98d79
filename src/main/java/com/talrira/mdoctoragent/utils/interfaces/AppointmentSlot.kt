/*
 * Callback for appointment items, passing a button value and appointment id.
 */
package com.talrira.mdoctoragent.utils.interfaces

interface AppointmentSlot {
    fun appointmentClick(button:String?,app_id:String?)
}
