package unnamed

import com.android.custom.dianchang.base.mvp.IUI
import com.android.custom.dianchang.bean.Home

interface IHomeUI : IUI {
    fun hasNewMessageNumSuc(num: Int)

    //获取首页所有信息
    fun getHomeInfoSuc(mHomeInfo: Home)

    fun getHomeInfoFail()

    /**
     * The agent rule result arrives as a single permission flag.
     */
    fun getAgentRuleSuc(hasPer:Boolean)
    fun getAgentRuleFial()
    fun cornerMarkNumSuc(cornerMarkNum: Int)
    fun confirmOrderNumSuc(cornerMarkNum: Int)
}
