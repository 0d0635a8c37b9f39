package com.android.custom.dianchang.widget.contact;

/**
 * A row of AreaCodeAdapter; data holds the row's Contact.
 */
public class AreaCodeItem {
    public Object data;
}
