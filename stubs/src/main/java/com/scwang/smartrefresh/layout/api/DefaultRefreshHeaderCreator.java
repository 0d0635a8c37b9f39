// Stand-in for SmartRefreshLayout 1.x (not served): written from the app's calls only.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/** Makes the header for every new layout (see SmartRefreshLayout.setDefaultRefreshHeaderCreator). */
public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
