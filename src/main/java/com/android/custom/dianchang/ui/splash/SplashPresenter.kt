/*
 * Presenter typed to ISplashUI, the view interface SplashActivity implements.
 */
package com.android.custom.dianchang.ui.splash

import com.android.custom.dianchang.base.mvp.BasePresenter

class SplashPresenter : BasePresenter<ISplashUI>() {
    fun requestUserInfoIfNeed() {
    }

}
