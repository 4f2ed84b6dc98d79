/*
 * Shared constants: a log tag, the default API address that PrefManager falls back to, and two
 * user-facing messages read from string resources, which need MyApplication.context set before
 * these values are first read.
 */
package com.talrira.mdoctoragent.utils

import com.talrira.mdoctoragent.R
import com.talrira.mdoctoragent.ui.activity.MyApplication

const val TAG="mDoctor"
const val BASE_URL="https://app.example/telemedicine/api/"
val ON_FAILURE_MESSAGE=MyApplication.context.getString(R.string.msg_failure)
val NETWORK_FAILURE_MESSAGE=MyApplication.context.getString(R.string.label_no_internet_connection)
