/*
 * Coroutine scope on the main thread whose jobs are all cancelled by close(). close() can be
 * called directly or triggered by a lifecycle event. The lifecycle constructors register an
 * observer that closes the scope and removes itself when the chosen event arrives. launch wraps
 * each block with optional start, error and finally callbacks. The SupervisorJob keeps one failing
 * launch from cancelling its siblings.
 */
package com.android.custom.dianchang.api.dsl

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * 协程作用域，可绑定 Lifecycle，在指定的生命周期事件发生时取消其中的协程
 */
class RxLifeScope : Closeable {

    /**
     * Main.immediate runs launched code straight away when the caller is already on the main
     * thread, instead of posting it.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)


    constructor()


    /**
     * 使用 Lifecycle，什么生命周期时机对应的协程应该被取消
     *
     * @param lifeEvent  Lifecycle.Event.ON_DESTROY
     *
     */
    constructor(owner: LifecycleOwner, lifeEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY) : this(
        owner.lifecycle,
        lifeEvent
    )

    constructor(lifecycle: Lifecycle, lifeEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY) : this() {
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (lifeEvent == event) {
                    close()
                    lifecycle.removeObserver(this)
                }
            }
        })
    }

    fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        return launch(block, null)
    }

    fun launch(
        block: suspend CoroutineScope.() -> Unit,
        onError: ((Throwable) -> Unit)? = null,
        onStart: (() -> Unit)? = null,
        onFinally: (() -> Unit)? = null,
    ): Job {
        // block 放在 coroutineScope 中执行，使其中子协程的异常也能在这里被捕获并回调 onError
        return coroutineScope.launch {
            try {
                coroutineScope {
                    onStart?.invoke()
                    block.invoke(this)
                }
            } catch (t: Throwable) {
                // Without onError the throwable is printed rather than rethrown, so it never
                // reaches the scope. A CancellationException caused by close() also lands here
                // while the block is suspended.
                onError?.invoke(t) ?: t.printStackTrace()
            } finally {
                onFinally?.invoke()
            }
        }
    }

    override fun close() {
        // Once cancelled, the scope stays cancelled, so any later launch call returns a job that
        // is already cancelled.
        coroutineScope.cancel()
    }
}
