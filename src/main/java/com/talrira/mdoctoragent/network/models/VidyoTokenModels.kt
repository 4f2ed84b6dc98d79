package com.talrira.mdoctoragent.network.models

/**
 * data is the video token itself, stored as is in PrefManager.VIDYO_TOKEN.
 */
class VidyoTokenModels(val status: String, val data: String?)
