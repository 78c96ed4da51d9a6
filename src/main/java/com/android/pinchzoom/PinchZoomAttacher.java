package com.android.pinchzoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch-zoom and pan of an ImageView. The picture is first placed by the chosen scale type (the
 * base matrix); the user's zoom and pan (the zoom matrix) are applied on top of it, between 1x and
 * MAX_SCALE, and the picture is kept from leaving the view.
 */
public class PinchZoomAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MAX_SCALE = 3f;

    private ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final float[] values = new float[9];
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector panDetector;

    public PinchZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        // Only the MATRIX scale type makes the view use setImageMatrix; with any other type the
        // zoom matrix would be ignored.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomMatrix.getValues(values);
                float scale = values[Matrix.MSCALE_X];
                // Clamps the step so the total zoom stays within 1..MAX_SCALE. Only uniform scale
                // and translation go into zoomMatrix, so MSCALE_X is the zoom. Example: at 2.5x a
                // pinch factor of 1.5 is cut to 3 / 2.5 = 1.2.
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        panDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // No panning during a pinch; the scale about the focus point already moves the
                // picture.
                if (!scaleDetector.isInProgress()) {
                    // The detector reports the distance as previous minus current position, hence
                    // the negation.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }
        });
        // Before layout the view size is 0; onLayoutChange redoes the placement once the size is
        // known.
        update();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // MATRIX is what the attacher itself sets on the view and carries no placement rule, so it
        // is not accepted.
        if (scaleType != ImageView.ScaleType.MATRIX) {
            this.scaleType = scaleType;
            update();
        }
    }

    /**
     * Places the view's present drawable anew by the scale type, without zoom or pan. Called after
     * the picture changed.
     */
    public void update() {
        placeDrawable();
        resetZoom();
    }

    /**
     * Drops the user's zoom and pan: the picture is shown as the scale type places it.
     */
    public void resetZoom() {
        zoomMatrix.reset();
        apply();
    }

    /**
     * Detaches from the view; it is left showing the picture as it is.
     */
    public void cleanup() {
        // The null check makes repeat calls do nothing; afterwards placeDrawable and apply do
        // nothing either.
        if (imageView != null) {
            imageView.setOnTouchListener(null);
            imageView.removeOnLayoutChangeListener(this);
            imageView = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event; the pan detector skips moves while a pinch is in
        // progress.
        scaleDetector.onTouchEvent(event);
        panDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change redoes the placement; the user's zoom is kept, as apply() is called
        // instead of resetZoom().
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            placeDrawable();
            apply();
        }
    }

    private void placeDrawable() {
        baseMatrix.reset();
        Drawable d = imageView == null ? null : imageView.getDrawable();
        // With no drawable or no intrinsic size, the base matrix stays identity.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float vw = viewWidth(), vh = viewHeight();
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // Example: a 1000x500 view and a 2000x2000 picture give fit = min(0.5, 0.25) = 0.25, so
        // the picture is drawn 500x500 with dx = 250 and dy = 0.
        float fit = Math.min(vw / dw, vh / dh);
        float scale;
        switch (scaleType) {
            case CENTER:
                scale = 1f;
                break;
            case CENTER_CROP:
                scale = Math.max(vw / dw, vh / dh);
                break;
            case CENTER_INSIDE:
                scale = Math.min(1f, fit);
                break;
            // FIT_CENTER and every other type, FIT_XY, FIT_START and FIT_END included, are placed
            // as FIT_CENTER.
            default:
                scale = fit;
        }
        float dx = (vw - dw * scale) / 2f, dy = (vh - dh * scale) / 2f;
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate(dx, dy);
    }

    /**
     * Keeps the zoomed picture on the view (centred where it is smaller than the view, its edges
     * at or beyond the view's edges where it is larger) and hands the result to the view.
     */
    private void apply() {
        if (imageView == null) {
            return;
        }
        drawMatrix.set(baseMatrix);
        // postConcat applies the zoom after the base placement, in view coordinates, which is the
        // space of the detectors' focus points and scroll distances.
        drawMatrix.postConcat(zoomMatrix);
        Drawable d = imageView.getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = shift(rect.left, rect.right, viewWidth());
            float dy = shift(rect.top, rect.bottom, viewHeight());
            // The correction is written into zoomMatrix too, so the next gesture starts from the
            // corrected position.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * Example with size 100: a picture spanning -30..50 is narrower than the view and moves by 40
     * to 10..90; one spanning 20..220 is wider and moves by -20 so its left edge sits at 0.
     */
    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    private float viewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private float viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }
}
