package com.android.custom.dianchang.base.stateful;

/**
 * A fragment's lifecycle state as BaseFragment records it: 8 attach, 2 create, 5 create view,
 * 3 start, 10 resume, 11 pause, 4 stop, 6 destroy view, 7 destroy, 9 detach.
 */
public class FragmentStateful {
    private int mState = 0;

    public void setCurrentState(int state) {
        mState = state;
    }

    public boolean isUIExists() {
        switch (mState) {
            case 2: case 3: case 4: case 5: case 10: case 11:
                return true;
            default:
                return false;
        }
    }

    public boolean canPerformDialog() {
        return isUIExists();
    }

    public boolean canPerformUpdateView() {
        return isUIExists();
    }

    public boolean canPerformFragmentTransaction() {
        return mState == 2 || mState == 3 || mState == 5 || mState == 10;
    }
}
