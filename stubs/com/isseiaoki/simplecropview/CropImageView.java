/*
 * Stand-in for CropImageView of SimpleCropView (com.isseiaoki.simplecropview), a library that is
 * not served here. Called members only: it shows the bitmap fitted in the view under a crop frame
 * of the chosen CropMode (FIT_IMAGE = the whole picture, FREE, SQUARE, the fixed ratios); a touch
 * inside the frame moves it, a touch at a corner resizes it (keeping the mode's ratio), and
 * getCroppedBitmap() cuts the framed region out of the bitmap at the bitmap's own resolution.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    public enum CropMode {
        FIT_IMAGE, FREE, SQUARE, RATIO_4_3, RATIO_3_4, RATIO_16_9, RATIO_9_16
    }

    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH
    }

    private static final int MOVE = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final float density;
    private Bitmap bitmap;
    // The frame in bitmap pixels, and where the bitmap is drawn in the view.
    private final RectF frame = new RectF();
    private final RectF imageRect = new RectF();
    private float scale;
    private CropMode cropMode = CropMode.FIT_IMAGE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = Color.WHITE;
    private int handleColor = Color.WHITE;
    private int guideColor = Color.LTGRAY;
    private int touched = -1;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placeImage();
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    /**
     * The framed region of the bitmap, or null while there is no bitmap.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.round(frame.left), top = Math.round(frame.top);
        int width = Math.max(1, Math.min(Math.round(frame.width()), bitmap.getWidth() - left));
        int height = Math.max(1, Math.min(Math.round(frame.height()), bitmap.getHeight() - top));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /**
     * The frame's width to height, or 0 where any ratio goes.
     */
    private float ratio() {
        switch (cropMode) {
            case FIT_IMAGE:
                return (float) bitmap.getWidth() / bitmap.getHeight();
            case SQUARE:
                return 1f;
            case RATIO_4_3:
                return 4f / 3f;
            case RATIO_3_4:
                return 3f / 4f;
            case RATIO_16_9:
                return 16f / 9f;
            case RATIO_9_16:
                return 9f / 16f;
            default:
                return 0f;
        }
    }

    /**
     * The largest frame of the mode's ratio, centred on the picture.
     */
    private void resetFrame() {
        if (bitmap != null) {
            float bw = bitmap.getWidth(), bh = bitmap.getHeight(), r = ratio();
            float w = bw, h = bh;
            if (r > 0) {
                if (bw / bh > r) {
                    w = bh * r;
                } else {
                    h = bw / r;
                }
            }
            frame.set((bw - w) / 2f, (bh - h) / 2f, (bw + w) / 2f, (bh + h) / 2f);
        }
        invalidate();
    }

    private void placeImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            scale = 0;
            return;
        }
        float margin = 16 * density;
        scale = Math.min((getWidth() - 2 * margin) / bitmap.getWidth(), (getHeight() - 2 * margin) / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || scale <= 0) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, paint);
        float l = imageRect.left + frame.left * scale, t = imageRect.top + frame.top * scale;
        float r = imageRect.left + frame.right * scale, b = imageRect.top + frame.bottom * scale;
        paint.setStyle(Paint.Style.STROKE);
        if (guideShowMode == ShowMode.SHOW_ALWAYS || touched >= 0) {
            paint.setColor(guideColor);
            paint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(l + (r - l) * i / 3f, t, l + (r - l) * i / 3f, b, paint);
                canvas.drawLine(l, t + (b - t) * i / 3f, r, t + (b - t) * i / 3f, paint);
            }
        }
        paint.setColor(frameColor);
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(l, t, r, b, paint);
        if (handleShowMode == ShowMode.SHOW_ALWAYS || touched >= 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(handleColor);
            for (int i = 0; i < 4; i++) {
                canvas.drawCircle(i % 2 == 0 ? l : r, i < 2 ? t : b, 7 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || scale <= 0) {
            return false;
        }
        float x = (event.getX() - imageRect.left) / scale, y = (event.getY() - imageRect.top) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = hit(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touched == MOVE) {
                    frame.offset(clamp(x - lastX, -frame.left, bitmap.getWidth() - frame.right),
                            clamp(y - lastY, -frame.top, bitmap.getHeight() - frame.bottom));
                } else if (touched >= 0) {
                    resize(touched, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = -1;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /**
     * The corner (0 top left, 1 top right, 2 bottom left, 3 bottom right) within reach of the
     * point, else MOVE inside the frame, else -1.
     */
    private int hit(float x, float y) {
        float reach = 24 * density / scale;
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - (i % 2 == 0 ? frame.left : frame.right)) <= reach
                    && Math.abs(y - (i < 2 ? frame.top : frame.bottom)) <= reach) {
                return i;
            }
        }
        return frame.contains(x, y) ? MOVE : -1;
    }

    /**
     * Moves the corner to the point while the opposite corner stays; the frame keeps the mode's
     * ratio, a least size, and stays on the picture.
     */
    private void resize(int corner, float x, float y) {
        boolean left = corner % 2 == 0, top = corner < 2;
        float ax = left ? frame.right : frame.left, ay = top ? frame.bottom : frame.top;
        float least = 32 * density / scale, r = ratio();
        float w = Math.max(least, left ? ax - x : x - ax), h = Math.max(least, top ? ay - y : y - ay);
        if (r > 0) {
            if (w / h > r) {
                h = w / r;
            } else {
                w = h * r;
            }
        }
        float maxW = left ? ax : bitmap.getWidth() - ax, maxH = top ? ay : bitmap.getHeight() - ay;
        if (w > maxW) {
            w = maxW;
            h = r > 0 ? w / r : h;
        }
        if (h > maxH) {
            h = maxH;
            w = r > 0 ? h * r : w;
        }
        frame.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
