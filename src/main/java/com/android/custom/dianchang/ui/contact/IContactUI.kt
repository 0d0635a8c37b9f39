/*
 * View callbacks for refreshing the contact list, giving the fetched contacts on success and
 * nothing on failure.
 */
package com.android.custom.dianchang.ui.contact

import com.android.custom.dianchang.base.mvp.IUI
import com.android.custom.dianchang.bean.ContactOut
import java.util.ArrayList

interface IContactUI :IUI{

    fun contactListRefreshSuc( mList: ArrayList<ContactOut>)
    fun contactListRefreshFail()
}
