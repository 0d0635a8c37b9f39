package com.android.custom.dianchang.ui.setting.serverset

import com.android.custom.dianchang.base.mvp.BasePresenter

/**
 * @description 服务器地址配置
 */
class ServerSetPresenter : BasePresenter<IServerSetUI>()
