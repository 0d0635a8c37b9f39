package com.android.custom.dianchang.base.mvp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Holds its screen weakly; the screen's base class attaches it and calls onFinish when it goes.
 */
public class BasePresenter<UI extends IUI> {
    private WeakReference<UI> mUI;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public void attachUI(UI ui) {
        mUI = new WeakReference<>(ui);
    }

    public UI getUI() {
        return mUI == null ? null : mUI.get();
    }

    public boolean isUIDestroyed() {
        UI ui = getUI();
        return ui == null || !ui.isUIExists();
    }

    public Activity getActivity() {
        UI ui = getUI();
        if (ui instanceof Activity) {
            return (Activity) ui;
        }
        return ui instanceof Fragment ? ((Fragment) ui).getActivity() : null;
    }

    /** Detaches the screen and drops pending posts; safe to call more than once. */
    public void onFinish() {
        mUI = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @SuppressWarnings("unchecked")
    static <P extends BasePresenter> P create(Object ui) {
        java.lang.reflect.Type type = ui.getClass().getGenericSuperclass();
        while (!(type instanceof java.lang.reflect.ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        java.lang.reflect.Type arg = ((java.lang.reflect.ParameterizedType) type).getActualTypeArguments()[0];
        try {
            P presenter = (P) ((Class<?>) arg).getDeclaredConstructor().newInstance();
            presenter.attachUI((IUI) ui);
            return presenter;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + arg, e);
        }
    }
}
