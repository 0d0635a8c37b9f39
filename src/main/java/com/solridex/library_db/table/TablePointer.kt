/*
 * Holds the table and column names for the stored GPS points and the SQL that creates the table.
 */
package com.solridex.library_db.table

object TablePointer {
    const val TABLE_NAME: String = "pointer"
    const val COLUMN_ID: String = "_id"   // id
    const val COLUMN_TIME: String = "time_millis"   // 更新时间/修改时间
    const val COLUMN_LONGITUDE: String = "longitude"   // 经度
    const val COLUMN_LATITUDE: String = "latitude"    // 纬度
    const val COLUMN_CAR_ID: String = "car_id"

    /**
     * The time is kept as TEXT and the coordinates as DOUBLE. Ids come from AUTOINCREMENT, so they
     * are never reused after a delete.
     */
    const val CREATE_SQL: String = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_LONGITUDE + " DOUBLE," +
            COLUMN_LATITUDE + " DOUBLE," +
            COLUMN_TIME + " TEXT," +
            COLUMN_CAR_ID + " TEXT" + ")"
}
