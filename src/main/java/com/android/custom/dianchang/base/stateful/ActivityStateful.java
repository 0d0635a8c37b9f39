package com.android.custom.dianchang.base.stateful;

/**
 * An activity's lifecycle state as BaseActivity records it: 2 create, 3 start, 4 restart,
 * 5 resume, 6 pause, 7 stop, 8 destroy.
 */
public class ActivityStateful {
    private int mState = 0;

    public void setCurrentState(int state) {
        mState = state;
    }

    public boolean isUIExists() {
        return mState >= 2 && mState <= 7;
    }

    /** Still true when stopped, so the loading dialog can be dismissed on the way to destroy. */
    public boolean canPerformDialog() {
        return isUIExists();
    }

    public boolean canPerformUpdateView() {
        return isUIExists();
    }

    public boolean canPerformFragmentTransaction() {
        return mState >= 2 && mState <= 5;
    }
}
