/*
 * Adds item types to VerticalListLayout's adapter: subclasses report a type for each index, then
 * map the index and type to a row layout and a bind call. The final overrides route the parent's
 * per-row hooks through getType, so row i is inflated from getLayoutId(i, getType(i)) and bound
 * with the same type.
 */
package com.android.custom.dianchang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A VerticalListLayout whose rows may use a different layout per item type.
 */
public class TypedVerticalListLayout extends VerticalListLayout {

    public TypedVerticalListLayout(Context context) {
        super(context);
    }

    public TypedVerticalListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract static class Adapter<T> extends VerticalListLayout.Adapter<T> {

        public Adapter(ArrayList<T> list) {
            super(list);
        }

        public abstract int getType(int index);

        public abstract int getLayoutId(int index, int type);

        public abstract void onBindDataToView(int index, int type, View view, T data);

        /**
         * Answers only for index 0; setAdapter in the parent uses getLayoutIdAt instead, so each
         * row still gets its own layout.
         */
        @Override
        public final int getLayoutId() {
            return getLayoutId(0, getType(0));
        }

        @Override
        public final void onBindDataToView(int index, View itemView, T itemData) {
            onBindDataToView(index, getType(index), itemView, itemData);
        }

        /**
         * This package-private override works because this class sits in the same package as
         * VerticalListLayout.
         */
        @Override
        int getLayoutIdAt(int index) {
            return getLayoutId(index, getType(index));
        }
    }
}
