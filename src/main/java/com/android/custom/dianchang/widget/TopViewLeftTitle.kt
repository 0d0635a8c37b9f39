/*
 * A title bar that inflates a layout with a left image, a title, right text and a right image,
 * fills them from TopView XML attributes, and lets callers change content and colours afterwards.
 * initView runs from every constructor, so the four child view fields are set before any setter
 * can reach them. The right text and the right image share the same place: setting one hides the
 * other, and nothing here makes a hidden one visible again. All click listeners pass through
 * OnViewClickListener, which drops clicks that ClickFilterUtils reports as too fast.
 */
package com.android.custom.dianchang.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.custom.dianchang.R
import com.android.custom.dianchang.util.ClickFilterUtils

class TopViewLeftTitle : RelativeLayout {

    private var mLeftImageView: ImageView? = null
    private var mRightImageView: ImageView? = null
    private var mTitleTextView: TextView? = null
    private var mRightTextView: TextView? = null
    /**
     * The two colour fields are the fallbacks for the XML colour attributes, and they also keep
     * the colour that was last applied.
     */
    private var mTitleColor = Color.parseColor("#FF1B1B1B")
    private var mRightTextColor = Color.parseColor("#FF969696")

    private var mTitleDrawableLeft: Drawable? = null

    constructor(context: Context?) : super(context) {
        initView(context, null)
    }


    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context, attrs)
    }

    private fun initView(ctx: Context?, attrs: AttributeSet?) {
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is attached to this view, so the findViewById calls below search its
        // children.
        inflater.inflate(R.layout.layout_top_view_left_title, this)

        mLeftImageView = findViewById(R.id.leftImageView)
        mRightImageView = findViewById(R.id.rightImageView)
        mTitleTextView = findViewById(R.id.titleTextView)
        mRightTextView = findViewById(R.id.rightTextView)

        // Without a context or attributes, the XML styling is skipped and the children keep the
        // colours and content from the layout.
        ctx ?: return
        attrs ?: return
        val ta = ctx.obtainStyledAttributes(attrs, R.styleable.TopView)

        val leftImageDrawable = ta.getDrawable(R.styleable.TopView_topViewLeftImage)
        mLeftImageView?.setImageDrawable(leftImageDrawable)

        // A missing string attribute becomes an empty string, so the text view is cleared rather
        // than left with text from the layout.
        val titleText = ta.getString(R.styleable.TopView_topViewTitle) ?: ""
        mTitleTextView?.text = titleText

        // getColor returns the current field value when the attribute is absent, so the field's
        // default colour applies unless the XML overrides it.
        mTitleColor = ta.getColor(R.styleable.TopView_topViewTitleColor, mTitleColor)
        mTitleTextView?.setTextColor(mTitleColor)

        // The title's left drawable is kept in a field and replaces all compound drawables,
        // clearing the top, right and bottom ones.
        mTitleDrawableLeft = ta.getDrawable(R.styleable.TopView_topViewTitleDrawableLeft)
        mTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(
            mTitleDrawableLeft,
            null,
            null,
            null
        )

        mRightTextColor = ta.getColor(R.styleable.TopView_topViewRightTextColor, mRightTextColor)
        mRightTextView?.setTextColor(mRightTextColor)

        val rightText = ta.getString(R.styleable.TopView_topViewRightText) ?: ""
        mRightTextView?.text = rightText

        val rightImageDrawable = ta.getDrawable(R.styleable.TopView_topViewRightImage)
        mRightImageView?.setImageDrawable(rightImageDrawable)

        // The TypedArray is recycled after the last read, so no attribute read may be placed after
        // this line.
        ta.recycle()
    }


    fun setTitle(resId: Int) {
        mTitleTextView?.setText(resId)
    }

    fun setTitle(title: String?) {
        // Null or empty clears the title instead of passing null to the view.
        if (title.isNullOrEmpty()) {
            mTitleTextView?.text = ""
            return
        }
        mTitleTextView?.text = title
    }

    /**
     * Setting text by resource always hides the right image, even when the string is empty.
     */
    fun setRightText(resId: Int) {
        mRightTextView?.setText(resId)
        mRightImageView?.visibility = View.GONE
    }

    fun setRightText(rightText: String?) {
        // Null or empty clears the text but leaves the right image as it was, so only non-empty
        // text hides the image.
        if (rightText.isNullOrEmpty()) {
            mRightTextView?.text = ""
            return
        }

        mRightTextView?.text = rightText
        mRightImageView?.visibility = View.GONE
    }

    fun setLeftImageResource(drawable: Int) {
        mLeftImageView?.setImageResource(drawable)
    }

    fun setLeftImageDrawable(drawable: Drawable?) {
        mLeftImageView?.setImageDrawable(drawable)
    }

    /**
     * A right image always hides the right text.
     */
    fun setRightImageResource(drawable: Int) {
        mRightImageView?.setImageResource(drawable)
        mRightTextView?.visibility = View.GONE
    }

    fun setRightImageDrawable(drawable: Drawable?) {
        mRightImageView?.setImageDrawable(drawable)
        // A null drawable clears the image but keeps the right text visible.
        if (drawable != null) mRightTextView?.visibility = View.GONE
    }

    fun setTitleDrawableLeft(drawable: Int) {
        // This loads the drawable from this view's resources and keeps it in the field, like the
        // XML attribute path does.
        mTitleDrawableLeft = resources.getDrawable(drawable)
        mTitleTextView?.setCompoundDrawablesWithIntrinsicBounds(
            mTitleDrawableLeft,
            null,
            null,
            null
        )
    }

    fun setTitleTextColor(color: Int) {
        mTitleColor = color
        mTitleTextView?.setTextColor(mTitleColor)
    }

    fun setRightTextColor(color: Int) {
        mRightTextColor = color
        mRightTextView?.setTextColor(mRightTextColor)
    }

    /**
     * Each overload wraps its listener or lambda, so the fast-click filter applies to all four
     * child views.
     */
    fun setLeftImageClickListener(listener: OnClickListener) = setViewClickListener(
        mLeftImageView,
        listener
    )

    fun setLeftImageClickListener(body: (View) -> Unit) = setViewClickListener(
        mLeftImageView,
        body
    )

    fun setRightImageClickListener(listener: OnClickListener) = setViewClickListener(
        mRightImageView,
        listener
    )

    fun setRightImageClickListener(body: (View) -> Unit) = setViewClickListener(
        mRightImageView,
        body
    )

    fun setTitleClickListener(listener: OnClickListener) = setViewClickListener(
        mTitleTextView,
        listener
    )

    fun setTitleClickListener(body: (View) -> Unit) = setViewClickListener(
        mTitleTextView,
        body
    )

    fun setRightTextClickListener(listener: OnClickListener) = setViewClickListener(
        mRightTextView,
        listener
    )

    fun setRightTextClickListener(body: (View) -> Unit) = setViewClickListener(
        mRightTextView,
        body
    )

    /**
     * A null view is skipped, so no listener is attached.
     */
    private fun setViewClickListener(view: View?, listener: OnClickListener) {
        view?.setOnClickListener(createListener(listener))
    }

    private fun setViewClickListener(view: View?, body: (View) -> Unit) {
        view?.setOnClickListener(createListener(body))
    }

    /**
     * Wrapping a listener keeps the callback as the default no-op, so only the listener runs.
     */
    private fun createListener(listener: OnClickListener): OnViewClickListener {
        return OnViewClickListener(listener = listener)
    }

    /**
     * Wrapping a lambda leaves the listener null, so only the callback runs.
     */
    private fun createListener(callback: (View) -> Unit): OnViewClickListener {
        return OnViewClickListener(
            callback = callback
        )
    }

    // Drops rapid repeated clicks, then forwards to the listener and the callback.
    class OnViewClickListener(
        val listener: OnClickListener? = null,
        val callback: (View) -> Unit = {}
    ) : OnClickListener {

        override fun onClick(v: View?) {
            // The filter is checked first, so a click it rejects reaches neither the listener nor
            // the callback.
            if (ClickFilterUtils.isFastClick()) return
            // The listener gets v even when v is null, but the callback runs only for a non-null
            // view.
            listener?.onClick(v)
            v ?: return
            callback.invoke(v)
        }
    }

}
