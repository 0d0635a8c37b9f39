/*
 * Checks the knowledge screens against a stub API server with a logged-in user. The main screen
 * shows one pager tab per kind, each listing its articles and entries newest first, pages its
 * lists in tens with load more and refresh, and opens a popup whose rows start the user's own
 * entries and the publish screen. The screen of the user's entries lists only that user's entries
 * per kind, passes an entry's id and title to its detail, and starts publishing from its title
 * action.
 */
package com.android.custom.dianchang.ui.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.bean.MiddleDetail;
import com.android.custom.dianchang.ui.knowledge.minedetail.KnowLedgeMineDetailActivity;
import com.android.custom.dianchang.ui.knowledge.minelist.KnowLedgeMineListActivity;
import com.android.custom.dianchang.ui.knowledge.publish.KnowLedgePublishActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class KnowLedgeActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(server, "zhangwei", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** D1: one tab per kind; each page lists that kind's articles and entries, newest first. */
    @Test
    public void browseByCategory() {
        KnowLedgeActivity activity = Robolectric.buildActivity(KnowLedgeActivity.class).setup().get();
        // Lists fill from the server after setup, so the test waits until the page for "1" has
        // rows.
        TestSupport.waitUntil(() -> Screens.rows(Screens.page(activity, "1")).size() > 0);

        assertEquals("知识库", ((TextView) activity.findViewById(R.id.tv_top_view_title)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.vp_main);
        // Three kinds come from the server, so there are three tabs.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("风机故障", pager.getAdapter().getPageTitle(0));
        assertEquals(List.of("变流器频繁报过温故障", "风机变流器过温处理指南", "风机偏航时剧烈抖动", "偏航系统异响分析"),
                Screens.titles(Screens.page(activity, "1")));
        // The page for "3" is awaited on its own, since its rows need not be there when page "1"
        // is filled.
        TestSupport.waitUntil(() -> Screens.rows(Screens.page(activity, "3")).size() > 0);
        assertEquals(List.of("登塔作业安全规范"), Screens.titles(Screens.page(activity, "3")));
    }

    /** Pages of ten: load more appends the next page and then stops; pull to refresh starts again from page one. */
    @Test
    public void loadMoreAndRefreshPage() throws Exception {
        // With the one entry that page "3" already shows, kind "3" now holds 11 items, one more
        // than a page of ten.
        for (int i = 1; i <= 10; i++) {
            Screens.seedEntry(server, "3", "场站" + i, "现象" + i);
        }
        KnowLedgeActivity activity = Robolectric.buildActivity(KnowLedgeActivity.class).setup().get();
        // The first page is full at 10 rows, so more data is still expected.
        TestSupport.waitUntil(() -> Screens.rows(Screens.page(activity, "3")).size() == 10);
        RecyclerView list = Screens.page(activity, "3");
        SmartRefreshLayout refresh = (SmartRefreshLayout) list.getParent();
        assertFalse(refresh.isNoMoreData());

        assertTrue(refresh.autoLoadMore());
        // Load more appends the one remaining item: 10 + 1 = 11.
        TestSupport.waitUntil(() -> Screens.rows(list).size() == 11);
        // All 11 titles differ, so the second page repeats no row of the first.
        assertEquals(11, new HashSet<>(Screens.titles(list)).size());
        // The entry that was there before the seeding is the one left for page two.
        assertTrue(Screens.titles(list).contains("登塔作业安全规范"));
        TestSupport.waitUntil(() -> !refresh.isLoading());
        // After the short second page (1 row, fewer than 10), the layout reports no more data.
        assertTrue(refresh.isNoMoreData());

        assertTrue(refresh.autoRefresh());
        TestSupport.waitUntil(() -> !refresh.isRefreshing());
        // Refresh replaces the list with page one alone, back to 10 rows.
        assertEquals(10, Screens.rows(list).size());
    }

    /** D8: the title's right-hand action opens the popup; its rows open my entries and the publish screen. */
    @Test
    public void actionPopup() {
        KnowLedgeActivity activity = Robolectric.buildActivity(KnowLedgeActivity.class).setup().get();
        // The title's right-hand area opens the popup.
        activity.findViewById(R.id.rl_title_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_mine_list).performClick();
        // Tapping a popup row dismisses the popup as well as starting its screen.
        assertFalse(popup.isShowing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(KnowLedgeMineListActivity.class.getName(), started.getComponent().getClassName());

        activity.findViewById(R.id.rl_title_right).performClick();
        // The same PopupWindow instance is shown again, so the reference taken earlier is still
        // valid.
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_publish).performClick();
        assertFalse(popup.isShowing());
        assertEquals(KnowLedgePublishActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** D6: my published entries by kind (not other users'); a row opens its detail, 发表 the publish screen. */
    @Test
    public void browseMyPublishedEntries() {
        KnowLedgeMineListActivity activity = Robolectric.buildActivity(KnowLedgeMineListActivity.class).setup().get();
        // Both kinds' pages must have loaded before either is checked.
        TestSupport.waitUntil(() -> Screens.rows(Screens.page(activity, "1")).size() > 0
                && Screens.rows(Screens.page(activity, "2")).size() > 0);

        assertEquals("我发表的", ((TextView) activity.findViewById(R.id.tv_top_view_title)).getText().toString());
        RecyclerView list = Screens.page(activity, "1");
        // Only one entry of kind "1" belongs to this user; entries of other users are left out.
        assertEquals(1, Screens.rows(list).size());
        MiddleDetail entry = (MiddleDetail) Screens.rows(list).get(0);
        assertEquals("昌图东风电场", entry.getPowerName());
        assertEquals("主变冷却器全停告警", ((MiddleDetail) Screens.rows(Screens.page(activity, "2")).get(0)).getPhenomenon());

        // A tap starts the detail with the entry's id and its power station name as the title.
        Screens.tap(list, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(KnowLedgeMineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("201", detail.getStringExtra(KnowLedgeConstant.middleground_id));
        assertEquals("昌图东风电场", detail.getStringExtra(KnowLedgeConstant.middleground_title));

        // On this screen the title action starts publishing directly, without a popup.
        activity.findViewById(R.id.rl_title_right).performClick();
        assertEquals(KnowLedgePublishActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
