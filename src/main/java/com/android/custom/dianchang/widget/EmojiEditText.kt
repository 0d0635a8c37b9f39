/*
 * Limits typed or pasted text to a fixed set of characters. Every constructor installs an
 * InputFilter built from emojiRegexStr, setProhibitEmoji swaps the filters for that one plus a
 * length limit, and addFilter appends more filters to whatever is installed. Assigning filters
 * replaces the whole array, so calling setProhibitEmoji after addFilter drops the added filters.
 */
package com.android.custom.dianchang.widget

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import android.widget.EditText
import java.util.regex.Pattern

open class EmojiEditText : EditText {

    // Any character outside the allowed set (letters, digits, CJK, common punctuation) is rejected
    private val emojiRegexStr: String = "[^a-zA-Z0-9\\u4E00-\\u9FA5_,.?!:;\u2026~_\\-\"\"/@*+'()<>{}/[/]()<>{}\\[\\]=%&\$|\\/\u2640\u2642#\u00a5\u00a3\u00a2\u20ac\"^` \uff0c\u3002\uff1f\uff01\uff1a\uff1b\u2026\u2026\uff5e\u201c\u201d\u3001\u201c\uff08\uff09\u201d\u3001\uff08\u2014\u2014\uff09\u2018\u2019\uff20\u2018\u00b7\u2019\uff06\uff0a\uff03\u300a\u300b\uffe5\u300a\u3008\u3009\u300b\u3008\uff04\u3009\uff3b\uff3d\uffe1\uff3b\uff3d\uff5b\uff5d\uff5b\uff5d\uffe0\u3010\u3011\u3010\u3011\uff05\u3016\u3017\u3016\u3017\uff0f\u3014\u3015\u3014\u3015\uff3c\u300e\u300f\u300e\u300f\uff3e\u300c\u300d\u300c\u300d\uff5c\ufe41\ufe42\uff40\uff0e]"

    constructor(context: Context?): super(context) {
        initEditText()
    }

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        initEditText()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        initEditText()
    }

    private fun initEditText() {
        filters = arrayOf(getInputFilterProhibitEmoji())
    }

    private fun getInputFilterProhibitEmoji(): InputFilter {
        return object: InputFilter {
            var pattern: Pattern = Pattern.compile(emojiRegexStr)
            /**
             * Android calls this for each edit, with the new text in charSequence. Returning null
             * keeps that text, and returning an empty string discards the whole insertion. So
             * pasting "ab" plus one character outside the set inserts nothing, not just "ab".
             */
            override fun filter(charSequence: CharSequence, start: Int, end: Int, spanned: Spanned, dstart: Int, dend: Int): CharSequence? {
                val matcher = pattern.matcher(charSequence)
                return if (!matcher.find()) null else ""
            }
        }
    }

    public fun setProhibitEmoji(maxLength: Int) {
        // Replaces every installed filter, including any added through addFilter, with the
        // character filter followed by a LengthFilter of maxLength.
        filters = arrayOf(getInputFilterProhibitEmoji(), InputFilter.LengthFilter(maxLength))
    }

    /**
     * 追加一个输入过滤器
     */
    public fun addFilter(filter: InputFilter) {
        val currentFilters = filters
        if (currentFilters == null || currentFilters.isEmpty()) {
            filters = arrayOf(filter)
        } else {
            // Copies the current filters into an array one slot longer so the new filter runs
            // after the existing ones. The cast is sound because every slot is filled before it.
            val newFilters = arrayOfNulls<InputFilter>(currentFilters.size + 1)
            for (index in currentFilters.indices) {
                newFilters[index] = currentFilters[index]
            }
            newFilters[newFilters.size - 1] = filter
            @Suppress("UNCHECKED_CAST")
            filters = newFilters as Array<InputFilter>
        }
    }

}
