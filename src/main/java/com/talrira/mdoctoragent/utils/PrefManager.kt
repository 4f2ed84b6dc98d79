/*
 * Exposes the private preferences file "telemedicine" as typed properties. Each getter reads one
 * key and returns a fixed default when that key is absent, and each setter writes through the
 * single editor created with the instance. Most setters commit synchronously, while
 * BOTTOM_POSSITION and IS_BANGLA use apply, so their disk write is queued. The properties cover
 * the signed-in user's profile, a separately stored patient profile, call state, messaging tokens
 * and UI flags, and CLEAR_SHARED_PREF wipes every key at once so every getter returns its default.
 */
package com.talrira.mdoctoragent.utils

import android.content.Context
import android.content.SharedPreferences

class PrefManager(context: Context) {
    /**
     * Every instance opens the same file by name, so a value written through one PrefManager is
     * read by any other, whichever Context built it.
     */
    val prefs: SharedPreferences = context.getSharedPreferences("telemedicine", Context.MODE_PRIVATE)
    /**
     * One editor serves all setters, and because each setter commits or applies right after its
     * put, no put is left pending after a setter returns.
     */
    val editor: SharedPreferences.Editor = prefs.edit()

    /**
     * Falls back to BASE_URL until something is stored, which is why callers such as showSpecialty
     * can assert it is non-null. The key strings in this class must stay unchanged, or values
     * stored under an old key will read as the default.
     */
    var baseURL: String?
        get() = prefs.getString("base_url", BASE_URL)
        set(value) {
            editor.putString("base_url", value).commit()
        }

    /**
     * The language code defaults to "bn" and is stored apart from IS_BANGLA, and nothing in this
     * class keeps the two in agreement.
     */
    var language: String?
        get() = prefs.getString("LANG", "bn")
        set(value) {
            editor.putString("LANG", value).commit()
        }


    /**
     * Both complaint contact values fall back to built-in defaults until a setter stores
     * replacements.
     */
    var COMPLAIN_EMAIL: String?
        get() = prefs.getString("complain_email", "info@company.example")
        set(value) {
            editor.putString("complain_email", value).commit()
        }


    var COMPLAIN_PHONE: String?
        get() = prefs.getString("complain_phone", "+8801700000000")
        set(value) {
            editor.putString("complain_phone", value).commit()
        }

    /**
     * Removes every key in the file, not just the account fields, so afterwards LOGIN_STATUS reads
     * false, baseURL reads BASE_URL again and the patient fields read null.
     */
    fun CLEAR_SHARED_PREF() {
        editor.clear().commit()
    }


    /**
     * User fields default to an empty string, so a caller checking for an unset value must test
     * for empty rather than null.
     */
    var APP_ID: String?
        get() = prefs.getString("app_id", "")
        set(value) {
            editor.putString("app_id", value).commit()
        }

    var USER_ID: String?
        get() = prefs.getString("user_id", "")
        set(value) {
            editor.putString("user_id", value).commit()
        }

    /**
     * Patient fields default to null instead, which lets a caller tell a value that was never
     * stored from one stored as empty.
     */
    var patientID: String?
        get() = prefs.getString("PATIENT_ID", null)
        set(value) {
            editor.putString("PATIENT_ID", value).commit()
        }

    var USER_NAME: String?
        get() = prefs.getString("user_name", "")
        set(value) {
            editor.putString("user_name", value).commit()
        }

    var patientName: String?
        get() = prefs.getString("PATIENT_NAME", null)
        set(value) {
            editor.putString("PATIENT_NAME", value).commit()
        }

    var USER_EMAIL: String?
        get() = prefs.getString("user_email", "")
        set(value) {
            editor.putString("user_email", value).commit()
        }

    var patientEmail: String?
        get() = prefs.getString("PATIENT_EMAIL", null)
        set(value) {
            editor.putString("PATIENT_EMAIL", value).commit()
        }

    var USER_DETAILS: String?
        get() = prefs.getString("user_details", "")
        set(value) {
            editor.putString("user_details", value).commit()
        }

    var USER_PICTURE: String?
        get() = prefs.getString("user_pic", "")
        set(value) {
            editor.putString("user_pic", value).commit()
        }

    var SPECIALTY: String?
        get() = prefs.getString("specialty", "")
        set(value) {
            editor.putString("specialty", value).commit()
        }

    var USER_TYPE: String?
        get() = prefs.getString("type", "")
        set(value) {
            editor.putString("type", value).commit()
        }


    var USER_PA: String?
        get() = prefs.getString("pa", "")
        set(value) {
            editor.putString("pa", value).commit()
        }

    var USER_NOTE: String?
        get() = prefs.getString("my_note", "")
        set(value) {
            editor.putString("my_note", value).commit()
        }


    /**
     * The login count is kept as a string, so any arithmetic on it needs parsing and must handle
     * the empty default.
     */
    var USER_LOGIN_COUNT: String?
        get() = prefs.getString("login_count", "")
        set(value) {
            editor.putString("login_count", value).commit()
        }
    var USER_IDENTIFIER: String?
        get() = prefs.getString("identifier", "")
        set(value) {
            editor.putString("identifier", value).commit()
        }
    var USER_PHONE: String?
        get() = prefs.getString("phone", "")
        set(value) {
            editor.putString("phone", value).commit()
        }

    var patientPhone: String?
        get() = prefs.getString("PATIENT_PHONE", null)
        set(value) {
            editor.putString("PATIENT_PHONE", value).commit()
        }

    /**
     * Defaults to false, so a fresh install or a cleared file reads as signed out.
     */
    var LOGIN_STATUS: Boolean
        get() = prefs.getBoolean("login_status", false)
        set(value) {
            editor.putBoolean("login_status", value).commit()
        }

    var TIMI_SLOT_DONE: Boolean
        get() = prefs.getBoolean("slot_done", false)
        set(value) {
            editor.putBoolean("slot_done", value).commit()
        }

    /**
     * Unlike the other user fields, the birth date falls back to a fixed placeholder string
     * instead of an empty one.
     */
    var DATE_OF_BIRTH: String?
        get() = prefs.getString("dob", "0000-00-00")
        set(value) {
            editor.putString("dob", value).commit()
        }
    var patientDob: String?
        get() = prefs.getString("PATIENT_DOB", null)
        set(value) {
            editor.putString("PATIENT_DOB", value).commit()
        }
    var GENDER: String?
        get() = prefs.getString("gender", "")
        set(value) {
            editor.putString("gender", value).commit()
        }

    /**
     * patientSex defaults to an empty string, unlike the other patient fields, which default to
     * null.
     */
    var patientSex: String?
        get() = prefs.getString("PATIENT_SEX", "")
        set(value) {
            editor.putString("PATIENT_SEX", value).commit()
        }

    var MERITUAL_STATUS: String?
        get() = prefs.getString("meritual_status", "")
        set(value) {
            editor.putString("meritual_status", value).commit()
        }
    var HEIGHT: String?
        get() = prefs.getString("height", "")
        set(value) {
            editor.putString("height", value).commit()
        }
    var HEIGHT_UNIT: String?
        get() = prefs.getString("height_unit", "")
        set(value) {
            editor.putString("height_unit", value).commit()
        }

    var OCCUPATION: String?
        get() = prefs.getString("occupation", "")
        set(value) {
            editor.putString("occupation", value).commit()
        }
    var ADDRESS: String?
        get() = prefs.getString("address", "")
        set(value) {
            editor.putString("address", value).commit()
        }
    var PROFILE_IMAGE: String?
        get() = prefs.getString("profile_image", "")
        set(value) {
            editor.putString("profile_image", value).commit()
        }

    var BMDC: String?
        get() = prefs.getString("bmdc", "")
        set(value) {
            editor.putString("bmdc", value).commit()
        }

    var M_LINK: String?
        get() = prefs.getString("m_link", "http://m.me/examplepage")
        set(value) {
            editor.putString("m_link", value).commit()
        }

    /**
     * The messaging token and IS_FCM_SAVED are separate keys, and nothing here changes one when
     * the other changes, so callers must update both.
     */
    var FCM_ID: String?
        get() = prefs.getString("fcm_id", "")
        set(value) {
            editor.putString("fcm_id", value).commit()
        }
    var IS_FCM_SAVED: Boolean
        get() = prefs.getBoolean("is_fcm_saved", false)
        set(value) {
            editor.putBoolean("is_fcm_saved", value).commit()
        }

    /**
     * Falls back to a fixed year-month-day string when no sync has been recorded.
     */
    var TOKEN_SYNC_DATE: String?
        get() = prefs.getString("token_sync_date", "2020-01-01")
        set(value) {
            editor.putString("token_sync_date", value).commit()
        }

    var VIDYO_TOKEN: String?
        get() = prefs.getString("vidyo_token", "")
        set(value) {
            editor.putString("vidyo_token", value).commit()
        }

    var IS_TUTORIAL_VIEW: Boolean
        get() = prefs.getBoolean("tutorial_view", false)
        set(value) {
            editor.putBoolean("tutorial_view", value).commit()
        }

    var BACK_MESSAGE: Boolean
        get() = prefs.getBoolean("back_view", false)
        set(value) {
            editor.putBoolean("back_view", value).commit()
        }

    /**
     * The call fields below persist across restarts, so a value left by an earlier call remains
     * until it is overwritten or cleared.
     */
    var IS_CALL_RUNNING: Boolean
        get() = prefs.getBoolean("is_call_running", false)
        set(value) {
            editor.putBoolean("is_call_running", value).commit()
        }
    var CALL_APP_ID: String?
        get() = prefs.getString("call_app_id", "")
        set(value) {
            editor.putString("call_app_id", value).commit()
        }
    var CALL_DOCTOR_NAME: String?
        get() = prefs.getString("call_doctor_name", "")
        set(value) {
            editor.putString("call_doctor_name", value).commit()
        }

    var CALL_PATIENT_NAME: String?
        get() = prefs.getString("call_patient_name", "")
        set(value) {
            editor.putString("call_patient_name", value).commit()
        }

    var CALL_IS_DOCTOR: Boolean
        get() = prefs.getBoolean("call_is_doctor", false)
        set(value) {
            editor.putBoolean("call_is_doctor", value).commit()
        }

    /**
     * callTime defaults to null, matching the patient fields rather than the empty-string call
     * fields above it.
     */
    var callTime: String?
        get() = prefs.getString("CALL_TIME", null)
        set(value) {
            editor.putString("CALL_TIME", value).commit()
        }

    /**
     * Only this flag and IS_BANGLA default to true, and every other boolean here defaults to
     * false.
     */
    var PDF_ICON_VIEW: Boolean
        get() = prefs.getBoolean("pdf_icon_view", true)
        set(value) {
            editor.putBoolean("pdf_icon_view", value).commit()
        }

    var T_BUTTON_ENABLE: Boolean
        get() = prefs.getBoolean("t_btn_en", false)
        set(value) {
            editor.putBoolean("t_btn_en", value).commit()
        }
    var T_LINK: String?
        get() = prefs.getString("t_link", "https:google.com")
        set(value) {
            editor.putString("t_link", value).commit()
        }
    var VIDYO_RESOURCE: String?
        get() = prefs.getString("vidyo_resource_id", "YOUR_RESOURCE_ID.vidyo.io")
        set(value) {
            editor.putString("vidyo_resource_id", value).commit()
        }

    /**
     * Written with apply, so the new value is visible to getters on any instance at once while the
     * disk write happens in the background.
     */
    var BOTTOM_POSSITION: Int
        get() = prefs.getInt("bottom_pos", 0)
        set(value) {
            editor.putInt("bottom_pos", value).apply()
        }

    /**
     * Also written with apply, so it follows the same timing as BOTTOM_POSSITION.
     */
    var IS_BANGLA: Boolean
        get() = prefs.getBoolean("is_bangla", true)
        set(value) {
            editor.putBoolean("is_bangla", value).apply()
        }

    /**
     * The three review and onboarding flags default to false and commit synchronously like the
     * rest.
     */
    var newUser: Boolean
        get() = prefs.getBoolean("NEW_USER", false)
        set(value) {
            editor.putBoolean("NEW_USER", value).commit()
        }

    var showReviewPrompt: Boolean
        get() = prefs.getBoolean("REVIEW_PROMPT", false)
        set(value) {
            editor.putBoolean("REVIEW_PROMPT", value).commit()
        }

    var reviewGiven: Boolean
        get() = prefs.getBoolean("REVIEW_GIVEN", false)
        set(value) {
            editor.putBoolean("REVIEW_GIVEN", value).commit()
        }
}
