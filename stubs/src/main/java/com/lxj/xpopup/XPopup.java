// Stand-in for XPopup (not served): written from the app's calls only.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;

public class XPopup {
    private XPopup() {
    }

    /** Collects the anchor and animation, then hands them to the custom popup view. */
    public static class Builder {
        private final Context context;
        private View atView;
        private PopupAnimation popupAnimation;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder atView(View view) {
            atView = view;
            return this;
        }

        public Builder popupAnimation(PopupAnimation animation) {
            popupAnimation = animation;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo.atView = atView;
            popupView.popupInfo.popupAnimation = popupAnimation;
            return popupView;
        }

        public Context getContext() {
            return context;
        }
    }
}
