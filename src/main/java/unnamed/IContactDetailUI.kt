package unnamed

import com.android.custom.dianchang.base.mvp.IUI
import com.android.custom.dianchang.bean.ContactDetail

/**
 * Receives the loaded contact detail; no failure callback is declared.
 */
interface IContactDetailUI :IUI{
    fun getContactDetailSuc(mDeatail: ContactDetail)
}
