/*
 * Stores GPS points in the local pointer table and reads, counts and deletes them. Every operation
 * goes through the lazily opened db connection, which DBHelper creates on first use. Reads return
 * rows oldest first by _id, which suits batching: read up to a limit, then remove those ids with
 * removePointerByIds.
 */
package com.solridex.library_db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.solridex.library_db.bean.Pointer
import com.solridex.library_db.table.TablePointer.COLUMN_CAR_ID
import com.solridex.library_db.table.TablePointer.COLUMN_ID
import com.solridex.library_db.table.TablePointer.COLUMN_LATITUDE
import com.solridex.library_db.table.TablePointer.COLUMN_LONGITUDE
import com.solridex.library_db.table.TablePointer.COLUMN_TIME
import com.solridex.library_db.table.TablePointer.TABLE_NAME

class DBAdapter(context: Context) {
    /**
     * This is a cached connection that is reused across calls; it is public, so closing it from
     * outside only forces the next access to reopen it.
     */
    var sDB: SQLiteDatabase? = null
    private val mHelper: DBHelper = DBHelper(context)
    private val db: SQLiteDatabase
        get() {
            // The connection is reopened if it was never opened or was closed. Getting
            // writableDatabase runs DBHelper.onCreate when the database file is new.
            if (sDB == null || !sDB!!.isOpen) {
                sDB = mHelper.writableDatabase
            }
            return sDB!!
        }

    fun getAllPointers(): ArrayList<Pointer?> {
        // Read failures are caught and ignored, so the caller gets whatever rows were read before
        // the error, or an empty list.
        val cursor: Cursor = db.rawQuery("SELECT _id,longitude,latitude,time_millis,car_id FROM pointer ORDER BY _id ASC", null)
        val list: ArrayList<Pointer?> = ArrayList()
        try {
            // These indexes are looked up by the column names in the SELECT list, so both must
            // change together.
            val idIndex: Int = cursor.getColumnIndex(COLUMN_ID)
            val longitudeIndex: Int = cursor.getColumnIndex(COLUMN_LONGITUDE)
            val latitudeIndex: Int = cursor.getColumnIndex(COLUMN_LATITUDE)
            val timeIndex: Int = cursor.getColumnIndex(COLUMN_TIME)
            val carIdIndex: Int = cursor.getColumnIndex(COLUMN_CAR_ID)
            while (cursor != null && cursor.moveToNext()) {
                val id = cursor.getInt(idIndex)
                val longitude = cursor.getDouble(longitudeIndex)
                val latitude = cursor.getDouble(latitudeIndex)
                val time = cursor.getString(timeIndex)
                val carId = cursor.getString(carIdIndex)
                val pointer = Pointer(longitude, latitude, time)
                pointer.id= id
                list.add(pointer)
            }
        } catch (e: Exception) {
        } finally {
            cursor?.close()
        }
        return list
    }

    /**
     * 查询待上传的点位
     *
     * @param limit 最多返回的条数
     */
    fun getPointers(limit:Int = 30): ArrayList<Pointer?> {
        // The limit is put directly into the SQL. Because AUTOINCREMENT ids only grow, with 45
        // rows and the default limit of 30 this returns the 30 oldest rows.
        val cursor: Cursor = db.rawQuery("SELECT _id,longitude,latitude,time_millis,car_id FROM pointer ORDER BY _id ASC LIMIT $limit", null)
        val list: ArrayList<Pointer?> = ArrayList()
        try {
            val idIndex: Int = cursor.getColumnIndex(COLUMN_ID)
            val longitudeIndex: Int = cursor.getColumnIndex(COLUMN_LONGITUDE)
            val latitudeIndex: Int = cursor.getColumnIndex(COLUMN_LATITUDE)
            val timeIndex: Int = cursor.getColumnIndex(COLUMN_TIME)
            val carIdIndex: Int = cursor.getColumnIndex(COLUMN_CAR_ID)
            while (cursor != null && cursor.moveToNext()) {
                val id = cursor.getInt(idIndex)
                val longitude = cursor.getDouble(longitudeIndex)
                val latitude = cursor.getDouble(latitudeIndex)
                val time = cursor.getString(timeIndex)
                val carId = cursor.getString(carIdIndex)
                val pointer = Pointer(longitude, latitude, time)
                pointer.id= id
                list.add(pointer)
            }
        } catch (e: Exception) {
        } finally {
            cursor?.close()
        }
        return list
    }

    /**
     * 根据 id 列表删除
     *
     * @param ids 多个点位的 id
     */
    fun removePointerByIds(ids: ArrayList<Int>?) {
        // An empty list returns early, because the statement would otherwise be "IN ()", which
        // SQLite rejects.
        if (ids == null || ids.size == 0) {
            return
        }
        val sb = StringBuilder()
        val size = ids.size
        // The ids are joined with commas, so for example [3, 7, 9] becomes "3,7,9".
        for ((index, id) in ids.withIndex()) {
            sb.append(id)
            if (index != size - 1) {
                sb.append(",")
            }
        }
        db.execSQL("DELETE FROM pointer WHERE _id IN (" + sb + ")")
    }

    /**
     * 添加一个点位
     *
     * @return 添加记录的 id
     */
    fun addPointer(pointer: Pointer): Long {
        val values = ContentValues()
        values.put(COLUMN_LONGITUDE, pointer.longitude)
        values.put(COLUMN_LATITUDE, pointer.latitude)
        values.put(COLUMN_TIME, pointer.time)

        // _id is left out, so SQLite assigns it. The return value is the new row id, or -1 on
        // failure.
        return db.insert(TABLE_NAME, null, values)
    }

    /**
     * 添加多个点位
     *
     * @return 添加多个记录的总
     */
    fun addPointers(pointers: ArrayList<Pointer>?): Long {
        var result: Long = 0
        if (pointers == null || pointers.size == 0) {
            return result
        }

        // Only successful inserts are counted: if one of three points fails, the result is 2.
        for (pointer in pointers) {
            // insert gives -1 for a row it could not add
            if (addPointer(pointer) != -1L) result++
        }
        return result
    }

    fun removeAllPointers() {
        // All rows are cleared, but AUTOINCREMENT keeps new ids from reusing old ones.
        db.execSQL("DELETE FROM $TABLE_NAME")
    }

    /**
     * 查询待上传点位的总数
     */
    val pointersCount: Int
        get() {
            // _id is the primary key and is never null, so COUNT(_id) equals the number of rows.
            val sql = "SELECT COUNT($COLUMN_ID) FROM $TABLE_NAME"
            val cursor: Cursor? = db.rawQuery(sql, null) ?: return 0

            try {
                // A COUNT query returns exactly one row. 0 is returned only if reading that row
                // fails.
                if (cursor!!.moveToNext()) {
                    return cursor.getInt(0)
                }
            } catch (ignore: java.lang.Exception) {
            } finally {
                cursor!!.close()
            }
            return 0
        }
}
