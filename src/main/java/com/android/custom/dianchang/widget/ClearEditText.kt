/*
 * Shows a clear icon in the end slot of the compound drawables whenever the text is non-empty,
 * updated by a TextWatcher after each change. onTouchEvent treats a finger lift inside the right
 * padding strip, while the icon is showing, as a tap on it and empties the text, which in turn
 * hides the icon.
 */
package com.android.custom.dianchang.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A text field with a clear icon at its end while it holds text; a tap on the icon empties it.
 */
class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EmojiEditText(context, attrs) {

    /**
     * Bounds are set to half the icon's intrinsic size; setCompoundDrawables draws with the bounds
     * already on the drawable.
     */
    private val mClear: Drawable? = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel)?.apply {
        setBounds(0, 0, intrinsicWidth / 2, intrinsicHeight / 2)
    }

    init {
        showClear(false)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = showClear(!s.isNullOrEmpty())
        })
    }

    private fun showClear(show: Boolean) {
        // The other three slots are passed back as they are, so only the end drawable changes.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], if (show) mClear else null, compoundDrawables[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val clear = compoundDrawables[2]
        // The hit area is the whole strip from width minus totalPaddingRight to the right edge,
        // which covers the icon and its padding.
        if (clear != null && event.action == MotionEvent.ACTION_UP && event.x >= width - totalPaddingRight) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
