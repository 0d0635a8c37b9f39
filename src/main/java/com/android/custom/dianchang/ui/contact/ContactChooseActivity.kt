/*
 * Shows a searchable, letter-indexed contact list and returns the email of the contact the user
 * taps. onCreateExecute wires the list, index bar, search box and pull-to-refresh, then starts a
 * refresh. onRefresh asks the presenter for contacts matching mSearch, and the presenter answers
 * through contactListRefreshSuc or contactListRefreshFail. On success the grouped result becomes
 * one flat row list, which both the adapter and the index jump read.
 */
package com.android.custom.dianchang.ui.contact

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.bean.ContactOut
import com.android.custom.dianchang.widget.contact.ContactAll
import com.android.custom.dianchang.widget.contact.CountryAreaCodeAdapter
import com.android.custom.dianchang.widget.contact.DataSource
import com.android.custom.dianchang.widget.contact.IndexView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_contact_select.*

class ContactChooseActivity : BaseMVPActivity<ContactPresenter>(), IContactUI,
    OnRefreshListener, OnItemClickListener
{

    // Search text sent with each refresh; it changes only when the keyboard search action fires.
    private var mSearch = ""
    private var mAdapter:CountryAreaCodeAdapter?=null

    // Null until the first successful load, so index taps before then find no rows.
    private var mContactList:ArrayList<ContactAll>?=null

    override fun onCreateExecute(savedInstanceState: Bundle?)
    {
        setContentView(R.layout.activity_contact_select)

        tv_top_view_title.setText("选择联系人")
        iv_top_view_left_image?.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                finishActivity()
            }
        })

        mAdapter = CountryAreaCodeAdapter(ArrayList())
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recycler_view.layoutManager = linearLayoutManager
        recycler_view.adapter = mAdapter

        mAdapter!!.setOnItemClickListener(this)

        index_view.setIndexList(DataSource.getIndexList())
        index_view.setOnSelectedListener(object : IndexView.OnSelectedListener
        {
            override fun onSelected(index: String)
            {
                selectedIndex(index)
            }
        })

        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener
        {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean
            {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // Stores the text before refreshing, so onRefresh sends the new filter; an
                    // empty box sends an empty search.
                    mSearch = et_search.text.toString()
                    smt_refresh.autoRefresh()
                }
                return false
            }
        })

        smt_refresh.setOnRefreshListener(this)
        smt_refresh.autoRefresh()
    }

    override fun contactListRefreshSuc(mOutList: ArrayList<ContactOut>)
    {
        smt_refresh.finishRefresh()
        mContactList = ArrayList()

        // Example: group A with 2 contacts and group B with 1 give the rows [A header, A1, A2, B
        // header, B1], five in all; a group with no contacts still adds its header.
        for (i in 0 until mOutList.size)
        {
            // Section header row for this index letter
            val header = ContactAll()
            header.index = mOutList[i].index
            header.mobile = ""
            header.name = ""
            header.type = 0
            mContactList!!.add(header)

            for (j in 0 until mOutList[i].contacts.size)
            {
                val contact = ContactAll()
                contact.index = mOutList[i].index
                contact.mobile = mOutList[i].contacts[j].mobile
                contact.name = mOutList[i].contacts[j].name
                contact.email = mOutList[i].contacts[j].email
                contact.type = 1
                mContactList!!.add(contact)
            }
        }
        // Replaces all adapter data, so each search shows only its own result.
        mAdapter!!.setNewInstance(mContactList)
    }

    override fun contactListRefreshFail()
    {
        smt_refresh.finishRefresh()
    }

    override fun onRefresh(refreshLayout: RefreshLayout)
    {
        mPresenter.requestList(mSearch)
    }


    private fun selectedIndex(index: String)
    {
        var selectedPos = -1
        // Finds the first row with a matching index, which is that group's header. With the rows
        // [A header, A1, B header], choosing B scrolls to position 2.
        for (i in 0 until mContactList.orEmpty().size)
        {
            if(mContactList!![i].index.equals(index))
            {
                selectedPos = i
                break

            }
        }
        // A letter with no rows, or a list that has not loaded yet, leaves the scroll position
        // unchanged.
        if (selectedPos == -1)
        {
            return
        }
        recycler_view.smoothScrollToPosition(selectedPos)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    {
        val item = adapter.getItem(position) as ContactAll
        // header rows (type 0) pick nobody
        if (item.type != 1) return
        val intent = Intent()
        // Only the email is returned, under the key SELECT_EMAIL, with RESULT_OK.
        intent.putExtra("SELECT_EMAIL",item.email)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }
}
