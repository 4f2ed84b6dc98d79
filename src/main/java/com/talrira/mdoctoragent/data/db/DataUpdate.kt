/*
 * Rewrites the n_status column of alarm_time and appoint_data rows matched by app_id. Each method
 * opens a writable handle from the helper and closes it when done.
 */
package com.talrira.mdoctoragent.data.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

class DataUpdate(context: Context) {

    var dbHelper: DatabaseHelper = DatabaseHelper(context)
    lateinit var database: SQLiteDatabase

    fun open() {
        database = dbHelper.writableDatabase
    }

    fun close() {
        database.close()
    }

    fun updateAlarmTime(
        n_status: String,
        app_id: String
    ) {
        open()
        val values = ContentValues()
        values.put("n_status", n_status)
        // Every row whose app_id equals the argument is changed. If no row matches, zero rows are
        // updated and nothing else happens.
        database.update(
            "alarm_time",
            values, " app_id = ? ", arrayOf(app_id)
        )
        close()
    }

    fun updateAppointmentDetails(
        n_status: String, app_id: String
    ) {
        open()
        val values = ContentValues()
        values.put("n_status", n_status)
        database.update(
            "appoint_data",
            values, " app_id = ? ", arrayOf(app_id)
        )
        close()
    }
}
