/*
 * Carries an integer login-state event code; createEvent returns a new instance whose type stays
 * invalid until a caller assigns one.
 */
package com.android.custom.dianchang.ui.login

class EventLoginStateChange {
    companion object {
        private const val TYPE_INVALID = -1
        const val TYPE_TOKEN_INVALID = 1001
        const val TYPE_LOGIN = 1002
        const val TYPE_LOGOUT = 1003
        const val TYPE_USER_INFO_CHANGE = 1004

        fun createEvent(): EventLoginStateChange {
            return EventLoginStateChange()
        }
    }


    var eventType = TYPE_INVALID


}
