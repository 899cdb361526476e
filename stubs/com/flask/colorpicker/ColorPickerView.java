// Replacement for the flask colour picker's ColorPickerView: rings of hue dots, whiter towards the centre; touching picks one.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    /**
     * Only FLOWER exists here; the library's enum also has CIRCLE.
     */
    public enum WHEEL_TYPE { FLOWER }

    private final int density;
    private final int rings;
    private final float[] dotX, dotY, dotR;
    private final int[] dotColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor;
    private OnColorChangedListener changedListener;
    private OnColorSelectedListener selectedListener;

    public ColorPickerView(Context context, int density, int initialColor) {
        super(context);
        this.density = density;
        rings = Math.max(1, density / 2);
        int count = 1 + rings * density;
        dotX = new float[count];
        dotY = new float[count];
        dotR = new float[count];
        dotColor = new int[count];
        selectedColor = initialColor;
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        changedListener = listener;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int color, boolean selected) {
        selectedColor = color;
        invalidate();
        if (changedListener != null) changedListener.onColorChanged(color);
        if (selected && selectedListener != null) selectedListener.onColorSelected(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cx = w / 2f, cy = h / 2f, step = Math.min(w, h) / 2f / (rings + 0.5f);
        dotX[0] = cx;
        dotY[0] = cy;
        dotR[0] = step * 0.4f;
        dotColor[0] = Color.WHITE;
        for (int k = 1; k <= rings; k++) {
            for (int i = 0; i < density; i++) {
                int n = 1 + (k - 1) * density + i;
                double angle = 2 * Math.PI * i / density;
                dotX[n] = cx + (float) (Math.cos(angle) * step * k);
                dotY[n] = cy + (float) (Math.sin(angle) * step * k);
                dotR[n] = Math.min(step, (float) (Math.PI * step * k / density)) * (0.3f + 0.15f * k / rings);
                dotColor[n] = Color.HSVToColor(new float[]{360f * i / density, k / (float) rings, 1f});
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int n = 0; n < dotColor.length; n++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dotColor[n]);
            canvas.drawCircle(dotX[n], dotY[n], dotR[n], paint);
            if (dotColor[n] == selectedColor) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(dotX[n], dotY[n], dotR[n], paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int nearest = 0;
        for (int n = 1; n < dotColor.length; n++) {
            if (Math.hypot(event.getX() - dotX[n], event.getY() - dotY[n])
                    < Math.hypot(event.getX() - dotX[nearest], event.getY() - dotY[nearest])) nearest = n;
        }
        setSelectedColor(dotColor[nearest], event.getActionMasked() == MotionEvent.ACTION_UP);
        return true;
    }
}
