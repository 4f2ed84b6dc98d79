package com.talrira.mdoctoragent.network.models

/**
 * url is a path relative to the image host, as loadImage expects.
 */
data class DiseaseData(val id: String, val disease_name: String?, val url: String)
