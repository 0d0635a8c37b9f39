/*
 * Shows received messages as a list, one row per MsgItem, using the item_email_receivelist layout.
 * For each bound row, convert picks a colour scheme for the round side badge from the row's
 * position. It then puts the sender's initial, or "#", in that badge and fills in the nickname,
 * subject and date. Last, it shows the unread marker only when the item is not read.
 */
package com.android.custom.dianchang.ui.email.receive;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.util.Logger;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MsgAdapter extends BaseQuickAdapter<MsgItem, BaseViewHolder> {

    public MsgAdapter(List<MsgItem> items) {
        super(R.layout.item_email_receivelist, items);
    }

    @Override
    protected void convert(BaseViewHolder helper, MsgItem item) {
        Logger.d("已读还是未读:" + item.isRead() + "标题是:" + item.getSubject());

        // Even positions take the first scheme, odd multiples of three take the second, and all
        // other positions take the third. So positions 0 to 5 come out as first, third, first,
        // second, first, third. Every branch sets both the background and the text colour, because
        // row views are reused and would otherwise keep the previous row's colours.
        if ((helper.getAdapterPosition() % 2) == 0) {
            helper.getView(R.id.item_message_siderimg)
                    .setBackground(getContext().getResources().getDrawable(R.drawable.shape_side_cir87a));
            ((TextView) helper.getView(R.id.item_message_siderimg))
                    .setTextColor(getContext().getResources().getColor(R.color.color_87AAD3));
        } else if ((helper.getAdapterPosition() % 3) == 0) {
            helper.getView(R.id.item_message_siderimg)
                    .setBackground(getContext().getResources().getDrawable(R.drawable.shape_side_cire8a));
            ((TextView) helper.getView(R.id.item_message_siderimg))
                    .setTextColor(getContext().getResources().getColor(R.color.color_E8A48D));
        } else {
            helper.getView(R.id.item_message_siderimg)
                    .setBackground(getContext().getResources().getDrawable(R.drawable.shape_side_cir91d));
            ((TextView) helper.getView(R.id.item_message_siderimg))
                    .setTextColor(getContext().getResources().getColor(R.color.color_91D4B1));
        }

        // A null or empty nickname puts "#" in the badge. Any other nickname puts its first
        // character there, which is why the nickname must be non-empty before substring(0, 1) is
        // called.
        if (TextUtils.isEmpty(item.getSenderNickname()) || item.getSenderNickname() == null) {
            helper.setText(R.id.item_message_siderimg, "#");
        } else {
            helper.setText(R.id.item_message_siderimg, item.getSenderNickname().substring(0, 1));
        }

        // The nickname is written as it is here, so an empty or null nickname still reaches the
        // nickname view while the badge shows "#".
        helper.setText(R.id.item_message_nickname, item.getSenderNickname())
                .setText(R.id.item_message_subject, item.getSubject())
                .setText(R.id.item_message_date, item.getDate());

        // The marker is set in both cases, because a reused row could still show the marker from
        // an unread item bound to it earlier.
        if (item.isRead()) {
            helper.getView(R.id.tv_read).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_read).setVisibility(View.VISIBLE);
        }
    }
}
