package com.android.custom.dianchang.base.mvp;

import android.content.DialogInterface;

/**
 * What a presenter may ask of its screen: its lifecycle gates and the loading dialog.
 */
public interface IUI {
    void finishActivity();

    void showLoadingDialog(boolean cancelable);

    void showLoadingDialog(boolean cancelable, DialogInterface.OnDismissListener listener);

    void dismissLoadingDialog();

    boolean canPerformFragmentTransaction();

    boolean canPerformDialog();

    boolean canPerformUpdateView();

    boolean isUIExists();
}
