/*
 * A ViewPager whose touch dispatch and intercept calls catch any Throwable from the base class,
 * log it and return false instead of letting it propagate.
 */
package com.android.custom.dianchang.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.android.custom.dianchang.util.Logger

class SecurityViewPager : ViewPager{

    companion object {
        private const val TAG = "SecurityViewPager"
    }

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)


    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.dispatchTouchEvent(ev)
        } catch (t: Throwable) {
            Logger.i(TAG, "dispatchTouchEvent error:$t")
            false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (t: Throwable) {
            Logger.i(TAG, "onInterceptTouchEvent error:$t")
            // Returning false here means the pager does not take the gesture from its children.
            false
        }
    }

}
