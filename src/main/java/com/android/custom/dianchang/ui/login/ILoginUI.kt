/*
 * View callback for the login screen, called when login succeeds.
 */
package com.android.custom.dianchang.ui.login

import com.android.custom.dianchang.base.mvp.IUI

interface ILoginUI : IUI {
    fun loginSuccess()
}
