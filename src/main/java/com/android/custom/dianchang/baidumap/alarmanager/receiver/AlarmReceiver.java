/*
 * Broadcast receiver that logs a debug line and starts LongRunningService on every broadcast it
 * receives. The intent's action and extras are ignored, so any delivered broadcast triggers the
 * service.
 */
package com.android.custom.dianchang.baidumap.alarmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.custom.dianchang.baidumap.alarmanager.LongRunningService;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmReceiver", "haha");
        Intent intentService = new Intent(context, LongRunningService.class);
        context.startService(intentService);
    }
}
