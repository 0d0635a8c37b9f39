/*
 * Marker view interface for the email screen; it adds nothing to IUI.
 */
package com.android.custom.dianchang.ui.email

import com.android.custom.dianchang.base.mvp.IUI

interface IEmailUI :IUI
