/*
 * Holds one alarm entry: an integer id plus time and date strings.
 */
package com.talrira.mdoctoragent.data.db.models

class AlarmTiming(
    val id: Int,
    val time: String,
    val date: String
)
