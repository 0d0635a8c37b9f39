package com.android.custom.dianchang.base.mvp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.custom.dianchang.base.BaseFragment;

/**
 * Creates the presenter in onCreate, before any view exists, and hands view creation to
 * onCreateViewExecute.
 */
public abstract class BaseMVPFragment<P extends BasePresenter> extends BaseFragment {
    protected P mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = BasePresenter.create(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return onCreateViewExecute(inflater, container, savedInstanceState);
    }

    protected abstract View onCreateViewExecute(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onFinish();
        }
        super.onDestroy();
    }
}
