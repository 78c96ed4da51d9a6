/*
 * Erases parts of a displayed image with finger strokes and returns the erased region as a new
 * bitmap. setImageBitmap fits the image to the max bounds and creates a same-sized mask. Each
 * onDraw repaints the image into that mask, replays every recorded stroke with a clearing paint,
 * and draws the mask over a tinted copy so erased spots show the tint. Touches are mapped from
 * screen to image space through the pan offset and pinch zoom before becoming stroke points, or
 * move the offset in pan mode. The stroke lists are static, shared by all instances, and emptied
 * whenever initPaints runs. setMaxWidth and setMaxHeight must precede setImageBitmap for fitting
 * to apply.
 */
package com.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.util.Logger;

import java.util.ArrayList;

/**
 * ImageView whose onDraw never calls super, so only the tinted image, the mask and the brush
 * cursor appear; it consumes all touch events.
 */
@SuppressLint("AppCompatCustomView")
public class TattooMakerEraser extends ImageView {

    /**
     * Fitted copy of the bitmap given to setImageBitmap; the view draws and exports this one, not
     * the drawable held by ImageView.
     */
    private Bitmap imageBitmap;

    /**
     * Its transform, such as a rotation from setAngle, persists and applies to every later image
     * and stroke drawn into the mask.
     */
    private Canvas maskCanvas;
    /**
     * Same size as imageBitmap; pixels cleared by strokes become transparent here and mark the
     * erased area.
     */
    private Bitmap maskBitmap;

    private Canvas pathCanvas;

    private Path currentPath;

    /**
     * Template for strokes: CLEAR makes covered pixels fully transparent whatever the color;
     * touchStart copies it for each stroke.
     */
    private Paint strokePaint;
    private Paint cursorPaint;
    private Paint linePaint;

    private MaskFilter blurFilter;

    /**
     * Brush width in screen pixels; strokes and the cursor divide it by scaleFactor so it looks
     * the same at any zoom.
     */
    private int brushSize = 100;
    private int cursorOffset = 150;

    private float cursorX = 100;
    private float cursorY = 100;

    private float canvasWidth, canvasHeight;

    private boolean useBlur = true;
    private boolean showCursor;

    /**
     * onDraw replays these in insertion order on every frame.
     */
    public static ArrayList<Stroke> strokes = new ArrayList<Stroke>();
    public static ArrayList<Stroke> redoStrokes = new ArrayList<Stroke>();

    private ScaleGestureDetector scaleDetector;
    /**
     * Kept between 1 and 6 by the pinch listener, but set without limits by setScale and
     * setScaleFactor.
     */
    private float scaleFactor = 1.f;
    /**
     * Screen-pixel pan, applied before the zoom both in onDraw and in touch mapping.
     */
    private float offsetX;
    private float offsetY;
    private int maxWidth;
    private int maxHeight;
    private float lastTouchX;
    private float lastTouchY;
    private float lastX;
    private float lastY;
    private int activePointerId = -1;
    private boolean panMode = false;
    private Matrix matrix = new Matrix();
    private Paint tintPaint;
    private Context context;
    private float[] points = new float[10];
    /**
     * Set on each ACTION_DOWN and cleared only through setDownTrue.
     */
    private boolean down = false;
    private Rect clipBounds;

    @Override
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    final String backupKey = "image_backup";

    public TattooMakerEraser(Context context) {
        this(context, null);
    }

    public TattooMakerEraser(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TattooMakerEraser(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initPaints switches this to a software layer right after, so software rendering is what
        // stays in effect.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        initPaints(context);
    }

    public void initPaints(Context context) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        this.context = context;

        // Because the lists are static, this discards strokes held by any other instance too.
        strokes.clear();
        redoStrokes.clear();

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(brushSize);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        pathCanvas = new Canvas();

        cursorPaint = new Paint();
        cursorPaint.setColor(ContextCompat.getColor(context, R.color.bg_light_gray));
        cursorPaint.setAntiAlias(true);
        cursorPaint.setDither(true);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(8);

        linePaint = new Paint();
        linePaint.setColor(Color.BLUE);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(10);

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // Radius 5 softens stroke edges; applied only while useBlur is true.
        this.blurFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);

        tintPaint = new Paint();
        tintPaint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.redcolor), PorterDuff.Mode.OVERLAY));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.imageBitmap = bm;
        // Fitting returns a bitmap of exactly maxWidth by maxHeight, so the mask created next
        // takes that size too.
        if (maxHeight != 0 && maxWidth != 0)
            this.imageBitmap = fitToBounds(this.imageBitmap, maxWidth, maxHeight);
        // Requires a non-null bitmap, because the mask size is read from it.
        this.maskBitmap = Bitmap.createBitmap(imageBitmap.getWidth(), imageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.maskCanvas = new Canvas(this.maskBitmap);
    }

    public void setCanvasHeightWidth(float canvasHeight, float canvasWidth) {
        this.canvasWidth = canvasHeight;
        this.canvasHeight = canvasWidth;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setImageBitmap has created both bitmaps.
        if (this.imageBitmap == null || this.maskBitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(offsetX, offsetY);
        // The pivot is canvasWidth and canvasHeight times the zoom; onTouchEvent inverts this same
        // translate and scale, so the two must change together.
        canvas.scale(scaleFactor, scaleFactor, canvasWidth * scaleFactor, canvasHeight * scaleFactor);
        // The tinted original is drawn under the mask, with the same pan and zoom, so erased areas
        // show the tint color through.
        canvas.drawBitmap(imageBitmap, matrix, tintPaint);

        this.clipBounds = canvas.getClipBounds();

        // Repainting the image each frame refills mask pixels where the image is opaque, so the
        // strokes replayed next decide what stays cleared; matrix is never modified in this class,
        // so it stays the identity.
        this.maskCanvas.drawBitmap(imageBitmap, matrix, null);
        for(int i=0; i< strokes.size(); i++) {
            if (strokes.get(i).getPaint() == null) {
                Log.d("check", String.valueOf(i) + " paint "+strokes.get(i).getPaint());
            }
            if (strokes.get(i).getPath() == null) {
                Log.d("check", String.valueOf(i)+ " path "+strokes.get(i).getPath());
            }
            // Each stroke keeps the width and blur it had when it started.
            maskCanvas.drawPath(strokes.get(i).getPath(), strokes.get(i).getPaint());
        }

        canvas.drawBitmap(maskBitmap, matrix, null);

        if (showCursor) {
            // Half the stroke width at the current zoom; after the canvas scale it shows as
            // brushSize / 2 screen pixels, 50 for the default 100.
            canvas.drawCircle(cursorX, cursorY, (brushSize / (2 * scaleFactor)), cursorPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int pointerIndex;
        float lastX = this.scaleFactor, lastY = this.scaleFactor;

        // Every event goes to the pinch detector first; ACTION_MOVE then skips strokes and panning
        // while a pinch is in progress.
        scaleDetector.onTouchEvent(motionEvent);
        // Cursor and strokes use the first pointer, while panning follows the tracked pointer id.
        // The point is mapped back through the pan and zoom of onDraw into image space.
        float pivotX = canvasWidth * scaleFactor, pivotY = canvasHeight * scaleFactor;
        // Example with zoom 2, no offset and canvasWidth 100: pivot 200, touch x 300 maps to (300
        // - 200) / 2 + 200 = 250, and onDraw puts 250 back at 200 + 2 * (250 - 200) = 300.
        float touchX = (motionEvent.getX() - offsetX - pivotX) / scaleFactor + pivotX;
        float touchY = (motionEvent.getY() - offsetY - pivotY) / scaleFactor + pivotY;
        cursorX = touchX;
        cursorY = touchY;

        // Masking drops the pointer index bits so events from any finger match their base action.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                down = true;
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                lastTouchX = x;
                lastTouchY = y;
                activePointerId = motionEvent.getPointerId(0);
                if (!panMode) {
                    touchStart(touchX, touchY);
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Panning follows the tracked pointer, so lifting one finger of two does not make
                // the offset jump.
                pointerIndex = motionEvent.findPointerIndex(activePointerId);
                float x = motionEvent.getX(pointerIndex);
                float y = motionEvent.getY(pointerIndex);
                if (!scaleDetector.isInProgress()) {
                    if (!panMode) {

                        touchMove(touchX, touchY);
                        invalidate();

                    } else {
                        float dx = x - lastTouchX, dy = y - lastTouchY;
                        offsetX = offsetX + dx;
                        offsetY = offsetY + dy;
                        invalidate();
                    }
                }
                // Updated even during a pinch, so the next pan delta starts from the finger's
                // current position.
                lastTouchX = x;
                lastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                if (!panMode) {
                    touchUp();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Index of the finger that went up, taken from the action's pointer index bits.
                pointerIndex = (motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = motionEvent.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // the tracked pointer went up, continue with the other one
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = motionEvent.getX(newPointerIndex);
                    lastTouchY = motionEvent.getY(newPointerIndex);
                    activePointerId = motionEvent.getPointerId(newPointerIndex);
                }
                break;
        }
        // Returning true claims the whole gesture, so later move and up events keep arriving.
        return true;
    }

    private void touchStart(float x, float y) {
        // every stroke gets its own path and paint so later brush changes don't affect it
        currentPath = new Path();
        Paint temPaint = new Paint(strokePaint);
        // Example: brushSize 100 at zoom 2 gives width 50 in image space, which the zoom draws
        // back at 100 screen pixels.
        temPaint.setStrokeWidth(brushSize / scaleFactor);
        if (useBlur) temPaint.setMaskFilter(blurFilter);
        strokes.add(new Stroke(currentPath, temPaint));

        currentPath.reset();
        currentPath.moveTo(x, y);

        showCursor = true;

        lastX = x;
        lastY = y;
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        // Moves under 4 units on both axes are dropped without moving the anchor, so small moves
        // add up until one passes.
        if (dx >= 4 || dy >= 4) {
            // The previous point is the control and the midpoint the end, giving a smooth curve;
            // from (10, 10) to (20, 10) the segment ends at (15, 10).
            currentPath.quadTo(this.lastX, this.lastY, (this.lastX + x) / 2.0f, (this.lastY + y) / 2.0f);
            lastX = x;
            lastY = y;
        }
    }

    private void touchUp() {
        // Extends the path from the last midpoint to the last accepted point, which quadTo never
        // reaches.
        currentPath.lineTo(lastX, lastY);
        pathCanvas.drawPath(currentPath, strokePaint);

        showCursor = false;
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
        // Applies only to strokes started later; existing strokes keep their own paint copies.
        this.strokePaint.setStrokeWidth(this.brushSize);
    }

    public void setCursorOffset(int offset) {
        this.cursorOffset = offset;
    }

    /**
     * The array needs at least 10 elements, since indices 0 to 9 are logged.
     */
    public void setPoints(float[] points) {
        this.points = points;
        Log.d("TattooMakerEraser", "Points p[0]= "+points[0] + " p[1]= "+points[1] +" p[2]= "+points[2] +" p[3]= "+points[3] +" p[4]= "+points[4] +" p[5]= "+points[5] +
                " p[6]= "+points[6] +" p[7]= "+points[7] +" p[8]= "+points[8] +" p[9]= "+points[9]);
    }

    public void setScaleFactor(float factor) {
       this.scaleFactor  = factor;
        Log.d("TattooMakerEraser", "Points mScaleFactor= "+this.scaleFactor);
    }

    /**
     * Needs setImageBitmap first, since maskCanvas is created there; rotation is about the mask's
     * origin and adds to earlier ones.
     */
    public void setAngle(float angle) {
        this.maskCanvas.rotate(angle);
        this.invalidate();
    }

    public void setScale(float scale) {
        this.scaleFactor = scale;
    }

    public void setDrawable(Drawable d) {
        this.setImageBitmap(((BitmapDrawable)d).getBitmap());
    }

    public boolean isDown() {
        return down;
    }

    public void setDownTrue(boolean down) {
        this.down = down;
    }

    private class ScaleListener extends  ScaleGestureDetector.SimpleOnScaleGestureListener{
        @Override
        public boolean onScale(ScaleGestureDetector detector){
            // Pinches compound: zoom 4 with a factor of 2 becomes 8, which the clamp below cuts to
            // 6.
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = Math.max(1f, Math.min(scaleFactor, 6.0f));
            invalidate();
            return true;

        }

    }

    /**
     * Pairs a path with the paint copy it started with, so onDraw replays it unchanged.
     */
    public class Stroke {
        Paint paint;
        Path path;

        Stroke(Path path, Paint brush) {
            this.paint = brush;
            this.path = path;
        }

        public Path getPath() {
            return path;
        }

        public Paint getPaint() {
            return paint;
        }
    }

    // keeps the source only where the mask is transparent
    public static Bitmap applyMask(Bitmap src, Bitmap mask_in) {
        // Output matches src size and config; the mask is drawn first, then SRC_OUT keeps src only
        // where the mask is transparent and removes the mask pixels.
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas mCanvas = new Canvas(dest);
        Paint paint = new Paint();

        mCanvas.drawBitmap(mask_in, 0.0F, 0.0F, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        mCanvas.drawBitmap(src, 0.0F, 0.0F, paint);
        return dest;
    }

    public Bitmap getImageBitmap() {
        return this.getResultBitmap();
    }

    /**
     * A new bitmap each call, holding the fitted image only where strokes cleared the mask or the
     * image itself was transparent.
     */
    public Bitmap getResultBitmap() {
        return applyMask(imageBitmap, maskBitmap);
    }

    /**
     * Reads the context field set by initPaints for the background color; returns the input
     * unchanged when a bound is not positive or the bitmap is null.
     */
    public Bitmap fitToBounds(Bitmap realImage, int maxWidth, int maxHeight) {
        Logger.debug("TattooMakerEraser", "MaxWidth and MaxHeight are " + maxWidth + "--" + maxHeight);
        if (maxWidth > 0 && maxHeight > 0 && realImage != null) {
            int width = realImage.getWidth();
            int height = realImage.getHeight();
            float ratioMax = (float) maxWidth / (float) maxHeight;

            float widthRatio = (float)maxWidth / (float)width;
            float heightRatio = (float) maxHeight / (float) height;

            // First scales to the full width: 400x200 into 300x300 gives ratio 0.75 and 300x150,
            // which fits.
            int finalWidth = (int) Math.floor((float)width * widthRatio), finalHeight = (int) Math.floor((float)height * widthRatio);
            // Too big, so the height ratio is used: 200x400 into 300x300 first gives 300x600, then
            // 0.75 gives 150x300.
            if (finalWidth > maxWidth || finalHeight > maxHeight) {
                finalWidth = (int) Math.floor((float)width * heightRatio);
                finalHeight = (int) Math.floor((float)height * heightRatio);
            }

            realImage = Bitmap.createScaledBitmap(realImage, finalWidth, finalHeight, true);

            // The gray-filled canvas has exactly the bounds, so the result always has the max size
            // whatever the image shape.
            Bitmap output = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            paint.setColor(ContextCompat.getColor(context, R.color.bg_light_gray));
            canvas.drawRect(0f, 0f, (float)canvas.getWidth(), (float)canvas.getHeight(), paint);
            float ratioBitmap = (float) finalWidth / finalHeight;
            // Wider shapes sit at the left, centered vertically (300x150 at y 75); taller ones sit
            // at the top, centered horizontally (150x300 at x 75).
            if (ratioBitmap >= ratioMax) {
                canvas.drawBitmap(realImage, 0f , (maxHeight - finalHeight) / 2f, null);
            } else {
                canvas.drawBitmap(realImage, (maxWidth - finalWidth )/ 2f , 0f, null);
            }
            return output;
        }
        return realImage;
    }
}
