/*
 * Checks that the server settings screen saves the address typed into its field as the API address
 * and finishes after a save. It also checks that the screen has its own launcher entry, resolved
 * by its label, while the package's launch intent still opens the splash screen. An empty field
 * leaves the stored address unchanged. Each save builds a new activity, types the address, and
 * clicks the save button.
 */
package com.android.custom.dianchang.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.api.UrlManager;
import com.android.custom.dianchang.ui.setting.serverset.ServerSetActivity;
import com.android.custom.dianchang.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerSetActivityTest {
    private static final String PACKAGE = "com.android.custom.dianchang";

    private ServerSetActivity save(String address) {
        // A null intent lets Robolectric build a default intent for the activity.
        return save(address, null);
    }

    private ServerSetActivity save(String address, Intent intent) {
        ServerSetActivity activity = Robolectric.buildActivity(ServerSetActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_server_url)).setText(address);
        activity.findViewById(R.id.btn_save).performClick();
        return activity;
    }

    @Test
    public void savedAddressIsTheApiAddress() {
        // opened from its own launcher entry; the app's launch intent still opens the splash screen
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        assertEquals(SplashActivity.class.getName(), pm.getLaunchIntentForPackage(PACKAGE).getComponent().getClassName());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE);
        ActivityInfo entry = null;
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            // loadLabel returns a CharSequence, so contentEquals compares the text whatever its
            // type. If several entries match, the last one wins.
            if ("服务器设置".contentEquals(info.loadLabel(pm))) {
                entry = info.activityInfo;
            }
        }
        // If no entry has that label, entry is still null here and the test fails with a
        // NullPointerException.
        assertEquals(ServerSetActivity.class.getName(), entry.name);
        // setClassName makes the launcher query an explicit intent, so the screen starts just as
        // it would from its launcher icon.
        assertTrue(save("http://127.0.0.1:8080/api/", launcher.setClassName(PACKAGE, entry.name)).isFinishing());
        assertEquals("http://127.0.0.1:8080/api/", UrlManager.getApiUrl());
    }

    @Test
    public void emptyFieldKeepsTheStoredAddress() {
        save("http://127.0.0.1:8080/api/");
        // The second screen saves an empty field on top of the address the first one stored.
        save("");
        assertEquals("http://127.0.0.1:8080/api/", UrlManager.getApiUrl());
    }
}
