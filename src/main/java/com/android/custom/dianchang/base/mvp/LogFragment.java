package com.android.custom.dianchang.base.mvp;

import androidx.fragment.app.Fragment;

/**
 * The androidx Fragment that BaseFragment logs its lifecycle on.
 */
public class LogFragment extends Fragment {
}
