/*
 * Shows one mail folder's message list, first from a local cache and then from an IMAP folder
 * reached through EmailKit. onCreateExecute builds the views, registers for EventBus and fills the
 * list from the cache, which also sets the isEmpty and lastUID fields. On pull-to-refresh,
 * refreshData uses those two fields to pick between a first load and a sync; on pull-up, loadData
 * fetches further messages from lastUID onward. Both write the results back through Utils before
 * the list is updated. Tapping a row opens the detail screen and marks the message read, and an
 * "email_set_suc" event rebuilds the folder after the mail settings change.
 */
package com.android.custom.dianchang.ui.email

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.custom.dianchang.MainApplication
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.email.bean.LocalMsg
import com.android.custom.dianchang.ui.email.detail.EmailDetailActivity
import com.android.custom.dianchang.ui.email.receive.MsgAdapter
import com.android.custom.dianchang.ui.email.receive.MsgItem
import com.android.custom.dianchang.ui.email.receive.Utils
import com.android.custom.dianchang.ui.email.send.EmailSendActivity
import com.android.custom.dianchang.ui.email.send.EmailSendListActivity
import com.android.custom.dianchang.ui.email.set.EmailSetActivity
import com.android.custom.dianchang.util.Logger
import com.android.custom.dianchang.util.ToastUtils
import com.android.custom.dianchang.widget.popupwindow.EmailChosePopupView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.smailnet.emailkit.EmailKit
import com.smailnet.emailkit.Folder
import com.smailnet.emailkit.Message

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EmailActivity : BaseMVPActivity<EmailPresenter>(), View.OnClickListener, OnItemClickListener {

    /**
     * Used both to open the IMAP folder and as the key for every Utils cache read and write here,
     * so the list and the cache always refer to the same folder.
     */
    private var folderName = "INBOX"
    /**
     * Nullable because it is built in onCreateExecute and rebuilt in onEvent; refreshData and
     * loadData dereference it with !!.
     */
    private var folder: Folder? = null
    /**
     * Set only from the cache in onCreateExecute and cleared after the first successful load in
     * refreshData, so it decides which server call a refresh makes.
     */
    private var isEmpty: Boolean = false //为 true，则代表本地没有缓存
    /**
     * UID of the last message in the displayed list, passed to folder.load; it is -1 when the
     * cache is empty. Example: cached UIDs 120, 118, 115 give lastUID 115.
     */
    private var lastUID: Long = 0
    private var mAdapter: MsgAdapter? = null

    //顶部右侧按钮弹出的 popupwindow
    private var mPopupWindow: BasePopupView? = null

    /**
     * Setup order matters: the adapter must exist before the cache is shown through
     * setNewDataListItem, which dereferences mAdapter with !!.
     */
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.fragment_email_receive_list)
        findViewById<TextView>(R.id.tv_top_view_title).text = "邮件"
        findViewById<ImageView>(R.id.iv_top_view_right_image).setBackgroundResource(R.mipmap.icon_chose_more)
        findViewById<RelativeLayout>(R.id.rl_title_right).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_top_view_left_image)?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finishActivity()
                }
            })
        }

        // Paired with the unregister in onDestroy, so onEvent only receives events while this
        // activity is alive.
        EventBus.getDefault().register(this)
        Logger.d("是否已经设置过邮箱属性:${MainApplication.config == null}")
        // Without a saved config the empty placeholder is shown and the refresh list is hidden, so
        // no refresh or load-more gesture can reach the folder.
        if (MainApplication.config == null) {
            findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
            findViewById<SmartRefreshLayout>(R.id.smart_email_list).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
            findViewById<SmartRefreshLayout>(R.id.smart_email_list).visibility = View.VISIBLE
        }
        // Built from the current config whichever branch ran above; onEvent builds it again once
        // settings are saved.
        folder = EmailKit.useIMAPService(MainApplication.config).getFolder(folderName)

        mAdapter = MsgAdapter(ArrayList())
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_list_msg_rv).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.activity_list_msg_rv).adapter = mAdapter
        mAdapter!!.setOnItemClickListener(this)

        //设置 SmartRefreshLayout 的监听事件
        findViewById<SmartRefreshLayout>(R.id.smart_email_list).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData(refreshLayout)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData(refreshLayout)
            }
        })

        //加载进页面时先读取本地缓存，如果有，则先显示缓存的数据
        val localMsgList = Utils.getLocalMsgList(folderName)
        setNewDataListItem(localMsgList)
        // lastUID comes from the last cached entry, which is the bottom of the list as displayed.
        if (localMsgList.isEmpty()) {
            isEmpty = true
            lastUID = -1
        } else {
            isEmpty = false
            lastUID = localMsgList[localMsgList.size - 1].uid
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Takes the adapter's own item instance, so updateItem can change it and hand the same
        // object back to the adapter.
        val item = mAdapter?.getItem(position) as MsgItem
        //取出邮件的 UID 标识，交给详情页读取
        val uid = item.uid
        // The detail screen gets the folder name, the position, a source tag and the UID as
        // extras.
        startActivity(Intent(this, EmailDetailActivity::class.java)
                .putExtra("folderName", folderName)
                .putExtra("position", position)
                .putExtra("from", "EmailActivity")
                .putExtra("uid", uid))

        //把 Item 和本地数据库中的邮件标记为已读
        updateItem(item, position, uid)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The popup is anchored to the right-hand title icon rather than to the clicked
            // container.
            R.id.rl_title_right -> showPartShadow(findViewById<ImageView>(R.id.iv_top_view_right_image))
        }
    }

    /**
     * Runs on the main thread because it changes view visibility. Every string other than
     * "email_set_suc" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        when (event) {
            "email_set_suc" -> {
                if (MainApplication.config == null) {
                    findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                    findViewById<SmartRefreshLayout>(R.id.smart_email_list).visibility = View.GONE
                } else {
                    folder = EmailKit.useIMAPService(MainApplication.config).getFolder(folderName)
                    findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                    findViewById<SmartRefreshLayout>(R.id.smart_email_list).visibility = View.VISIBLE
                }
                // Called in both branches; autoRefresh triggers onRefresh, so refreshData runs
                // against the freshly built folder.
                findViewById<SmartRefreshLayout>(R.id.smart_email_list).autoRefresh()
            }
        }
    }

    /**
     * With no cache it calls folder.load from lastUID (-1 at first). Otherwise it calls
     * folder.sync with the cached UIDs and applies both the new messages and the deleted UIDs to
     * the store.
     */
    private fun refreshData(refreshLayout: RefreshLayout) {
        Logger.d("执行刷新:${MainApplication.config == null}")
        if (isEmpty) {
            folder!!.load(lastUID, object : EmailKit.GetLoadCallback {
                override fun onSuccess(msgList: MutableList<Message>?) {
                    Utils.saveLocalMsgList(folderName, msgList)
                    // The list is rebuilt from the store rather than from msgList, so the screen
                    // shows exactly what is now cached.
                    val localMsgList = Utils.getLocalMsgList(folderName)
                    setNewDataListItem(localMsgList)
                    // After one success, later refreshes take the sync branch. On failure isEmpty
                    // stays true, so the next refresh tries load again.
                    isEmpty = false
                    // An empty result keeps the old value; for example, lastUID stays -1 if the
                    // first load returns nothing.
                    lastUID = if (msgList!!.isNotEmpty()) msgList[msgList.size - 1].uid else lastUID
                    refreshLayout.finishRefresh()
                }

                override fun onFailure(errMsg: String) {
                    ToastUtils.toastShort(errMsg)
                    // finishRefresh is called in both callbacks so the spinner stops whether the
                    // call succeeds or fails.
                    refreshLayout.finishRefresh()
                }

            })
        } else {
            folder!!.sync(Utils.getLocalUIDArray(folderName), object : EmailKit.GetSyncCallback {
                override fun onSuccess(newMsgList: MutableList<Message>, deletedUID: LongArray) {
                    // saveOrDelete gets the new messages and the removed UIDs together, so one
                    // sync updates the cache in a single call.
                    Utils.saveOrDelete(folderName, newMsgList, deletedUID)
                    val localMsgList = Utils.getLocalMsgList(folderName)
                    setNewDataListItem(localMsgList)
                    refreshLayout.finishRefresh()
                }

                override fun onFailure(errMsg: String) {
                    ToastUtils.toastShort(errMsg)
                    refreshLayout.finishRefresh()
                }

            })
        }
    }

    /**
     * Unlike refreshData, it appends the fetched messages straight to the adapter instead of
     * re-reading the cache, so they go at the end of the current list.
     */
    private fun loadData(refreshLayout: RefreshLayout) {
        folder!!.load(lastUID, object : EmailKit.GetLoadCallback {
            override fun onSuccess(msgList: MutableList<Message>?) {
                /* 两件事情：
                        1、保存到本地
                        2、添加进列表
                        记得更新 lastUID */
                Utils.saveLocalMsgList(folderName, msgList)
                addDataListItem(msgList)
                // Example: a page with UIDs 114, 110, 107 moves lastUID to 107, and the next
                // load-more starts from there.
                lastUID = if (msgList!!.isNotEmpty()) msgList[msgList.size - 1].uid else lastUID
                refreshLayout.finishLoadMore()
            }

            override fun onFailure(errMsg: String) {
                ToastUtils.toastShort(errMsg)
                refreshLayout.finishLoadMore()
            }
        })
    }

    /* LocalMsg 列表转数据模型 MsgItem 列表并设置进列表 */
    private fun setNewDataListItem(localMsgList: List<LocalMsg>) {
        // Converts cached rows to list items, replacing a blank subject with "（无主题）".
        val msgItemList = ArrayList<MsgItem>()
        for (localMsg in localMsgList) {
            msgItemList.add(MsgItem().setUID(localMsg.uid).setRead(localMsg.isRead)
                    .setSubject(if (TextUtils.isEmpty(localMsg.subject)) "（无主题）" else localMsg.subject)
                    .setSenderNickname(localMsg.senderNickname).setDate(localMsg.date))
        }
        // setNewInstance replaces the adapter's whole data list rather than merging into it.
        mAdapter!!.setNewInstance(msgItemList)
    }

    /* Message 列表转 MsgItem 列表并添加进列表 */
    private fun addDataListItem(msgList: MutableList<Message>?) {
        val msgItemList = ArrayList<MsgItem>()
        // Same mapping as setNewDataListItem, but it reads read state, sender and date from the
        // Message fields instead of the cached row.
        for (message in msgList!!) {
            msgItemList.add(MsgItem().setUID(message.uid).setRead(message.flags.isRead)
                    .setSubject(if (TextUtils.isEmpty(message.subject)) "（无主题）" else message.subject)
                    .setSenderNickname(message.sender.nickname).setDate(message.sentDate.text))
        }
        // addData appends after the existing rows, keeping the rows already on screen.
        mAdapter!!.addData(msgItemList)
    }

    private fun updateItem(item: MsgItem, position: Int, uid: Long) {
        //把 Item 标识为已读
        item.setRead(true)
        // Putting the item back at its position makes that row redraw as read.
        mAdapter!!.setData(position, item)

        //把本地数据库中的邮件标记为已读
        Utils.getLocalMsg(folderName, uid).setRead(true).save()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this unregister, EventBus would keep a reference to the destroyed activity and
        // could still call onEvent on it.
        EventBus.getDefault().unregister(this)
    }

    private fun showPartShadow(v: View) {
        // The popup is built once on the first tap and reused afterwards; each handler dismisses
        // it before acting.
        if (mPopupWindow == null) {
            mPopupWindow = XPopup.Builder(this@EmailActivity)
                    .atView(v)
                    .popupAnimation(PopupAnimation.ScrollAlphaFromRightTop) //设置动画
                    .asCustom(EmailChosePopupView(this@EmailActivity, object : EmailChosePopupView.OnViewClickListener {
                        override fun onFirstClick() {
                            mPopupWindow!!.dismiss()
                            startActivity(Intent(this@EmailActivity, EmailSetActivity::class.java))
                        }

                        override fun onSecondClick() {
                            mPopupWindow!!.dismiss()
                            Logger.d("是否已经设置过邮箱属性:${MainApplication.config == null}")
                            // Composing and the sent list both need a saved config, while the
                            // settings entry in onFirstClick does not check for one.
                            if (MainApplication.config == null) {
                                ToastUtils.toastShort("请先设置邮箱")
                            } else {
                                startActivity(Intent(this@EmailActivity, EmailSendActivity::class.java).putExtra("EMAIL_SEND_FROM", "EmailActivity"))
                            }
                        }

                        override fun onThirdClick() {
                            mPopupWindow!!.dismiss()
                            Logger.d("是否已经设置过邮箱属性:${MainApplication.config == null}")
                            if (MainApplication.config == null) {
                                ToastUtils.toastShort("请先设置邮箱")
                            } else {
                                startActivity(Intent(this@EmailActivity, EmailSendListActivity::class.java))
                            }
                        }
                    }))
            mPopupWindow!!.show()
        } else {
            mPopupWindow!!.show()
        }
    }
}
