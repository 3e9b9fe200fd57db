/*
 * Collects freehand strokes and redraws all of them on each invalidate. Each stroke is a Path with
 * its own Paint, fixed with the colour and width in force at finger-down. Undo moves the last
 * stroke onto a redo stack and redo moves it back, while starting any new stroke empties that
 * stack.
 */
package app.com.nn.vdwt.Controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws finger strokes while clickable; otherwise touches pass through.
 */
public class DrawingView extends View {
    /**
     * Drawn in list order, so later strokes cover earlier ones; the stroke being drawn is in this
     * list from finger-down on.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Redo stack with the most recently undone stroke last.
     */
    private final List<Stroke> undone = new ArrayList<>();
    private Stroke currentStroke;
    private int paintColor = Color.WHITE;
    private int strokeWidth = 10;

    public DrawingView(Context context) {
        super(context);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only strokes begun afterwards use the new colour, since each stroke copies it into its own
     * Paint.
     */
    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No size of its own, so the frame wraps the picture and the strokes fill the frame.
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means this view gets no further events of that
        // gesture, so they can reach whatever lies beneath.
        if (!isClickable()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Stroke(paintColor, strokeWidth);
                currentStroke.path.moveTo(x, y);
                strokes.add(currentStroke);
                // A new stroke discards redo history; redo after fresh drawing does nothing.
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.path.lineTo(x, y);
                }
                break;
            // The lift point is added as the final segment before the stroke is closed off.
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    currentStroke.path.lineTo(x, y);
                }
                currentStroke = null;
                break;
            // A cancelled stroke keeps the part already drawn in strokes; only further extension
            // stops.
            case MotionEvent.ACTION_CANCEL:
                currentStroke = null;
                break;
            default:
                break;
        }
        // Redraws on every event, including the unhandled actions of the default branch.
        invalidate();
        return true;
    }

    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Stroke(int color, int width) {
            paint.setColor(color);
            paint.setStrokeWidth(width);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
    }
}
