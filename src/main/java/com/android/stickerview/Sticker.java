package com.android.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Something a StickerView holds: content of getWidth() x getHeight() placed on the view by its
 * matrix (move, zoom, rotate). A flip mirrors the content inside its box.
 */
public abstract class Sticker {
    /**
     * getMatrix() hands out this matrix itself; changing it moves the sticker.
     */
    private final Matrix matrix = new Matrix();
    private boolean flippedHorizontally;

    public Matrix getMatrix() {
        return matrix;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        canvas.save();
        // The content draws in its own 0..width x 0..height space; the matrix maps that space onto
        // the view.
        canvas.concat(matrix);
        if (flippedHorizontally) {
            // The mirror is about the box centre, applied inside the matrix, so the box stays in
            // place; corners and hit tests ignore the flip because the box is symmetric.
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        }
        drawContent(canvas);
        canvas.restore();
    }

    void flip() {
        flippedHorizontally = !flippedHorizontally;
    }

    /** The four corners of the box on the view: top-left, top-right, bottom-right, bottom-left. */
    float[] getMappedCorners() {
        float[] points = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    float[] getMappedCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix with zero scale has no inverse; such a sticker cannot be hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
