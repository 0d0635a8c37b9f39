/*
 * Checks the three keep-alive entries on the settings screen. With nothing granted, each click
 * starts a system settings intent scoped to this app's package. With permissions already granted,
 * the battery entry shows a toast instead, the autostart entry opens a manufacturer's own screen
 * picked by Build.MANUFACTURER, and the overlay entry adds its floating window only once, even
 * after repeated clicks. Each click is followed by taking the next started intent from the
 * application's queue.
 */
package com.android.custom.dianchang.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.custom.dianchang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class KeepLiveSetingActivityTest {
    private Application app;
    private KeepLiveSetingActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(KeepLiveSetingActivity.class).setup().get();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // Pops the started intent, so each call only sees what its own click started; the result
        // is null when the click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The text of ToastUtils' own toast view. */
    private static String toastText(View view) {
        // Searches depth first and returns the first text found, or null when the tree contains no
        // TextView.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // The loop condition checks for a ViewGroup again, so a view that is neither text nor a
        // group drops straight through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = toastText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** Job 5: each entry opens its system screen. */
    @Test
    public void eachEntryOpensItsSystemScreen() {
        Intent battery = click(R.id.tv_keeplive1);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        // The data URI "package:" plus the app's package name scopes the settings screen to this
        // app.
        assertEquals("package:" + app.getPackageName(), battery.getDataString());
        Intent autoStart = click(R.id.tv_keeplive2);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, autoStart.getAction());
        assertEquals("package:" + app.getPackageName(), autoStart.getDataString());
        Intent overlay = click(R.id.tv_keeplive3);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
    }

    /** Granted already: a toast for the battery, the maker's own page, the floating window (once). */
    @Test
    public void grantedEntriesAndMakerPages() {
        // The shadow power manager now reports that this app is exempt from battery optimizations,
        // which is the "already granted" case.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertNull(click(R.id.tv_keeplive1));
        assertEquals("已经开启", toastText(ShadowToast.getLatestToast().getView()));

        // Changing the reported manufacturer makes the autostart entry pick that maker's own
        // component instead of the generic app details screen.
        ShadowBuild.setManufacturer("Xiaomi");
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity",
                click(R.id.tv_keeplive2).getComponent().getClassName());

        // With overlay permission reported as granted, the third entry starts no intent.
        ShadowSettings.setCanDrawOverlays(true);
        assertNull(click(R.id.tv_keeplive3));
        // A second click on the same entry; the count below shows it adds no second window.
        click(R.id.tv_keeplive3);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        int floating = 0;
        // Counts the image views among the root views added through the WindowManager; only the
        // floating window is expected to be one.
        for (View view : windows.getViews()) {
            if (view instanceof ImageView) {
                floating++;
            }
        }
        assertEquals(1, floating);
    }
}
