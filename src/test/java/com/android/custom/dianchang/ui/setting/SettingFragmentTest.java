/*
 * Drives the settings tab of the main screen against a stub server after a fresh login for each
 * test: profile texts and red dots, picking an avatar after a refused and then a granted
 * permission, logout, the normal and forced update dialogs, and a download cut off partway. The
 * test class subscribes to EventBus only in the avatar test, and records ContactRefreshEvents to
 * learn when the upload finished. Update checks grant storage permissions first, then wait for a
 * dialog of the expected type. The folder where APKs are saved outlives a single test, so tests
 * that check it remove the file first.
 */
package com.android.custom.dianchang.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allen.library.CommonTextView;
import com.android.custom.dianchang.MainActivity;
import com.android.custom.dianchang.R;
import com.android.custom.dianchang.ScreenHelp;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.service.TraceServiceImpl;
import com.android.custom.dianchang.ui.contact.ContactRefreshEvent;
import com.android.custom.dianchang.ui.login.LoginActivity;
import com.android.custom.dianchang.update.dialog.ForceUpdateDialog;
import com.android.custom.dianchang.update.dialog.UpdateDialog;
import com.android.custom.dianchang.util.FileManager;
import com.android.custom.dianchang.util.UserManager;
import com.android.custom.dianchang.util.download.FileDownloadManager;
import com.google.gson.JsonObject;
import com.solridex.library_db.DBAdapter;
import com.solridex.library_db.bean.Pointer;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import droidninja.filepicker.FilePickerActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.ApiServer;

/** The 我的 tab: profile, red dots, avatar, logout, and the 版本更新 row's check, download and install. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private ApiServer server;
    private MainActivity main;
    /**
     * Filled by onEvent, but only while this test instance is registered with EventBus.
     */
    private final List<ContactRefreshEvent> contactRefreshes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(server, "zhangwei", "123456");
        main = ScreenHelp.openMain(2).get();
    }

    @After
    public void tearDown() {
        // EventBus does not throw when the subscriber was never registered, so this runs after
        // every test, even those that never registered.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onEvent(ContactRefreshEvent event) {
        contactRefreshes.add(event);
    }

    private CommonTextView row(int id) {
        return main.findViewById(id);
    }

    private boolean hasDot(int rowId) {
        // The row's second child is expected to be a TextView. Relative compound drawables are
        // ordered start, top, end, bottom, so index 2 is the end drawable where the dot is drawn.
        return ((TextView) row(rowId).getChildAt(1)).getCompoundDrawablesRelative()[2] != null;
    }

    private JsonObject userOnServer() {
        // Assumes the logged-in user is the first row of the users table.
        return server.table("users").get(0).getAsJsonObject();
    }

    private static byte[] fetch(Request.Builder request) throws Exception {
        try (Response reply = new OkHttpClient().newCall(request.build()).execute()) {
            // Reads the whole body into memory; try-with-resources closes the response.
            return reply.body().bytes();
        }
    }

    /** Where the update saves the new version's APK (named after the installed version). */
    private static File downloadedApk() {
        // The name uses the installed version, 1.0, not the one downloaded, so the path stays the
        // same whatever the server offers.
        return new File(FileManager.getInstance().getApkSaveDir(), "com.android.custom.dianchang1.0.apk");
    }

    private Dialog checkForUpdate(Class<? extends Dialog> type) {
        // Granting storage access first means the click goes to the update check rather than to a
        // permission request.
        ScreenHelp.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(R.id.tv_update_app).performClick();
        // The latest dialog can be a different one, so the wait requires both the expected class
        // and a visible dialog.
        TestSupport.waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void profileWithRedDotsForUnreadMessagesAndANewVersion() {
        assertEquals("张伟", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("工号：1001", ((TextView) main.findViewById(R.id.tv_user_id)).getText().toString());
        assertEquals("13800138001", row(R.id.tv_user_phone).getRightString().toString());
        assertEquals("1.0", row(R.id.tv_update_app).getRightString().toString());
        // 3 unread messages and version 3 on the server, against the installed version 1
        TestSupport.waitUntil(() -> hasDot(R.id.tv_message) && hasDot(R.id.tv_update_app));
    }

    @Test
    public void pickedPhotoBecomesTheAvatar() throws Exception {
        main.findViewById(R.id.iv_head).performClick();
        // Runs the main-looper work posted by the click, which includes the permission request.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // One DENIED result for each permission requested, passed back as if the user had refused
        // all of them.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertEquals("没有申请权限", ScreenHelp.toast());
        // no picker: only the system's permission request was started
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        ScreenHelp.grant(asked.requestedPermissions);
        main.findViewById(R.id.iv_head).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());

        File photo = new File(main.getCacheDir(), "head.png");
        // The file holds only the eight-byte PNG signature, enough for a .png photo to be picked
        // and uploaded.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ArrayList<Uri> picked = new ArrayList<>(List.of(Uri.fromFile(photo)));
        // Registered only now, so the only refresh events recorded come from the upload.
        EventBus.getDefault().register(this);
        String before = userOnServer().get("photo").getAsString();
        // The picked photo comes back under the SELECTED_PHOTOS extra, as the picker's result.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", picked));
        // The refresh event marks the end of the upload, so the server record can be read after
        // it.
        TestSupport.waitUntil(() -> !contactRefreshes.isEmpty());
        String after = userOnServer().get("photo").getAsString();
        assertNotEquals(before, after);
        assertTrue(after.endsWith(".png"));
        // The new photo name is also stored on the locally cached user.
        assertEquals(after, UserManager.getInstance().getUser().getPhoto());
    }

    @Test
    public void logoutEndsTheSessionStopsTrackingAndOpensLogin() throws Exception {
        DBAdapter points = new DBAdapter(main);
        // Seeds one tracked point, so the count of zero after logout shows that logout cleared the
        // table.
        points.addPointer(new Pointer(123.4, 41.8, "1700000000000"));
        // Saved before logout, because logout clears the stored token.
        String token = UserManager.getInstance().getToken();

        row(R.id.tv_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定退出登录吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(main::isFinishing);

        assertEquals(LoginActivity.class.getName(), ScreenHelp.nextStartedClass());
        assertNull(UserManager.getInstance().getToken());
        assertTrue(TraceServiceImpl.sShouldStopService);
        assertEquals(0, points.getPointersCount());
        // Sending the old token after logout gets UN_LOGIN back, which shows the server has ended
        // the session too.
        String reply = new String(fetch(new Request.Builder().url(server.baseUrl() + "appUser/getUserInfo")
                .header("Authorization", "Bearer " + token).post(new FormBody.Builder().build())), "UTF-8");
        assertTrue(reply.contains("UN_LOGIN"));
    }

    @Test
    public void updateDialogDownloadsAndInstallsTheNewVersion() throws Exception {
        Dialog dialog = checkForUpdate(UpdateDialog.class);
        assertEquals("1.2.0", ((TextView) dialog.findViewById(R.id.tv_new_version)).getText().toString());
        // Cancel only dismisses the dialog; the next check shows a new one.
        dialog.findViewById(R.id.tv_update_cancel).performClick();
        assertFalse(dialog.isShowing());

        Dialog again = checkForUpdate(UpdateDialog.class);
        again.findViewById(R.id.tv_update_commit).performClick();
        // The dialog closes after the download ends, and its progress bar is then at 100.
        TestSupport.waitUntil(() -> !again.isShowing());
        assertEquals(100, ((ProgressBar) again.findViewById(R.id.pb_update_progress)).getProgress());
        File apk = downloadedApk();
        // Replacing /api/ with /files/ fetches the same APK straight from the server, so the saved
        // file must match it byte for byte.
        assertArrayEquals(fetch(new Request.Builder().url(server.baseUrl().replace("/api/", "/files/") + "dianchang-1.2.0.apk")),
                Files.readAllBytes(apk.toPath()));
        Intent install = ScreenHelp.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points to a content URI from the app's own provider authority, not to
        // a plain file path.
        assertEquals("com.android.custom.dianchang.provider", install.getData().getAuthority());
        // A normal update leaves the main screen open after starting the install.
        assertFalse(main.isFinishing());
    }

    @Test
    public void forcedUpdateHasNoCancelAndClosesTheScreenAfterInstalling() {
        JsonObject version = server.state().getAsJsonObject("version");
        // updateFlag 1 on the server's version record is what produces ForceUpdateDialog instead
        // of UpdateDialog.
        version.addProperty("updateFlag", 1);
        server.set("version", version);
        Dialog dialog = checkForUpdate(ForceUpdateDialog.class);
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_update_cancel).getVisibility());
        // The dialog cannot be cancelled either, so Back cannot close it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.tv_update_commit).performClick();
        // Once the install starts, a forced update finishes the main screen.
        TestSupport.waitUntil(main::isFinishing);
        assertEquals(Intent.ACTION_VIEW, ScreenHelp.nextStarted().getAction());
    }

    @Test
    public void forcedUpdateWhoseDownloadFailsOffersItsButtonAgain() {
        JsonObject version = server.state().getAsJsonObject("version");
        version.addProperty("updateFlag", 1);
        version.addProperty("apkFile", "missing.apk"); // the server answers 404
        server.set("version", version);
        File apk = downloadedApk();
        apk.delete(); // the folder is shared with the other tests
        // The apk was deleted just above, so the check at the end shows the failed download left
        // no file.
        Dialog dialog = checkForUpdate(ForceUpdateDialog.class);
        dialog.findViewById(R.id.tv_update_commit).performClick();
        // A failed download shows a new ForceUpdateDialog, so the wait needs a different instance
        // from the first one.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != dialog
                && ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog);
        assertEquals("请求失败", ScreenHelp.toast());
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertEquals(View.VISIBLE, retry.findViewById(R.id.tv_update_commit).getVisibility());
        assertFalse(main.isFinishing());
        assertFalse(apk.exists());
    }

    @Test
    public void aDownloadCutOffMidwayFailsAndLeavesNoFile() throws Exception {
        // Port 0 lets the system choose a free port, and the handler is read back from getAddress.
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/app.apk", exchange -> {
            // The header promises 100,000 bytes but only 10,000 arrive before the connection
            // closes, so the client sees the body end too early.
            exchange.sendResponseHeaders(200, 100_000);
            exchange.getResponseBody().write(new byte[10_000]);
            exchange.close(); // the connection drops before the rest
        });
        cut.start();
        AtomicReference<Exception> failure = new AtomicReference<>();
        // The manager is called directly; only the failure callback is recorded.
        FileDownloadManager.INSTANCE.downloadFileFromUrl("http://127.0.0.1:" + cut.getAddress().getPort() + "/app.apk",
                main.getFilesDir().getPath(), "app.apk", new FileDownloadManager.OnDownloadListener() {
                    @Override public void onDownloadSuccess(File file) { }
                    @Override public void onDownloading(int progress) { }
                    @Override public void onDownloadFailed(Exception e) { failure.set(e); }
                });
        try {
            // The wait sits inside the try block so the server is stopped even when it times out.
            TestSupport.waitUntil(() -> failure.get() != null);
            // The 10,000 bytes already received must not be left behind as a partial file.
            assertFalse(new File(main.getFilesDir(), "app.apk").exists());
        } finally {
            cut.stop(0);
        }
    }
}
