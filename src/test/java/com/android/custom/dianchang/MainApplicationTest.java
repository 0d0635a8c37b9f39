/*
 * A single Robolectric test of what MainApplication.onCreate leaves behind. Robolectric runs
 * onCreate from the manifest before the test, and the test then reads the results: App.context
 * set, the LitePal database open, the footer text taken from resources, GPS updates requested, a
 * push registration id present, the daemon wake interval set, and TraceServiceImpl started.
 */
package com.android.custom.dianchang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;

import com.android.custom.dianchang.service.TraceServiceImpl;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.smailnet.microkv.MicroKV;
import com.xdandroid.hellodaemon.DaemonEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    /** Job 1: MainApplication.onCreate (run by Robolectric from the manifest) starts every part. */
    @Test
    public void startRunsEveryInitAndStartsTheTrackingService() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertEquals(app, App.context);
        // The config1 store holds no account, so the start is checked for a user who is not logged
        // in.
        assertFalse(MicroKV.customize("config1", true).containsKV("account"));
        assertTrue(LitePal.getDatabase().isOpen());
        assertEquals(app.getString(R.string.text_footer_nothing), ClassicsFooter.REFRESH_FOOTER_NOTHING);
        // location was started at once on the providers of the location SDK's option
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        // 360000 ms is six minutes.
        assertEquals(360000, DaemonEnv.sWakeUpInterval);
        assertFalse(TraceServiceImpl.sShouldStopService);
        // Robolectric hands back started services in order, so TraceServiceImpl must be the first
        // service onCreate starts.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TraceServiceImpl.class.getName(), started.getComponent().getClassName());
    }
}
