// Replacement for the innovattic RangeSeekBar library: a bar with two thumbs that cannot cross.
package com.innovattic.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    public interface SeekBarChangeListener {
        void onStartedSeeking();

        void onStoppedSeeking();

        void onValueChanged(int minThumb, int maxThumb);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private int max = 100;
    private int minThumb;
    private int maxThumb = 100;
    private int dragged = -1;
    private SeekBarChangeListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setMinThumbValue(int value) {
        minThumb = Math.max(0, Math.min(max, value));
        invalidate();
    }

    public void setMaxThumbValue(int value) {
        maxThumb = Math.max(0, Math.min(max, value));
        invalidate();
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (32 * dp), heightMeasureSpec));
    }

    private float trackLeft() {
        return getPaddingLeft() + 10 * dp;
    }

    private float trackWidth() {
        return getWidth() - getPaddingRight() - 10 * dp - trackLeft();
    }

    private float x(int value) {
        return trackLeft() + (max > 0 ? value / (float) max : 0) * trackWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(4 * dp);
        paint.setColor(0xFFBDBDBD);
        canvas.drawLine(trackLeft(), y, trackLeft() + trackWidth(), y, paint);
        paint.setColor(0xFF1E88E5);
        canvas.drawLine(x(minThumb), y, x(maxThumb), y, paint);
        canvas.drawCircle(x(minThumb), y, 10 * dp, paint);
        canvas.drawCircle(x(maxThumb), y, 10 * dp, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            float dMin = Math.abs(event.getX() - x(minThumb)), dMax = Math.abs(event.getX() - x(maxThumb));
            dragged = dMin < dMax || (dMin == dMax && event.getX() < x(minThumb)) ? 0 : 1;
            getParent().requestDisallowInterceptTouchEvent(true);
            if (listener != null) listener.onStartedSeeking();
        } else if (action == MotionEvent.ACTION_MOVE && dragged >= 0) {
            int value = Math.max(0, Math.min(max, Math.round((event.getX() - trackLeft()) / trackWidth() * max)));
            if (dragged == 0 && value != minThumb) {
                minThumb = Math.min(value, maxThumb);
            } else if (dragged == 1 && value != maxThumb) {
                maxThumb = Math.max(value, minThumb);
            } else {
                return true;
            }
            invalidate();
            if (listener != null) listener.onValueChanged(minThumb, maxThumb);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragged >= 0) {
            dragged = -1;
            if (listener != null) listener.onStoppedSeeking();
        }
        return true;
    }
}
