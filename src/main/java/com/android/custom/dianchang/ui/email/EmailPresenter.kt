/*
 * Presenter for IEmailUI with no behaviour beyond BasePresenter.
 */
package com.android.custom.dianchang.ui.email

import com.android.custom.dianchang.base.mvp.BasePresenter

class EmailPresenter : BasePresenter<IEmailUI>()
