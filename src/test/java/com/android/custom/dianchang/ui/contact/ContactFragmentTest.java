/*
 * Exercises the directory tab of the main screen: a contact list grouped by letter headers, with a
 * letter index bar, search, row clicks and reloading on a refresh event. The first test loads the
 * list from the stub server, jumps to a letter with touchIndex, and lays the list out to see where
 * it scrolled. It then searches and posts the refresh event. The second test stops the server
 * before the tab opens so the load fails, then checks that touching the index bar leaves the empty
 * list empty.
 */
package com.android.custom.dianchang.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.App;
import com.android.custom.dianchang.MainActivity;
import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.ui.contact.detail.ContactDetailActivity;
import com.android.custom.dianchang.ui.email.MailTestSupport;
import com.android.custom.dianchang.widget.contact.ContactAll;
import com.android.custom.dianchang.widget.contact.CountryAreaCodeAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    /** Touches and releases the index bar (laid out 20 px a letter) on the letter. */
    private static void touchIndex(View index, char letter) {
        // The bar is laid out 24 px wide, with 10 px above and below 27 entries of 20 px each, 560
        // px in all; the y below hits a letter only if the bar divides its inner height evenly
        // among the entries.
        index.layout(0, 0, 24, 10 + 27 * 20 + 10);
        // Aims at the middle of the letter's cell: 'L' is at index 11, so y = 10 + 11.5 * 20 =
        // 240.
        float y = 10 + ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * 20;
        // A down and an up at the same point, mid-width at x 12, form a complete touch on that
        // letter.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, y, 0));
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, y, 0));
    }

    @Test
    public void directoryIsGroupedSearchedAndReloaded() throws Exception {
        ApiServer server = TestSupport.startServer();
        TestSupport.login(server, "zhangwei", "123456");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(App.EXTRA_TAB_INDEX, MainActivity.TAB_CONTACT)).setup();
        // The tab's fragment is found under its class name as tag; requireView throws if its view
        // has not been created.
        View page = main.get().getSupportFragmentManager().findFragmentByTag(ContactFragment.class.getName()).requireView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        CountryAreaCodeAdapter adapter = (CountryAreaCodeAdapter) list.getAdapter();
        // 14 rows are the 6 letter headers plus their 8 people.
        TestSupport.waitUntil(() -> adapter.getItemCount() == 14);
        // six letters with their people: C 陈刚, H 何平, L 李娜 刘洋, S 孙丽, W 王强, Z 张伟 赵敏
        assertEquals("C", adapter.getData().get(0).getIndex());
        assertEquals("陈刚", adapter.getData().get(1).getName());

        // L's header is at adapter position 4 (header C, person, header H, person, header L), so
        // after the jump the first visible item is 4.
        touchIndex(page.findViewById(R.id.index_view), 'L');
        // Measuring and laying out the list at 480 by 150 px applies the scroll that the index bar
        // requested before the first visible position is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 150);
        assertEquals(4, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        // a person's row opens the detail screen with the person's id; a letter's row opens nothing
        MailTestSupport.row(list, 0).performClick();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        MailTestSupport.row(list, 1).performClick();
        Intent detail = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2001", detail.getStringExtra("order_id"));

        EditText search = page.findViewById(R.id.et_search);
        search.setText("李");
        // IME_ACTION_SEARCH runs the search as the keyboard's search key would; the result is one
        // header plus one person, 2 rows.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitUntil(() -> adapter.getItemCount() == 2);
        assertEquals("李娜", adapter.getData().get(1).getName());

        // a ContactRefreshEvent (after a new head image) loads the list again, with the same term
        adapter.setNewInstance(new ArrayList<ContactAll>());
        // The event carries an empty term, yet the reload keeps the term still in the search box,
        // so the same 2 rows come back.
        EventBus.getDefault().post(ContactRefreshEvent.Companion.create(""));
        TestSupport.waitUntil(() -> adapter.getItemCount() == 2);
        assertEquals("李娜", adapter.getData().get(1).getName());
        main.destroy();
        server.stop();
    }

    @Test
    public void indexBarWithoutAListDoesNothing() throws Exception {
        ApiServer server = TestSupport.startServer();
        TestSupport.login(server, "zhangwei", "123456");
        // Stopping the server right after sign-in keeps the session but makes the directory
        // request fail.
        server.stop();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(App.EXTRA_TAB_INDEX, MainActivity.TAB_CONTACT)).setup();
        View page = main.get().getSupportFragmentManager().findFragmentByTag(ContactFragment.class.getName()).requireView();
        SmartRefreshLayout refresh = page.findViewById(R.id.smt_refresh);
        // Waiting until the refresh stops means the failed load has finished, so the index touch
        // happens on a list that will stay empty.
        TestSupport.waitUntil(() -> !refresh.isRefreshing()); // the directory could not be loaded
        touchIndex(page.findViewById(R.id.index_view), 'L');
        assertEquals(0, page.<RecyclerView>findViewById(R.id.recycler_view).getAdapter().getItemCount());
        main.destroy();
    }
}
