package unnamed

import com.android.custom.dianchang.base.mvp.IUI
import com.android.custom.dianchang.bean.MiddleDetail

interface IKnowLedgeMineDetailUI :IUI{
    /**
     * Detail arrives as MiddleDetail, not Knowledge as in IKnowLedgeBackDetailUI.
     */
    fun getDataSuc(order: MiddleDetail)
}
