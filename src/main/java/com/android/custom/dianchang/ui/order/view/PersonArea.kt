/*
 * Provides a compound LinearLayout that inflates the order-detail contact layout into itself. It
 * then fills the layout's VerticalListLayout with two rows built from an Order. Every constructor
 * runs initView, so the child views exist before setData is called. Each row shows a title, a name
 * and a phone number. Tapping a row hands its phone to SystemAppInvoker.openDialUI.
 */
package com.android.custom.dianchang.ui.order.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.custom.dianchang.R
import com.android.custom.dianchang.bean.Order
import com.android.custom.dianchang.util.SystemAppInvoker
import com.android.custom.dianchang.widget.VerticalListLayout

/**
 * 联系人信息区域
 */
class PersonArea : LinearLayout {
    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context, attrs)
    }

    /**
     * Inflating with this as the root attaches the layout directly. If ctx is null or gives no
     * LayoutInflater, nothing is inflated, and setData then finds no list and does nothing.
     */
    private fun initView(ctx: Context?, attrs: AttributeSet?) {
        (ctx?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater)?.inflate(
            R.layout.item_order_detail_person,
            this,
        )
    }

    /**
     * The two rows always come in this order: contact first, then emergency contact. A null order
     * still produces both rows, with their titles and with null names and phones.
     */
    fun setData(order: Order?) {
        val list = ArrayList<PersonAreaBean>();
        list.add(PersonAreaBean("联系人：", order?.relName, order?.relMobile));
        list.add(PersonAreaBean("紧急联系人：", order?.srelName, order?.srelMobile));
        val adapter = object :
            VerticalListLayout.Adapter<PersonAreaBean>(list) {
            override fun onBindDataToView(index: Int, itemView: View?, itemData: PersonAreaBean?) {
                // The guard skips binding a row when either the view or its data is null.
                if (itemData != null && itemView != null) {
                    val key = itemView.findViewById<TextView>(R.id.tv_info_item_name)
                    val value = itemView.findViewById<TextView>(R.id.tv_info_item_value)
                    val phone = itemView.findViewById<TextView>(R.id.tv_info_item_value_length)
                    key?.text = itemData.nameTitle;
                    value?.text = itemData.name;
                    phone?.text = itemData.phone;
                    // The lambda captures this row's itemData, so each row dials its own number.
                    itemView.setOnClickListener {
                        SystemAppInvoker.openDialUI(this@PersonArea.context, itemData.phone)
                    }
                }
            }

            override fun getLayoutId(): Int {
                return R.layout.item_person_area;
            }

        };
        // Each call installs a new adapter, replacing the rows from any earlier call.
        this.findViewById<VerticalListLayout>(R.id.vll_order_detail_person)
            ?.setAdapter(adapter)
    }

    /**
     * The empty-string defaults apply only when an argument is omitted. setData passes the order's
     * values directly, so the fields can still be null.
     */
    data class PersonAreaBean(
        var nameTitle: String? = "",
        var name: String? = "",
        var phone: String? = ""
    );

}
