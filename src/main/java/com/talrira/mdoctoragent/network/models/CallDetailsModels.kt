package com.talrira.mdoctoragent.network.models

/**
 * The reply of appointment_call_info; data splits today's and future appointments.
 */
class CallDetailsModels(val status: String, val data: CallDetailsData)
