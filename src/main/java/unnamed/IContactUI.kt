package unnamed

import com.android.custom.dianchang.base.mvp.IUI
import com.android.custom.dianchang.bean.ContactOut
import java.util.ArrayList

interface IContactUI :IUI{

    /**
     * Refresh only; the failure callback carries no reason.
     */
    fun kpilistRefreshSuc( mList: ArrayList<ContactOut>)
    fun kpilistRefreshFail()
}
