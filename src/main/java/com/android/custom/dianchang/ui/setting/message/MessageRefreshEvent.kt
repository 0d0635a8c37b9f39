/*
 * Event posted when leaving a loaded message detail, telling the list to reload.
 */
package com.android.custom.dianchang.ui.setting.message

/**
 * 刷新列表
 */
class MessageRefreshEvent(val word: String = "") {
    companion object {
        fun create(word: String = ""): MessageRefreshEvent = MessageRefreshEvent(word)
    }
}
