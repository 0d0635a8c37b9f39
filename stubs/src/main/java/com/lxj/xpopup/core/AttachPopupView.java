// Stand-in for XPopup (not served): written from the app's calls only.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.lxj.xpopup.enums.PopupAnimation;

/**
 * A popup that hangs from the view given to XPopup.Builder.atView. The Right* animations align
 * its right edge with the anchor's right edge; the others align the left edges.
 */
public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected void showWindow(PopupWindow window) {
        View anchor = popupInfo.atView;
        if (anchor == null) {
            super.showWindow(window);
            return;
        }
        int gravity = popupInfo.popupAnimation == PopupAnimation.ScrollAlphaFromRightTop
                ? Gravity.END : Gravity.START;
        window.showAsDropDown(anchor, 0, 0, gravity);
    }
}
