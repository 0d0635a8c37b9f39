/*
 * A text view that ignores repeated presses. dispatchTouchEvent compares each ACTION_DOWN time
 * with the last accepted one in mPreviousClickMillis. When fewer than CLICK_INTERVAL milliseconds
 * have passed, it consumes the event without passing it on.
 */
package com.android.custom.dianchang.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import com.android.custom.dianchang.util.Logger

class FunctionTextView : AppCompatTextView {

    private var mPreviousClickMillis = 0L


    constructor(context: Context?) : super(context) {
        initView(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    private fun initView(context: Context?, attrs: AttributeSet?) {

    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            val clickMillis = System.currentTimeMillis()
            // Only accepted presses update the timestamp, so a dropped press does not extend the
            // wait. Downs at 1000, 2500 and 3100 ms give gaps of 1500 (dropped) and 2100
            // (accepted).
            if (clickMillis - mPreviousClickMillis < CLICK_INTERVAL) {
                Logger.i(TAG, "FunctionTextView click is fast")
                return true
            }
            Logger.i(TAG, "FunctionTextView click is valid")
            mPreviousClickMillis = clickMillis
        }
        return super.dispatchTouchEvent(event)
    }

    companion object {

        private const val TAG = "FunctionTextView"

        private const val CLICK_INTERVAL = 2 * 1000L    // 快速点击事件规定时间

    }

}
