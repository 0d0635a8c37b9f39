// Stand-in for SmartRefreshLayout 1.x (not served): written from the app's calls only.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** A view shown below the content while loading more. */
public interface RefreshFooter {
    View getView();
}
