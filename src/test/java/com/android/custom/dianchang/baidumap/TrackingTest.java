package com.android.custom.dianchang.baidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.baidumap.alarmanager.LongRunningService;
import com.android.custom.dianchang.baidumap.alarmanager.MyService;
import com.android.custom.dianchang.baidumap.alarmanager.receiver.AlarmReceiver;
import com.android.custom.dianchang.service.TraceServiceImpl;
import com.android.custom.dianchang.util.UserManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solridex.library_db.DBAdapter;
import com.solridex.library_db.bean.Pointer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import stubserver.ApiServer;

/** Points from a location fix to the server stand-in: collection, upload, alarms and logout. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private ApiServer server;
    private DBAdapter points;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // WorkManager is a process singleton: give each test its own, bound to this test's app.
        Configuration config = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        server = TestSupport.startServer();
        // the user manager is a process singleton too: start logged out
        UserManager.getInstance().clearUser();
        points = new DBAdapter(app);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The seed's upload window is 07:00-19:00: the clock reads noon unless a test says otherwise.
        setLocalHour(12);
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(zone);
        WorkManagerImpl.setDelegate(null);
    }

    /** Job 2: a fix from the location stand-in becomes a point when MyService's alarm goes off. */
    @Test
    public void fixBecomesStoredPoint() throws Exception {
        TestSupport.login(server, "zhangwei", "123456");
        ServiceController<MyService> service = feedFixAndCollect(31.2304, 121.4737);
        TestSupport.waitUntil(() -> points.getPointersCount() == 1);
        Pointer point = points.getAllPointers().get(0);
        assertEquals(121.4737, point.getLongitude(), 1e-9);
        assertEquals(31.2304, point.getLatitude(), 1e-9);
        // the alarm re-armed itself for the next point
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertEquals(MyService.TEST_ACTION, shadowOf(next.operation).getSavedIntent().getAction());
        assertTrue(next.triggerAtTime > SystemClock.elapsedRealtime());
        service.destroy();
    }

    /** A fix at 0,0 is no fix, and nothing is stored without a login. */
    @Test
    public void pointIsRejectedAtZeroOrWhenLoggedOut() throws Exception {
        feedFixAndCollect(31.2304, 121.4737).destroy();
        TestSupport.waitUntil(() -> state("GetPointWork") == WorkInfo.State.FAILED);
        prune();
        TestSupport.login(server, "zhangwei", "123456");
        feedFixAndCollect(0, 0);
        TestSupport.waitUntil(() -> state("GetPointWork") == WorkInfo.State.FAILED);
        assertEquals(0, points.getPointersCount());
    }

    /** Job 3: LongRunningService sends the points in upNum batches and removes what was sent. */
    @Test
    public void storedPointsAreUploadedInBatches() throws Exception {
        TestSupport.login(server, "zhangwei", "123456");
        for (int i = 0; i < 31; i++) {
            points.addPointer(new Pointer(121.0 + i / 100.0, 31.0, String.valueOf(1700000000000L + i)));
        }
        Robolectric.buildService(LongRunningService.class).create().startCommand(0, 1);
        TestSupport.waitUntil(() -> points.getPointersCount() == 0);
        JsonArray sent = server.table("locations");
        assertEquals(2, sent.size());
        assertEquals(30, sent.get(0).getAsJsonObject().getAsJsonArray("location").size());
        JsonObject last = sent.get(1).getAsJsonObject().getAsJsonArray("location").get(0).getAsJsonObject();
        assertEquals(121.3, last.get("longitude").getAsDouble(), 1e-9);
        assertEquals("1700000000030", last.get("time").getAsString());
        // AlarmReceiver's alarm is set again for the next upload
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    /** Outside the server's startTime..endTime, and without a login, nothing is sent and the points stay. */
    @Test
    public void pointsStayOutsideTheWindowOrWhenLoggedOut() throws Exception {
        points.addPointer(new Pointer(121.0, 31.0, "1700000000000"));
        PointerUploadManager.startUpload(app);
        TestSupport.waitUntil(() -> state("UploadPointWork") == WorkInfo.State.FAILED);
        prune();
        TestSupport.login(server, "zhangwei", "123456");
        setLocalHour(3);
        PointerUploadManager.startUpload(app);
        TestSupport.waitUntil(() -> state("UploadPointWork") == WorkInfo.State.SUCCEEDED);
        assertEquals(0, server.table("locations").size());
        assertEquals(1, points.getPointersCount());
    }

    /** Job 4: each wake-up of the tracking service fires the alarms whose receivers start both services. */
    @Test
    public void alarmBroadcastsReachTheirServices() {
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(TraceServiceImpl.class).create().startCommand(0, 1);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).isBroadcast()) {
                alarms.fireAlarm(alarm);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(MyService.class.getName()));
        assertTrue(started.toString(), started.contains(LongRunningService.class.getName()));
    }

    /** Logout: the work and its alarms stop, the table is cleared, and the next wake-up stops itself. */
    @Test
    public void stopUploadServiceAndClearDataStopsTheWork() {
        ServiceController<TraceServiceImpl> trace = Robolectric.buildService(TraceServiceImpl.class).create().startCommand(0, 1);
        assertEquals(3, alarms.getScheduledAlarms().size());
        points.addPointer(new Pointer(121.0, 31.0, "1700000000000"));
        PointerUploadManager.stopUploadServiceAndClearData();
        assertEquals(0, points.getPointersCount());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        trace.startCommand(0, 2);
        assertTrue(shadowOf(trace.get()).isStoppedBySelf());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** Feeds a GPS fix through the location stand-in, starts MyService and fires its first alarm. */
    private ServiceController<MyService> feedFixAndCollect(double latitude, double longitude) {
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // the client asks for a fix every 5 s: let that pass since the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Drops finished work, so that the next state read is of the work enqueued next. */
    private void prune() throws Exception {
        LbsBaiduMapManager.workManager(app).pruneWork().getResult().get();
    }

    private WorkInfo.State state(String uniqueWork) {
        try {
            List<WorkInfo> infos = LbsBaiduMapManager.workManager(app).getWorkInfosForUniqueWork(uniqueWork).get();
            return infos.isEmpty() ? null : infos.get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes the local clock read the given hour now, whatever the hour the test runs at. */
    private static void setLocalHour(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        int offset = Math.floorMod(hour * 60 - now + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }
}
