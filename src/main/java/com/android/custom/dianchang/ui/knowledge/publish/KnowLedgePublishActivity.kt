/*
 * onCreateExecute wires the form and asks the presenter for the kinds; getKnowledgeTypesSuccess
 * turns them into one RadioButton each, in list order, so the checked button's child index picks a
 * kind out of mListKind into mKindId. Pictures from the photo picker collect in mListImg, capped
 * at MAX_IMAGE, and showImages copies that list into PublishImageAdapter after every change.
 * publish checks the required fields and passes the texts, mKindId and a copy of mListImg to the
 * presenter, and publishSuccess then closes the screen.
 */
package com.android.custom.dianchang.ui.knowledge.publish

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.bean.FileLocal
import com.android.custom.dianchang.bean.KnowledgeKind
import com.android.custom.dianchang.util.DateUtils
import com.android.custom.dianchang.util.PickerUtil
import com.android.custom.dianchang.util.ToastUtils
import com.android.custom.dianchang.widget.input.RemarkInput
import com.bigkoo.pickerview.listener.OnTimeSelectListener

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst

import org.greenrobot.eventbus.EventBus

/**
 * Publishes a field-experience entry: station, address, time, phenomenon, cause, solution, remark,
 * kind and pictures. The presenter uploads the pictures and saves the entry; on success the "kps"
 * event reloads the knowledge lists and this screen closes.
 */
class KnowLedgePublishActivity : BaseMVPActivity<KnowLedgePublishPresenter>(), IKnowLedgePublishUI, View.OnClickListener {

    companion object {
        /**
         * The picker's limit is what remains: with 3 pictures picked it allows 6 more.
         */
        private const val MAX_IMAGE = 9
    }

    /**
     * Empty means no kind is chosen; publish refuses it, and each new kind list resets it.
     */
    private var mKindId = ""
    /**
     * Stays empty, and is sent empty, unless a time is picked.
     */
    private var mTime = ""
    private var mListKind = ArrayList<KnowledgeKind>()
    private val mListImg = ArrayList<FileLocal>()
    private var mImageAdapter: PublishImageAdapter? = null

    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_knowledge_publish)
        findViewById<TextView>(R.id.tv_top_view_title).text = "发表"
        findViewById<ImageView>(R.id.iv_top_view_left_image)?.setOnClickListener { finishActivity() }
        findViewById<TextView>(R.id.tv_time).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_image).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<RadioGroup>(R.id.rg_kind).setOnCheckedChangeListener { group, checkedId ->
            val index = group.indexOfChild(group.findViewById(checkedId))
            // The index matches because buttons are added in mListKind order; a cleared group
            // reports checkedId -1, finds no child, gives index -1 and so resets mKindId to empty.
            mKindId = if (index in mListKind.indices) mListKind[index].id else ""
        }

        mImageAdapter = PublishImageAdapter()
        // Deleting a picture changes mListImg first; showImages then rebuilds the adapter's list
        // from it.
        mImageAdapter?.setOnItemChildClickListener { _, _, position ->
            mListImg.removeAt(position)
            showImages()
        }
        findViewById<RecyclerView>(R.id.rv_image).apply {
            layoutManager = GridLayoutManager(this@KnowLedgePublishActivity, 4)
            adapter = mImageAdapter
        }
        showImages()

        mPresenter.getKnowledgeTypes()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_time -> {
                // The picked date is stored formatted with YYYY_MM_DD_HH_MM_SS, the same text
                // shown in tv_time and later sent to the presenter.
                PickerUtil.showLaterNowTimePicker(this, OnTimeSelectListener { date, _ ->
                    mTime = DateUtils.getTimeStr(DateUtils.YYYY_MM_DD_HH_MM_SS, date)
                    findViewById<TextView>(R.id.tv_time).text = mTime
                })
            }
            R.id.tv_add_image -> {
                // The add button is hidden at MAX_IMAGE, so while it can be clicked this limit is
                // at least 1.
                FilePickerBuilder.instance.setMaxCount(MAX_IMAGE - mListImg.size)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .setActivityTitle("图片选择器")
                    .pickPhoto(this)
            }
            R.id.tv_submit -> publish()
        }
    }

    private fun publish() {
        val powerName = textOf(R.id.et_power_name)
        val phenomenon = textOf(R.id.et_phenomenon)
        // The server needs the station, the phenomenon and the kind.
        when {
            // Only the first missing field is reported; the copy of mListImg passed below is not
            // affected by later edits on this screen.
            powerName.isEmpty() -> ToastUtils.toastShort("请输入场站名称")
            phenomenon.isEmpty() -> ToastUtils.toastShort("请输入故障现象")
            mKindId.isEmpty() -> ToastUtils.toastShort("请选择知识分类")
            else -> mPresenter.publish(
                powerName,
                textOf(R.id.et_address),
                mTime,
                phenomenon,
                textOf(R.id.et_cause),
                textOf(R.id.et_solve_way),
                findViewById<RemarkInput>(R.id.ri_remark).getRemark().trim(),
                mKindId,
                ArrayList(mListImg)
            )
        }
    }

    /**
     * The text is trimmed, so input of only spaces counts as empty in the checks.
     */
    private fun textOf(id: Int): String {
        return findViewById<EditText>(id).text.toString().trim()
    }

    /** Shows the picked pictures; the add button hides once MAX_IMAGE are picked. */
    private fun showImages() {
        // The adapter is given its own copy, never mListImg itself.
        mImageAdapter?.setList(ArrayList(mListImg))
        findViewById<TextView>(R.id.tv_add_image).visibility = if (mListImg.size < MAX_IMAGE) View.VISIBLE else View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            val photos: ArrayList<Uri>? = data.getParcelableArrayListExtra<Uri>(FilePickerConst.KEY_SELECTED_MEDIA)
            photos?.forEach {
                // Capped again here whatever the picker returned: pictures beyond MAX_IMAGE are
                // dropped.
                if (mListImg.size < MAX_IMAGE) {
                    // "0" marks an image for the upload's fileType.
                    mListImg.add(FileLocal(it, "0"))
                }
            }
            showImages()
        }
    }

    override fun getKnowledgeTypesSuccess(mlist: ArrayList<KnowledgeKind>) {
        mListKind = mlist
        val group = findViewById<RadioGroup>(R.id.rg_kind)
        // The rebuilt buttons start unchecked, so any earlier choice is cleared together with
        // mKindId.
        group.removeAllViews()
        mKindId = ""
        for (kind in mlist) {
            val button = RadioButton(this)
            // Each button needs a distinct id for the RadioGroup to track the checked one and for
            // the listener to find it.
            button.id = View.generateViewId()
            button.text = kind.name
            group.addView(button)
        }
    }

    override fun publishSuccess() {
        ToastUtils.toastShort("发表成功")
        // KnowLedgeActivity, KnowLedgeFragment and the "my published" list and pages reload on it.
        EventBus.getDefault().post("kps")
        finishActivity()
    }
}
