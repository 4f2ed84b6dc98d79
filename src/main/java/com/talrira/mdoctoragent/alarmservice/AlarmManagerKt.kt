package com.talrira.mdoctoragent.alarmservice

/**
 * These keys are file-private, so only code in this file can use them.
 */
private const val ACTION_FOO = "com.talrira.mdoctor.alarmservice.action.FOO"


private const val EXTRA_PARAM1 = "com.talrira.mdoctor.alarmservice.extra.PARAM1"
private const val EXTRA_PARAM2 = "com.talrira.mdoctor.alarmservice.extra.PARAM2"
