/*
 * Renders a sectioned list of ContactAll items in two row kinds. Header rows show the item's index
 * text. Content rows show the name and load the photo URL through GlideUtils. The base adapter
 * picks each row's layout from item.getType(), using the type-to-layout pairs registered in the
 * constructor.
 */
package com.android.custom.dianchang.widget.contact;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.util.Logger;
import com.android.custom.dianchang.widget.glide.GlideUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class CountryAreaCodeAdapter extends BaseMultiItemQuickAdapter<ContactAll, BaseViewHolder> {

    /**
     * These values must match what ContactAll.getType() returns; a type that is not 0 or 1 has no
     * registered layout.
     */
    private static final int layoutTypeTitle = 0;
    private static final int layoutTypeContent = 1;


    public CountryAreaCodeAdapter(List<ContactAll> data) {
        super(data);

        addItemType(layoutTypeTitle, R.layout.item_contact_title);
        addItemType(layoutTypeContent, R.layout.item_contact_content);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactAll item) {

        // A row whose type is neither 0 nor 1 matches no branch, so nothing is bound for it.
        if (item.getType() == layoutTypeTitle) {

            helper.setText(R.id.tv_header_title, item.getIndex());
        } else if (layoutTypeContent == item.getType()) {
            helper.setText(R.id.text_area, item.getName());

            Logger.d("加载图片地址:" + item.getPhoto());

            // The context is taken from the image view itself, so the adapter needs no context
            // field of its own.
            GlideUtils.INSTANCE.loadContactURL(helper.getView(R.id.iv_contact).getContext(), helper.getView(R.id.iv_contact), item.getPhoto());

        }
    }

}
