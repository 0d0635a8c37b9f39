package com.android.custom.dianchang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.custom.dianchang.ui.setting.serverset.ServerSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way its host does, under Robolectric from the real manifest: the Application
 * first, then the launcher activity (or the one named by -Drun.activity), following each activity
 * that a screen starts. Prints the texts on the last screen and saves a PNG of it.
 * Not a test: run it with -Dtest=AppRunner (see README). Properties: run.server (the API address,
 * saved through 服务器设置), run.activity, run.png, run.seconds (how long to let the app work).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    private static final String PACKAGE = "com.android.custom.dianchang";

    @Test
    public void run() throws Exception {
        String server = System.getProperty("run.server", "");
        if (!server.isEmpty()) {
            ServerSetActivity set = Robolectric.buildActivity(ServerSetActivity.class).setup().get();
            ((EditText) set.findViewById(R.id.et_server_url)).setText(server);
            set.findViewById(R.id.btn_save).performClick();
        }
        String name = System.getProperty("run.activity", "");
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE)
                : new Intent().setClassName(PACKAGE, name);
        Activity activity = null;
        for (int hop = 0; intent != null && hop < 5; hop++) {
            System.out.println("== " + intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            work(Long.parseLong(System.getProperty("run.seconds", "3")));
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                System.out.println("-> outside the app: " + intent);
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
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
