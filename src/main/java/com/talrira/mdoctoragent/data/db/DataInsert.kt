/*
 * Writes rows into four local SQLite tables (time_slot, alarm_time, n_table and appoint_data)
 * whose schema DatabaseHelper defines. Each insert method gets a writable handle from the shared
 * helper and stores it in the lateinit database field. It then inserts and closes that handle
 * itself, so callers do not need to call open() or close() around an insert. Slot inserts skip ids
 * already present, and the other methods insert without checking.
 */
package com.talrira.mdoctoragent.data.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.talrira.mdoctoragent.network.models.Slot

class DataInsert(context: Context) {
    var dbHelper: DatabaseHelper
    /**
     * Holds the handle that was opened most recently. Calling close() before any open() or insert
     * throws, because this lateinit field is still unset.
     */
    lateinit var database: SQLiteDatabase

    init {
        dbHelper = DatabaseHelper(context)
    }

    fun open() {
        database = dbHelper.writableDatabase
    }

    fun close() {
        database.close()
    }

    /**
     * Runs one id lookup per array element and inserts only the slots whose id is not yet stored.
     * For ids [1, 2] with 1 already stored, only 2 is inserted and 1 is logged. The database is
     * closed after the loop, even for an empty array.
     */
    fun insertSlot(slot: Array<Slot>) {
        database = dbHelper.writableDatabase
        var cursor: Cursor? = null
        for (i in slot.indices) {
            val i_id = slot[i].id
            val i_slot = slot[i].slot
            try {
                cursor = database.rawQuery(
                    "Select * from time_slot where id = ?",
                    arrayOf(i_id.toString())
                )
                if (cursor.count > 0) Log.d(TAG, "insertSlot: Slot : $i_id already exists") else {
                    val values = ContentValues()
                    values.put("id", i_id)
                    values.put("slot", i_slot)
                    database.insert("time_slot", null, values)
                }
            } finally {
                // The cursor is closed on every iteration, so each lookup releases it before the
                // next one opens.
                cursor?.close()
            }
        }
        database.close()
    }

    /**
     * The n_status stored here is the value that DataUpdate.updateAlarmTime later rewrites,
     * matching rows by app_id.
     */
    fun insertAlarm(
        alarmTime: String,
        alarmDate: String,
        app_id: String,
        n_status: String
    ) {
        database = dbHelper.writableDatabase
        val values = ContentValues()
        values.put("a_time", alarmTime)
        values.put("a_date", alarmDate)
        values.put("app_id", app_id)
        values.put("n_status", n_status)
        database.insert("alarm_time", null, values)
        database.close()
    }

    fun insertNotification(
        message: String?,
        status: String?,
        app_date: String?,
        app_id: String?,
        doctor_name: String?,
        doctor_details: String?,
        doctor_specialty: String?
    ) {
        open()
        val values = ContentValues()
        values.put("message", message)
        values.put("status", status)
        // A null message or status is stored as SQL NULL. A null in any of the remaining arguments
        // is stored as the text "null", because toString() is called on it.
        values.put("app_date", app_date.toString())
        values.put("app_id", app_id.toString())
        values.put("doctor_name", doctor_name.toString())
        values.put("doctor_details", doctor_details.toString())
        values.put("doctor_specialty", doctor_specialty.toString())
        database.insert("n_table", null, values)
        database.close()
    }

    /**
     * Nothing here checks whether app_id already exists, so repeated calls add several rows, and
     * updateAppointmentDetails changes all of them together.
     */
    fun insertAppointmentDetails(
        app_date: String,
        app_time: String,
        app_id: String,
        doctor_name: String,
        n_status: String,
        _doctorId: String
    ) {
        open()
        val values = ContentValues()
        values.put("app_date", app_date)
        values.put("app_time", app_time)
        values.put("app_id", app_id)
        values.put("doctor_name", doctor_name)
        values.put("n_status", n_status)
        values.put("doctor_id", _doctorId)
        database.insert("appoint_data", null, values)
        database.close()
    }

    companion object {
        private const val TAG = "DB_INSERT"
    }
}
