/*
 * Shows an email's attachments as a list, one row per AttachmentItem, using the
 * item_attachment_list layout. BaseQuickAdapter calls convert for each row it binds, and convert
 * writes the item's filename, size and point into that row's three text views.
 */
package com.android.custom.dianchang.ui.email.detail;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.email.bean.AttachmentItem;
import com.android.custom.dianchang.util.Logger;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class AttachmentAdapter extends BaseQuickAdapter<AttachmentItem, BaseViewHolder> {

    public AttachmentAdapter(List<AttachmentItem> items) {
        super(R.layout.item_attachment_list, items);
    }

    @Override
    protected void convert(BaseViewHolder helper, AttachmentItem item) {
        Logger.d("执行加载附件不走缓存:加载数据");
        // Each setText returns the same holder, so the three fields are filled in one chained call
        // on a single row view.
        helper.setText(R.id.item_attachment_filename, item.getFilename())
                .setText(R.id.item_attachment_size, item.getSize())
                .setText(R.id.item_attachment_point, item.getPoint());
    }
}
