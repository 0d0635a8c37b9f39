/*
 * Robolectric tests of the main screen's tab switching and unread badge, run against a locally
 * started API server with a logged-in user. Before each test, setUp starts the server and logs in,
 * and tearDown stops the server afterwards. The test builds MainActivity from the intent
 * App.backToHomeActivity started. assertShown then checks that exactly one tab fragment is visible
 * and its bar entry selected, while EventBus strings of the form unreadnum plus a count drive the
 * badge.
 */
package com.android.custom.dianchang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.ApiServer;
import com.android.custom.dianchang.ui.contact.ContactFragment;
import com.android.custom.dianchang.ui.home.HomeFragment;
import com.android.custom.dianchang.ui.setting.SettingFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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

    /** The tab shown, its bottom-bar entry selected, the others hidden. */
    private static void assertShown(MainActivity main, int shown) {
        // Idling the main looper first lets pending fragment transactions commit before the hidden
        // states are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Class<?>> tabs = List.of(HomeFragment.class, ContactFragment.class, SettingFragment.class);
        int[] bar = {R.id.tv_tab_home, R.id.tv_tab_contact, R.id.tv_tab_setting};
        for (int i = 0; i < tabs.size(); i++) {
            // Fragments are found by their class name used as tag; indexes 0, 1 and 2 line up the
            // tabs list with the bar ids.
            assertEquals(i != shown, main.getSupportFragmentManager().findFragmentByTag(tabs.get(i).getName()).isHidden());
            assertEquals(i == shown, main.findViewById(bar[i]).isSelected());
        }
    }

    @Test
    public void opensTheTabAskedForAndShowsTheUnreadBadge() {
        App.backToHomeActivity(App.context, 3);
        // ScreenHelp.nextStarted hands over the intent recorded by the call above, so the activity
        // gets the tab it carries. Here 3 leads to index 2, and below, 1 leads to index 0.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, ScreenHelp.nextStarted()).setup();
        MainActivity main = controller.get();
        assertShown(main, 2);

        // the home tab counts 3 unread messages on the server and posts "unreadnum3"
        TextView badge = main.findViewById(R.id.tv_unread_num);
        // The unread count comes back from the server off the main thread, so the badge is polled
        // rather than read at once.
        TestSupport.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());
        EventBus.getDefault().post("unreadnum0");
        // A zero count hides the badge instead of showing 0.
        assertEquals(View.GONE, badge.getVisibility());

        // as after an agent registration: App.backToHomeActivity(this, 1) brings the screen back on 首页
        App.backToHomeActivity(main, 1);
        // newIntent goes to the existing activity, so the tab switch is checked without recreating
        // it.
        controller.newIntent(ScreenHelp.nextStarted());
        assertShown(main, 0);
        main.findViewById(R.id.tv_tab_contact).performClick();
        assertShown(main, 1);

        // a recreated screen (rotation, process restore) keeps its tab and its badge
        main.findViewById(R.id.tv_tab_setting).performClick();
        // recreate destroys and rebuilds the activity, so the settings tab must come back from
        // saved state, and the new instance must still answer EventBus posts.
        MainActivity recreated = controller.recreate().get();
        assertShown(recreated, 2);
        EventBus.getDefault().post("unreadnum7");
        assertEquals("7", ((TextView) recreated.findViewById(R.id.tv_unread_num)).getText().toString());
    }
}
