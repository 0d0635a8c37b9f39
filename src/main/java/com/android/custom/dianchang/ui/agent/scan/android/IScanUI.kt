/*
 * Callbacks through which IScanPresenter reports whether a scanned agent URL was accepted.
 */
package com.android.custom.dianchang.ui.agent.scan.android

import com.android.custom.dianchang.base.mvp.IUI
import com.android.custom.dianchang.bean.BeanAgent

interface IScanUI : IUI {
    fun vailSuc( data: BeanAgent, url:String)
    fun vailFail( reason: String?)
}
