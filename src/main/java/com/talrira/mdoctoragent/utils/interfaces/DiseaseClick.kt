/*
 * Callback invoked with the id of the disease that was clicked.
 */
package com.talrira.mdoctoragent.utils.interfaces

interface DiseaseClick {
    fun onDiseaseClick(diseaseId: String?)
}
