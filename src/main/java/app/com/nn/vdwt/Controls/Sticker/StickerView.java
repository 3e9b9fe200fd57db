/*
 * Keeps an ordered list of stickers, draws them after the children, and outlines the selected one
 * with a delete circle at its mapped (0, 0) corner. A touch runs through onDown, onMove and onUp,
 * which share the mode, the down and last points and the moved flag. A press on the delete circle
 * arms delete, and a press on a sticker selects it for dragging. A second finger turns a drag into
 * a pinch zoom. On lift, delete removes the sticker, while an unmoved drag counts as a click or
 * double tap. Stickers added before the view has a size wait in pending until onSizeChanged places
 * them.
 */
package app.com.nn.vdwt.Controls.Sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws stickers over its children and lets the user select, drag, pinch-zoom and delete them.
 * Children get touches first; a touch no child takes is handled here.
 */
public class StickerView extends FrameLayout {
    /**
     * Gesture state lasts from onDown until lift or cancel; ZOOM is entered only from DRAG.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_DELETE = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * Stickers added while the view was unsized; they are already in stickers, but their matrices
     * are set only in onSizeChanged.
     */
    private final List<Sticker> pending = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconCrossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of both the delete circle and its touch area, 12 dp; at density 3.0 that is 36 px.
     */
    private final float iconRadius;
    /**
     * Movement from the down point must exceed this before a drag starts, so a tap with slight
     * jitter still counts as a click.
     */
    private final int touchSlop;
    private Sticker currentSticker;
    private boolean showBorder = true;
    private OnStickerOperationListener listener;

    private int mode = MODE_NONE;
    private boolean moved;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private float oldDistance;
    /**
     * Sticker of the last single click, used to detect a double tap; it is cleared after a drag or
     * once a double tap is reported.
     */
    private Sticker lastClickedSticker;
    private long lastClickTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        iconRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        iconPaint.setColor(Color.DKGRAY);
        iconPaint.setStyle(Paint.Style.FILL);
        iconCrossPaint.setColor(Color.WHITE);
        iconCrossPaint.setStrokeWidth(2 * density);
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);

        void onStickerDragging(@NonNull Sticker sticker, boolean isDragging);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public void setIsShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    /**
     * Adds the sticker centred in the view, scaled down to fit if larger, and selects it. If the
     * view has no size yet, it is placed once it is sized.
     */
    public void addSticker(@NonNull Sticker sticker) {
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker);
        } else {
            pending.add(sticker);
        }
        // Added last, so it is drawn on top and is hit-tested first.
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    public void removeAllStickers() {
        stickers.clear();
        pending.clear();
        currentSticker = null;
        mode = MODE_NONE;
        invalidate();
    }

    /**
     * Example: in a 1080 by 720 view, a 300 by 120 sticker keeps scale 1 and is moved to (390,
     * 300). A 2000 by 1000 sticker gets scale min(0.54, 0.72) = 0.54, is drawn at 1080 by 540, and
     * is moved to (0, 90).
     */
    private void place(Sticker sticker) {
        float width = getWidth();
        float height = getHeight();
        float stickerWidth = sticker.getWidth();
        float stickerHeight = sticker.getHeight();
        float scale = Math.min(1f, Math.min(width / stickerWidth, height / stickerHeight));
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - stickerWidth * scale) / 2f, (height - stickerHeight * scale) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only pending stickers are placed; later size changes leave stickers that were already
        // placed where they are.
        if (w > 0 && h > 0 && !pending.isEmpty()) {
            for (Sticker sticker : pending) {
                place(sticker);
            }
            pending.clear();
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (showBorder && currentSticker != null) {
            float[] p = currentSticker.getMappedBoundPoints();
            // The four edges: top (0,0)-(w,0), left (0,0)-(0,h), right (w,0)-(w,h) and bottom
            // (0,h)-(w,h), after the matrix.
            canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
            canvas.drawLine(p[0], p[1], p[4], p[5], borderPaint);
            canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
            canvas.drawLine(p[4], p[5], p[6], p[7], borderPaint);
            canvas.drawCircle(p[0], p[1], iconRadius, iconPaint);
            // The cross arms reach 0.4 of the radius each way from the corner; with a 36 px radius
            // that is 14.4 px.
            float d = iconRadius * 0.4f;
            canvas.drawLine(p[0] - d, p[1] - d, p[0] + d, p[1] + d, iconCrossPaint);
            canvas.drawLine(p[0] - d, p[1] + d, p[0] + d, p[1] - d, iconCrossPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event.getX(), event.getY());
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only while dragging a sticker, so a second finger after a press
                // outside any sticker does nothing.
                if (mode == MODE_DRAG && currentSticker != null && event.getPointerCount() >= 2) {
                    oldDistance = distance(event);
                    // Two fingers at one spot give a distance of 0, which would later be a
                    // divisor, so the gesture stays a drag.
                    if (oldDistance > 0) {
                        mode = MODE_ZOOM;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger ends the pinch without returning to drag, so the remaining
                // finger moves nothing until the next down.
                if (mode == MODE_ZOOM) {
                    mode = MODE_NONE;
                    if (listener != null && currentSticker != null) {
                        listener.onStickerZoomFinished(currentSticker);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                onUp(event);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the gesture with no listener calls and no change to the stickers.
                mode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    private boolean onDown(float x, float y) {
        mode = MODE_NONE;
        moved = false;
        downX = x;
        downY = y;
        lastX = x;
        lastY = y;
        // The delete circle is tested before any sticker, so pressing it deletes the selected
        // sticker even when another sticker lies under the circle.
        if (showBorder && currentSticker != null) {
            float[] p = currentSticker.getMappedBoundPoints();
            if (Math.hypot(x - p[0], y - p[1]) <= iconRadius) {
                mode = MODE_DELETE;
                return true;
            }
        }
        Sticker touched = null;
        // Searches from the top-most sticker down, matching the drawing order.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                touched = stickers.get(i);
                break;
            }
        }
        // Returning false on down makes this view miss the rest of the gesture, and the selection
        // stays unchanged.
        if (touched == null) {
            return false;
        }
        currentSticker = touched;
        mode = MODE_DRAG;
        invalidate();
        if (listener != null) {
            listener.onStickerTouchedDown(touched);
        }
        return true;
    }

    private void onMove(MotionEvent event) {
        if (currentSticker == null) {
            return;
        }
        if (mode == MODE_DRAG) {
            float x = event.getX();
            float y = event.getY();
            // lastX and lastY stay at the down point until the slop is passed, so the first
            // translation covers the whole distance. With a slop of 16 px, a move of 10 px is
            // ignored and a move to 20 px then shifts the sticker by 20 px.
            if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) {
                return;
            }
            moved = true;
            currentSticker.getMatrix().postTranslate(x - lastX, y - lastY);
            lastX = x;
            lastY = y;
            invalidate();
            if (listener != null) {
                listener.onStickerDragging(currentSticker, true);
            }
        } else if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
            float newDistance = distance(event);
            // Scales by the ratio to the previous distance and then stores the new one, so the
            // steps compound. A change from 200 px to 250 px scales by 1.25 about the midpoint of
            // the first two fingers.
            if (newDistance > 0 && oldDistance > 0) {
                float scale = newDistance / oldDistance;
                float midX = (event.getX(0) + event.getX(1)) / 2f;
                float midY = (event.getY(0) + event.getY(1)) / 2f;
                currentSticker.getMatrix().postScale(scale, scale, midX, midY);
                oldDistance = newDistance;
                moved = true;
                invalidate();
            }
        }
    }

    private void onUp(MotionEvent event) {
        Sticker sticker = currentSticker;
        // Deletion happens on lift, not on press, and also removes the sticker from pending in
        // case it was never placed.
        if (mode == MODE_DELETE && sticker != null) {
            stickers.remove(sticker);
            pending.remove(sticker);
            currentSticker = null;
            invalidate();
            if (listener != null) {
                listener.onStickerDeleted(sticker);
            }
        } else if (mode == MODE_DRAG && sticker != null) {
            if (moved) {
                lastClickedSticker = null;
                if (listener != null) {
                    listener.onStickerDragFinished(sticker);
                }
            } else {
                long time = event.getEventTime();
                // Say the double-tap timeout is 300 ms: clicks on the same sticker at 1000 ms and
                // 1200 ms make a double tap, while a second click at 1400 ms would not.
                boolean doubleTap = sticker == lastClickedSticker
                        && time - lastClickTime <= ViewConfiguration.getDoubleTapTimeout();
                // Clearing after a double tap makes a third quick tap a plain click rather than a
                // second double tap.
                lastClickedSticker = doubleTap ? null : sticker;
                lastClickTime = time;
                if (listener != null) {
                    listener.onStickerClicked(sticker);
                    if (doubleTap) {
                        listener.onStickerDoubleTapped(sticker);
                    }
                }
            }
        }
        // Every lift returns to MODE_NONE, whatever the mode was.
        mode = MODE_NONE;
    }

    /**
     * Measured between pointer indexes 0 and 1 only, so a third finger is ignored.
     */
    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
