/*
 * Holds call details decoded from the todays and future keys.
 */
package com.talrira.mdoctoragent.network.models

class CallDetailsData(val todays: Array<TodaysArray>, val future: Array<TodaysArray>)
