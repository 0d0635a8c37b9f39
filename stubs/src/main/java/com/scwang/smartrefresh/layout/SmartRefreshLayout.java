// Stand-in for SmartRefreshLayout 1.x (not served): written from the app's calls only.
// A FrameLayout around one content view. Pulling down while the content is at its top starts a
// refresh; scrolling or dragging up past the end of the content starts a load-more. Both are
// reported to the listeners and end when the app calls finishRefresh / finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.core.view.ScrollingView;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayDeque;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int triggerDistance;

    private RefreshHeader header;
    private RefreshFooter footer;
    private View headerView;
    private View footerView;
    private int[] primaryColors;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean loadMoreSetByApp = false;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private boolean lastRefreshSuccess = true;
    private boolean lastLoadMoreSuccess = true;

    private float downX;
    private float downY;
    private int dragMode = DRAG_NONE;

    private Runnable pendingRefresh;
    private Runnable pendingLoadMore;
    private final Runnable hideFooter = new Runnable() {
        @Override
        public void run() {
            if (!loading && footerView != null) {
                footerView.setVisibility(GONE);
            }
        }
    };

    private RecyclerView watchedList;
    private final RecyclerView.OnScrollListener listScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                startLoadMore(false);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.canScrollVertically(-1)
                    && !recyclerView.canScrollVertically(1)) {
                startLoadMore(false);
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = dp(48);

        header = sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(context, this) : null;
        if (header == null) {
            header = new MaterialHeader(context);
        }
        footer = sFooterCreator != null ? sFooterCreator.createRefreshFooter(context, this) : null;
        if (footer == null) {
            footer = new ClassicsFooter(context);
        }
        headerView = header.getView();
        footerView = footer.getView();
        if (headerView != null && headerView.getParent() == null) {
            headerView.setVisibility(GONE);
            addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(60), Gravity.TOP));
        }
        if (footerView != null && footerView.getParent() == null) {
            footerView.setVisibility(GONE);
            addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(50), Gravity.BOTTOM));
        }
        applyPrimaryColors();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    // ---------------------------------------------------------------- settings

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        loadMoreSetByApp = true;
        return this;
    }

    public boolean isEnableRefresh() {
        return enableRefresh;
    }

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Setting a load-more listener turns load-more on unless the app switched it off itself. */
    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (!loadMoreSetByApp) {
            // When the app has not chosen, a null listener switches load-more off here, whereas
            // the library only ever switches it on from this call.
            enableLoadMore = listener != null;
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(listener);
        setOnLoadMoreListener(listener);
        return this;
    }

    @Override
    public SmartRefreshLayout setPrimaryColorsId(int... colorIds) {
        int[] colors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            colors[i] = getResources().getColor(colorIds[i], getContext().getTheme());
        }
        primaryColors = colors;
        applyPrimaryColors();
        return this;
    }

    private void applyPrimaryColors() {
        if (primaryColors == null) {
            return;
        }
        if (header instanceof MaterialHeader) {
            ((MaterialHeader) header).setPrimaryColors(primaryColors);
        }
        if (footer instanceof ClassicsFooter) {
            ((ClassicsFooter) footer).setPrimaryColors(primaryColors);
        }
    }

    public RefreshHeader getRefreshHeader() {
        return header;
    }

    public RefreshFooter getRefreshFooter() {
        return footer;
    }

    // ---------------------------------------------------------------- state

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public boolean isLastRefreshSuccess() {
        return lastRefreshSuccess;
    }

    public boolean isLastLoadMoreSuccess() {
        return lastLoadMoreSuccess;
    }

    @Override
    public boolean autoRefresh() {
        if (!canRefresh()) {
            return false;
        }
        // The library animates the header open before it calls the listener. Here the header
        // simply appears, and onRefresh follows on the next main-thread turn.
        beginRefresh();
        pendingRefresh = new Runnable() {
            @Override
            public void run() {
                pendingRefresh = null;
                notifyRefresh();
            }
        };
        mainHandler.post(pendingRefresh);
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (!canLoadMore()) {
            return false;
        }
        // The footer likewise appears without the library's animation, and onLoadMore is posted to
        // the next main-thread turn.
        beginLoadMore();
        pendingLoadMore = new Runnable() {
            @Override
            public void run() {
                pendingLoadMore = null;
                notifyLoadMore();
            }
        };
        mainHandler.post(pendingLoadMore);
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        refreshing = false;
        lastRefreshSuccess = success;
        // The header is hidden at once, without the library's closing animation, and success is
        // only kept for isLastRefreshSuccess.
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(0, true, false);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0, success, false);
    }

    /**
     * Ends the load-more at once; only the footer stays on screen for {@code delayed} ms showing
     * the outcome. noMoreData true blocks further load-more until a refresh or setNoMoreData(false).
     */
    @Override
    public SmartRefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        // The library keeps the load-more running until the delay has passed. Here loading ends at
        // once, and only the hiding of the footer waits.
        loading = false;
        lastLoadMoreSuccess = success;
        if (noMoreData) {
            this.noMoreData = true;
        }
        showFooterText(this.noMoreData ? ClassicsFooter.REFRESH_FOOTER_NOTHING
                : success ? ClassicsFooter.REFRESH_FOOTER_FINISH : ClassicsFooter.REFRESH_FOOTER_FAILED, false);
        mainHandler.removeCallbacks(hideFooter);
        mainHandler.postDelayed(hideFooter, Math.max(0, delayed));
        return this;
    }

    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        showFooterText(noMoreData ? ClassicsFooter.REFRESH_FOOTER_NOTHING : ClassicsFooter.REFRESH_FOOTER_PULLING, false);
        return this;
    }

    private boolean canRefresh() {
        return enableRefresh && !refreshing && !loading;
    }

    private boolean canLoadMore() {
        return enableLoadMore && loadMoreListener != null && !noMoreData && !loading && !refreshing;
    }

    private void beginRefresh() {
        refreshing = true;
        noMoreData = false;
        showFooterText(ClassicsFooter.REFRESH_FOOTER_PULLING, false);
        if (headerView != null) {
            headerView.setVisibility(VISIBLE);
            headerView.bringToFront();
        }
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            finishRefresh(true);
        }
    }

    private void beginLoadMore() {
        loading = true;
        mainHandler.removeCallbacks(hideFooter);
        showFooterText(ClassicsFooter.REFRESH_FOOTER_LOADING, true);
        if (footerView != null) {
            footerView.setVisibility(VISIBLE);
            footerView.bringToFront();
        }
    }

    private void notifyLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        } else {
            finishLoadMore(0, true, false);
        }
    }

    /** Refresh started by the user's pull gesture. */
    private boolean startRefresh() {
        if (!canRefresh()) {
            return false;
        }
        beginRefresh();
        notifyRefresh();
        return true;
    }

    /** Load-more started by scrolling or dragging past the end of the content. */
    private boolean startLoadMore(boolean fromDrag) {
        if (!canLoadMore()) {
            return false;
        }
        beginLoadMore();
        notifyLoadMore();
        return true;
    }

    private void showFooterText(String text, boolean busy) {
        if (footer instanceof ClassicsFooter) {
            ((ClassicsFooter) footer).setStateText(text, busy);
        }
    }

    // ---------------------------------------------------------------- content and gestures

    /** The first child that is not the header or the footer. */
    public View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    /** The scrollable view inside the content (a list or scroll view), else the content itself. */
    private View getScrollTarget() {
        View content = getContentView();
        if (content == null) {
            return null;
        }
        ArrayDeque<View> queue = new ArrayDeque<>();
        queue.add(content);
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (v.getVisibility() == VISIBLE && (v instanceof ScrollingView || v instanceof AbsListView
                    || v instanceof ScrollView)) {
                return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    queue.add(g.getChildAt(i));
                }
            }
        }
        return content;
    }

    private boolean contentCanScroll(int direction) {
        View target = getScrollTarget();
        return target != null && target.canScrollVertically(direction);
    }

    private void watchList() {
        View target = getScrollTarget();
        RecyclerView list = target instanceof RecyclerView ? (RecyclerView) target : null;
        if (list == watchedList) {
            return;
        }
        if (watchedList != null) {
            watchedList.removeOnScrollListener(listScrollListener);
        }
        watchedList = list;
        if (list != null) {
            list.addOnScrollListener(listScrollListener);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        watchList();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child != headerView && child != footerView) {
            watchList();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        watchList();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pendingRefresh != null) {
            mainHandler.removeCallbacks(pendingRefresh);
            pendingRefresh = null;
            finishRefresh(false);
        }
        if (pendingLoadMore != null) {
            mainHandler.removeCallbacks(pendingLoadMore);
            pendingLoadMore = null;
            loading = false;
        }
        mainHandler.removeCallbacks(hideFooter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                dragMode = DRAG_NONE;
                boolean handled = super.dispatchTouchEvent(ev);
                // Claim the gesture even if no child wants it, so the pull can still be seen.
                return handled || (isEnabled() && (enableRefresh || enableLoadMore));
            }
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                if (dragMode == DRAG_NONE && isEnabled() && Math.abs(dy) > touchSlop
                        && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && canRefresh() && !contentCanScroll(-1)) {
                        dragMode = DRAG_DOWN;
                    } else if (dy < 0 && canLoadMore() && !contentCanScroll(1)) {
                        dragMode = DRAG_UP;
                    }
                    if (dragMode != DRAG_NONE) {
                        cancelChildren(ev);
                    }
                }
                if (dragMode != DRAG_NONE) {
                    onDrag(dy);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (dragMode != DRAG_NONE) {
                    float dy = ev.getY() - downY;
                    int mode = dragMode;
                    dragMode = DRAG_NONE;
                    onDrag(0);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        if (mode == DRAG_DOWN && dy >= triggerDistance) {
                            startRefresh();
                        } else if (mode == DRAG_UP && -dy >= triggerDistance / 2f) {
                            startLoadMore(true);
                        }
                    }
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void cancelChildren(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    /** Follows the finger with the content (half the distance, at most twice the trigger). */
    private void onDrag(float dy) {
        View content = getContentView();
        if (content == null) {
            return;
        }
        float limit = triggerDistance * 2f;
        float offset = Math.max(-limit, Math.min(limit, dy / 2f));
        // The library damps the pull and animates the content back on release. Here the offset is
        // simply half the travel, capped, and the release handler's onDrag(0) snaps it back at
        // once.
        content.setTranslationY(offset);
        if (headerView != null && !refreshing) {
            headerView.setVisibility(offset > 0 ? VISIBLE : GONE);
        }
        if (footerView != null && !loading) {
            footerView.setVisibility(offset < 0 ? VISIBLE : GONE);
            if (offset < 0) {
                showFooterText(-dy >= triggerDistance / 2f ? ClassicsFooter.REFRESH_FOOTER_RELEASE
                        : ClassicsFooter.REFRESH_FOOTER_PULLING, false);
            }
        }
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
