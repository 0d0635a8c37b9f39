/*
 * Exercises the order list screen: its status tabs, refresh and load-more state, opening a detail,
 * and confirming a pending order. Screen opening, tab reading, direct API calls and server record
 * lookups come from OrderTestBase. A confirmation is followed from the detail screen back to the
 * list, the server record, the pager position and the app badge count.
 */
package com.android.custom.dianchang.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.ui.order.detail.OrderDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest extends OrderTestBase {

    @Test
    public void tabsListOrdersByStatusRefreshAndOpenDetail() throws Exception {
        openOrders();
        // The tabs keyed by status 5, 1 and 2 are each expected to hold two of the six seeded
        // orders.
        assertEquals(List.of(1, 2), ids(5));
        assertEquals(List.of(3, 4), ids(1));
        assertEquals(List.of(5, 6), ids(2));
        assertEquals("等待确认", text(row(list(5), 0), R.id.tv_status));
        assertEquals("法库北风电场", text(row(list(1), 0), R.id.tv_station_name));
        assertEquals("2026-12-10", text(row(list(1), 0), R.id.tv_time));
        assertEquals("已完成", text(row(list(2), 1), R.id.tv_status));

        // every order of a tab is shown: load-more is over until the next refresh
        SmartRefreshLayout pending = tab(5).requireView().findViewById(R.id.smt_refresh);
        assertTrue(pending.isNoMoreData());
        // Once no more data is flagged, autoLoadMore refuses to start and returns false.
        assertFalse(pending.autoLoadMore());

        // another client confirms order 2; pulling the tab down shows the change
        call("order/confirmOrder", Map.of("id", "2"));
        // autoRefresh starts a pull-to-refresh and returns true; after it, the tab drops order 2,
        // which is no longer pending.
        assertTrue(pending.autoRefresh());
        TestSupport.waitUntil(() -> ids(5).equals(List.of(1)));
        assertFalse(pending.isRefreshing());

        // The second row of the status 1 tab is order 4, and its detail intent carries that id
        // together with the tab's status.
        row(list(1), 1).performClick();
        Intent detail = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, detail.getIntExtra("order_id", -1));
        assertEquals(1, detail.getIntExtra("status_order", -1));
    }

    @Test
    public void confirmingAPendingOrderMovesItToTheInProgressTab() {
        openOrders();
        // Seeding the badge with -1 lets the wait below tell when the app has set a new badge
        // value.
        JPushInterface.setBadgeNumber(null, -1);
        OrderDetailActivity detail = openDetail(1, 5, "昌图东风电场");
        TextView confirm = detail.findViewById(R.id.rightTextView);
        assertEquals("确认", confirm.getText().toString());
        confirm.performClick();

        // Waits for both the list change and the badge, since they arrive separately.
        TestSupport.waitUntil(() -> ids(1).contains(1) && JPushInterface.getLastBadgeNumber() != -1);
        assertEquals("订单已确认", latestToast());
        assertEquals("1", record("orders", 1).get("status").getAsString());
        assertTrue(detail.isFinishing());
        // badge: 3 unread messages and the one order still waiting
        assertEquals(4, JPushInterface.getLastBadgeNumber());
        // Pager page 1 is the status 1 tab, where the confirmed order now sits.
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.vp_main)).getCurrentItem());
        TestSupport.waitUntil(() -> ids(5).equals(List.of(2)));
    }
}
