/*
 * Adapts a Retrofit callback for BaseResponse-wrapped calls into two abstract hooks. onResponse
 * records the call and response, then sorts the body: a success code goes to onRequestSuccess, and
 * an invalid token sends the app home and then reports failure. Any other code only stores the
 * server's errMsg and shows it as a toast, without calling either hook. Transport failures reach
 * onRequestFailure first, followed by a no-network toast when the device is offline and
 * showNetworkErrorToast is set.
 */
package com.android.custom.dianchang.api.callback

import com.android.custom.dianchang.App
import com.android.custom.dianchang.R
import com.android.custom.dianchang.api.response.BaseResponse
import com.android.custom.dianchang.util.NetworkUtils
import com.android.custom.dianchang.util.ToastUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

abstract class AbstractCallback<T>(
    private val sendTokenInvalidEvent: Boolean = true,
    /** 是否显示网络错误的Toast */
    private val showNetworkErrorToast: Boolean = true,
    private val jumpLoginIfTokenInvalid: Boolean = false,
) : Callback<BaseResponse<T>> {
    /**
     * Set on each onResponse so that subclasses can read the last call and response from inside
     * the hooks; onFailure leaves them unchanged.
     */
    protected var mCall: Call<BaseResponse<T>>? = null
    protected var mResponse: Response<BaseResponse<T>>? = null
    protected var mMsg: String? = null

    override fun onResponse(call: Call<BaseResponse<T>>, response: Response<BaseResponse<T>>) {
        mCall = call
        mResponse = response
        val body = response.body()
        if (body != null) {
            if (body.isRequestSuccess()) {
                onRequestSuccess(call, response)
            } else {
                if (body.isTokenInvalid()) {
                    // Navigation happens before onRequestFailure, so the subclass's failure
                    // handling runs after the app has already gone back home.
                    App.backToHomeActivity()
                    onRequestFailure(call, IllegalStateException("TokenInvalid"))
                } else {
                    mMsg = body.errMsg
                    if (!mMsg.isNullOrEmpty()) {
                        ToastUtils.toastShort(mMsg)
                    }
                }
            }
        } else {
            // A null body, which Retrofit gives for non-2xx responses, is a failed request; the
            // user stays signed in.
            onRequestFailure(call, HttpException(response))
        }
    }

    abstract fun onRequestSuccess(call: Call<BaseResponse<T>>, response: Response<BaseResponse<T>>)

    abstract fun onRequestFailure(call: Call<BaseResponse<T>>, t: Throwable)

    override fun onFailure(call: Call<BaseResponse<T>>, t: Throwable) {
        onRequestFailure(call, t)
        val isNetworkCon = NetworkUtils.isConnected(App.context)
        if (!isNetworkCon && showNetworkErrorToast) {
            ToastUtils.toastShort(R.string.text_no_network)

        }
    }

    companion object {
        private const val TAG = "HttpCallback"
    }
}
