package com.solridex.library_db.bean

/**
 * A row of the pointer table: one location fix. id is the row id, 0 until read back.
 */
class Pointer(val longitude: Double, val latitude: Double, val time: String?) {
    var id: Int = 0
}
