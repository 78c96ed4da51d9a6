/*
 * Draws a text over a drawable. The drawable is drawn at its intrinsic size and sets the box. The
 * text is laid out in a StaticLayout as wide as the box and centred vertically. Colour, shadow and
 * typeface go onto one shared TextPaint; alignment, gradient, alpha and size bounds are kept in
 * fields. drawContent lays out at the paint's current size and never resizes, so resizeText must
 * run again after the text, box, typeface or size bounds change. setDrawable must come before any
 * size query or draw.
 */
package com.android.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A sticker that writes a text inside the box of its drawable (the drawable is drawn behind it).
 * resizeText picks the largest text size, from the maximum down to the minimum, at which the
 * text fits the box.
 */
public class TextSticker extends Sticker {
    private final Context context;
    /**
     * Shared by makeLayout and drawContent; the size chosen by resizeText stays here.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    private String text;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * Null draws in the paint's solid colour; otherwise holds the start and end colours.
     */
    private int[] gradientColors;
    private int alpha = 255;
    private float maxTextSizePixels;
    private float minTextSizePixels;

    public TextSticker(Context context) {
        this.context = context;
        // TypedValue scales sp by the display's scaledDensity: at 2.0, 32sp gives 64px.
        maxTextSizePixels = spToPx(32);
        minTextSizePixels = spToPx(6);
        textPaint.setTextSize(maxTextSizePixels);
    }

    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /** The drawable is the background, and its size is the text box. */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        gradientColors = null;
        textPaint.setColor(color);
    }

    /** Fills the text with a left-to-right gradient from startColor to endColor. */
    public void setGradientColors(int startColor, int endColor) {
        gradientColors = new int[]{startColor, endColor};
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    /** A radius of 0 draws no shadow. */
    public void setShadow(int radius, int dx, int dy, int color) {
        if (radius > 0) {
            textPaint.setShadowLayer(radius, dx, dy, color);
        } else {
            textPaint.clearShadowLayer();
        }
    }

    public void setTypeface(android.graphics.Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public void setMaxTextSize(float sp) {
        maxTextSizePixels = spToPx(sp);
    }

    public void setMinTextSize(float sp) {
        minTextSizePixels = spToPx(sp);
    }

    /** 0 (invisible) .. 255 (opaque); kept through colour changes. */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void resizeText() {
        if (text == null || text.length() == 0 || drawable == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float size = maxTextSizePixels;
        textPaint.setTextSize(size);
        // Steps down 2px while the wrapped layout is taller than the box. With max 64 and min 11
        // the sizes run 64, 62 … 12, then the clamp gives 11 and the loop stops. Text that still
        // overflows at the minimum stays at that size.
        while (size > minTextSizePixels && makeLayout().getHeight() > getHeight()) {
            size = Math.max(size - 2, minTextSizePixels);
            textPaint.setTextSize(size);
        }
    }

    private StaticLayout makeLayout() {
        // Rebuilt on each call because the paint's size may have changed; lines wrap at the box
        // width.
        return new StaticLayout(text, textPaint, getWidth(), alignment, 1f, 0f, true);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        if (text == null || text.length() == 0) {
            return;
        }
        StaticLayout layout = makeLayout();
        if (gradientColors != null) {
            // Starting left at the box width and right at 0 lets the first line set both, so the
            // gradient spans only the lines' inked range.
            float left = getWidth();
            float right = 0;
            for (int i = 0; i < layout.getLineCount(); i++) {
                left = Math.min(left, layout.getLineLeft(i));
                right = Math.max(right, layout.getLineRight(i));
            }
            // Keeping the end at least 1px past the start avoids a zero-length gradient when every
            // line is empty.
            textPaint.setShader(new LinearGradient(left, 0, Math.max(right, left + 1), 0,
                    gradientColors[0], gradientColors[1], Shader.TileMode.CLAMP));
        } else {
            textPaint.setShader(null);
        }
        // Applied at each draw, since setColor in setTextColor may have reset the paint's alpha.
        textPaint.setAlpha(alpha);
        canvas.save();
        // Box 200px, layout 120px: shifted down 40px. A layout taller than the box gives a
        // negative shift.
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
