/*
 * Gives AttachmentsActivity the investigation-report calls and the "inv_name" field, and turns a
 * row click into a removal.
 */
package com.talrira.mdoctoragent.ui.activity

import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.Api
import com.talrira.mdoctoragent.network.models.InvListModels
import com.talrira.mdoctoragent.ui.adapter.InvestigationListAdapter
import com.talrira.mdoctoragent.utils.interfaces.InvestigationClick

/** The investigation reports of the appointment in the app_id extra. */
class InvestigationActivity : AttachmentsActivity<InvListModels>(
    R.string.att_investigation_title, "inv_name",
    Api::getInvestigationList, Api::uploadInvestigationReport, Api::removeInvestigation
), InvestigationClick {
    /**
     * A null body becomes an empty array, so the base class shows its empty text.
     */
    override fun adapter(body: InvListModels?) = InvestigationListAdapter(this, body?.data ?: emptyArray(), this)

    /**
     * The clicked row's id goes straight to the base class's remove.
     */
    override fun onInvClick(invId: String?) = remove(invId)
}
