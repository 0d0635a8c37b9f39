package com.android.custom.dianchang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.custom.dianchang.ui.setting.serverset.ServerSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way its host does, under Robolectric from the real manifest: the Application
 * first, then the launcher activity (or the one named by -Drun.activity), following each activity
 * that a screen starts. The user allows the permissions asked for and location is on. Prints the
 * texts on the last screen and saves a PNG of it.
 * Not a test: run it with -Dtest=AppRunner (see README). Properties: run.server (the API address,
 * saved through 服务器设置), run.login (account:password, typed on the login screen when it shows),
 * run.activity, run.png, run.seconds (how long to let each screen work).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    private static final String PACKAGE = "com.android.custom.dianchang";

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user allows what the app asks for, and location is on, as on a phone in the field
        String[] permissions = app.getPackageManager().getPackageInfo(PACKAGE, PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        String server = System.getProperty("run.server", "");
        if (!server.isEmpty()) {
            ServerSetActivity set = Robolectric.buildActivity(ServerSetActivity.class).setup().get();
            ((EditText) set.findViewById(R.id.et_server_url)).setText(server);
            set.findViewById(R.id.btn_save).performClick();
        }
        String name = System.getProperty("run.activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(PACKAGE)
                : new Intent().setClassName(PACKAGE, name);
        Activity activity = null;
        for (int hop = 0; intent != null && hop < 5; hop++) {
            System.out.println("== " + intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            work(Long.parseLong(System.getProperty("run.seconds", "3")));
            String login = System.getProperty("run.login", "");
            if (!login.isEmpty() && activity.findViewById(R.id.tv_login) != null) {
                ((EditText) activity.findViewById(R.id.tv_account)).setText(login.substring(0, login.indexOf(':')));
                ((EditText) activity.findViewById(R.id.et_pwd)).setText(login.substring(login.indexOf(':') + 1));
                ((CompoundButton) activity.findViewById(R.id.is_agree_ctc)).setChecked(true);
                activity.findViewById(R.id.tv_login).performClick();
                work(Long.parseLong(System.getProperty("run.seconds", "3")));
            }
            intent = shadowOf(app).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                System.out.println("-> outside the app: " + intent);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File(System.getProperty("run.png", "target/screen.png")).getAbsoluteFile();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png);
    }

    /** Lets the app's own threads and the main looper run, as time passes on a device. */
    private static void work(long seconds) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

}
