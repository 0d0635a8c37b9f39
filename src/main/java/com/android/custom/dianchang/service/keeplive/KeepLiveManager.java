package com.android.custom.dianchang.service.keeplive;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.android.custom.dianchang.App;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Opens the system screens that let the app keep running in the background: the request to ignore
 * battery optimisation and the maker's auto-start page. Started from the application context.
 */
public class KeepLiveManager {

    /**
     * Auto-start pages by maker (Build.MANUFACTURER, lower case), tried in order. They are started
     * without looking them up first, since the app may not see other packages.
     */
    private static final Map<String, ComponentName[]> AUTO_START_PAGES = new HashMap<>();

    static {
        ComponentName[] huawei = {
                new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
        };
        ComponentName[] xiaomi = {
                new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
        };
        ComponentName[] oppo = {
                new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
                new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
        };
        ComponentName[] vivo = {
                new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
                new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
        };
        AUTO_START_PAGES.put("huawei", huawei);
        AUTO_START_PAGES.put("honor", huawei);
        AUTO_START_PAGES.put("xiaomi", xiaomi);
        AUTO_START_PAGES.put("redmi", xiaomi);
        AUTO_START_PAGES.put("oppo", oppo);
        AUTO_START_PAGES.put("realme", oppo);
        AUTO_START_PAGES.put("oneplus", oppo);
        AUTO_START_PAGES.put("vivo", vivo);
        AUTO_START_PAGES.put("meizu", new ComponentName[]{
                new ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity")});
        AUTO_START_PAGES.put("samsung", new ComponentName[]{
                new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity")});
        AUTO_START_PAGES.put("letv", new ComponentName[]{
                new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")});
    }

    private static volatile KeepLiveManager sInstance;

    private KeepLiveManager() {
    }

    public static KeepLiveManager getInstance() {
        if (sInstance == null) {
            synchronized (KeepLiveManager.class) {
                if (sInstance == null) {
                    sInstance = new KeepLiveManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Always true before Android 6, which has no battery optimisation.
     */
    public boolean isIgnoringBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Asks the user to let the app ignore battery optimisation, or opens the optimisation list
     * where the request screen is missing.
     */
    public void requestIgnoreBatteryOptimizations() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Context context = App.context;
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + context.getPackageName()));
        if (!start(context, intent)) {
            start(context, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        }
    }

    /**
     * Opens the maker's auto-start page, or the app's details page where the maker has none.
     */
    public void goPointKeepLiveSetUi() {
        Context context = App.context;
        ComponentName[] pages = AUTO_START_PAGES.get(Build.MANUFACTURER.toLowerCase(Locale.ROOT));
        if (pages != null) {
            for (ComponentName page : pages) {
                if (start(context, new Intent().setComponent(page))) {
                    return;
                }
            }
        }
        start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())));
    }

    private static boolean start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
