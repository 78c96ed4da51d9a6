package com.android.stickerview;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * A sticker that shows a drawable, with an alpha and a tint.
 */
public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // The bounds match getWidth() x getHeight(), the box that the sticker's matrix places.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    /** 0 (invisible) .. 255 (opaque). */
    public void setAlpha(int alpha) {
        // Alpha and tint are both kept on the drawable, so they combine.
        drawable.setAlpha(alpha);
    }

    /**
     * Recolours the visible pixels and keeps their alpha (SRC_ATOP); a fully transparent colour
     * leaves the drawable as it is.
     */
    public void setTint(int color) {
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    protected void drawContent(Canvas canvas) {
        drawable.draw(canvas);
    }
}
