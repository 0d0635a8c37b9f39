package com.android.custom.dianchang.base;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * The AppCompat activity every screen stands on, with the EventBus registration that plain and MVP
 * activities share.
 */
public abstract class WrapActivity extends AppCompatActivity {

    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
