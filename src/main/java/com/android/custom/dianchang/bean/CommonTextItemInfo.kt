/*
 * Holds one labelled display row: title, content, optional image URL, layout type and a line
 * limit. It travels between Android components through Parcel. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, and changing one order without the other
 * corrupts the copy. create() turns null strings into empty ones.
 */
package com.android.custom.dianchang.bean

import android.os.Parcel
import android.os.Parcelable

class CommonTextItemInfo() : Parcelable {

    var titleStr: String = ""
    var content: String = ""
    var imageUrl: String? = ""
    var itemType: Int = 0
    /**
     * Int.MAX_VALUE is the default and means the content has no line cap.
     */
    var maxLine: Int = Int.MAX_VALUE

    constructor(parcel: Parcel) : this() {
        titleStr = parcel.readString() ?: ""
        content = parcel.readString() ?: ""
        // A null URL read back becomes an empty string, so an unparcelled item never has a null
        // imageUrl.
        imageUrl = parcel.readString() ?: ""
        itemType = parcel.readInt()
        maxLine = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(titleStr)
        parcel.writeString(content)
        parcel.writeString(imageUrl)
        parcel.writeInt(itemType)
        parcel.writeInt(maxLine)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommonTextItemInfo> {
        /**
         * CommonTextItemInfoAdapter matches these codes to choose each row's layout and binding.
         */
        const val TYPE_LEFT_RIGHT = 0
        const val TYPE_TOP_BOTTOM = 1
        const val TYPE_IMAGE = 2

        override fun createFromParcel(parcel: Parcel): CommonTextItemInfo {
            return CommonTextItemInfo(parcel)
        }

        override fun newArray(size: Int): Array<CommonTextItemInfo?> {
            return arrayOfNulls(size)
        }

        fun create(titleStr: String?, content: String?, itemType: Int = 0, imageUrl: String? = "", maxLine: Int = Int.MAX_VALUE): CommonTextItemInfo {
            val item = CommonTextItemInfo()
            item.titleStr = titleStr ?: ""
            item.content = content ?: ""
            item.imageUrl = imageUrl ?: ""
            item.itemType = itemType
            item.maxLine = maxLine
            return item
        }
    }
}
