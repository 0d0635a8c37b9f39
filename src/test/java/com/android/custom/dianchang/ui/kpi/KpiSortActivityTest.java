/*
 * Tests the KPI ranking screen. setUp starts and logs into the server, builds KpiSortActivity, and
 * waits for the first refresh to finish with five ranks. It keeps the list, its KpiRankAdapter and
 * the activity in fields that every test shares. The year and month buttons and the sort icons
 * live in the adapter's header layout, so head finds them there, and row lays the list out by hand
 * so that view holders exist. tap and pick click a control and wait for the loading dialog it
 * opened to close, which marks the reload as done. The tests then compare user names, medal
 * backgrounds and sort icons.
 */
package com.android.custom.dianchang.ui.kpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.bean.KpiRank;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class KpiSortActivityTest {
    private ApiServer server;
    private KpiSortActivity activity;
    private RecyclerView rv;
    private KpiRankAdapter adapter;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(server, "zhangwei", "123456");
        activity = Robolectric.buildActivity(KpiSortActivity.class).setup().get();
        rv = activity.findViewById(R.id.rv_list);
        adapter = (KpiRankAdapter) rv.getAdapter();
        SmartRefreshLayout refresh = activity.findViewById(R.id.smt_refresh);
        // The wait needs both the end of the refresh and the five ranks of this month's first page
        // in the adapter.
        TestSupport.waitUntil(() -> !refresh.isRefreshing() && adapter.getData().size() == 5);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (KpiRank rank : adapter.getData()) {
            names.add(rank.getUserName());
        }
        return names;
    }

    private View row(int position) {
        // Measuring and laying out at a fixed 1080x1920 creates the view holders; without it
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private View head(int id) {
        return adapter.getHeaderLayout().findViewById(id);
    }

    /** Taps a header control and waits for the request it started (it shows the loading dialog). */
    private void tap(int id) {
        head(id).performClick();
        // The dialog is captured right after the click, so the wait watches the one this click
        // opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil(() -> !loading.isShowing());
    }

    private static int background(View view) {
        // Backgrounds are compared by the drawable resource they were created from, not by
        // drawable identity.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Opens the popup of a header control and taps one of its rows. */
    private PopupWindow pick(int control, int position) {
        head(control).performClick();
        // The popup is the newest one Robolectric recorded for the application; its rv_time list
        // gets the same manual layout so that the row at the given position can be clicked.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView times = popup.getContentView().findViewById(R.id.rv_time);
        times.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        times.layout(0, 0, 400, 1600);
        times.findViewHolderForAdapterPosition(position).itemView.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil(() -> !loading.isShowing());
        return popup;
    }

    @Test
    public void rankingOpensOnThisMonthByScoreWithMedals() {
        Calendar now = Calendar.getInstance();
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), ((TextView) head(R.id.btn_year)).getText().toString());
        // Calendar months start at 0, so adding 1 and padding to two digits gives the header text,
        // for example June as 06.
        assertEquals(String.format("%02d", now.get(Calendar.MONTH) + 1), ((TextView) head(R.id.btn_month)).getText().toString());
        assertEquals(List.of("张伟", "李娜", "王强", "陈刚", "何平"), names());

        View first = row(1); // position 0 is the header
        // Rank 1 shows no number; the kpi1 medal background takes its place.
        assertEquals("", ((TextView) first.findViewById(R.id.tv_rankindex)).getText().toString());
        assertEquals(R.mipmap.kpi1, background(first.findViewById(R.id.tv_rankindex)));
        assertEquals("96.5", ((TextView) first.findViewById(R.id.tv_score)).getText().toString());
        assertEquals("12", ((TextView) first.findViewById(R.id.tv_ordernum)).getText().toString());
        // Position 4 is the fourth rank, since the header sits at 0, and it shows its number as
        // plain text.
        assertEquals("4", ((TextView) row(4).findViewById(R.id.tv_rankindex)).getText().toString());
    }

    @Test
    public void yearAndMonthPopupsPickTheRanking() {
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        // Row 1 of the year popup is last year; choosing it closes the popup and reloads the
        // ranking.
        PopupWindow years = pick(R.id.rl_year, 1);
        assertFalse(years.isShowing());
        assertEquals(String.valueOf(lastYear), ((TextView) head(R.id.btn_year)).getText().toString());

        // Row 5 of the month popup is June, so the header reads 06 and last year's June ranking
        // has three names.
        PopupWindow months = pick(R.id.rl_month, 5);
        assertFalse(months.isShowing());
        assertEquals("06", ((TextView) head(R.id.btn_month)).getText().toString());
        assertEquals(List.of("李娜", "张伟", "王强"), names());
    }

    @Test
    public void sortIconsToggleTheirColumnAndRefreshKeepsTheSort() {
        assertEquals(R.mipmap.kpi1, background(row(1).findViewById(R.id.tv_rankindex)));
        tap(R.id.iv_num_sort); // field 0 starts DESC, so the first tap asks for ASC
        assertEquals(List.of("何平", "王强", "陈刚", "张伟", "李娜"), names());
        TextView reused = row(1).findViewById(R.id.tv_rankindex); // the row that showed the gold medal
        // The first row view now shows rank 5 as text, and its medal background must be gone even
        // though the view is reused.
        assertEquals("5", reused.getText().toString());
        assertNull(reused.getBackground());
        // Ascending shows icon_paixu_xiao; the second tap returns to descending and icon_paixu_da.
        assertEquals(R.mipmap.icon_paixu_xiao, background(head(R.id.iv_num_sort)));

        tap(R.id.iv_num_sort);
        assertEquals(List.of("李娜", "张伟", "陈刚", "王强", "何平"), names());
        assertEquals(R.mipmap.icon_paixu_da, background(head(R.id.iv_num_sort)));

        tap(R.id.iv_xiaolv_sort); // the other column was reset to DESC
        assertEquals(List.of("何平", "陈刚", "王强", "李娜", "张伟"), names());
        assertEquals(R.mipmap.icon_paixu_xiao, background(head(R.id.iv_xiaolv_sort)));
        assertEquals(R.mipmap.icon_paixu_da, background(head(R.id.iv_num_sort)));

        // Emptying the list first means the wait below can only pass on freshly loaded rows, and
        // those come back in the order of the last chosen sort.
        adapter.setList(new ArrayList<>());
        SmartRefreshLayout refresh = activity.findViewById(R.id.smt_refresh);
        refresh.autoRefresh();
        TestSupport.waitUntil(() -> !refresh.isRefreshing() && adapter.getData().size() == 5);
        assertEquals(List.of("何平", "陈刚", "王强", "李娜", "张伟"), names());
    }

    @Test
    public void reachingTheEndLoadsTheNextPage() {
        row(adapter.getItemCount() - 1); // binding the load-more footer asks for page 2
        // The End status means the load-more request came back with nothing more to add.
        TestSupport.waitUntil(() -> adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End);
        assertEquals(5, adapter.getData().size()); // page 2 of this month is empty
    }
}
