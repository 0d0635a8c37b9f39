/*
 * Abstract base fragment that mirrors BaseActivity. Each lifecycle callback writes a numeric code
 * into a FragmentStateful and logs the callback name with the concrete class name, and the IUI
 * checks delegate to that tracker. A single loading dialog on the host activity is created once,
 * reused, and shown or dismissed only on the main thread. setUserVisibleHint is final: it passes
 * visibility to the onUserVisibleHint hook on a later main-loop turn, only while the handler
 * exists and the activity is not finishing. mVisibleToUser holds the last value actually
 * delivered.
 */
package com.android.custom.dianchang.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.android.custom.dianchang.base.mvp.IUI;
import com.android.custom.dianchang.base.mvp.LogFragment;
import com.android.custom.dianchang.base.stateful.FragmentStateful;
import com.android.custom.dianchang.util.Logger;
import com.android.custom.dianchang.widget.LoadingDialog;

public abstract class BaseFragment extends LogFragment implements IUI {
    private final static String TAG = "BaseFragment";

    private Dialog mLoadingDialog;
    private Dialog mLoadingCarDialog;
    private FragmentStateful mStateful = new FragmentStateful();
    /**
     * Set to null in onDestroyView and made again in onCreateView, so setUserVisibleHint delivers
     * onUserVisibleHint while a view exists.
     */
    private Handler mHandler = new Handler();
    /**
     * Updated only inside the posted runnable, so isVisibleToUser lags a new hint until that runs,
     * and stays unchanged if the activity is finishing.
     */
    private boolean mVisibleToUser = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These codes belong to FragmentStateful and differ from BaseActivity's: for example,
        // onStop writes 4 here, while BaseActivity writes 7.
        mStateful.setCurrentState(5);
        if (mHandler == null) {
            mHandler = new Handler();
        }
        Logger.i(TAG, getClass().getSimpleName() + " onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads write the same code, so the state ends up the same whichever one
        // the framework calls, even if it calls both.
        mStateful.setCurrentState(8);
        Logger.i(TAG, getClass().getSimpleName() + " onAttach Activity");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mStateful.setCurrentState(8);
        Logger.i(TAG, getClass().getSimpleName() + " onAttach Context");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStateful.setCurrentState(2);
        Logger.i(TAG, getClass().getSimpleName() + " onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        mStateful.setCurrentState(3);
        Logger.i(TAG, getClass().getSimpleName() + " onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        mStateful.setCurrentState(10);
        Logger.i(TAG, getClass().getSimpleName() + " onResume");
    }

    @Override
    public void onPause() {
        // The state is written before super, so checks during the framework's pause already see
        // it.
        mStateful.setCurrentState(11);
        super.onPause();
    }

    @Override
    public void onStop() {
        mStateful.setCurrentState(4);
        super.onStop();
        Logger.i(TAG, getClass().getSimpleName() + " onStop");
    }

    @Override
    public void onDestroyView() {
        // Dismissing comes before state 6 so the dialog check still sees the earlier state.
        // Clearing the handler drops pending visibility runnables, and further hints are ignored
        // until onCreateView makes a new handler.
        dismissLoadingDialog();
        mStateful.setCurrentState(6);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroyView();
        Logger.i(TAG, getClass().getSimpleName() + " onDestroyView");
    }

    @Override
    public void onDestroy() {
        mStateful.setCurrentState(7);
        super.onDestroy();
        Logger.i(TAG, getClass().getSimpleName() + " onDestroy");
    }

    @Override
    public void onDetach() {
        mStateful.setCurrentState(9);
        // Here the state is set to 9 before dismissing, so whether the dialog closes depends on
        // what canPerformDialog allows for that code.
        dismissLoadingDialog();
        super.onDetach();
        Logger.i(TAG, getClass().getSimpleName() + " onDetach");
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

    @Override
    final public void setUserVisibleHint(final boolean isVisibleToUser) {
        Logger.i(TAG, getClass().getSimpleName() + " setUserVisibleHint:" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives while there is no handler still reaches super, but changes neither
        // mVisibleToUser nor onUserVisibleHint.
        if (mHandler != null) {
            // Posting runs the delivery after the current main-loop message, so onUserVisibleHint
            // is never called from inside setUserVisibleHint itself.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.i(TAG, getClass().getSimpleName() + " setUserVisibleHint:" + isVisibleToUser + ",activity:" + getParentFragment());
                    FragmentActivity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        mVisibleToUser = isVisibleToUser;
                        onUserVisibleHint(isVisibleToUser);
                    }
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.i(TAG, getClass().getSimpleName() + " onHiddenChanged:" + hidden);
        super.onHiddenChanged(hidden);
    }

    /**
     * Empty hook for subclasses; it runs on the main loop after the checks in setUserVisibleHint
     * pass.
     */
    public void onUserVisibleHint(boolean isVisibleToUser) {

    }

    public boolean isVisibleToUser() {
        return mVisibleToUser;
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
        Activity activity = getActivity();
        // A detached fragment has no activity to give the dialog its context, so nothing is shown
        // until it is attached.
        if (mStateful.canPerformDialog() && activity != null) {
            // The dialog is built once and reused, so later calls' listener and cancelable
            // arguments are ignored while it exists.
            if (lDialog == null) {
                lDialog = new LoadingDialog(activity);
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
        // A hidden or state-blocked dialog stays in the field and is reused with its original
        // listener.
        if (mStateful.canPerformDialog() && lDialog.isShowing()) {
            lDialog.dismiss();
            this.mLoadingDialog = null;
        }
    }

    @Override
    public void finishActivity() {
        // When the fragment is detached, this does nothing.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }


    protected int getLayoutId() {
        return 0;
    }

    protected String getPageName(){

        return "";
    }
}
