/*
 * A ListView that turns a vertical drag into refresh and load-more callbacks. init adds one
 * generated TextView as a non-selectable header and another as a clickable footer. onTouchEvent
 * records where a gesture starts in raw screen Y and, on release, compares the distance moved
 * against pullDistance: a long pull down at the top starts a refresh, and a long push up with the
 * last row visible starts a load. The refreshing and loading flags block repeat callbacks until
 * the owner calls stopRefresh or stopLoadMore, and setRefreshTime adds a second line to the idle
 * header text.
 */
package com.velrivex.edu.xlistviewlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 支持下拉刷新、上拉加载的 ListView。头部（第 0 行）和底部都是代码生成的 TextView，
 * 所以适配器的第一条数据在 position 1。
 */
public class XListView extends ListView {
    /**
     * Scaled by screen density in init, so on a density-2.0 screen the threshold is 120 pixels.
     */
    private static final int PULL_DISTANCE_DP = 60; // 触发刷新/加载的滑动距离

    private TextView headerView;
    private TextView footerView;
    private IXListViewListener listener;
    private boolean refreshEnable = true;
    private boolean loadEnable = true;
    private boolean refreshing = false;
    private boolean loading = false;
    private String refreshTime;
    /**
     * -1 means no gesture start is recorded; it is reset on every up or cancel.
     */
    private float startY = -1;
    private float pullDistance;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        headerView = newRow(context);
        // The false argument makes the header non-selectable, and as a header it takes position 0.
        addHeaderView(headerView, null, false);
        // resetHeader writes to headerView, so it has to run after the assignment above.
        resetHeader();
        footerView = newRow(context);
        footerView.setText("加载更多");
        // Tapping the footer is a second way to load more, with the same guards as the swipe.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
    }

    private TextView newRow(Context context) {
        TextView tv = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 按下事件可能被子 View 消费，此时从第一次移动开始计算
                if (startY < 0) {
                    startY = ev.getRawY();
                }
                // Only the hint text changes while moving; this view does not resize or scroll
                // anything itself.
                if (refreshEnable && !refreshing && isAtTop()) {
                    headerView.setText(headerText(ev.getRawY() - startY > pullDistance ? "松开刷新" : "下拉刷新"));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // If no down or move was seen, delta is 0, so the release falls through to the
                // reset branch.
                float delta = startY < 0 ? 0 : ev.getRawY() - startY;
                startY = -1;
                if (delta > pullDistance && isAtTop() && refreshEnable && !refreshing) {
                    refreshing = true;
                    headerView.setText("正在刷新...");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (delta < -pullDistance && getLastVisiblePosition() >= getCount() - 1) {
                    startLoadMore();
                } else if (!refreshing) {
                    resetHeader();
                }
                break;
        }
        // Every event is still passed on, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        // Top means the header is the first visible row and has not been scrolled up past the
        // edge, or the list has no children yet.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private void startLoadMore() {
        // Without a listener nothing happens and loading stays false.
        if (loadEnable && !loading && listener != null) {
            loading = true;
            footerView.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    private String headerText(String state) {
        return refreshTime == null ? state : state + "\n最近更新: " + refreshTime;
    }

    private void resetHeader() {
        headerView.setText(headerText("下拉刷新"));
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnable = enable;
        // The hidden header still takes position 0, so adapter data still starts at 1.
        headerView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnable = enable;
        footerView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    /**
     * Until the listener calls this after onRefresh, further pulls cannot start another refresh.
     */
    public void stopRefresh() {
        refreshing = false;
        resetHeader();
    }

    public void stopLoadMore() {
        loading = false;
        footerView.setText("加载更多");
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        // Skipped during a refresh so the in-progress text is not overwritten.
        if (!refreshing) {
            resetHeader();
        }
    }

    /**
     * 下拉刷新、上拉加载的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
