/*
 * The three states a Resource reports: finished, failed or still in progress.
 */
package com.talrira.mdoctoragent.utils

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
