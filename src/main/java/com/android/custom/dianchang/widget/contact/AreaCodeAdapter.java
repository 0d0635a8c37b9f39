/*
 * Binds AreaCodeItem rows to the item_contact_content layout by showing the name of the Contact
 * stored in each item. The base adapter inflates the layout that getViewHolderLayoutResId names
 * and wraps it through onCreateViewHolder. It then calls bindView for each row. The context used
 * for the language check must be supplied through setmContext, because the no-argument constructor
 * leaves it null.
 */
package com.android.custom.dianchang.widget.contact;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.bean.Contact;
import com.android.custom.dianchang.util.AppUtil;

public class AreaCodeAdapter extends SimpleRecyclerViewAdapter<AreaCodeItem, AreaCodeAdapter.ViewHolder> {

    private Context mContext;

    public AreaCodeAdapter() {
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getViewHolderLayoutResId() {
        return R.layout.item_contact_content;
    }

    @Override
    public ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, AreaCodeItem item) {

        // item.data must hold a Contact; any other type makes this cast throw ClassCastException.
        Contact contact = ((Contact) item.data);

        // mContext is read here at bind time, so it has to be set before the first row is bound or
        // null is passed on.
        String lang = AppUtil.getLanguage(mContext);
        if ("en".equals(lang)) {
            holder.textArea.setText(contact.getName());
        } else {
            holder.textArea.setText(contact.getName());
        }

    }

    /**
     * Both views are looked up once when the holder is created, so binding a recycled row skips
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textArea;
        ImageView ivContact;

        ViewHolder(View itemView) {
            super(itemView);
            textArea = itemView.findViewById(R.id.text_area);
            ivContact = itemView.findViewById(R.id.iv_contact);
        }
    }

}
