package com.talrira.mdoctoragent.network.models

/**
 * url is a path relative to the image host, as loadImage expects.
 */
data class InvData(val id: String, val inv_name: String?, val url: String)
