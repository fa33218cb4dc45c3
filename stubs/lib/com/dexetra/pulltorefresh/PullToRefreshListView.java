/*
 * Stand-in for com.dexetra.pulltorefresh.PullToRefreshListView (dexetra pull-to-refresh library).
 * Why: the library is not served by any registry here. Working replacement: a ListView that
 * reports a downward drag made while the list is at its top to its PullToRefresh listener.
 *   - the drag passing the touch slop      -> onPullStarted()
 *   - while dragging                       -> onPull(progress), progress = 2 x drag distance in
 *                                              pixels, capped at the maxLimit given to
 *                                              setPullToRefresh (the app passes the screen width,
 *                                              so a full pull is a drag of half the screen width)
 *   - release with progress at maxLimit    -> onRefresh(); no new pull until setRefreshDone()
 *   - release (or cancel) before that      -> onCancel()
 * While a pull is in progress the list does not get the touch events (it gets one CANCEL).
 */
package com.dexetra.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {

    /** Callbacks of a pull; all four are called as described in the class comment. */
    public interface PullToRefresh {
        void onPullStarted();

        void onPull(int progress);

        void onRefresh();

        void onCancel();
    }

    private PullToRefresh listener;
    private int maxLimit;
    private boolean refreshing;
    private boolean tracking;
    private boolean pulling;
    private float startY;
    private int progress;
    private final int touchSlop;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullToRefresh(int maxLimit, PullToRefresh listener) {
        this.maxLimit = Math.max(1, maxLimit);
        this.listener = listener;
    }

    /** Ends the refresh started by onRefresh(); the next pull can start. */
    public void setRefreshDone() {
        refreshing = false;
    }

    private boolean isAtTop() {
        if (getChildCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && first.getTop() >= getListPaddingTop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulling = false;
                progress = 0;
                startY = ev.getY();
                tracking = listener != null && !refreshing && isAtTop();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    break;
                }
                float dy = ev.getY() - startY;
                if (!pulling) {
                    if (dy > touchSlop && isAtTop()) {
                        pulling = true;
                        startY = ev.getY();
                        listener.onPullStarted();
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (dy < -touchSlop) {
                        tracking = false;
                    }
                    if (!pulling) {
                        break;
                    }
                    dy = 0;
                }
                int p = (int) Math.min(maxLimit, Math.max(0f, dy * 2f));
                if (p != progress) {
                    progress = p;
                    listener.onPull(progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (pulling) {
                    pulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && progress >= maxLimit) {
                        refreshing = true;
                        listener.onRefresh();
                    } else {
                        listener.onCancel();
                    }
                    progress = 0;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
