package com.android.custom.dianchang.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.api.UrlManager;
import com.android.custom.dianchang.ui.setting.serverset.ServerSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerSetActivityTest {

    private ServerSetActivity save(String address) {
        ServerSetActivity activity = Robolectric.buildActivity(ServerSetActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_server_url)).setText(address);
        activity.findViewById(R.id.btn_save).performClick();
        return activity;
    }

    @Test
    public void savedAddressIsTheApiAddress() {
        assertTrue(save("http://127.0.0.1:8080/api/").isFinishing());
        assertEquals("http://127.0.0.1:8080/api/", UrlManager.getApiUrl());
    }

    @Test
    public void emptyFieldKeepsTheStoredAddress() {
        save("http://127.0.0.1:8080/api/");
        save("");
        assertEquals("http://127.0.0.1:8080/api/", UrlManager.getApiUrl());
    }
}
