/*
 * Defines the schema of the local "telemedicine" SQLite database and brings older installs up to
 * schema version 5. A fresh install gets all four tables from onCreate. For older installs,
 * onUpgrade replays numbered steps that create missing tables or add missing columns. Each column
 * is checked before it is added, so any step can run more than once without error.
 */
package com.talrira.mdoctoragent.data.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import java.sql.SQLException

class DatabaseHelper(val context: Context) : SQLiteOpenHelper(context,
    DB_NAME,null,VERSION) {

    companion object {
        /**
         * Every statement uses "if not exists", so an upgrade step that reruns it on a database
         * already holding the table changes nothing.
         */
        const val TIME_SLOT = "create table if not exists time_slot (id integer primary key autoincrement, slot integer);"
        const val ALARM_TIME = "create table if not exists alarm_time (id integer primary key autoincrement, a_time text,a_date text,app_id text, n_status text);"
        const val APPOINTMENT_DATA = "create table if not exists appoint_data (id integer primary key autoincrement, app_date text, app_time text," +
                "app_id text, doctor_name text, n_status text,doctor_id text);"
        const val N_DB = "create table if not exists n_table (id integer primary key " +
                "autoincrement, message text, status text,app_date text,app_id text,doctor_name text, doctor_details text, doctor_specialty text);"
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases. Each
         * schema change needs a matching when branch in onUpgrade.
         */
        const val VERSION = 5
        const val DB_NAME = "telemedicine"
    }


    override fun onCreate(db: SQLiteDatabase?) {

        db?.execSQL(TIME_SLOT)
        db?.execSQL(ALARM_TIME)
        db?.execSQL(N_DB)
        db?.execSQL(APPOINTMENT_DATA)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // The loop includes oldVersion itself as well as newVersion. Going from 3 to 5 runs steps
        // 3, 4 and 5, so step 3 recreates appoint_data only if it is missing.
        var i = oldVersion
        // Apply every migration step from the old version up to the new one
        while (i <= newVersion) {
            when (i) {
                1 -> {}
                2 -> db?.execSQL(N_DB)
                3 -> db?.execSQL(APPOINTMENT_DATA)
                4 -> {
                    // Rows that exist before the alter get the text '0' in each added column.
                    if (!columnExistCheck(db!!, "alarm_time", "app_id")) db.execSQL(
                        "ALTER TABLE alarm_time ADD COLUMN app_id text DEFAULT '0' "
                    )
                    if (!columnExistCheck(db, "alarm_time", "n_status")) db.execSQL(
                        "alter table alarm_time add column n_status text default '0' "
                    )
                    if (!columnExistCheck(db, "appoint_data", "n_status")) db.execSQL(
                        "alter table appoint_data add column n_status text default '0' "
                    )
                }
                5 -> {
                    if (!columnExistCheck(
                            db!!,
                            "appoint_data",
                            "doctor_id"
                        )
                    ) db.execSQL(
                        "alter table appoint_data add column doctor_id text default '0'"
                    )
                }
            }
            i++
        }

    }
    private fun columnExistCheck(
        db: SQLiteDatabase,
        tableName: String,
        columnName: String
    ): Boolean {
        var cursor: Cursor? = null
        var exist = false
        try {
            // A query with "limit 0" returns no rows, but the cursor still lists the table's
            // column names. getColumnIndex searches those names and returns -1 when the column is
            // absent.
            cursor = db.rawQuery("select * from $tableName limit 0", null)
            if (cursor.getColumnIndex(columnName) != -1) exist = true
        } catch (e: SQLException) {
        } finally {
            if (cursor != null) cursor.close()
        }
        return exist
    }

}
