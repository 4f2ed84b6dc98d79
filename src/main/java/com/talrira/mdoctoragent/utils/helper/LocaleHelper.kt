/*
 * Holds a hook for persisting a chosen language and a preference key for it.
 */
package com.talrira.mdoctoragent.utils.helper

import android.content.Context

class LocaleHelper {

    // Currently stores nothing
    fun persist(context: Context, language: String) {
    }

    companion object {
        private val SELECTED_LANGUAGE = "Locale.Helper.Selected.Language"
    }

}
