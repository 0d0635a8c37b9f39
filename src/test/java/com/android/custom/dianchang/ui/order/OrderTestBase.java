/*
 * Shared base for the order tests. Before each test it starts the stub API server, logs in, keeps
 * the session token, and pushes the tap filter's last-click time far into the past. Screens are
 * opened through open(), which records each Robolectric controller so that stopServer can take
 * them down in reverse order before stopping the server. openOrders fills the orders field, and
 * tab, ids and list all read that field, so they need openOrders to run first. The other helpers
 * read texts and toasts from views, look up rows in the server's tables, and post form calls with
 * the saved token.
 */
package com.android.custom.dianchang.ui.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.bean.Order;
import com.android.custom.dianchang.ui.order.detail.OrderDetailActivity;
import com.android.custom.dianchang.ui.order.sub.SubOrderFragment;
import com.android.custom.dianchang.util.ClickFilterUtils;
import com.android.custom.dianchang.util.UserManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.ApiServer;

/** Server, login and screen handling shared by the order tests. */
abstract class OrderTestBase {
    /**
     * A new stub server for each test, started in startServer and stopped in stopServer.
     */
    ApiServer server;
    /**
     * Token from the login in startServer, sent by call() as a Bearer header.
     */
    private String token;
    /**
     * Controllers of every screen opened through open(), in opening order.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(server, "zhangwei", "123456");
        token = UserManager.getInstance().getToken();
        // TopView drops a tap within 2 s of the last accepted one; that time outlives a test.
        Field last = ClickFilterUtils.class.getDeclaredField("sLastClick");
        last.setAccessible(true);
        // Half of Long.MIN_VALUE lets a difference such as now minus this value still fit in a
        // long. Long.MIN_VALUE itself would overflow to a negative number, so any elapsed-time
        // check sees a huge gap and the first tap is accepted.
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    @After
    public void stopServer() {
        // Destroyed screens leave EventBus, so later tests' events do not reach them.
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        server.stop();
    }

    /**
     * Set by openOrders; tab() gets a NullPointerException if no order list is open.
     */
    OrderActivity orders;

    /** The order list, once all three tabs have loaded. */
    OrderActivity openOrders() {
        orders = open(OrderActivity.class, new Intent());
        // Tab types 5, 1 and 2 each load separately, so the wait lasts until every one of them has
        // at least one order.
        TestSupport.waitUntil(() -> !ids(5).isEmpty() && !ids(1).isEmpty() && !ids(2).isEmpty());
        return orders;
    }

    SubOrderFragment tab(int type) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            // The comparison is made on boxed values, so a fragment whose type is null simply
            // fails to match instead of throwing.
            if (f instanceof SubOrderFragment && Integer.valueOf(type).equals(((SubOrderFragment) f).getType())) {
                return (SubOrderFragment) f;
            }
        }
        // If no fragment has that type, the test fails with the missing type in the message.
        throw new AssertionError("no tab " + type);
    }

    List<Integer> ids(int type) {
        List<Integer> ids = new ArrayList<>();
        // Ids come back in adapter order, which is the order the rows are displayed.
        for (Order o : tab(type).getAdapter().getData()) {
            ids.add(o.getId());
        }
        return ids;
    }

    RecyclerView list(int type) {
        return tab(type).requireView().findViewById(R.id.rv_list);
    }

    /** The order detail once the server's reply is shown. */
    OrderDetailActivity openDetail(int id, int status, String powerName) {
        OrderDetailActivity detail = open(OrderDetailActivity.class, detailIntent(id, status));
        // The station name only changes once the detail reply has been bound, so matching
        // powerName proves the load finished.
        TestSupport.waitUntil(() -> powerName.equals(text(detail.getWindow().getDecorView(), R.id.tv_station_name)));
        return detail;
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, making it visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // Recording the controller here is what lets stopServer destroy the screen later.
        screens.add(controller);
        return controller.get();
    }

    /** Opens the screen a started intent names. */
    Activity open(Intent started) throws ClassNotFoundException {
        // The started intent must name its component explicitly, or getComponent() returns null. A
        // class that is not an Activity fails in asSubclass.
        return open(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
    }

    /** The intent the order list builds for a tapped row. */
    static Intent detailIntent(int orderId, int status) {
        return new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order_id", orderId)
                .putExtra("status_order", (Serializable) Integer.valueOf(status));
    }

    static Intent nextStarted() {
        // Removes the intent from the queue and returns it; the result is null when nothing has
        // been started since the last call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The row view at a position, after laying the list out at phone size. */
    static View row(RecyclerView list, int position) {
        // Without a measure and layout pass, a RecyclerView in a test has no child views. An exact
        // 1080 by 1920 size makes it bind as many rows as fit on that screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Returns null for a position that does not fit within the laid-out area.
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String text(View parent, int id) {
        // Fails with a cast error if the id points to a view that is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** All texts of a view tree, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Subclasses of TextView, such as buttons, count as text. Other leaf views, such as
        // images, add nothing to the list.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** ToastUtils shows its text in a custom view. */
    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Texts are joined with no separator; for example, children showing "A" and "B" give "AB".
        // The result is null when no toast has been shown.
        return toast == null ? null : String.join("", texts(toast.getView()));
    }

    /** A row of the server's state by id. */
    JsonObject record(String table, int id) {
        for (JsonElement e : server.table(table)) {
            // Every row in the table is expected to have an integer id.
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(table + " " + id);
    }

    /** A call another client makes (set-up only). */
    void call(String path, Map<String, String> form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        form.forEach(body::add);
        Request request = new Request.Builder().url(server.baseUrl() + path).post(body.build())
                .header("Authorization", "Bearer " + token).build();
        // A separate OkHttp client plays the other client. The try block closes the response even
        // when the check below throws.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            // A call counts as successful only if the body contains the exact text "success":true.
            // Any other reply, including an error page, becomes an IOException.
            if (!response.body().string().contains("\"success\":true")) {
                throw new IOException(path + " failed");
            }
        }
    }
}
