/*
 * Collects callbacks for one network request through its setters, then runs them when launch is
 * given a coroutine scope. launch calls onStart, runs request on the IO dispatcher, and routes the
 * BaseResponse to onResponse on success. Otherwise it routes it to onError, after logging out on
 * an invalid token or toasting the server message. onFinally runs after every outcome reached
 * inside the try block. onRequest must be called before launch.
 */
package com.android.custom.dianchang.api.dsl

import com.android.custom.dianchang.api.response.BaseResponse
import com.android.custom.dianchang.util.NetworkUtils
import com.android.custom.dianchang.util.ToastUtils
import com.android.custom.dianchang.util.UserManager
import com.android.custom.dianchang.App
import com.android.custom.dianchang.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

typealias onResponse<Response> = (Response) -> Unit
typealias onError = (Throwable) -> Unit
typealias onStart<Response> = (() -> Boolean)
typealias onFinally = () -> Boolean
typealias onCodeError = (Int) -> Unit

class ViewModelDsl<Response> {
    private var onStart: onStart<Response>? = null

    internal var onResponse: onResponse<Response>? = null
    internal var onFinally: onFinally? = null
    internal var onError: onError? = null
    private var onCodeError: onCodeError? = null

    /**
     * Reading this before onRequest sets it throws, and the catch block in launch passes that to
     * onError.
     */
    internal lateinit var request: (suspend () -> BaseResponse<Response>)
    /**
     * Receives what the try/catch in launch misses: throws from onStart, onError or onFinally, and
     * Throwables that are not Exceptions.
     */
    private val handler = CoroutineExceptionHandler { _, exception ->
        exception.printStackTrace()
        if (!NetworkUtils.isConnected(App.context)) {
            ToastUtils.toastShort(R.string.text_no_network)
        }
        // A Throwable with this message only gets a toast, and onError is not called.
        if (exception.message.toString().contains("response body type was declared as non-null")) {
            ToastUtils.toastShort("response body type was declared as non-null")
        } else {
            onError?.invoke(exception)
        }
    }

    fun onStart(onStart: ((() -> Boolean))?) {
        this.onStart = onStart
    }

    fun onRequest(request: (suspend () -> BaseResponse<Response>)) {
        this.request = request
    }

    fun onCodeError(onCodeError: onCodeError) {
        this.onCodeError = onCodeError
    }

    fun onResponse(onResponse: onResponse<Response>?) {
        this.onResponse = onResponse
    }

    fun onError(onError: onError?) {
        this.onError = onError
    }

    fun onFinally(onFinally: onFinally?) {
        this.onFinally = onFinally
    }

    internal fun launch(viewModelScope: CoroutineScope) = viewModelScope.launch(handler) {
        // This runs before the try, so a throw here skips onFinally and goes to handler.
        onStart?.invoke()
        try {
            // Only the request runs on IO, and the callbacks below run on the scope's own
            // dispatcher.
            val response = withContext(Dispatchers.IO) {
                request()
            }
            if (null == response) {
                ToastUtils.toastShort("返回的data为空")
                onError?.invoke(Throwable("返回的data为空"))
            } else if (response.isRequestSuccess()) {
                onResponse?.invoke(response.data)
            } else if (response.isTokenInvalid()) {
                // An invalid token clears the stored user and returns to the home activity before
                // onError fires.
                UserManager.getInstance().clearUser()
                App.backToHomeActivity()
                onError?.invoke(Throwable("TokenInvalid"))
            } else {
                val errMsg: String? = response.errMsg
                if (!errMsg.isNullOrEmpty()) {
                    ToastUtils.toastLong(response.errMsg)
                }
                onError?.invoke(Throwable(errMsg))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onError?.invoke(e)
        } finally {
            onFinally?.invoke()
        }
    }
}
