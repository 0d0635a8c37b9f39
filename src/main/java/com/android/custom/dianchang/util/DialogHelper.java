/*
 * Shows or dismisses a dialog only when both objects are non-null and the host activity is neither
 * finishing nor destroyed; otherwise the call is silently skipped.
 */
package com.android.custom.dianchang.util;

import android.app.Activity;
import android.app.Dialog;

public class DialogHelper {
    public static void showDialog(Activity activity, Dialog dialog) {
        if(activity!=null&&dialog!=null&&(!activity.isFinishing())&&(!activity.isDestroyed())){
            dialog.show();
        }
    }
    public static void dismissDialog(Activity activity,Dialog dialog) {
        if(activity!=null&&dialog!=null&&(!activity.isFinishing())&&(!activity.isDestroyed())){
            dialog.dismiss();
        }
    }
}
