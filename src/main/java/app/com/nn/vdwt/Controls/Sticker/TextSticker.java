/*
 * Sizes itself from a background drawable, or 300 by 120 when there is none or it has no intrinsic
 * size. It draws the drawable and then the text, laid out by StaticLayout in the drawable's padded
 * inner area and centred vertically. The text size starts at 32 sp, and resizeText lowers it one
 * pixel at a time toward 6 sp until the layout's height fits. setTypeface runs that fit; setText
 * and setDrawable change its inputs without refitting.
 */
package app.com.nn.vdwt.Controls.Sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Text drawn over a background drawable; the drawable's intrinsic size is the sticker's size.
 */
public class TextSticker extends Sticker {
    private static final int DEFAULT_WIDTH = 300;
    private static final int DEFAULT_HEIGHT = 120;

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final Rect padding = new Rect();
    /**
     * Text size limits in pixels; at density 2.0 they are 64 px and 12 px.
     */
    private final float maxTextSize;
    private final float minTextSize;
    private Drawable drawable;
    private String text = "";
    private int textColor = Color.WHITE;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private int width = DEFAULT_WIDTH;
    private int height = DEFAULT_HEIGHT;

    public TextSticker(Context context) {
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,
                context.getResources().getDisplayMetrics());
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6,
                context.getResources().getDisplayMetrics());
        paint.setTextSize(maxTextSize);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    public TextSticker setTextColor(int color) {
        textColor = color;
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        return resizeText();
    }

    public TextSticker setDrawable(Drawable drawable) {
        // mutate keeps the alpha set in draw from reaching other drawables that share this one's
        // state.
        this.drawable = drawable == null ? null : drawable.mutate();
        width = DEFAULT_WIDTH;
        height = DEFAULT_HEIGHT;
        padding.setEmpty();
        if (this.drawable != null) {
            // A drawable without a positive intrinsic size, such as one reporting -1, keeps the
            // default 300 by 120.
            if (this.drawable.getIntrinsicWidth() > 0 && this.drawable.getIntrinsicHeight() > 0) {
                width = this.drawable.getIntrinsicWidth();
                height = this.drawable.getIntrinsicHeight();
            }
            this.drawable.setBounds(0, 0, width, height);
            // Padding is the drawable's own content inset, and availableWidth and the vertical
            // centring subtract it.
            this.drawable.getPadding(padding);
        }
        return this;
    }

    /**
     * Shrinks the text size from the maximum until the text fits the bounds minus padding.
     */
    public TextSticker resizeText() {
        float size = maxTextSize;
        // Starting again from the maximum lets a shorter text grow back after a longer one shrank
        // the size.
        paint.setTextSize(size);
        int availableHeight = height - padding.top - padding.bottom;
        // Empty text or no usable width leaves the size at the maximum.
        if (text.isEmpty() || availableWidth() <= 0) {
            return this;
        }
        // Example: if the layout is 150 px tall at 64 px and 100 px is available, the size steps
        // 63, 62 and so on until the height fits. At the minimum the loop stops even if the text
        // still overflows.
        while (size > minTextSize && makeLayout().getHeight() > availableHeight) {
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        if (drawable != null) {
            drawable.setAlpha(getAlpha());
            drawable.draw(canvas);
        }
        if (!text.isEmpty() && availableWidth() > 0) {
            paint.setColor(textColor);
            // setColor also sets alpha, so the combined alpha must be set after it; 255 text alpha
            // with sticker alpha 128 gives 255 * 128 / 255 = 128.
            paint.setAlpha(Color.alpha(textColor) * getAlpha() / 255);
            StaticLayout layout = makeLayout();
            int availableHeight = height - padding.top - padding.bottom;
            // Centres the layout in the padded area; text taller than the area gets a negative
            // offset and overflows equally above and below.
            canvas.translate(padding.left, padding.top + (availableHeight - layout.getHeight()) / 2f);
            layout.draw(canvas);
        }
        canvas.restore();
    }

    private int availableWidth() {
        return width - padding.left - padding.right;
    }

    private StaticLayout makeLayout() {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, availableWidth())
                .setAlignment(alignment)
                .setIncludePad(false)
                .build();
    }
}
