/*
 * Retrofit callback for BaseResponse-wrapped calls that splits each outcome into five open hooks,
 * which only log unless a subclass overrides them. onResponse stores the call, the response and
 * the body's errMsg. It then routes a null body to onBodyEmpty, a success code to onSuccess with
 * the body's data, and any other code to onCodeFailure. onFailure checks connectivity first: with
 * a connection, the throwable goes to onFailure(t). Without one, an optional no-network toast is
 * shown and onNetworkError runs. HttpCallbackAdapter builds on these hooks.
 */
package com.android.custom.dianchang.api.callback

import com.android.custom.dianchang.App
import com.android.custom.dianchang.R
import com.android.custom.dianchang.api.HttpConstants
import com.android.custom.dianchang.api.response.BaseResponse
import com.android.custom.dianchang.util.Logger
import com.android.custom.dianchang.util.NetworkUtils
import com.android.custom.dianchang.util.ToastUtils
import java.net.ConnectException
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

abstract class HttpCallback<T : Any>(
    private val sendTokenInvalidEvent: Boolean = true,
    /** 是否显示网络不给力的提示，true 为显示  */
    private val showNetworkErrorToast: Boolean = true
) :
    Callback<BaseResponse<T>> {
    protected var mCall: Call<BaseResponse<T>>? = null
    protected var mResponse: Response<BaseResponse<T>>? = null
    protected var mMsg: String? = null

    override fun onResponse(call: Call<BaseResponse<T>>, response: Response<BaseResponse<T>>) {
        mCall = call
        mResponse = response
        // This is read before the null check, so mMsg is null both for an empty body and for a
        // body without errMsg, and it is set before any hook runs.
        mMsg = response.body()?.errMsg
        val body = response.body()
        if (body == null) {
            onBodyEmpty()
        } else {
            // The data is passed through as is, so onSuccess can receive null even when the code
            // signals success; the code itself is only used on failure.
            val data = body.data
            val code = body.code
            if (body.isRequestSuccess()) {
                onSuccess(data)
            } else {
                onCodeFailure(code)
            }
        }
    }

    override fun onFailure(call: Call<BaseResponse<T>>, t: Throwable) {
        mCall = call
        // Device connectivity, not the throwable type, decides the hook: a timeout while online
        // reaches onFailure(t), while the same error while offline reaches onNetworkError instead.
        if (NetworkUtils.isConnected(App.context)) {
            onFailure(t)
        } else {
            if (showNetworkErrorToast) {
                if (!NetworkUtils.isConnected(App.context)) {
                    ToastUtils.toastShort(R.string.text_no_network)
                } else {
                    if (t is ConnectException) {
                        ToastUtils.toastShort(R.string.error_server_retry)
                    } else if (t is SocketTimeoutException) {
                        ToastUtils.toastShort(R.string.error_connect_timeout)
                    } else if (t is NullPointerException) {
                        ToastUtils.toastShort(R.string.error_default)
                    } else if (t is HttpException) {
                        when (t.code()) {
                            HttpConstants.REQUEST_TIMEOUT -> ToastUtils.toastShort(R.string.error_connect_timeout)
                            HttpConstants.NO_ACCESS, HttpConstants.SERVER_ERROR_FAILURE_502, HttpConstants.SERVER_ERROR_FAILURE_503, HttpConstants.SERVER_ERROR_FAILURE_504, HttpConstants.SERVER_ERROR, HttpConstants.NOT_FOUND -> ToastUtils.toastShort(R.string.error_server_retry)
                        }
                    }
                }
            }
            // Runs whether or not a toast was shown.
            onNetworkError()
        }
    }

    /** 请求服务器成功 */
    open fun onSuccess(data: T?) {
        Logger.i(TAG, "HttpCallback#onSuccess")
    }

    /** 网络已连接，但请求失败 */
    open fun onFailure(t: Throwable) {
        Logger.i(TAG, "HttpCallback#onFailure,t:$t")
    }

    /** 请求到达服务器，返回的 code 不是 成功的 code */
    open fun onCodeFailure(code: Int) {
        Logger.i(TAG, "HttpCallback#onCodeFailure,code:$code")
    }

    /** 请求到达服务器，返回的 body 对象是 null */
    open fun onBodyEmpty() {
        Logger.i(TAG, "HttpCallback#onBodyEmpty")
    }

    /** 网络异常 */
    open fun onNetworkError() {
        Logger.i(TAG, "HttpCallback#onNetworkError")
    }

    companion object {
        private const val TAG = "HttpCallback"
    }
}
