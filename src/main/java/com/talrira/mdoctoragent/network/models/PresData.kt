/*
 * Holds a record identified by id and uuid and tied to appointment_id, with free-text note,
 * findings, diagnosis and investigation fields.
 */
package com.talrira.mdoctoragent.network.models

/**
 * All thirteen properties are nullable, so each read must handle a missing value.
 */
data class PresData(
    val id: String?,
    val appointment_id: String?,
    val note: String?,
    val physical_findings: String?,
    val updated_at: String?,
    val created_at: String?,
    val identifier: String?,
    val created_by: String?,
    val uuid: String?,
    val cc_text: String?,
    val diagnosis_text: String?,
    val investigation_text: String?,
    val onexam_text: String?
)
