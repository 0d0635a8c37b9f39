package com.android.custom.dianchang.service.keeplive.flowwindow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.util.PixelUtil;

/**
 * The floating window that keeps the app visible to the system while it runs in the background:
 * a small app icon at the top left, shown over other apps once the overlay permission is granted.
 */
public class FloatWindowManager {

    private static volatile FloatWindowManager sInstance;

    /** The window's view while it is shown. */
    private View mFloatView;

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        if (sInstance == null) {
            synchronized (FloatWindowManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatWindowManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Opens the overlay permission screen while the permission is missing, else shows the window
     * (once).
     */
    public void applyOrShowFloatWindow(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // No such screen on this device: nothing to open.
            }
            return;
        }
        showFloatWindow(context.getApplicationContext());
    }

    private void showFloatWindow(Context context) {
        if (mFloatView != null) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ImageView view = new ImageView(context);
        view.setImageResource(R.mipmap.ic_launcher);
        int size = PixelUtil.dip2px(40);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        windowManager.addView(view, params);
        mFloatView = view;
    }
}
