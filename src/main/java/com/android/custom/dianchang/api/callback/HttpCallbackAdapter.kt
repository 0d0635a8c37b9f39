/*
 * Collapses HttpCallback's five hooks into onRequestSuccess and onRequestFailed. Each override
 * calls super first, so the base logging is kept. Because the overrides are final, subclasses
 * cannot bypass this mapping.
 */
package com.android.custom.dianchang.api.callback

/**
 * 只需要关注 onRequestSuccess 和  onRequestFailed 两个方法
 */
abstract class HttpCallbackAdapter<T : Any>(
    sendTokenInvalidEvent: Boolean = true,
    showNetworkErrorToast: Boolean = true
) : HttpCallback<T>(sendTokenInvalidEvent, showNetworkErrorToast) {

    final override fun onSuccess(data: T?) {
        super.onSuccess(data)
        onRequestSuccess(data)
    }

    final override fun onFailure(t: Throwable) {
        super.onFailure(t)
        onRequestFailed(null, t, false)
    }

    final override fun onCodeFailure(code: Int) {
        super.onCodeFailure(code)
        onRequestFailed(code, null, false)
    }

    final override fun onBodyEmpty() {
        super.onBodyEmpty()
        onRequestFailed(null, null, false)
    }

    final override fun onNetworkError() {
        super.onNetworkError()
        onRequestFailed(null, null, true)
    }

    abstract fun onRequestSuccess(data: T?)
    /**
     * For code failures only code is non-null, and for connected transport failures only t is
     * non-null. Both are null for an empty body or a network error, and isNetworkError tells those
     * two apart.
     */
    abstract fun onRequestFailed(code: Int?, t: Throwable?, isNetworkError: Boolean)
}
