/*
 * Shows the sent-mail folder as a pull-to-refresh list backed by a local message store. onCreate
 * first fills the list from stored messages. It records where paging should resume in lastUID,
 * then starts a refresh. A refresh either loads from the server when nothing was stored, or syncs
 * the stored UIDs against the server and rebuilds the list from the store; loading more appends
 * the next batch after lastUID. Tapping a row opens its detail screen and marks it read in both
 * the adapter and the store. The shared isEmpty and lastUID fields decide which server call each
 * path makes.
 */
package com.android.custom.dianchang.ui.email.send

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.custom.dianchang.MainApplication
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.BaseActivity
import com.android.custom.dianchang.email.bean.LocalMsg
import com.android.custom.dianchang.ui.email.detail.EmailDetailActivity
import com.android.custom.dianchang.ui.email.receive.MsgAdapter
import com.android.custom.dianchang.ui.email.receive.MsgItem
import com.android.custom.dianchang.ui.email.receive.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.smailnet.emailkit.EmailKit
import com.smailnet.emailkit.Folder
import com.smailnet.emailkit.Message

class EmailSendListActivity : BaseActivity() {
    private var adapter: MsgAdapter? = null
    private var folder: Folder? = null
    /**
     * Names the IMAP folder to open, keys the local store in every Utils call, and is passed to
     * the detail screen.
     */
    private var folderName: String = "已发送"
    /**
     * UID of the last entry shown, used as the starting point for the next server load; -1 when
     * the store held nothing.
     */
    private var lastUID: Long = 0
    /**
     * Chooses the refresh branch: a server load when true, a UID sync when false.
     */
    private var isEmpty: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eamil_send_list)
        val tv_top_view_title = findViewById<TextView>(R.id.tv_top_view_title)
        tv_top_view_title.text = "发件箱"
        val iv_top_view_left_image = findViewById<ImageView>(R.id.iv_top_view_left_image)
        iv_top_view_left_image.setOnClickListener {
            finishActivity()
        }
        val listMsgSr = findViewById<SmartRefreshLayout>(R.id.activity_list_msg_sr)
        listMsgSr.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData(refreshLayout)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData(refreshLayout)
            }
        })
        adapter = MsgAdapter(ArrayList<MsgItem>())
        val layoutManager = LinearLayoutManager(this)
        val recyclerView = findViewById<RecyclerView>(R.id.activity_list_msg_rv)
        recyclerView.layoutManager =layoutManager
        recyclerView.adapter = adapter
        adapter!!.setOnItemClickListener(object:OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val item: MsgItem = adapter?.getItem(position) as MsgItem
                val uid = item.getUID()
                // 打开邮件详情
                startActivity(Intent(baseContext, EmailDetailActivity::class.java)
                    .putExtra("folderName", folderName)
                    .putExtra("uid", uid)
                    .putExtra("from","EmailSendListActivity"))

                // 更新已读状态
                updateItem(item, position, uid)
            }

        })
        // Must be assigned before autoRefresh below, because refreshData dereferences folder with
        // !!.
        folder = EmailKit.useIMAPService(MainApplication.config).getFolder(folderName)
        val localMsgList = Utils.getLocalMsgList(folderName)
        setNewDataListItem(localMsgList)
        isEmpty = localMsgList.size == 0
        // Takes the UID of the final stored entry, not a maximum: a stored list ending with UID 8
        // gives lastUID 8.
        lastUID = if (isEmpty) -1 else localMsgList[localMsgList.size - 1].getUID()
        // Triggers onRefresh and so refreshData, so the screen shows cached data first and server
        // data once the callback returns.
        listMsgSr.autoRefresh()
    }

    private fun refreshData(refreshLayout: RefreshLayout) {
        if (isEmpty) {
            folder!!.load(lastUID, object : EmailKit.GetLoadCallback { //++++++++++++++++++++++++++++++++++ 从邮件服务器同步邮件 ++++++++++++++++++++++++++++++++++
                override fun onSuccess(msgList: MutableList<Message>) {
                    // Saves before re-reading so the list reflects the whole store rather than
                    // only this batch.
                    Utils.saveLocalMsgList(folderName, msgList)
                    val localMsgList = Utils.getLocalMsgList(folderName)
                    setNewDataListItem(localMsgList)
                    // After the first successful load later refreshes take the sync branch;
                    // lastUID keeps its old value when the batch is empty.
                    isEmpty = false
                    lastUID = if (msgList.size != 0) msgList[msgList.size - 1].getUID() else lastUID
                    refreshLayout.finishRefresh()
                }

                override fun onFailure(errMsg: String) {
                    // finishRefresh is called on both success and failure so the refresh indicator
                    // always stops.
                    refreshLayout.finishRefresh()
                }

            })
        } else {
            // Sends the locally stored UIDs; the callback returns messages not yet stored and the
            // UIDs that are gone from the server.
            folder!!.sync(Utils.getLocalUIDArray(folderName), object : EmailKit.GetSyncCallback { //++++++++++++++++++++++++++++++++++ 同步邮箱邮件 ++++++++++++++++++++++++++++++++++
                override fun onSuccess(newMsgList: List<Message>, deletedUID: LongArray) {
                    // 新邮件存储、旧邮件删除
                    Utils.saveOrDelete(folderName, newMsgList, deletedUID)

                    // 设置新列表数据
                    val localMsgList = Utils.getLocalMsgList(folderName)
                    // Rebuilt from the store so both additions and deletions from saveOrDelete
                    // show up.
                    setNewDataListItem(localMsgList)
                    refreshLayout.finishRefresh()
                }

                override fun onFailure(errMsg: String) {
                    refreshLayout.finishRefresh()
                }

            })
        }


    }

    /**
     * Fetches the batch after lastUID, stores it, and appends it to the adapter instead of
     * rebuilding the list.
     */
    private fun loadData(refreshLayout: RefreshLayout) {
        folder!!.load(lastUID, object : EmailKit.GetLoadCallback { //++++++++++++++++++++++++++++++++++ 从邮件服务器同步邮件 ++++++++++++++++++++++++++++++++++
            override fun onSuccess(msgList: List<Message>) {
                // 列表加载项
                Utils.saveLocalMsgList(folderName, msgList)
                addDataListItem(msgList)
                // Advances paging to the batch's last UID, e.g. a batch ending with UID 40 makes
                // the next load start from 40; an empty batch leaves lastUID unchanged.
                lastUID = if (msgList.isNotEmpty()) msgList[msgList.size - 1].getUID() else lastUID
                refreshLayout.finishLoadMore()
            }

            override fun onFailure(errMsg: String) {
                refreshLayout.finishLoadMore()
            }
        })
    }

    /**
     * 设置新列表数据
     */
    private fun setNewDataListItem(localMsgList: List<LocalMsg>) {
        val msgItemList = ArrayList<MsgItem>();
        var item: MsgItem
        for (msg in localMsgList) {
            item = MsgItem()
                .setUID(msg.getUID())
                .setRead(msg.isRead())
                .setSubject(if (TextUtils.isEmpty(msg.getSubject())) "（无主题）" else msg.getSubject())
                .setSenderNickname(msg.getSenderNickname())
                .setDate(msg.getDate())
            msgItemList.add(item)
        }
        // Replaces the adapter's whole list, dropping rows added by earlier loads.
        adapter!!.setNewInstance(msgItemList)
    }

    /**
     * 列表添加数据项
     */
    private fun addDataListItem(msgList: List<Message>) {
        val msgItemList = ArrayList<MsgItem>();
        var item: MsgItem
        for (message in msgList) {
            item = MsgItem()
                .setUID(message.getUID())
                .setRead(message.getFlags().isRead)
                .setSubject(if (TextUtils.isEmpty(message.getSubject())) "（无主题）" else message.getSubject())
                .setSenderNickname(message.getSender().getNickname())
                .setDate(message.getSentDate().text)

            msgItemList.add(item)
        }
        // Appends after the existing rows, keeping their positions intact.
        adapter!!.addData(msgItemList)
    }

    /**
     * 更新列表已读状态
     *
     * @param item     项
     * @param position 位置
     * @param uid      邮件UID
     */
    private fun updateItem(item: MsgItem, position: Int, uid: Long) {
        // Updates the in-memory row and redraws it, then persists the flag so later rebuilds from
        // the store keep it read.
        item.setRead(true)
        adapter!!.setData(position, item)
        Utils.getLocalMsg(folderName, uid).setRead(true).save()
    }
}
