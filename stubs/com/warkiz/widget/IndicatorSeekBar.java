// Replacement for the IndicatorSeekBar library: a seek bar with a float range that shows its value above the thumb while dragged.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {
    private static final int ACCENT = 0xFF1E88E5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private float max = 100;
    private float progress;
    private String format = "${PROGRESS}";
    private OnSeekChangeListener listener;
    private boolean dragging;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
        progress = Math.min(progress, max);
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setIndicatorTextFormat(String format) {
        this.format = format;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (48 * dp), heightMeasureSpec));
    }

    private float trackLeft() {
        return getPaddingLeft() + 8 * dp;
    }

    private float trackWidth() {
        return getWidth() - getPaddingRight() - 8 * dp - trackLeft();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft(), right = left + trackWidth();
        float y = getHeight() - 12 * dp, x = left + (max > 0 ? progress / max : 0) * trackWidth();
        paint.setStrokeWidth(3 * dp);
        paint.setColor(0xFFBDBDBD);
        canvas.drawLine(x, y, right, y, paint);
        paint.setColor(ACCENT);
        canvas.drawLine(left, y, x, y, paint);
        canvas.drawCircle(x, y, 8 * dp, paint);
        if (dragging) {
            String text = format.replace("${PROGRESS}", String.valueOf(getProgress()));
            float half = paint.measureText(text) / 2 + 6 * dp;
            canvas.drawRoundRect(x - half, y - 40 * dp, x + half, y - 18 * dp, 4 * dp, 4 * dp, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(text, x, y - 25 * dp, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            if (listener != null) listener.onStartTrackingTouch(this);
        }
        if (dragging) {
            setProgress((event.getX() - trackLeft()) / trackWidth() * max);
            if (listener != null) listener.onSeeking(new SeekParams(this, getProgress(), true));
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            invalidate();
            if (listener != null) listener.onStopTrackingTouch(this);
        }
        return true;
    }
}
