/*
 * Supplies only the divider drawable and passes 0 for both of the parent's other arguments.
 */
package com.android.custom.dianchang.widget;

import android.graphics.drawable.Drawable;

import com.android.custom.dianchang.widget.contact.AreaCodeDividerDecoration;

/**
 * A full-width divider between list rows.
 */
public class CustomItemDecoration extends AreaCodeDividerDecoration {

    public CustomItemDecoration(Drawable divider) {
        super(divider, 0, 0);
    }
}
