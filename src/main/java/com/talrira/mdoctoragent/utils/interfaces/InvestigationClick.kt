/*
 * Callback invoked with the id of the investigation that was clicked.
 */
package com.talrira.mdoctoragent.utils.interfaces

interface InvestigationClick {
    fun onInvClick(invId: String?)
}
