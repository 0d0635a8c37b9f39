/*
 * Checks the message list and message detail against the stub server after login. The list loads
 * five messages, each showing a title, a time, and an unread dot. Tapping a row opens the detail
 * with that message's id and sets the push badge to the server's unread messages plus orders with
 * status 5. The detail shows the content in a WebView and marks the message read on the server,
 * and leaving it reloads the list. A missing or unknown id loads nothing and posts no refresh. The
 * list's controller is kept so tearDown can destroy it.
 */
package com.android.custom.dianchang.ui.setting.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.bean.MessageBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private ApiServer server;
    private ActivityController<MessageListActivity> list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(server, "zhangwei", "123456");
    }

    @After
    public void tearDown() {
        if (list != null) {
            list.destroy(); // leaves the EventBus
        }
        server.stop();
    }

    private RecyclerView openList() {
        list = Robolectric.buildActivity(MessageListActivity.class).setup();
        RecyclerView rv = list.get().findViewById(R.id.rv_list);
        // The list counts as loaded only when the adapter holds all five messages from the server.
        TestSupport.waitUntil(() -> rv.getAdapter().getItemCount() == 5);
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Returns null for a position outside the laid-out area, and then this line throws.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings("unchecked")
    private static MessageBean item(RecyclerView rv, int position) {
        // Reads the bound bean straight from the adapter, which is unchecked because the adapter's
        // view holder type is unknown here.
        return ((BaseQuickAdapter<MessageBean, ?>) rv.getAdapter()).getItem(position);
    }

    private int serverReadStatus(int id) {
        for (JsonElement m : server.table("messages")) {
            if (m.getAsJsonObject().get("id").getAsInt() == id) {
                return m.getAsJsonObject().get("readStatus").getAsInt();
            }
        }
        throw new AssertionError("no message " + id);
    }

    private int count(String table, String field, int value) {
        int n = 0;
        for (JsonElement e : server.table(table)) {
            // Adds one for each row whose field equals value; for example, three messages with
            // readStatus 0 give 3.
            n += e.getAsJsonObject().get(field).getAsInt() == value ? 1 : 0;
        }
        return n;
    }

    @Test
    public void listShowsMessagesAndATapUpdatesTheBadgeAndOpensTheMessage() {
        RecyclerView rv = openList();
        View first = row(rv, 0);
        assertEquals("新工单待确认", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2026-12-16 09:05:00", ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_already_read).getVisibility()); // unread dot
        assertEquals(View.GONE, row(rv, 3).findViewById(R.id.iv_already_read).getVisibility()); // id 3 is read

        // The expected badge is worked out from the server's state before the tap.
        int badge = count("messages", "readStatus", 0) + count("orders", "status", 5);
        // A real count cannot be -1, so the wait below passes only after the app sets the badge
        // again.
        JPushInterface.setBadgeNumber(RuntimeEnvironment.getApplication(), -1);
        first.performClick();
        Intent next = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
        // The first row is message id 2; -1 is the value returned when the extra is missing.
        assertEquals(2, next.getIntExtra("id", -1));
        TestSupport.waitUntil(() -> JPushInterface.getLastBadgeNumber() == badge);
    }

    @Test
    public void readingAMessageShowsItAndLeavingReloadsTheListAsRead() {
        RecyclerView rv = openList();
        assertEquals(0, item(rv, 0).getReadStatus());
        row(rv, 0).performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();

        // Opens the detail from the exact intent the list started.
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.titleTextView);
        TestSupport.waitUntil(() -> "新工单待确认".equals(title.getText().toString()));
        WebView web = detail.findViewById(R.id.webView);
        assertEquals("<p>康平光伏电站有新的工单待确认，请及时处理。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Opening the detail has already marked message 2 as read on the server.
        assertEquals(1, serverReadStatus(2));

        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        // The list only shows it as read after it reloads, so this waits for the adapter's bean to
        // change.
        TestSupport.waitUntil(() -> item(rv, 0).getReadStatus() == 1);
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.iv_already_read).getVisibility());
    }

    /** The text of the latest toast (ToastUtils shows it in a view of its own). */
    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Expects the toast's view to be a group whose first child is the TextView.
        return toast == null ? null : ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
    }

    /** Counts the list refreshes posted while it is registered. */
    public static class RefreshCounter {
        /**
         * Incremented once for each MessageRefreshEvent received while registered.
         */
        int posted;

        @Subscribe
        public void onEvent(MessageRefreshEvent event) {
            posted++;
        }
    }

    @Test
    public void aMissingOrUnknownIdLoadsNothingAndLeavingDoesNotReloadTheList() {
        RefreshCounter counter = new RefreshCounter();
        EventBus.getDefault().register(counter);
        try {
            // id -1: no request at all, and no back button listener
            MessageDetailActivity none = Robolectric.buildActivity(MessageDetailActivity.class).setup().get();
            TestSupport.waitUntil(() -> true);
            // No content was ever loaded into the WebView.
            assertNull(shadowOf((WebView) none.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
            none.onBackPressed();

            // an id the server does not know: the error leaves the content empty
            Intent unknown = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class).putExtra("id", 99);
            MessageDetailActivity missing = Robolectric.buildActivity(MessageDetailActivity.class, unknown).setup().get();
            // An unknown id shows an error toast.
            TestSupport.waitUntil(() -> "消息不存在".equals(latestToast()));
            assertNull(shadowOf((WebView) missing.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
            // The id -1 screen showed no toast, so the only toast is the one for the unknown id.
            assertEquals("only the unknown id was asked for", 1, ShadowToast.shownToastCount());
            missing.onBackPressed();
            TestSupport.waitUntil(() -> true);
            // Neither back press posted a refresh, so the list would not have reloaded.
            assertEquals(0, counter.posted);
        } finally {
            // Unregistering here keeps the counter from receiving events in later tests, even if
            // an assertion fails.
            EventBus.getDefault().unregister(counter);
        }
    }
}
