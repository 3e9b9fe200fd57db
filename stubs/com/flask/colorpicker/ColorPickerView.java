// Stand-in for the colour picker's ColorPickerView: a row of colour swatches to touch.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private static final int ROW_HEIGHT_DP = 48;

    private final Paint paint = new Paint();
    private int density = 8;
    private int selectedColor;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(1, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    // Swatch i has hue i * 360 / density, full saturation and value.
    private int swatchColor(int i) {
        return Color.HSVToColor(new float[] {i * 360f / density, 1f, 1f});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int row = Math.round(ROW_HEIGHT_DP * getResources().getDisplayMetrics().density);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? row * density : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(row, heightMeasureSpec));
    }

    // Geometry: one row, `density` equal-width columns across the full width and height.
    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) density;
        for (int i = 0; i < density; i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(swatchColor(i));
            canvas.drawRect(i * w, 0, (i + 1) * w, getHeight(), paint);
            if (swatchColor(i) == selectedColor) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
                paint.setColor(Color.BLACK);
                canvas.drawRect(i * w + 2, 2, (i + 1) * w - 2, getHeight() - 2, paint);
            }
        }
    }

    // ACTION_DOWN and ACTION_UP both select the swatch under the finger and tell the listener.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
            return true;
        }
        if (getWidth() <= 0) {
            return false;
        }
        // Only the x coordinate chooses the colour in this stub, while the library's view picks
        // the colour nearest the touched point on its wheel.
        int i = (int) (event.getX() * density / getWidth());
        selectedColor = swatchColor(Math.max(0, Math.min(density - 1, i)));
        invalidate();
        if (listener != null) {
            listener.onColorSelected(selectedColor);
        }
        return true;
    }
}
