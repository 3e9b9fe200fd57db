package app.com.nn.vdwt.Controls.Sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * An item of a StickerView, drawn through its own matrix. The matrix maps the sticker's own
 * bounds (0, 0, getWidth(), getHeight()) into view coordinates.
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();
    private int alpha = 255;

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    public Matrix getMatrix() {
        return matrix;
    }

    public int getAlpha() {
        return alpha;
    }

    public Sticker setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
        return this;
    }

    /**
     * The corners (0, 0), (w, 0), (0, h), (w, h) after the matrix, as x, y pairs.
     */
    public float[] getMappedBoundPoints() {
        float w = getWidth();
        float h = getHeight();
        float[] points = {0, 0, w, 0, 0, h, w, h};
        matrix.mapPoints(points);
        return points;
    }

    /**
     * The drawn height: the length of the left edge after the matrix.
     */
    public float getCurrentHeight() {
        float[] p = getMappedBoundPoints();
        return (float) Math.hypot(p[4] - p[0], p[5] - p[1]);
    }

    /**
     * Whether the view point (x, y) falls inside the sticker's bounds.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
