/*
 * Pairs a Status with optional data and error text, and the factory methods below fill data only
 * on success and the message only on error.
 */
package com.talrira.mdoctoragent.utils

data class Resource<out T>(
    val status: Status,
    val data: T?,
    val error: String?
) {

    companion object {
        fun <T> success(data: T): Resource<T> =
            Resource(Status.SUCCESS, data, null)

        fun <T> error(message: String?): Resource<T> =
            Resource(Status.ERROR, null, message)

        fun <T> loading(): Resource<T> =
            Resource(Status.LOADING, null, null)
    }
}
