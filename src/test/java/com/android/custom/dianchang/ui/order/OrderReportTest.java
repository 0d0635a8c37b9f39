/*
 * Tests an order's report history list and the report detail reached from it. Reports are added
 * through direct API calls, and the list is opened from the detail of a finished order. Paging is
 * driven through SmartRefreshLayout's load-more. The detail test follows a report row to its
 * detail, then a picture row to the image browser, whose URL list is built from the API base.
 */
package com.android.custom.dianchang.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.bean.OrderReport;
import com.android.custom.dianchang.ui.ImageBrowserActivity;
import com.android.custom.dianchang.ui.order.detail.OrderDetailActivity;
import com.android.custom.dianchang.ui.order.operate.detail.OrderReportDetailActivity;
import com.android.custom.dianchang.ui.order.operate.list.OrderReportListActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class OrderReportTest extends OrderTestBase {

    /**
     * Builds an intent for the report list of the given order id.
     */
    private static Intent listIntent(int orderId) {
        return new Intent(RuntimeEnvironment.getApplication(), OrderReportListActivity.class).putExtra("order_id", orderId);
    }

    private static List<OrderReport> reports(OrderReportListActivity list) {
        // Reads the adapter's current data; it fails if the screen never set an adapter.
        return list.getAdapter().getData();
    }

    @Test
    public void reportHistoryOfAFinishedOrderLoadsPageByPage() throws Exception {
        // order 4 gets 11 reports and is closed with a 12th
        Set<String> expected = new HashSet<>();
        // Direct calls add the reports as another client would, without going through the app.
        for (int i = 1; i <= 11; i++) {
            call("order/saveOrderWorkReport", Map.of("orderId", "4", "workCont", "巡检记录" + i));
            expected.add("巡检记录" + i);
        }
        call("order/closeOrder", Map.of("orderId", "4", "workCont", "完工", "fee", "100"));
        expected.add("完工");

        OrderDetailActivity detail = openDetail(4, 2, "彰武220kV升压站");
        // For a finished order, the detail's right text opens the report history.
        detail.findViewById(R.id.rightTextView).performClick();
        OrderReportListActivity list = (OrderReportListActivity) open(nextStarted());
        // The first page holds ten of the twelve reports.
        TestSupport.waitUntil(() -> reports(list).size() == 10);
        SmartRefreshLayout refresh = list.findViewById(R.id.smt_refresh);
        assertFalse(refresh.isNoMoreData());

        // Load-more starts (true) and brings in the remaining two, after which no more data is
        // flagged.
        assertTrue(refresh.autoLoadMore());
        TestSupport.waitUntil(() -> reports(list).size() == 12);
        assertTrue(refresh.isNoMoreData());
        Set<String> shown = new HashSet<>();
        for (OrderReport r : reports(list)) {
            shown.add(r.getWorkCont());
        }
        // Compared as sets because page order is not checked; every work text is distinct, so
        // twelve reports give twelve entries.
        assertEquals(expected, shown);
    }

    @Test
    public void missingOrderIdShowsNoReports() {
        OrderReportListActivity list = open(OrderReportListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderReportListActivity.class));
        // Without an order id the screen sets no adapter at all, neither on the activity nor on
        // the RecyclerView.
        assertNull(list.getAdapter());
        assertNull(((RecyclerView) list.findViewById(R.id.rv_list)).getAdapter());
    }

    @Test
    public void reportDetailShowsTheReportAndItsPicture() throws Exception {
        OrderReportListActivity list = open(OrderReportListActivity.class, listIntent(3));
        TestSupport.waitUntil(() -> reports(list).size() == 1);
        assertEquals("备件已申请，预计两天到货。", text(row(list.findViewById(R.id.rv_list), 0), R.id.tv_station_case));
        row(list.findViewById(R.id.rv_list), 0).performClick();

        OrderReportDetailActivity detail = (OrderReportDetailActivity) open(nextStarted());
        // The detail loads asynchronously; six texts means all three label and value pairs are in
        // place.
        TestSupport.waitUntil(() -> texts(detail.findViewById(R.id.vll_order_report_detail)).size() == 6);
        assertEquals(List.of("工作内容", "到场检查偏航系统，确认2号偏航电机轴承损坏。", "备注", "备件已申请，预计两天到货。",
                "汇报时间", "2026-12-10 16:20:00"), texts(detail.findViewById(R.id.vll_order_report_detail)));
        assertEquals(View.GONE, detail.findViewById(R.id.rv_area_attach).getVisibility());

        row(detail.findViewById(R.id.rv_area_picture), 0).performClick();
        Intent browse = nextStarted();
        // Here the URL is formed with a plain replace of /api/, not the regex used in the detail
        // test: a base ending in /api/ becomes the host root, followed by /files/yaw-1.png.
        assertEquals(List.of(server.baseUrl().replace("/api/", "") + "/files/yaw-1.png"),
                browse.getStringArrayListExtra(ImageBrowserActivity.KEY_IMAGE_BROWSER_URL_LIST));
        ImageBrowserActivity browser = (ImageBrowserActivity) open(browse);
        // The browser's pager holds one page for each URL it was given.
        assertEquals(1, ((ViewPager) browser.findViewById(R.id.vp_image_browser)).getAdapter().getCount());
        assertFalse(browser.isFinishing());
    }
}
