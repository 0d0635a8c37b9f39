/*
 * Search screen: on creation it wires click handlers, shows saved words in a flowing RecyclerView,
 * then asks the presenter for them. The presenter answers through returnHistoryWords and
 * deleteHistoryWordsSuccess, which toggle the delete row and swap the adapter's list. Both a
 * tapped saved word and a typed word open SearchResultActivity with the word under the
 * "mSearchWord" extra.
 */
package com.android.custom.dianchang.ui.knowledge.search

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.util.PixelUtil
import com.android.custom.dianchang.util.ToastUtils
import com.android.custom.dianchang.widget.ClearEditText
import com.android.custom.dianchang.widget.image.GridItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class SearchActivity: BaseMVPActivity<SearchPresenter>(), ISearchUI, View.OnClickListener {

    /**
     * Created in onCreateExecute and null before that, so the presenter callbacks reach it through
     * safe calls.
     */
    var mAdapter: HistoryWordAdapter? = null

    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_search)
        findViewById<TextView>(R.id.tv_search)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_top_view_left_image)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_delete_word)?.setOnClickListener(this)
        val flowLayoutManager = FlowLayoutManager(this, true)
        mAdapter = HistoryWordAdapter()
        findViewById<RecyclerView>(R.id.key_word_history)?.apply {
            this.adapter = mAdapter
            this.layoutManager = flowLayoutManager
            // Spacing of 15dp each way, converted to pixels, between the word chips.
            this.addItemDecoration(GridItemDecoration(PixelUtil.dip2px(15f), PixelUtil.dip2px(15f)))
        }
        mAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Items are the saved strings, so the cast matches what returnHistoryWords loads.
                val item: String = adapter.getItem(position) as String
                findViewById<ClearEditText>(R.id.et_search).setText(item)
                val intent = Intent(this@SearchActivity, SearchResultActivity::class.java)
                intent.putExtra("mSearchWord", item)
                startActivity(intent)
            }
        })
        // Runs last, after mAdapter exists, so the reply has a list to fill.
        mPresenter?.getHistoryKeyWord()
    }

    override fun returnHistoryWords(list: ArrayList<String>) {
        // An empty reply hides the delete row and leaves the adapter's current items as they are.
        if (list.size == 0) {
            findViewById<LinearLayout>(R.id.ll_delete_word)?.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_delete_word)?.visibility = View.VISIBLE
            mAdapter?.setNewInstance(list)
        }
    }

    override fun deleteHistoryWordsSuccess() {
        // Null clears the shown words once the server confirms deletion.
        mAdapter?.setNewInstance(null)
        findViewById<LinearLayout>(R.id.ll_delete_word)?.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        v?.let {
            when (v.id) {
                R.id.iv_delete_word -> {
                    mPresenter?.deleteHistoryKeyWord()
                }
                R.id.iv_top_view_left_image -> {
                    finishActivity()
                }
                R.id.tv_search -> {
                    //搜索
                    val keyWord = findViewById<ClearEditText>(R.id.et_search)?.text.toString()
                    // Only an empty string is rejected; whitespace passes through unchanged.
                    if (keyWord.isEmpty()){
                        ToastUtils.toastShort("请输入")
                        // Returns from onClick itself, not just the let block, so no screen opens.
                        return
                    }
                    findViewById<ClearEditText>(R.id.et_search).setText(keyWord)
                    val intent = Intent(this@SearchActivity, SearchResultActivity::class.java)
                    intent.putExtra("mSearchWord", keyWord)
                    startActivity(intent)
                }
                else -> {}
            }
        }
    }
}
