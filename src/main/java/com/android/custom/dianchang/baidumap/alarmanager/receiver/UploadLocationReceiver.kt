/*
 * Broadcast receiver whose onReceive accepts the context and intent without acting on them.
 */
package com.android.custom.dianchang.baidumap.alarmanager.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class UploadLocationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
