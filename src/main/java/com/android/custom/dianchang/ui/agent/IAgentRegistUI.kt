/*
 * Callbacks a view implements to learn the outcome of agent registration.
 */
package com.android.custom.dianchang.ui.agent

import com.android.custom.dianchang.base.mvp.IUI

interface IAgentRegistUI : IUI {
    //注册成功
    fun registSuccess(number: String)
    //注册失败
    fun registFail(reason: String?)
}
