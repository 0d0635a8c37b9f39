/*
 * Builds a remark field from a layout, with an optional title label and a live "typed/max" counter
 * under the text. init reads the hint, title and max length (150 by default) from XML attributes
 * and passes the max length to EmojiEditText.setProhibitEmoji. mTextWatcher refreshes the counter
 * and notifies the listener after every edit, including edits made through setText. The title
 * label is hidden when no title is given.
 */
package com.android.custom.dianchang.widget.input

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.custom.dianchang.R
import com.android.custom.dianchang.widget.EmojiEditText

open class RemarkInput(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * Holds 0 until init reads the attribute.
     */
    private var mMaxLength = 0

    private var mOnInputChange: OnInputChangeListener? = null

    /**
     * Declared above init so that it already exists when init registers it.
     */
    private val mTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) {
            //刷新数量
            val length = findViewById<EmojiEditText>(R.id.et_input)?.text?.toString()?.length ?: 0
            // For example, 12 characters with the default max shows "12/150".
            findViewById<TextView>(R.id.tv_count)?.text = "$length/$mMaxLength"
            mOnInputChange?.onChange()
        }
    }

    fun setInputChangeListener(listener: OnInputChangeListener) {
        mOnInputChange = listener
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.common_layout_remark_input, this, true)
        val attr = resources.obtainAttributes(attrs, R.styleable.RemarkInput)
        val hint = attr.getString(R.styleable.RemarkInput_remarkHint)
        val label = attr.getString(R.styleable.RemarkInput_remarkTitle)
        mMaxLength = attr.getInteger(R.styleable.RemarkInput_remarkMaxLength, 150)
        findViewById<TextView>(R.id.top_label).text = label
        findViewById<EmojiEditText>(R.id.et_input).hint = hint
        // The attribute array must be recycled only after every value has been read from it.
        attr.recycle()

        findViewById<EmojiEditText>(R.id.et_input).addTextChangedListener(mTextWatcher)
        // The counter is set here because the watcher only runs once the text changes.
        findViewById<TextView>(R.id.tv_count).text = "0/$mMaxLength"
        findViewById<EmojiEditText>(R.id.et_input).setProhibitEmoji(mMaxLength)

        if (label.isNullOrEmpty()) {
            findViewById<TextView>(R.id.top_label).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.top_label).visibility = View.VISIBLE
        }
    }

    /**
     * This returns plain characters, so any formatting that setText parsed from HTML is lost.
     */
    fun getRemark(): String {
        return findViewById<EmojiEditText>(R.id.et_input).text.toString()
    }

    fun setInputHint(hint: String?){
        findViewById<EmojiEditText>(R.id.et_input).hint = hint
    }

    fun setText(text: String?) {
        // Null or empty input leaves the current text unchanged, so this cannot clear the field.
        // Otherwise the HTML is parsed, which fires the watcher and the listener.
        if (!TextUtils.isEmpty(text)) {
            findViewById<EmojiEditText>(R.id.et_input).setText(Html.fromHtml(text))
        }
    }

    fun getLabelView(): TextView? {
        return findViewById<TextView>(R.id.top_label)
    }

    fun getOutRl(): RelativeLayout? {
        return findViewById(R.id.rl_out)
    }

    /**
     * 输入框内容改变监听
     */
    interface OnInputChangeListener {
        /**
         * Called after each text change, once the counter has been updated.
         */
        fun onChange()
    }
}
