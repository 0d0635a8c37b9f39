package com.android.custom.dianchang.api.dsl.extension

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.android.custom.dianchang.App
import com.android.custom.dianchang.R
import com.android.custom.dianchang.api.dsl.ViewModelDsl
import com.android.custom.dianchang.api.response.BaseResponse
import com.android.custom.dianchang.bean.User
import com.android.custom.dianchang.util.NetworkUtils
import com.android.custom.dianchang.util.ToastUtils

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun Activity.buildUser(buildAction: User.() -> Unit): User {
    val result = User()
    result.buildAction()
    return result
}

suspend fun <T> executeResponse(
    response: BaseResponse<T>,
    successBlock: () -> Unit,
    errorBlock: (String) -> Unit
) {
    if (response.isRequestSuccess) {
        successBlock()
    } else {
        // errorBlock still runs when errMsg is null or empty; only the toast is skipped.
        if (!response.errMsg.isNullOrEmpty()) {
            ToastUtils.toastLong(response.errMsg)
        }
        errorBlock(response.errMsg)
    }
}

suspend fun <T> launchUI(
    call: suspend () -> BaseResponse<T>
) = withContext(Dispatchers.IO) {
    call()
}

suspend fun onSuccess(successBlock: () -> Unit) {
    successBlock()
}

suspend fun <T> onCodeError(response: BaseResponse<T>, errorBlock: (String) -> Unit) {
    errorBlock(response.errMsg)
}

fun <Response> apiCallback(
    request: suspend () -> BaseResponse<Response>,
    onResponse: (Response) -> Unit,
    onStart: (() -> Unit)? = null,
    onError: ((Throwable) -> Unit)? = null,
    onFinally: (() -> Unit)? = null
): Job {
    return dslRequest<Response> {
        onRequest { request() }
        onResponse { response -> onResponse(response) }
        // The DSL's Boolean is not the caller's: false is always handed to it.
        onStart {
            onStart?.invoke()
            false
        }
        onError { throwable -> onError?.invoke(throwable) }
        onFinally {
            onFinally?.invoke()
            false
        }
    }
}

/**
 * This handles uncaught exceptions from launchTryCatch. It toasts only when there is no
 * connection, and the stack trace is printed either way.
 */
private val handler = CoroutineExceptionHandler { _, exception ->
    if (!NetworkUtils.isConnected(App.context)) {
        ToastUtils.toastShort(R.string.text_no_network)
    }
    exception.printStackTrace()
}

fun launchTryCatch(launchScope: suspend () -> Unit) {
    // Each call builds a new Main scope, and the Job is not returned.
    CoroutineScope(Dispatchers.Main).launch(handler) { launchScope() }
}

fun <Response> dslRequest(apiDSL: ViewModelDsl<Response>.() -> Unit): Job =
    ViewModelDsl<Response>().apply(apiDSL).run { launch(CoroutineScope(Dispatchers.Main)) }

inline fun <reified T : Activity> Context.startActivity(action: Intent.() -> Unit) {
    val intent = Intent(this, T::class.java)
    action(intent)
    startActivity(intent)
}
