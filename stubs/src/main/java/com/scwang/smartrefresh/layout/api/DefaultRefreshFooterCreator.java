// Stand-in for SmartRefreshLayout 1.x (not served): written from the app's calls only.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/** Makes the footer for every new layout (see SmartRefreshLayout.setDefaultRefreshFooterCreator). */
public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
