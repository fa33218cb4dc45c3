/*
 * Stand-in for com.dexetra.pulltorefresh.CustomProgressBar (dexetra pull-to-refresh library).
 * Why: the library is not served by any registry here. Working replacement: a thin bar that draws
 * `progress` pixels of its width, centred (the app feeds it PullToRefreshListView's onPull
 * progress, whose limit is the screen width); stopLoading() empties it.
 */
package com.dexetra.pulltorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CustomProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0xFF33B5E5);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, progress);
        invalidate();
    }

    /** Ends the loading display: the bar is emptied. */
    public void stopLoading() {
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int filled = Math.min(progress, w);
        if (filled <= 0) {
            return;
        }
        float left = (w - filled) / 2f;
        canvas.drawRect(left, 0, left + filled, getHeight(), paint);
    }
}
