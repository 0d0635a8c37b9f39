// Stand-in for SmartRefreshLayout 1.x (not served): written from the app's calls only.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** A view shown above the content while refreshing. */
public interface RefreshHeader {
    View getView();
}
