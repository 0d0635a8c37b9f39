package com.android.custom.dianchang.base.mvp;

import android.os.Bundle;

import com.android.custom.dianchang.base.BaseActivity;

/**
 * Creates the presenter named by the subclass's type argument and attaches the screen to it; the
 * subclass sets its own content view in onCreateExecute.
 */
public abstract class BaseMVPActivity<P extends BasePresenter> extends BaseActivity {
    protected P mPresenter;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = BasePresenter.create(this);
        onCreateExecute(savedInstanceState);
    }

    protected abstract void onCreateExecute(Bundle savedInstanceState);

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onFinish();
        }
        super.onDestroy();
    }
}
