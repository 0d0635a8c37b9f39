/*
 * Base adapter that inflates one row layout for every view type and binds each position to the
 * item at that index of mItems. The item count is the size of mItems, so whatever mItems holds is
 * what the list shows.
 */
package com.android.custom.dianchang.widget.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-layout list adapter: subclasses name the row layout, make the holder and bind an item.
 */
public abstract class SimpleRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final List<T> mItems = new ArrayList<>();

    public abstract int getViewHolderLayoutResId();

    public abstract VH onCreateViewHolder(View itemView);

    public abstract void bindView(VH holder, T item);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // but leaves attaching to RecyclerView.
        return onCreateViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewHolderLayoutResId(), parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindView(holder, mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
