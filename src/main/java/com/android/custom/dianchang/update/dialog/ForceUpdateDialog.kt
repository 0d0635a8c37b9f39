/*
 * Shows an update prompt that cannot be dismissed and has a single commit button, then switches to
 * a download view with a progress bar. Text set through the setters is kept in fields so that
 * onCreate can apply it to the views on first show; once the views exist, the setters also update
 * them directly. The caller reacts to the commit button through OnButtonClickListener and drives
 * the download view with startDownloadApk and setUpdateProgress.
 */
package com.android.custom.dianchang.update.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.android.custom.dianchang.R
import com.android.custom.dianchang.util.DeviceUtils

class ForceUpdateDialog(context: Context) : Dialog(context, R.style.DialogStyle) {
    private var mMessageTextView: TextView? = null
    private var mNewVersionTextView: TextView? = null
    private var mProgressBar: ProgressBar? = null
    private var mUpdateInfoArea: LinearLayout? = null
    private var mDownloadInfoArea: LinearLayout? = null
    private var mOnButtonClickListener: OnButtonClickListener? = null
    /**
     * Kept as plain strings so that values set before the dialog is first shown survive until
     * onCreate finds the text views; null input is stored as an empty string.
     */
    private var mMessage: String = ""
    private var mNewVersion: String = ""

    init {
        super.setCancelable(false)
    }

    constructor(context: Context, cancelable: Boolean,
                cancelListener: DialogInterface.OnCancelListener?) : this(context) {
        setOnCancelListener(cancelListener)
    }

    // The dialog always stays non-cancelable, whatever is requested.
    override fun setCancelable(flag: Boolean) {
        super.setCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_dialog)

        window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            val attributes = this.attributes
            setGravity(Gravity.CENTER)
            // Width is 84% of the screen width, truncated: a 1080 px screen gives 907.2, so 907
            // px, while the height follows the content.
            attributes.width = (DeviceUtils.getScreenWidth() * 0.84f).toInt()
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            setAttributes(attributes)
        }

        mMessageTextView = findViewById<TextView>(R.id.tv_update_message)?.apply {
            text = mMessage
        }
        mNewVersionTextView = findViewById<TextView>(R.id.tv_new_version)?.apply {
            text = mNewVersion
        }
        mProgressBar = findViewById<ProgressBar>(R.id.pb_update_progress)?.apply {
            progress = 0
        }
        mUpdateInfoArea = findViewById<LinearLayout>(R.id.ll_update_info)
        mDownloadInfoArea = findViewById<LinearLayout>(R.id.ll_download_info)
        mUpdateInfoArea?.visibility = View.VISIBLE
        mDownloadInfoArea?.visibility = View.GONE
        // Only the commit button is offered, so the listener's handling of that click is the sole
        // way forward from this dialog.
        findViewById<TextView>(R.id.tv_update_cancel)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_update_commit)?.setOnClickListener {
            mOnButtonClickListener?.onButtonClick(this)
        }
    }

    fun setMessage(message: String?) {
        mMessage = message ?: ""
        mMessageTextView?.text = mMessage
    }

    fun setNewVersion(newVersion: String?) {
        mNewVersion = newVersion ?: ""
        mNewVersionTextView?.text = mNewVersion
    }

    /**
     * Has no effect until onCreate has run, since the area fields are still null; onCreate also
     * resets the layout back to the update info area.
     */
    fun startDownloadApk() {
        mUpdateInfoArea?.visibility = View.GONE
        mDownloadInfoArea?.visibility = View.VISIBLE
    }

    fun setUpdateProgress(value: Int) {
        mProgressBar?.progress = value
    }

    fun setOnButtonClickListener(listener: OnButtonClickListener) {
        mOnButtonClickListener = listener
    }

    interface OnButtonClickListener {
        fun onButtonClick(dialog: Dialog)
    }
}
