package com.talrira.mdoctoragent.network.models

/**
 * The reply of diseases_images_list; data holds the images of one appointment.
 */
class DiseaseListModels(val status: String, val data: Array<DiseaseData>)
