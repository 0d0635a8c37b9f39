package com.android.custom.dianchang.ui.contact.detail;

import com.android.custom.dianchang.base.mvp.IUI;
import com.android.custom.dianchang.bean.ContactDetail;

/**
 * Receives the loaded contact detail; no failure callback is declared.
 */
public interface IContactDetailUI extends IUI {
    void getContactDetailSuc(ContactDetail mDeatail);
}
