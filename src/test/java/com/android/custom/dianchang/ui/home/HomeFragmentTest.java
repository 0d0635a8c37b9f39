/*
 * Opens the main screen on its first tab against a stub API server and checks the home page. The
 * banner count, the order badge, the app icon badge and the scrolling notice list all come from
 * server data. A tap on a notice opens that notice's detail, and a tap on a banner opens a web
 * page with the banner's title and link. Each home tile must start its own screen, and the agent
 * tile is shown or hidden by a server flag that is read again on each refresh.
 */
package com.android.custom.dianchang.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.MainActivity;
import com.android.custom.dianchang.R;
import com.android.custom.dianchang.ScreenHelp;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.ui.agent.scan.android.CaptureActivity;
import com.android.custom.dianchang.ui.email.EmailActivity;
import com.android.custom.dianchang.ui.knowledge.KnowLedgeActivity;
import com.android.custom.dianchang.ui.kpi.KpiSortActivity;
import com.android.custom.dianchang.ui.order.OrderActivity;
import com.android.custom.dianchang.ui.setting.message.MessageDetailActivity;
import com.android.custom.dianchang.ui.setting.message.MessageListActivity;
import com.google.gson.JsonPrimitive;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sunfusheng.marqueeview.MarqueeView;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(server, "zhangwei", "123456");
        // Clears the app icon badge first, so the value of 5 checked later must have been set by
        // this screen.
        JPushInterface.setBadgeNumber(null, 0);
        main = ScreenHelp.openMain(0).get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bannersNoticesAndBadgesFromTheServer() {
        MarqueeView marquee = main.findViewById(R.id.marqueeView);
        Banner<?, ?> banner = main.findViewById(R.id.banner);
        TextView orderBadge = main.findViewById(R.id.tv_num);
        // The wait covers all four values, so no assertion below runs before its data has arrived.
        TestSupport.waitUntil(() -> banner.getRealCount() == 3 && "2".equals(orderBadge.getText().toString())
                && JPushInterface.getLastBadgeNumber() == 5 && !marquee.getMessages().isEmpty());
        // unread notices, newest first
        assertEquals(List.of("新工单待确认", "关于开展冬季安全大检查的通知", "系统升级通知"), marquee.getMessages());
        assertEquals(View.VISIBLE, orderBadge.getVisibility());

        // A tap on the marquee is expected to start the detail for the notice with id 2.
        marquee.performClick();
        Intent notice = ScreenHelp.nextStarted();
        assertEquals(MessageDetailActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(2, notice.getIntExtra("id", -1));

        View decor = main.getWindow().getDecorView();
        // The decor is measured and laid out at 1080×1920 so the ViewPager2's inner RecyclerView
        // has a page child to tap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ((RecyclerView) banner.getViewPager2().getChildAt(0)).getChildAt(0).performClick();
        Intent page = ScreenHelp.nextStarted();
        assertEquals(BannerWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("冬季安全大检查", page.getStringExtra("mTitle"));
        // The URL is compared with the first banner in the stub server's state instead of a fixed
        // link.
        assertEquals(server.state().getAsJsonArray("banners").get(0).getAsJsonObject().get("href").getAsString(), page.getStringExtra("mUrl"));
    }

    @Test
    public void tilesOpenTheirScreensAndTheAgentTileFollowsTheRule() {
        View agent = main.findViewById(R.id.ll_agent);
        SmartRefreshLayout refresh = main.findViewById(R.id.smart_home);
        TestSupport.waitUntil(() -> agent.getVisibility() == View.VISIBLE && !refresh.isRefreshing());
        // Tiles and screens are parallel arrays: tile i must start screens[i].
        int[] tiles = {R.id.ll_order, R.id.ll_knowledge, R.id.ll_email, R.id.ll_kpi, R.id.rl_more, R.id.ll_agent};
        Class<?>[] screens = {OrderActivity.class, KnowLedgeActivity.class, EmailActivity.class, KpiSortActivity.class,
                MessageListActivity.class, CaptureActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), ScreenHelp.nextStartedClass());
        }

        // Turning the server's agent flag off and refreshing must hide the tile, which shows the
        // flag is read again on refresh.
        server.set("agentRule", new JsonPrimitive(false));
        assertTrue(refresh.autoRefresh());
        TestSupport.waitUntil(() -> agent.getVisibility() == View.GONE);
    }
}
