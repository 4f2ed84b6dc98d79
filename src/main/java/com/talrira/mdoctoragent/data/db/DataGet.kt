/*
 * Reads time slots, alarm times, notifications and appointments from the local SQLite tables
 * through a DatabaseHelper and turns each row into a model object. The list readers move the
 * cursor to the first row, then loop exactly cursor.count times, reading one row per pass. Each
 * reader then closes the cursor and the database. Single-value readers fall back to an empty
 * string or a fixed time when no row matches. getTimeCount uses the shared database field as it
 * stands, so open() must have run before it and no close() may come in between.
 */
package com.talrira.mdoctoragent.data.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.talrira.mdoctoragent.data.db.models.AlarmTiming
import com.talrira.mdoctoragent.data.db.models.AppointmentDataModel
import com.talrira.mdoctoragent.data.db.models.DbSlotModel
import com.talrira.mdoctoragent.data.db.models.NotificationDatabaseModels
import com.talrira.mdoctoragent.network.models.SlotId

/**
 * Every reader but getTimeCount opens the writable database and closes it before returning, so
 * calls need no prior open().
 */
class DataGet(context: Context) {

    /**
     * Set only by open(); because it is lateinit, reading it before the first open() throws
     * UninitializedPropertyAccessException.
     */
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

    // Count value of timings
    fun getTimeCount(): Int {
        // Fetches every row of time_slot only to count them; the cursor is closed inside also,
        // after count has been read.
        val countQuery = "select * from time_slot"
        val cursor: Cursor = database.rawQuery(countQuery, null)
        return cursor.count.also { cursor.close() }
    }


    /**
     * Builds a comma-separated id list from slotId and selects the matching time_slot rows. For
     * example, ids 3 and 7 give idList "3,7,", which removeSuffix trims to "3,7", so the query
     * ends with "in (3,7)".
     */
    fun getTimeSlot(slotId: Array<SlotId>): ArrayList<DbSlotModel> {
        open()
        val arraySlotModel: ArrayList<DbSlotModel> = ArrayList<DbSlotModel>()
        var idList = ""
        val length = slotId.size
        var i = 0
        while (i < length) {
            idList += slotId[i].slot_id.toString() + ","
            ++i
        }

        // An empty array gives "in ()", which matches no rows.
        val cursor =
            database.rawQuery("select * from time_slot where id in (" + idList.removeSuffix(",") + ')',null)

        if (cursor.count > 0) {
            cursor.moveToFirst()
            // The counter only limits the loop to cursor.count passes; moveToNext at the end of
            // each pass moves the cursor to the next row.
            for (count in cursor.count downTo 1) {
                // Logs each row's id and slot text at error level before the row is stored.
                Log.e(
                    "id_slot",
                    cursor.getInt(cursor.getColumnIndex("id")).toString() + " and " + cursor.getString(
                        cursor.getColumnIndex("slot")
                    )
                )
                val _id = cursor.getInt(cursor.getColumnIndex("id"))
                val _slot = cursor.getString(cursor.getColumnIndex("slot"))
                arraySlotModel.add(DbSlotModel(_id, _slot))
                cursor.moveToNext()
            }
        }
        cursor.close()
        close()
        return arraySlotModel
    }

    /**
     * Returns the slot text of the first row with this id, or an empty string when no row matches.
     */
    fun getSingleTimeSlot(slotId: String): String {
        val query = "select * from time_slot where id = ?"
        open()
        val cursor = database.rawQuery(query, arrayOf(slotId))
        var _slot = ""
        if (cursor.count > 0) {
            cursor.moveToFirst()

            _slot = cursor.getString(cursor.getColumnIndex("slot"))
        }
        cursor.close()
        close()
        return _slot
    }


    // getting data from ALARM TIME TABLE
    fun getAlarmTime(): ArrayList<AlarmTiming> {
        open()
        val arrayNotification: ArrayList<AlarmTiming> = ArrayList<AlarmTiming>()
        // Only alarms whose n_status is the text '1' are returned; other rows are left out.
        val query = "select * from alarm_time where n_status = '1'"

        val cursor: Cursor = database.rawQuery(query, null)

        if (cursor.count > 0) {
            cursor.moveToFirst()
            for (i in cursor.count downTo 1) {
                val _id = cursor.getInt(cursor.getColumnIndex("id"))
                val _aTime = cursor.getString(cursor.getColumnIndex("a_time"))
                val _aDate = cursor.getString(cursor.getColumnIndex("a_date"))
                arrayNotification.add(AlarmTiming(_id, _aTime, _aDate))
                cursor.moveToNext()
            }
        }
        cursor.close()
        close()
        return arrayNotification
    }


    // getting alarm time of an appointment from ALARM TIME TABLE
    fun getAlarmTime(app_id: String): String? {
        open()

        var aTime = ""

        val query = "select a_time from alarm_time where app_id = ?"

        val cursor: Cursor = database.rawQuery(query, arrayOf(app_id))

        if (cursor.count > 0) {
            cursor.moveToFirst()
            aTime = cursor.getString(cursor.getColumnIndex("a_time"))
        } else {
            aTime = "00:00 am"
        }
        cursor.close()
        close()
        return aTime
    }

    fun singleNotification(): ArrayList<NotificationDatabaseModels> {
        open()
        val arrayNotification: ArrayList<NotificationDatabaseModels> =
            ArrayList<NotificationDatabaseModels>()
        // Ordering by id descending with limit 1 picks only the row with the highest id, so the
        // list holds at most one notification.
        val q = "select * from n_table order by id desc limit 1"

        val cursor = database.rawQuery(q, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            // With limit 1, cursor.count is at most 1, so the loop body runs once, on the first
            // row, and no moveToNext is needed.
            var i = cursor.count
            while (i > 0) {
                val id = cursor.getInt(cursor.getColumnIndex("id")).toString()
                val _message = cursor.getString(cursor.getColumnIndex("message"))
                val _status = cursor.getString(cursor.getColumnIndex("status"))
                val _date = cursor.getString(cursor.getColumnIndex("app_date"))
                val app_id = cursor.getString(cursor.getColumnIndex("app_id"))
                val doctor_name = cursor.getString(
                    cursor.getColumnIndex("doctor_name")
                )
                val doctor_details = cursor.getString(
                    cursor.getColumnIndex("doctor_details")
                )
                val doctor_specialty = cursor.getString(
                    cursor.getColumnIndex("doctor_specialty")
                )
                // The constructor takes app_id before the date, which is a different order from
                // the column reads above.
                arrayNotification.add(
                    NotificationDatabaseModels(
                        id,
                        _message,
                        _status,
                        app_id,
                        _date,
                        doctor_name,
                        doctor_details,
                        doctor_specialty
                    )
                )
                --i
            }
        }
        cursor.close()
        database.close()
        return arrayNotification
    }


    /**
     * Returns appointments whose stored app_date text equals app_date exactly and whose n_status
     * is '1'; it returns an empty list when none match.
     */
    fun getAppointedData(app_date: String): ArrayList<AppointmentDataModel> {
        val arrayAppointment: ArrayList<AppointmentDataModel> =
            ArrayList<AppointmentDataModel>()
        open()
        val query = "select * from appoint_data where app_date = ? and n_status = '1'"

        val cursor: Cursor = database.rawQuery(query, arrayOf(app_date))

        if (cursor.count > 0) {
            cursor.moveToFirst()
            for (i in cursor.count downTo 1) {
                val _id = cursor.getInt(cursor.getColumnIndex("id"))
                val _date = cursor.getString(cursor.getColumnIndex("app_date"))
                val _time = cursor.getString(cursor.getColumnIndex("app_time"))
                val app_id = cursor.getString(cursor.getColumnIndex("app_id"))
                val doctor_name = cursor.getString(cursor.getColumnIndex("doctor_name"))
                arrayAppointment.add(
                    AppointmentDataModel(
                        _id,
                        _date,
                        _time,
                        app_id,
                        doctor_name
                    )
                )
                cursor.moveToNext()
            }
        }
        cursor.close()
        close()
        return arrayAppointment
    }


    fun isTake(_doctorId: String, _date: String): String? {

        return ""
    }
}
