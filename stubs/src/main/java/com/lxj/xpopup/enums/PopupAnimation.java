// Stand-in for XPopup (not served): written from the app's calls only.
package com.lxj.xpopup.enums;

/** Show/hide animation names. The stand-in maps them onto PopupWindow animation styles. */
public enum PopupAnimation {
    NoAnimation,
    ScaleAlphaFromCenter,
    ScrollAlphaFromTop,
    ScrollAlphaFromRightTop,
    ScrollAlphaFromLeftTop,
    TranslateFromTop,
    TranslateFromBottom,
    TranslateAlphaFromTop
}
