/*
 * Gives AttachmentsActivity the disease-image calls and the "disease_name" field, and turns a row
 * click into a removal.
 */
package com.talrira.mdoctoragent.ui.activity

import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.network.Api
import com.talrira.mdoctoragent.network.models.DiseaseListModels
import com.talrira.mdoctoragent.ui.adapter.DiseaseListAdapter
import com.talrira.mdoctoragent.utils.interfaces.DiseaseClick

/** The disease images of the appointment in the app_id extra. */
class DiseaseActivity : AttachmentsActivity<DiseaseListModels>(
    R.string.att_disease_title, "disease_name",
    Api::getDiseaseImageList, Api::uploadDiseaseImages, Api::removeDiseaseImages
), DiseaseClick {
    /**
     * A null body becomes an empty array, so the base class shows its empty text.
     */
    override fun adapter(body: DiseaseListModels?) = DiseaseListAdapter(this, body?.data ?: emptyArray(), this)

    /**
     * The clicked row's id goes straight to the base class's remove.
     */
    override fun onDiseaseClick(diseaseId: String?) = remove(diseaseId)
}
