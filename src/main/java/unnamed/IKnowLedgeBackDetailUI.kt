package unnamed

import com.android.custom.dianchang.base.mvp.IUI
import com.android.custom.dianchang.bean.Knowledge

interface IKnowLedgeBackDetailUI :IUI{
    /**
     * Receives one Knowledge item; no failure callback is declared here.
     */
    fun getDataSuc(detail: Knowledge)
}
