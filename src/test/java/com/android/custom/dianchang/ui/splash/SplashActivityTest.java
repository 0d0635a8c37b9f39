/*
 * Checks where the splash screen leads under Robolectric. Before each test an ApiServer is started
 * and the stored user is cleared; after each test the server is stopped. The splash moves on after
 * 1.5 s, so each test advances the main looper by that much before reading the next started
 * activity. The three cases are a stored login with granted permissions, a saved token without a
 * user after every permission is refused, and both location providers switched off.
 */
package com.android.custom.dianchang.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.android.custom.dianchang.MainActivity;
import com.android.custom.dianchang.ScreenHelp;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.ui.login.LoginActivity;
import com.android.custom.dianchang.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};

    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // UserManager is a singleton that outlives a single test, so clearing it keeps an earlier
        // test's session out of this one.
        UserManager.getInstance().clearUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The splash waits 1.5 s before it moves on. */
    private static void waitForLaunch() {
        // idleFor moves the looper's clock forward and runs every task due within that time; this
        // value must follow the splash delay if that changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void storedSessionOpensTheMainScreen() throws Exception {
        ScreenHelp.grant(PERMISSIONS);
        TestSupport.login(server, "zhangwei", "123456");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForLaunch();
        assertEquals(MainActivity.class.getName(), ScreenHelp.nextStartedClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedPermissionsStillLeadToLoginWhenTheUserIsMissing() {
        UserManager.getInstance().saveToken("token-without-user");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idle runs only the tasks already due without moving the clock, so the permission request
        // can be read back before the delay has passed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Only the number of requested permissions is compared, six here, not which ones they are.
        assertEquals(PERMISSIONS.length, request.requestedPermissions.length);
        int[] refused = new int[PERMISSIONS.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // The result is fed in directly with the request's own code and names, each one denied, as
        // the system would report a refusal.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        waitForLaunch();
        assertEquals(LoginActivity.class.getName(), ScreenHelp.nextStartedClass());
        assertNull(UserManager.getInstance().getToken());
    }

    @Test
    public void gpsOffOpensTheLocationSettingsAndStays() throws Exception {
        ScreenHelp.grant(PERMISSIONS);
        TestSupport.login(server, "zhangwei", "123456");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, the test expects the location settings screen rather than
        // MainActivity.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForLaunch();
        Intent next = ScreenHelp.nextStarted();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next.getAction());
        assertFalse(splash.isFinishing());
    }
}
