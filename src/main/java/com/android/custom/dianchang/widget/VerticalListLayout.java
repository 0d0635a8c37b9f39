package com.android.custom.dianchang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list without scrolling or recycling: one inflated row per item of its adapter.
 */
public class VerticalListLayout extends LinearLayout {

    public VerticalListLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public VerticalListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Replaces the rows with one row per item; a null adapter leaves the list empty. */
    public void setAdapter(Adapter<?> adapter) {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View itemView = inflater.inflate(adapter.getLayoutIdAt(i), this, false);
            addView(itemView);
            adapter.bindView(i, itemView);
        }
    }

    public abstract static class Adapter<T> {
        private final List<T> mList;

        public Adapter(ArrayList<T> list) {
            mList = list == null ? new ArrayList<T>() : list;
        }

        public int getCount() {
            return mList.size();
        }

        /** The item at index, or null outside the list. */
        public T getItemAtIndex(int index) {
            return index >= 0 && index < mList.size() ? mList.get(index) : null;
        }

        public abstract int getLayoutId();

        public abstract void onBindDataToView(int index, View itemView, T itemData);

        /** Row layout of one item; typed adapters choose it per item. */
        int getLayoutIdAt(int index) {
            return getLayoutId();
        }

        void bindView(int index, View itemView) {
            onBindDataToView(index, itemView, getItemAtIndex(index));
        }
    }
}
