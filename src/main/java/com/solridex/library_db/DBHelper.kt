/*
 * Opens the local database at version 1 and creates the pointer table when the database file is
 * first made.
 */
package com.solridex.library_db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.solridex.library_db.table.TablePointer

class DBHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(TablePointer.CREATE_SQL)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        private const val DB_NAME: String = "dianchang.dianchang.db"
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
         */
        private const val DB_VERSION: Int = 1
    }
}
