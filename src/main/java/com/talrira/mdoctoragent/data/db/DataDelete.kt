/*
 * Deletes rows from the alarm_time, n_table and appoint_data tables, by row id or by appointment
 * id, through a DatabaseHelper. Each delete method opens the writable database itself and closes
 * it before returning, so callers need not call open() first.
 */
package com.talrira.mdoctoragent.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log

class DataDelete(context: Context) {
    lateinit var database: SQLiteDatabase
    var dbHelper: DatabaseHelper


    fun open() {
        database = dbHelper.writableDatabase
    }

    fun close() {
        database.close()
    }

    // Constructor
    init {
        dbHelper = DatabaseHelper(context)
    }

    //delete time
    fun deleteTime(id: String) {
        open()
        database.delete("alarm_time", " id = ? ", arrayOf(id))
        database.close()
    }

    //delete notification
    fun deleteNotification(id: String) {
        Log.e("delete->", id)
        open()
        database.delete("n_table", " id=? ", arrayOf(id))
        database.close()
    }


    // delete notifications by appointment id
    fun deleteNotificationByAppId(app_id: String) {
        Log.e("delete_nb", app_id)
        open()
        database.delete("n_table", " app_id = ? ", arrayOf(app_id))
        database.close()
    }

    /**
     * Removes the appointment row and every alarm_time row that shares its app_id in one open
     * session; n_table rows for the appointment are removed only by deleteNotificationByAppId.
     */
    fun cancelAppointment(_appId: String) {
        open()
        database.delete("appoint_data", " app_id = ? ", arrayOf(_appId))
        database.delete("alarm_time", " app_id = ? ", arrayOf(_appId))
        close()
    }
}
