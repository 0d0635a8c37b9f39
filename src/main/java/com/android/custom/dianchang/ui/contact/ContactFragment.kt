/*
 * Shows a contact list grouped under index letters, with a side index bar for jumping to a letter,
 * a search box and pull-to-refresh. A load starts in one of four ways: the initial autoRefresh, a
 * pull, the keyboard search action, or a ContactRefreshEvent from EventBus. Each calls the
 * presenter's requestList with the current search text. The presenter answers with
 * contactListRefreshSuc or contactListRefreshFail, and both stop the refresh animation. On success
 * the groups are flattened into one list of header rows (type 0) and contact rows (type 1), which
 * index jumps and item clicks then read.
 */
package com.android.custom.dianchang.ui.contact

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPFragment
import com.android.custom.dianchang.bean.ContactOut
import com.android.custom.dianchang.ui.contact.detail.ContactDetailActivity
import com.android.custom.dianchang.util.Logger
import com.android.custom.dianchang.widget.contact.ContactAll
import com.android.custom.dianchang.widget.contact.CountryAreaCodeAdapter
import com.android.custom.dianchang.widget.contact.DataSource
import com.android.custom.dianchang.widget.contact.IndexView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.util.Arrays

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContactFragment : BaseMVPFragment<ContactPresenter>(), IContactUI, OnRefreshListener, OnItemClickListener {

    private var mAdapter: CountryAreaCodeAdapter? = null
    /**
     * Search text sent with every request; it starts empty and changes only when the keyboard
     * search action fires, so later pulls reuse the last submitted query.
     */
    private var mSearch = ""
    /**
     * Flattened rows from the last successful load; null until the first success, which
     * selectedIndex handles through orEmpty.
     */
    private var mContactList: ArrayList<ContactAll>? = null

    override fun onCreateViewExecute(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        // Adapter starts with no rows and is filled by contactListRefreshSuc.
        mAdapter = CountryAreaCodeAdapter(ArrayList())
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        mAdapter!!.setOnItemClickListener(this)

        // Picking a letter on the index bar scrolls the list to that letter's first row through
        // selectedIndex.
        requireView().findViewById<IndexView>(R.id.index_view).setIndexList(DataSource.getIndexList())
        requireView().findViewById<IndexView>(R.id.index_view).setOnSelectedListener(object : IndexView.OnSelectedListener {
            override fun onSelected(index: String?) {
                selectedIndex(index!!)
            }
        })


        requireView().findViewById<EditText>(R.id.et_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearch = requireView().findViewById<EditText>(R.id.et_search).text.toString()
                    // autoRefresh starts the refresh animation and calls onRefresh, which sends
                    // the text just read to the presenter.
                    requireView().findViewById<SmartRefreshLayout>(R.id.smt_refresh).autoRefresh()
                }
                return false
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.smt_refresh).setOnRefreshListener(this)
        // The listener must be set before this initial autoRefresh so that onRefresh runs and the
        // first load is requested.
        requireView().findViewById<SmartRefreshLayout>(R.id.smt_refresh).autoRefresh()
    }


    companion object {
        /**
         * Builds the fragment with the given string stored under "text" in its arguments bundle.
         */
        fun newInstance(text: String): ContactFragment {
            val fragment = ContactFragment()
            val args = Bundle()
            args.putString("text", text)
            fragment.arguments = args
            return fragment
        }
    }

    override fun contactListRefreshSuc(mOutList: ArrayList<ContactOut>) {
        requireView().findViewById<SmartRefreshLayout>(R.id.smt_refresh).finishRefresh()
        Logger.d("解析后的数据:" + Arrays.asList(DataSource.getAreaCodeListBank(context, DataSource.getContactsList(mOutList))).toString())
        mContactList = ArrayList()
        // Example: groups A with two contacts and B with one become five rows: header A, A1, A2,
        // header B, B1, so the headers land at positions 0 and 3.
        for (k in 0 until mOutList.size) {
            // Section header row for the index letter
            val contactAll = ContactAll()
            // Header rows carry only the index letter and type 0, so onItemClick ignores them.
            contactAll.id = ""
            contactAll.index = mOutList[k].index
            contactAll.mobile = ""
            contactAll.name = ""
            contactAll.type = 0
            mContactList!!.add(contactAll)
            for (t in 0 until mOutList[k].contacts.size) {
                val contact = ContactAll()
                contact.index = mOutList[k].index
                contact.id = mOutList[k].contacts[t].id
                contact.mobile = mOutList[k].contacts[t].mobile
                contact.name = mOutList[k].contacts[t].name
                contact.photo = mOutList[k].contacts[t].photo
                contact.email = mOutList[k].contacts[t].email
                contact.type = 1
                mContactList!!.add(contact)
            }
        }
        // Replaces the adapter's rows with the freshly built list, so adapter positions match
        // mContactList indices.
        mAdapter!!.setNewInstance(mContactList)
    }

    override fun contactListRefreshFail() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smt_refresh).finishRefresh()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        mPresenter.requestList(mSearch)
    }

    /**
     * Scans for the first row whose index equals the chosen letter, which is that group's header
     * because each header is added before its contacts; with the example above, "B" gives 3. If no
     * row matches, nothing scrolls.
     */
    private fun selectedIndex(index: String) {
        var scrollPos = -1
        for (i in mContactList.orEmpty().indices) {
            val contactBean = mContactList!![i]
            if (index == contactBean.index) {
                scrollPos = i
                break
            }
        }

        if (-1 == scrollPos) {
            return
        }
        Logger.d("选择的位置是:$scrollPos")
        if (scrollPos != -1) {
            requireView().findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(scrollPos)
            val layoutManager = requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager as LinearLayoutManager
            // An offset of 0 puts the row at the top edge instead of merely somewhere on screen.
            layoutManager.scrollToPositionWithOffset(scrollPos, 0)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val bean = mAdapter!!.data[position]
        // Only contact rows open the detail screen, which receives the contact id under the
        // "order_id" extra.
        if (bean.type == 1) {
            val intent = Intent(activity, ContactDetailActivity::class.java)
            Logger.d("id是:" + bean.id)
            intent.putExtra("order_id", bean.id)
            startActivity(intent)
        }
    }

    /**
     * Reloads on the main thread when a ContactRefreshEvent is posted, calling onRefresh directly
     * with the current search text rather than starting the refresh animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ContactRefreshEvent) {
        onRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.smt_refresh))
    }

    override fun onDestroyView() {
        // Pairs with the register in onViewCreated, so events stop before the view that onEvent
        // relies on is gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
