/*
 * Takes an activity and one of its touch events, compares the raw screen coordinates of the touch
 * with the on-screen rectangle of the focused EditText, and hides the keyboard when the touch
 * falls outside that rectangle.
 */
package com.android.custom.dianchang.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the soft keyboard when a touch lands outside the focused text field.
 */
public final class KeyboardManager {
    private KeyboardManager() {
    }

    public static void hideKeyboardIfNeed(Activity activity, MotionEvent event) {
        View focus = activity.getCurrentFocus();
        // Nothing happens unless an EditText has focus, and that includes the case where nothing
        // is focused.
        if (!(focus instanceof EditText)) {
            return;
        }
        Rect bounds = new Rect();
        // The global visible rect and the raw coordinates are both in screen space, so they
        // compare directly; a touch at (100, 900) lies outside bounds (0, 200)-(1080, 320) and
        // hides the keyboard.
        focus.getGlobalVisibleRect(bounds);
        if (!bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }
}
