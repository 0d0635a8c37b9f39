/*
 * Shows three order tabs in a ViewPager tied to a tab strip, each page a SubOrderFragment built
 * for its position's status code. Between event-bus registration in onCreate and unregistering in
 * onDestroy, an OrderRefreshEvent handled on the main thread moves the pager to the page index it
 * carries.
 */
package com.android.custom.dianchang.ui.order

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.BaseActivity
import com.android.custom.dianchang.ui.order.sub.SubOrderFragment
import kotlinx.android.synthetic.main.fragment_order.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderActivity : BaseActivity() {

    private val mFragments = ArrayList<SubOrderFragment>()
    private val mTitles = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_order)
        registerEventBus()
        top_view?.setLeftImageClickListener {
            finishActivity()
        }
        mTitles.add("待确认")
        mTitles.add("进行中")
        mTitles.add("已完成")
        mTitles.forEach { _ ->
            mFragments.add(SubOrderFragment())
        }
        val pagerAdapter = MyPagerAdapter(supportFragmentManager)

        // Three pages with a limit of three keeps all of them alive across tab switches, so none
        // is rebuilt.
        vp_main?.offscreenPageLimit = mTitles.size
        vp_main?.adapter = pagerAdapter
        tab_layout?.setViewPager(vp_main)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(orderRefreshEvent: OrderRefreshEvent) {
        val pageType = orderRefreshEvent.pageType
        // pageType is used as a position from 0 to 2, not as a status code; false skips the scroll
        // animation.
        vp_main?.setCurrentItem(pageType,false)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }

    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(index: Int): Fragment {
            // Position 0 maps to status 5, 1 to 1 and 2 to 2; with three titles the 0 fallback is
            // not reached.
            val type = when (index) {
                0 -> OrderConstant.status_order_wait_confirm
                1 -> OrderConstant.status_order_ing
                2 -> OrderConstant.status_order_finish
                else -> 0
            }
            return SubOrderFragment.create(type)
        }

        /**
         * A new title needs its own branch in getItem.
         */
        override fun getCount(): Int {
            return mTitles.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTitles[position]
        }

    }
}
