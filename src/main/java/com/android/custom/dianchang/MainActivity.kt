package com.android.custom.dianchang

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.android.custom.dianchang.base.BaseActivity
import com.android.custom.dianchang.base.mvp.loadFragments
import com.android.custom.dianchang.base.mvp.showHideFragment

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.android.custom.dianchang.ui.contact.ContactFragment
import com.android.custom.dianchang.ui.home.HomeFragment
import com.android.custom.dianchang.ui.setting.SettingFragment

/**
 * 主界面: 首页、通讯录、我的 three tabs over a bottom bar. The tab asked for with
 * App.EXTRA_TAB_INDEX is shown, also when the screen is brought back by App.backToHomeActivity.
 * The 我的 tab carries the unread-message count posted by the home tab as "unreadnum<n>".
 */
class MainActivity : BaseActivity(), View.OnClickListener {

    companion object {
        const val TAB_HOME = 0
        const val TAB_CONTACT = 1
        const val TAB_SETTING = 2

        /** Prefix of the String event the home tab posts with the unread-message count. */
        private const val EVENT_UNREAD_NUM = "unreadnum"
    }

    private var mFragments: List<Fragment> = emptyList()
    private var mTabViews: List<TextView> = emptyList()
    private var mCurrentIndex = TAB_HOME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        registerEventBus()

        mTabViews = listOf(
            findViewById(R.id.tv_tab_home),
            findViewById(R.id.tv_tab_contact),
            findViewById(R.id.tv_tab_setting)
        )
        mTabViews.forEach { it.setOnClickListener(this) }

        val index = savedInstanceState?.getInt(App.EXTRA_TAB_INDEX, TAB_HOME) ?: tabIndexOf(intent)
        // After a recreation the fragment manager has put the tabs back under their class names,
        // shown or hidden as they were.
        val restored = listOf(HomeFragment::class.java, ContactFragment::class.java, SettingFragment::class.java)
            .map { supportFragmentManager.findFragmentByTag(it.name) }
        if (savedInstanceState != null && restored.all { it != null }) {
            mFragments = restored.filterNotNull()
        } else {
            mFragments = listOf(HomeFragment(), ContactFragment.newInstance("通讯录"), SettingFragment())
            loadFragments(R.id.fl_main_content, index, *mFragments.toTypedArray())
        }
        mCurrentIndex = index
        updateTabViews()
    }

    override fun onNewIntent(intent: Intent) {
        // super first: it lets fragment transactions run again after the screen was stopped
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent.hasExtra(App.EXTRA_TAB_INDEX)) {
            selectTab(tabIndexOf(intent))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(App.EXTRA_TAB_INDEX, mCurrentIndex)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_tab_home -> selectTab(TAB_HOME)
            R.id.tv_tab_contact -> selectTab(TAB_CONTACT)
            R.id.tv_tab_setting -> selectTab(TAB_SETTING)
        }
    }

    private fun tabIndexOf(intent: Intent?): Int {
        val index = intent?.getIntExtra(App.EXTRA_TAB_INDEX, TAB_HOME) ?: TAB_HOME
        return if (index in TAB_HOME..TAB_SETTING) index else TAB_HOME
    }

    private fun selectTab(index: Int) {
        if (mFragments.isEmpty()) {
            return
        }
        mCurrentIndex = index
        showHideFragment(mFragments[index])
        updateTabViews()
    }

    private fun updateTabViews() {
        mTabViews.forEachIndexed { i, tab ->
            tab.isSelected = i == mCurrentIndex
            tab.setTextColor(ContextCompat.getColor(this,
                if (i == mCurrentIndex) R.color.colorPrimary else R.color.color_99999))
        }
    }

    /**
     * "unreadnum3" shows 3 on the 我的 tab; 0 hides the badge. Other String events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        if (!event.startsWith(EVENT_UNREAD_NUM)) {
            return
        }
        val num = event.substring(EVENT_UNREAD_NUM.length).toIntOrNull() ?: 0
        val badge = findViewById<TextView>(R.id.tv_unread_num) ?: return
        if (num > 0) {
            badge.visibility = View.VISIBLE
            badge.text = if (num > 99) "99+" else num.toString()
        } else {
            badge.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }
}
