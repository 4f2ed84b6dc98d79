package com.talrira.mdoctoragent.network.models

/**
 * The reply of inv_report_list; data holds the report images of one appointment.
 */
class InvListModels(val status: String, val data: Array<InvData>)
