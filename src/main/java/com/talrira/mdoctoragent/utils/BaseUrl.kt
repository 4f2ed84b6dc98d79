/*
 * Loads the native library on construction and exposes a native function that returns a string.
 */
package com.talrira.mdoctoragent.utils

class BaseUrl {
    init {
        System.loadLibrary("native-lib")
    }

    external fun baseurl(): String
}
