/*
 * Intent extra keys that KnowLedgeActivity uses to pass an item's id and title to the detail
 * screens.
 */
package com.android.custom.dianchang.ui.knowledge

object KnowLedgeConstant {
    const val middleground_id = "middleground_id"
    const val middleground_title = "title"
}
