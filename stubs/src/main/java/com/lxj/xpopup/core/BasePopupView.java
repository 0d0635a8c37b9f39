// Stand-in for XPopup (not served): written from the app's calls only.
// The popup's own view. On the first show() it inflates getImplLayoutId() into itself and calls
// onCreate(); it is then displayed in an android.widget.PopupWindow.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.lxj.xpopup.enums.PopupAnimation;

public class BasePopupView extends FrameLayout {
    public final PopupInfo popupInfo = new PopupInfo();
    private PopupWindow window;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
    }

    /** Layout resource inflated into this view on the first show; 0 means none. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Runs once, after the layout is inflated and before the popup first appears. */
    protected void onCreate() {
    }

    public BasePopupView show() {
        if (!created) {
            created = true;
            int layoutId = getImplLayoutId();
            if (layoutId != 0) {
                LayoutInflater.from(getContext()).inflate(layoutId, this, true);
            }
            onCreate();
        }
        if (isShow()) {
            return this;
        }
        if (window == null) {
            window = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setOutsideTouchable(true);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (popupInfo.popupAnimation != null && popupInfo.popupAnimation != PopupAnimation.NoAnimation) {
                window.setAnimationStyle(android.R.style.Animation_Dialog);
            }
        }
        showWindow(window);
        return this;
    }

    /** Places the window: below the anchor when there is one, else in the middle of the activity. */
    protected void showWindow(PopupWindow window) {
        View anchor = popupInfo.atView;
        if (anchor != null) {
            window.showAsDropDown(anchor);
        } else {
            Activity activity = findActivity(getContext());
            if (activity == null) {
                throw new IllegalStateException("popup needs an anchor view or an Activity context");
            }
            window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    public boolean isShow() {
        return window != null && window.isShowing();
    }

    public boolean isDismiss() {
        return !isShow();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
