/*
 * Abstract base for activities. Each lifecycle callback writes a numeric code into an
 * ActivityStateful, and every IUI check (canPerformDialog and the others) delegates to that
 * tracker. The class also styles the status bar through ImmersionBar, hides the keyboard on each
 * touch-down, and owns a single loading dialog. Showing and dismissing that dialog are gated by
 * the same tracker and happen only on the main thread. onDestroy dismisses the dialog, then drops
 * the handler's pending work so posted callbacks do not run on a destroyed activity.
 */
package com.android.custom.dianchang.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.base.mvp.IUI;
import com.android.custom.dianchang.base.stateful.ActivityStateful;
import com.android.custom.dianchang.util.KeyboardManager;
import com.android.custom.dianchang.widget.LoadingDialog;
import com.gyf.immersionbar.ImmersionBar;

public abstract class BaseActivity extends WrapActivity implements IUI {
    /**
     * Created in onCreate and set to null in onDestroy, so subclasses must null-check it in code
     * that may run after destruction.
     */
    protected Handler mHandler = null;
    private Dialog mLoadingCarDialog;
    private Dialog mLoadingDialog;
    protected ActivityStateful mStateful = new ActivityStateful();


    private boolean enableImmersionBar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStateful.setCurrentState(2);
        mHandler = new Handler();
        initImmersionBar();
    }

    /**
     * Subclasses can call this to replace the styling from initImmersionBar with ImmersionBar's
     * defaults.
     */
    protected void setImmersionBar(){
        ImmersionBar.with(this).reset().init();
    }

    /**
     * Called from onCreate; draws a white status bar with dark icons and keeps content inside the
     * system windows.
     */
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_ffffff)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.color_333333)
                .init();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mStateful.setCurrentState(4);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStateful.setCurrentState(3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStateful.setCurrentState(5);
        // Called on every resume, with its return value ignored, so subclasses override it only
        // for its side effects.
        useFragmentImplements();
    }

    @Override
    protected void onPause() {
        // The state is written before super, so checks made during the framework's pause already
        // see the new code; onStop follows the same order.
        mStateful.setCurrentState(6);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mStateful.setCurrentState(7);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Runs before the state becomes 8, so the canPerformDialog check inside still sees the
        // earlier state.
        dismissLoadingDialog();
        mStateful.setCurrentState(8);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Hiding only on ACTION_DOWN tries once per gesture instead of on every move event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardManager.hideKeyboardIfNeed(this, event);
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    public void showLoadingDialog(boolean cancelable) {
        showLoadingDialog(cancelable, null);
    }

    @Override
    public void showLoadingDialog(boolean cancelable, DialogInterface.OnDismissListener listener) {
        // Calls from any other thread return silently, so background callers must post to the main
        // thread first.
        if (Looper.myLooper() != Looper.getMainLooper()){
            return ;
        }


        Dialog lDialog = this.mLoadingDialog;
        if (mStateful.canPerformDialog()) {
            // The dialog is built once and reused, so the listener and cancelable flag come from
            // the call that created it; later calls' arguments are ignored while it exists.
            if (lDialog == null) {
                lDialog = new LoadingDialog(this);
                lDialog.setOnDismissListener(listener);
                lDialog.setCanceledOnTouchOutside(false);
                lDialog.setCancelable(cancelable);
                this.mLoadingDialog = lDialog;
            }
            if (!lDialog.isShowing()) {
                lDialog.show();
            }
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()){
            return ;
        }

        Dialog lDialog = this.mLoadingDialog;
        if (lDialog == null) {
            return;
        }
        // The field is cleared only after a real dismiss; a dialog that is already hidden, or one
        // blocked by the state check, is kept and reused with its old listener.
        if (mStateful.canPerformDialog() && lDialog.isShowing()) {
            lDialog.dismiss();
            this.mLoadingDialog = null;
        }
    }

    @Override
    public boolean canPerformFragmentTransaction() {
        return mStateful.canPerformFragmentTransaction();
    }

    @Override
    public boolean canPerformDialog() {
        return mStateful.canPerformDialog();
    }

    @Override
    public boolean canPerformUpdateView() {
        return mStateful.canPerformUpdateView();
    }

    @Override
    public boolean isUIExists() {
        return mStateful.isUIExists();
    }

    protected boolean useFragmentImplements() {
        return false;
    }

    protected String getPageName(){ return "";
    };
}
