// Stand-in for XPopup (not served): written from the app's calls only.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;

/** What XPopup.Builder collected for one popup. */
public class PopupInfo {
    /** The view the popup hangs from; null centres the popup in the activity window. */
    public View atView;
    public PopupAnimation popupAnimation;
}
