/*
 * An ImageView subclass that shows a bitmap under a pan and zoom matrix and lets the user erase
 * parts of it in two ways. Manual erase records touch strokes as paths drawn with a blurred
 * CLEAR-mode paint. Auto erase samples the pixel under a cursor held above the finger and makes
 * every pixel within a per-channel threshold of it transparent. Each touch is first mapped into
 * image coordinates through the matrix, then either pans or pinches the matrix (while zoomEnabled
 * is set) or feeds the active erase mode. Manual strokes are undone by moving Path and Paint pairs
 * between lists, while auto-erase steps are saved as image files whose paths, together with
 * stepIndex and maxStepIndex, bound undo and redo.
 */
package com.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.TattooEraserActivity;
import com.pelvavex.photosuit.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("AppCompatCustomView")
public class EraserView extends ImageView implements View.OnTouchListener {
    /**
     * Committed manual-erase strokes in image coordinates, kept index-aligned with paints so that
     * onDraw draws paths.get(i) with paints.get(i).
     */
    public ArrayList<Path> paths;
    /**
     * One Paint copy per committed stroke, so a later brush-size change does not alter strokes
     * already drawn.
     */
    public ArrayList<Paint> paints;
    /**
     * Stroke paint for manual erase; its stroke width tracks the zoom-adjusted brushSize and it is
     * copied into paints when a stroke ends.
     */
    public Paint eraserPaint;
    /**
     * File paths of auto-erase snapshots in order; entry 0 is the image as it was before the first
     * auto erase, and each later entry is the result of one erase.
     */
    public ArrayList<String> tempImagePaths;
    /**
     * Horizontal scale read back from matrix after gestures and animations; onTouchEvent copies it
     * into zoomFactor.
     */
    float currentScale;
    /**
     * centerX and centerY hold the touch point in image coordinates; cursorX and cursorY hold the
     * brush point drawn above it.
     */
    float centerX, centerY, cursorX, cursorY, lastX, lastY;
    Paint bitmapPaint;
    TattooEraserActivity activity;
    /**
     * targetScale, scaleStep, pivotX and pivotY drive ScaleTask; targetX and targetY are the
     * translation that PositionTask animates toward.
     */
    float minScale,maxScale,targetScale,targetX,targetY,scaleStep ,pivotX,pivotY;
    /**
     * 0 makes onSizeChanged fit baseBitmap into the view; any other value keeps scale 1 and only
     * centers it.
     */
    private int fitMode = 0;
    /**
     * maxWidth and maxHeight are the box that fitBitmap scales into; while either is 0 the bitmap
     * is used as given.
     */
    int maxWidth, maxHeight, pathCount = 0, savedCount = 0, brushSize = 30;
    /**
     * The six channel bounds are computed from the last auto-erase sample; maxStepIndex is the
     * highest step reached, and redo is allowed only while stepIndex is below it.
     */
    int maxStepIndex, redHigh, blueLow, greenLow, blueHigh, redLow, greenHigh;
    boolean animating ;
    List<Map<Integer, List<Integer>>> colorIndexMap;
    Context context;
    int imageHeight,imageWidth;
    /**
     * onDraw enforces that autoErase wins over manualErase, and both modes switch zoomEnabled off.
     */
    boolean autoErase = false, zoomEnabled=true, manualErase = false;
    /**
     * currentBitmap is the image being edited; auto erase replaces it with a new bitmap on each
     * step rather than changing its pixels.
     */
    Bitmap currentBitmap,blankBitmap,resultBitmap;
    Rect clipRect;
    /**
     * Full display size, used to size blankBitmap and baseBitmap.
     */
    private final int screenHeight, screenWidth;
    File[] tempFiles;
    /**
     * threshold is the per-channel tolerance used around the sampled color; stepIndex counts
     * auto-erase snapshots and after each erase equals the size of tempImagePaths.
     */
    int threshold,stepIndex;
    /**
     * Strokes removed by undo in manual mode, paired by index with undonePaints and restored
     * last-in first-out by redo.
     */
    private ArrayList<Path> undonePaths;
    private ArrayList<String> undoneTempImagePaths;
    private ArrayList<Paint> undonePaints;
    /**
     * The stroke being drawn by the current finger; it is drawn live and moved into paths on
     * ACTION_UP.
     */
    private Path currentPath;
    /**
     * Half-length of each crosshair arm and radius of the dashed ring drawn in auto-erase mode.
     */
    private int crosshairLength=50;
    /**
     * How far the brush cursor sits above the finger, in screen pixels before zoom scaling.
     */
    int offsetDistance;
    private Paint linePaint, ringPaint, brushPaint, outerCirclePaint;
    /**
     * Canvas for cursor graphics; after setImageBitmap and onSizeChanged it draws into baseBitmap,
     * not into the bitmap on screen.
     */
    private Canvas canvas = new Canvas();
    /**
     * The fitted image as first set; resetDrawing restores it, and since auto erase always builds
     * new bitmaps it remains unchanged.
     */
    private Bitmap originalImage;
    private BlurMaskFilter blurFilter;
    /**
     * Screen-sized bitmap that backs the cursor canvas; its size is what onSizeChanged fits and
     * checkImageConstraints bounds.
     */
    private Bitmap baseBitmap = null;
    private int viewWidth, viewHeight;
    /**
     * Image-to-view transform applied in onDraw; savedMatrix holds its state at the start of a
     * drag or pinch so each move is applied to that snapshot.
     */
    Matrix matrix;
    Matrix savedMatrix;
    /**
     * Screen position of the ACTION_DOWN that started a drag.
     */
    PointF lastTouch;
    /**
     * Set on the first touch handled with zoom enabled; getResultBitmap then renders at the matrix
     * scale instead of at the bitmap size.
     */
    boolean hasTransform;
    /**
     * 0 means no gesture, 1 a one-finger drag, 2 a two-finger pinch.
     */
    int touchMode;
    float spacing;
    int scaledOffset;
    /**
     * Finger spacing at ACTION_POINTER_DOWN; pinch scale is the current spacing divided by this
     * value.
     */
    float startDistance;
    PointF midPoint = new PointF();
    /**
     * cursorRadius is the dot drawn at the touch point; zoomFactor divides brush size and cursor
     * offset so both keep their on-screen size at any zoom.
     */
    float cursorRadius,zoomFactor;
    /**
     * Brush size as chosen by the user, before dividing by zoomFactor.
     */
    int baseBrushSize;
    /**
     * Created on the constructing thread, so PositionTask and ScaleTask run on that thread's
     * looper along with drawing and touch handling.
     */
    private Handler handler;
    private Runnable positionTask, scaleTask;
    /**
     * Reused buffer for reading matrix values on every touch event, which avoids an allocation per
     * event.
     */
    float[] matrixValues;
    int scratchInts[] = new int[8];
    Paint scratchPaint;


    public EraserView(Context context) {
        this(context, null);

    }

    /**
     * Builds the empty stroke and snapshot lists, the screen-sized blank bitmap and the paints,
     * then registers itself as its own touch listener.
     */
    public EraserView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;
        // The view only works inside that activity: the cast throws ClassCastException for any
        // other context, and onTouchEvent calls back into it.
        activity = (TattooEraserActivity) getContext();

        fitMode = 0;
        pathCount = 0;
        savedCount = 0;
        brushSize = 30;
        offsetDistance = 100;
        baseBitmap = null;

        matrixValues = new float[9];
        matrix = new Matrix();
        savedMatrix = new Matrix();
        lastTouch = new PointF();
        hasTransform = false;
        touchMode = 0;
        animating = false;
        startDistance = 1.0f;
        midPoint = new PointF();
        handler = new Handler();
        // ---------------- initialise zoom ------------------------------------
        this.minScale = 0.4f;
        // Pinch zoom is clamped to minScale and maxScale; onSizeChanged replaces minScale with the
        // fit scale.
        this.maxScale = 8.0f;
        paths = new ArrayList<Path>();
        paints = new ArrayList<Paint>();
        undonePaths = new ArrayList<Path>();
        tempImagePaths = new ArrayList<String>();
        undoneTempImagePaths = new ArrayList<String>();
        undonePaints = new ArrayList<Paint>();

        lastX = 100;
        lastY = 50;
        centerX = 100f;
        centerY = 250;
        threshold = 20;
        // stepIndex starts at 1 so that, after the first auto erase saves the base snapshot and
        // the erased result, it equals the two entries in tempImagePaths.
        stepIndex = 1;
        maxStepIndex = 0;
        cursorRadius = 10;
        baseBrushSize = 30;
        zoomFactor = 1;
        scratchInts = new int[8];
        colorIndexMap = new ArrayList<Map<Integer, List<Integer>>>();
        positionTask = new PositionTask(this);
        scaleTask = new ScaleTask(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setOnTouchListener(this);
        setBackgroundColor(Color.TRANSPARENT);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Transparent bitmap the size of the display.
        blankBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        currentPath = new Path();
        eraserPaint = new Paint();
        eraserPaint.setColor(Color.TRANSPARENT);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStrokeWidth(brushSize);
        eraserPaint.setAlpha(0);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR mode makes strokes drawn with this paint wipe the destination pixels to
        // transparent instead of painting a color.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The normal blur with radius 20 softens the edges of erased strokes.
        blurFilter = new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL);
        eraserPaint.setMaskFilter(blurFilter);
        System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% :-- " + currentBitmap);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        // initPaint calls setUpDrawing, so setUpDrawing runs twice here, and each run replaces
        // eraserPaint with a new paint that has the same settings as the one built above.
        initPaint();
        setUpDrawing();

        // The drawing cache keeps a bitmap copy of what the view last drew.
        this.setDrawingCacheEnabled(true);
    }

    @Override
    public int getMaxWidth() {
        return maxWidth;
    }


    /**
     * Must be set together with setMaxHeight before setImageBitmap, since fitBitmap reads both
     * values at that time.
     */
    @Override
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Does not pass the bitmap to ImageView; onDraw draws currentBitmap itself under matrix.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // fitBitmap letterboxes the image into a maxWidth by maxHeight bitmap, so image
        // coordinates later match that box and not the source pixels.
        currentBitmap = fitBitmap(bitmap);
        originalImage = currentBitmap;
        imageWidth = currentBitmap.getWidth();
        imageHeight = currentBitmap.getHeight();
        centerX = (imageWidth / 2);
        centerY = (imageHeight / 2);
        cursorX = centerX;
        // The cursor starts offsetDistance above the image center.
        cursorY = centerY - offsetDistance;
        // The cursor canvas draws on baseBitmap, which has the fitted image's screen size and
        // serves the bounds check and the fitting on a size change.
        baseBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(baseBitmap);
        // The matrix is still identity here unless a size change already ran, so the image lands
        // at the canvas origin.
        canvas.drawBitmap(currentBitmap, matrix, bitmapPaint);
        invalidate();
    }

    /**
     * Scales the bitmap to fit inside maxWidth by maxHeight while keeping its aspect ratio, then
     * centers it on a transparent bitmap of exactly that size. For example 1000x500 into 800x800
     * gives scaleX 0.8, so 800x400 is drawn at dy 200; 500x1000 gives scaleX 1.6, so 800x1600 is
     * too tall and the height factor 0.8 gives 400x800 at dx 200.
     */
    public Bitmap fitBitmap(Bitmap bitmap) {
        Log.v("EraserView", "MaxWidth and MaxHeight are " + this.maxWidth + "--" + this.maxHeight);
        if (this.maxWidth > 0 && this.maxHeight > 0 && bitmap != null) {

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float scaleX = (float) this.maxWidth / (float) width;
            float scaleY = (float) this.maxHeight / (float) height;
            int newWidth = (int) Math.floor(width * scaleX);
            // Both dimensions use the same factor so the aspect ratio is kept; the width factor is
            // tried first and the height factor is used if the result overflows.
            int newHeight = (int) Math.floor(height * scaleX);

            // Determine the best x and y position for inner image
            float dx = 0, dy = 0;


            if (newWidth > maxWidth || newHeight > maxHeight) {
                newWidth = (int) Math.floor(width * scaleY);
                newHeight = (int) Math.floor(height * scaleY);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

            Bitmap newBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);

            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

            // An image at least as wide, relative to its height, as the box fills the width and is
            // centered vertically; otherwise it fills the height and is centered horizontally.
            float bitmapRatio = (float) newWidth / (float) newHeight;
            float boxRatio = (float) maxWidth / maxHeight;

            if (bitmapRatio >= boxRatio) {
                dx = 0;
            } else {
                dx = (maxWidth - newWidth) / 2f;
            }
            if (bitmapRatio >= boxRatio) {
                dy = (maxHeight - newHeight) / 2f;
            } else {
                dy = 0;
            }

            canvas.drawBitmap(bitmap, dx, dy, null);

            return newBitmap;
        } else
            return bitmap;
    }

    /**
     * Brings the image back within bounds after a gesture. It first raises the scale to minScale
     * around the view center, then for each axis picks a target translation and starts
     * PositionTask to animate toward it.
     */
    private void checkImageConstraints() {
        if (baseBitmap != null) {
            float[] values = new float[9];
            matrix.getValues(values);
            currentScale = values[Matrix.MSCALE_X];

            // Scales by the missing ratio, for example 0.5 / 0.4 = 1.25, so MSCALE_X ends exactly
            // at minScale.
            if (currentScale < this.minScale) {
                matrix.postScale(this.minScale / currentScale, this.minScale / currentScale, viewWidth / 2, viewHeight / 2);
                invalidate();
            }

            matrix.getValues(values);
            currentScale = values[Matrix.MSCALE_X];
            offsetX = values[Matrix.MTRANS_X];
            offsetY = values[Matrix.MTRANS_Y];

            // Negative when the scaled bitmap is wider than the view. For example a 1080 wide view
            // showing 1080 pixels at scale 2 gives -1080, so a translation of 50 is pulled back to
            // 0 and -1200 is pulled to -1080.
            int hiddenWidth = (viewWidth - (int) (baseBitmap.getWidth() * currentScale));
            int hiddenHeight = (viewHeight - (int) (baseBitmap.getHeight() * currentScale));
            boolean notFixedX = false;
            boolean notFixedY = false;

            // An image narrower than the view is centered; a wider one may not leave a gap on the
            // left (offset above 0) or on the right (offset below hiddenWidth).
            if (hiddenWidth >= 0) {
                notFixedX = true;
                targetX = hiddenWidth / 2;
            } else if (offsetX > 0) {
                notFixedX = true;
                targetX = 0;
            } else {
                if (offsetX < hiddenWidth) {
                    notFixedX = true;
                    targetX = hiddenWidth;
                }
            }

            // The same rules as for x, applied to height and vertical translation.
            if (hiddenHeight >= 0) {
                notFixedY = true;
                targetY = hiddenHeight / 2;
            } else if (offsetY > 0) {
                notFixedY = true;
                targetY = 0;
            } else if (offsetY < hiddenHeight) {
                notFixedY = true;
                targetY = hiddenHeight;
            }

            // An axis that is already in bounds keeps its current offset as target, so
            // PositionTask moves only the other axis.
            if (notFixedX || notFixedY) {
                if (!notFixedY) targetY = offsetY;
                if (!notFixedX) targetX = offsetX;

                // animating blocks drag and pinch in onTouchEvent until PositionTask finishes.
                animating = true;
                handler.removeCallbacks(positionTask);
                // Removing first keeps at most one pending PositionTask from this call; the first
                // step runs after 100 ms.
                handler.postDelayed(positionTask, 100);
            }
            System.out.println("Entered checkImageConstraints");
        }
    }

    private void initPaint() {
        bitmapPaint = new Paint();
        setUpDrawing();

    }

    /**
     * Needs at least two pointers; the midpoint is the pivot for pinch scaling.
     */
    private void computeMidpoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Straight-line distance in pixels between pointers 0 and 1.
     */
    @SuppressLint("FloatMath")
    private float computeSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        System.out.println("spacing x :---- " + x + "  spacing y :---- " + y);
        return (float) Math.sqrt(x * x + y * y);

    }

    /**
     * Clears the cursor canvas and draws the ring at the brush point.
     */
    public void drawCursor() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Divides the screen offset by zoom so the cursor stays the same distance above the finger
        // on screen. For example offset 100 at zoom 2 gives 50 image units, which the matrix shows
        // as 100 pixels.
        scaledOffset = (int) (offsetDistance / zoomFactor);
        // Overwrites the unscaled cursorY that onTouchEvent and setOffsetDistanceSize set just
        // before.
        cursorY = (centerY - scaledOffset);
        canvas.drawCircle(cursorX, cursorY, offsetDistance, brushPaint);
    }

    /**
     * Renders the view into a new bitmap and writes it as a PNG at the root of external storage; a
     * failed write is only printed. The call to draw runs onDraw, so any cursor overlay of an
     * active erase mode is included.
     */
    public Bitmap getResultBitmap() {
        // With a transform, the output is the scaled image size; for example scale 1.5 on an
        // 800x800 bitmap gives a 1200x1200 result.
        if (hasTransform) {
            float values[] = new float[9];
            matrix.getValues(values);
            float dx = values[Matrix.MTRANS_X];
            float dy = values[Matrix.MTRANS_Y];

            float width = (values[Matrix.MSCALE_X] * currentBitmap.getWidth());
            float height = (values[Matrix.MSCALE_Y] * currentBitmap.getHeight());

            // Removing the translation draws the image from the output's top-left corner; the same
            // translation is added back afterwards, so the on-screen view is left as before.
            matrix.postTranslate(-dx, -dy);
            System.out.println("Global x :" + dx + "Global y :" + dy + "@@@@@@Width:" + width + "@@@@@@Height:" + height+"x---"+lastX+"y--"+lastY);
            this.invalidate();
            resultBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            // draw renders through onDraw, so erase strokes under the matrix are part of the
            // result.
            draw(new Canvas(resultBitmap));
            matrix.postTranslate(dx, dy);
            try {
                resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/" + "sign.png")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {

            // Without a transform, the output has the bitmap's own size and uses whatever the
            // matrix currently holds.
            Bitmap bitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            draw(new Canvas(bitmap));


            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/" + "sign.png")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            resultBitmap = bitmap;
        }


        return resultBitmap;
    }

    /**
     * Returns a pixel copy of currentBitmap and lowers stepIndex by one; once stepIndex goes below
     * 0 it returns currentBitmap itself instead of a copy. Returns null when there is no image.
     */
    public Bitmap getPixelsBack() {

        if (currentBitmap == null) {
            return null;
        }
        int W = currentBitmap.getWidth();
        int H = currentBitmap.getHeight();
        int[] pixels = new int[W * H];
        currentBitmap.getPixels(pixels, 0, W, 0, 0, W, H);

        stepIndex--;

        if (stepIndex < 0) {

            return currentBitmap;
        }

        return Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888);
    }

    /**
     * Moves the most recently undone snapshot back onto tempImagePaths and decodes it;
     * BitmapFactory returns null if the file cannot be read.
     */
    public Bitmap getRedoImage() {
        if(undoneTempImagePaths.size() > 0) {
            // Keeps stepIndex equal to the number of snapshots now in tempImagePaths.
            stepIndex = stepIndex+1;
            tempImagePaths.add(undoneTempImagePaths.remove(undoneTempImagePaths.size()-1));
            return BitmapFactory.decodeFile(tempImagePaths.get(tempImagePaths.size()-1));
        }
        else{
            Toast.makeText(getContext(), "Its Original Image No need Undo", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    //Undo
    public Bitmap getUndoImage() {
        // Pops the newest snapshot onto the undone list and decodes the one now last, which is the
        // state before that erase. For example [s0, s1, s2] at step 3 becomes [s0, s1], returning
        // s1 at step 2.
        if(tempImagePaths.size()>0){
            stepIndex = stepIndex-1;
            undoneTempImagePaths.add(tempImagePaths.remove(tempImagePaths.size()-1));
            return BitmapFactory.decodeFile(tempImagePaths.get(tempImagePaths.size()-1));
        }
        else{
            Toast.makeText(getContext(), "Its Original Image No need Undo", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Draws the image under the matrix, then, in the same transformed space, the committed
     * strokes, the live stroke and the cursor for the active erase mode.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setImageBitmap has supplied an image.
        if (currentBitmap == null || canvas == null) {
            return;
        }
        super.onDraw(canvas);
        canvas.save();

        // this.canvas is the cursor canvas field; the parameter canvas is the one that draws to
        // the screen.
        if (this.canvas == null) {
            this.canvas = new Canvas(currentBitmap);
        }
        this.canvas.drawColor(Color.TRANSPARENT);
        clipRect = canvas.getClipBounds();
        // The bitmap is drawn with the matrix directly, while the lines below rely on concat so
        // that paths and cursor positions, kept in image coordinates, land on the same pixels.
        canvas.drawBitmap(currentBitmap, matrix, bitmapPaint);
        canvas.concat(matrix);
        // With CLEAR mode on the software layer, each stroke wipes the image pixels drawn just
        // before it in this pass, so what lies behind the view shows through.
        for (int i = 0; i < paints.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }

        canvas.drawPath(currentPath, eraserPaint);
        // Auto erase takes priority: it clears manualErase and zoomEnabled on every frame, so
        // setting both modes results in auto erase.
        if (autoErase) {
            manualErase = false;
            zoomEnabled = false;
            // Four crosshair arms leave a 2-unit gap around the brush point, then a dashed ring of
            // radius crosshairLength is drawn.
            canvas.drawLine(cursorX - crosshairLength, cursorY, cursorX - 2, cursorY, linePaint);
            canvas.drawLine(cursorX + 2, cursorY, cursorX + crosshairLength, cursorY, linePaint);
            canvas.drawLine(cursorX, cursorY - crosshairLength, cursorX, cursorY - 2, linePaint);
            canvas.drawLine(cursorX, cursorY + 2, cursorX, cursorY + crosshairLength, linePaint);
            canvas.drawCircle(cursorX, cursorY, crosshairLength, ringPaint);


            canvas.drawCircle(centerX, centerY, cursorRadius, outerCirclePaint);
        } else if(manualErase) {
            autoErase = false;
            zoomEnabled = false;
            canvas.drawCircle(centerX, centerY, cursorRadius, outerCirclePaint);
            canvas.drawCircle(cursorX, cursorY, brushSize / 2, brushPaint);
            // Fills the cursor canvas with the overlay color; this canvas is not the one drawn to
            // the screen.
            this.canvas.drawColor(context.getResources().getColor(R.color.bg_light_gray_op));
            invalidate();
        }
        canvas.restore();
        // Invalidating from onDraw schedules another frame, so the view keeps redrawing while it
        // is visible.
        this.invalidate();
    }
    float offsetX;
    float offsetY;
    /**
     * Once an image exists, sets the base matrix for the new view size and the smallest zoom
     * allowed. If the image arrives after layout, this does not run until the next size change,
     * and the matrix stays as it was.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
           super.onSizeChanged(w, h, oldw, oldh);
        int newWidth = 0;
        int newHeight = 0;
        viewWidth = w;
        viewHeight = h;
        float scale = 0.0f;
        // baseBitmap is null until setImageBitmap, so a layout before that leaves the matrix
        // untouched.
        if (baseBitmap != null) {
            canvas = new Canvas(baseBitmap);
            int bitmapHeight = baseBitmap.getHeight();
            int bitmapWidth = baseBitmap.getWidth();

            // Fit mode: a bitmap wider than the view is scaled to the view width and centered
            // vertically; otherwise it is scaled to the view height and centered horizontally. For
            // example a 1080x1920 bitmap in a 1080x1500 view gives scale 0.78125, width 843 and
            // offsetX 118 (integer division).
            if (this.fitMode == 0) {
                if (bitmapWidth > viewWidth) {
                    scale = (float) viewWidth / (float) bitmapWidth;
                    newHeight = (int) (bitmapHeight * scale);
                    newWidth = viewWidth;
                    offsetX = 0;
                    offsetY = (viewHeight - newHeight) / 2;
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(offsetX, offsetY);
                } else {
                    scale = (float) viewHeight / (float) bitmapHeight;
                    newWidth = (int) (bitmapWidth * scale);
                    newHeight = viewHeight;
                    offsetX = (viewWidth - newWidth) / 2;
                    offsetY = 0;
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(offsetX, offsetY);
                }
                // The fit scale becomes the minimum zoom, so pinching out stops at the fitted
                // size.
                this.minScale = scale;
                this.currentScale = scale;
            } else {
                // Scale stays 1; postTranslate adds to any translation already in the matrix
                // rather than replacing it.
                if (bitmapWidth > viewWidth) {
                    offsetX = 0;
                    offsetY = (viewHeight - bitmapHeight) / 2;
                    matrix.postTranslate(offsetX, offsetY);
                } else {
                    offsetX = (viewWidth - bitmapWidth) / 2;
                    offsetY = 0;
                    matrix.postTranslate(offsetX, offsetY);
                }
                this.minScale = 1.0f;
                this.currentScale = 1.0f;
            }

            invalidate();
            System.out.println("Entered onSizeChanged");
        }
    }

    /**
     * Maps the finger into image coordinates, places and redraws the cursor, then either applies
     * drag and pinch to the matrix or passes the event to the active erase mode. It returns true
     * for all events except those the manual-erase switch does not handle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        matrix.getValues(matrixValues);
        // Inverts the matrix assuming no rotation and equal x and y scale, using MSCALE_Y for both
        // axes. For example scale 2 and translation 100 map a touch at 300 to (300 - 100) / 2 =
        // 100.
        centerX = (event.getX() * (1 / matrixValues[Matrix.MSCALE_Y])) - (matrixValues[Matrix.MTRANS_X] / matrixValues[Matrix.MSCALE_Y]);
        centerY = (event.getY() * (1 / matrixValues[Matrix.MSCALE_Y])) - (matrixValues[Matrix.MTRANS_Y] / matrixValues[Matrix.MSCALE_Y]);
        // currentScale is 0 before a size change or gesture has read the matrix; using 1 then
        // keeps refreshBrushCursor and drawCursor from dividing by zero.
        if (currentScale == 0.0f) {
            zoomFactor = 1.0f;
        } else {
            zoomFactor = currentScale;
        }
        cursorX = centerX;
        cursorY = centerY - offsetDistance;
        System.out.println("touchX" + cursorX + "touchY" + cursorY);

        // Order matters: refreshBrushCursor sets the zoom-scaled brush size, then drawCursor moves
        // cursorY to the zoom-scaled offset.
        refreshBrushCursor();
        drawCursor();
        // While zoom is on, touches only move the view; no erase happens, and the event is
        // consumed even during a snap-back animation.
        if(zoomEnabled) {
            if (!animating) {
                hasTransform = true;

                float[] values = new float[9];

                // Masking strips the pointer index bits so that second-finger down and up events
                // match their cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (!animating) {
                            savedMatrix.set(matrix);
                            lastTouch.set(event.getX(), event.getY());
                            touchMode = 1;
                        }
                        break;
                    // Lifting any finger ends the gesture; touchMode 0 makes the remaining
                    // finger's moves do nothing until a new ACTION_DOWN.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 0;

                        matrix.getValues(values);
                        offsetX = values[Matrix.MTRANS_X];
                        offsetY = values[Matrix.MTRANS_Y];
                        currentScale = values[Matrix.MSCALE_X];
                        if (!animating) {
                            // Starts the snap-back toward bounds once the fingers are lifted.
                            checkImageConstraints();
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A pinch starts only if the fingers are more than 10 px apart, which also
                        // keeps later divisions by startDistance away from near-zero values.
                        startDistance = computeSpacing(event);
                        if (startDistance > 10f) {
                            savedMatrix.set(matrix);
                            computeMidpoint(midPoint, event);
                            touchMode = 2;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 2 && !animating) {
                            spacing = computeSpacing(event);
                            if (spacing > 10f) {
                                matrix.set(savedMatrix);
                                // The ratio is relative to savedMatrix, so each move rescales the
                                // snapshot from the pinch start rather than compounding on the
                                // previous move.
                                float scale = spacing / startDistance;

                                matrix.getValues(values);
                                currentScale = values[Matrix.MSCALE_X];

                                System.out.println(" @@@@@@@@@ " + currentScale);

                                // Clamps the result to the zoom range by scaling exactly to the
                                // limit. For example scale 1, minScale 0.5 and fingers going from
                                // 200 to 80 px apart give 0.4, which is clamped to a 0.5 factor
                                // about the midpoint.
                                if (currentScale * scale <= minScale) {
                                    System.out.println("##### min" + scale * currentScale + "min" + minScale);

                                    matrix.postScale(minScale / currentScale, minScale / currentScale, midPoint.x, midPoint.y);
                                } else if (currentScale * scale >= maxScale) {
                                    System.out.println("##### max" + scale * currentScale + "max" + maxScale);

                                    matrix.postScale(maxScale / currentScale, maxScale / currentScale, midPoint.x, midPoint.y);
                                } else {
                                    System.out.println("##### scale" + scale);

                                    matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                    System.out.println();
                                }

                                matrix.getValues(values);
                                offsetX = values[Matrix.MTRANS_X];
                                offsetY = values[Matrix.MTRANS_Y];
                                currentScale = values[Matrix.MSCALE_X];
                                // A pinch ends handling here; if the spacing fell to 10 px or
                                // less, or in drag mode, control continues to the drag code below.
                                break;
                            }
                        }
                        // A move after a finger was lifted belongs to no gesture and leaves the
                        // image as it is; anything else that is not a large enough pinch is
                        // handled as a drag.
                        if (touchMode == 0) break;
                        // Translates the gesture-start snapshot by the total finger movement since
                        // ACTION_DOWN, so moves do not add up step by step.
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);

                        matrix.getValues(values);
                        offsetX = values[Matrix.MTRANS_X];
                        offsetY = values[Matrix.MTRANS_Y];
                        currentScale = values[Matrix.MSCALE_X];
                        System.out.println(" curX :---- " + offsetX + " curY :---- " + offsetY);
                        System.out.println("Entered DRAG");
                        break;
                }

            }

            return true;
        } else {
            // Erase modes: events draw cursor marks on the cursor canvas, then auto erase acts on
            // ACTION_UP and manual erase builds a path.
            if (autoErase) {
                outerCirclePaint.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
                canvas.drawLine(cursorX - brushSize / 2, cursorY, cursorX - 2, cursorY, linePaint);
                canvas.drawLine(cursorX + 2, cursorY, cursorX + brushSize / 2, cursorY, linePaint);
                canvas.drawLine(cursorX, cursorY - brushSize / 2, cursorX, cursorY - 2, linePaint);
                canvas.drawLine(cursorX, cursorY + 2, cursorX, cursorY + brushSize / 2, linePaint);
                linePaint.setColor(context.getResources().getColor(R.color.bg_light_gray_op));

                // Down and move only draw the crosshair with a fresh line paint; the color is
                // sampled only when the finger lifts.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    outerCirclePaint.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
                    linePaint = new Paint();
                    linePaint.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
                    linePaint.setStrokeWidth(3);


                    canvas.drawLine(cursorX - brushSize / 2, cursorY, cursorX - 2, cursorY, linePaint);
                    canvas.drawLine(cursorX + 2, cursorY, cursorX + brushSize / 2, cursorY, linePaint);
                    canvas.drawLine(cursorX, cursorY - brushSize / 2, cursorX, cursorY - 2, linePaint);
                    canvas.drawLine(cursorX, cursorY + 2, cursorX, cursorY + brushSize / 2, linePaint);

                    invalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (cursorY > currentBitmap.getHeight()) {
                        System.out.println("     ");
                    }
                    try {
                        // getPixel throws for coordinates outside the bitmap, and the empty catch
                        // ignores it, so a lift with the cursor off the image erases nothing.
                        int pix = currentBitmap.getPixel((int) cursorX, (int) cursorY);

                        int redValue = Color.red(pix);
                        int greenValue = Color.green(pix);
                        int blueValue = Color.blue(pix);
                        System.out.println("### r g b " + redValue + " " + greenValue + " " + blueValue);
                        // Each channel gets a range of plus or minus threshold. For example (120,
                        // 200, 80) with threshold 20 gives red 100 to 140, green 180 to 220 and
                        // blue 60 to 100; bounds outside 0 to 255 simply match nothing there.
                        redLow = redValue - threshold;
                        redHigh = redValue + threshold;
                        greenLow = greenValue - threshold;
                        greenHigh = greenValue + threshold;
                        blueLow = blueValue - threshold;
                        blueHigh = blueValue + threshold;
                        // A pure black sample is skipped, so black areas are never erased by auto
                        // erase.
                        if (redValue != 0 || greenValue != 0 || blueValue != 0) {
                            currentBitmap = replaceColorRange(currentBitmap, redLow, redHigh, greenLow, greenHigh, blueLow, blueHigh, Color.TRANSPARENT);
                        }
                        canvas.drawBitmap(currentBitmap, 0, 0, eraserPaint);
                        invalidate();
                    } catch (Exception e) {

                    }
                }
            } else if (manualErase) {

                outerCirclePaint.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
                brushPaint.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
                canvas.drawCircle(centerX, centerY, cursorRadius, outerCirclePaint);
                canvas.drawCircle(cursorX, cursorY, brushSize / 2, brushPaint);
                invalidate();
                // The action is not masked here, so a second finger's pointer-down carries index
                // bits, reaches default and returns false before the activity is notified.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        currentPath.moveTo(cursorX, cursorY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currentPath.lineTo(cursorX, cursorY);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        System.out.println("bleh");
                        break;
                    // Commits the stroke: a copy of eraserPaint freezes the current width, the
                    // path and paint are added at the same index, and a new Path takes over for
                    // the next stroke.
                    case MotionEvent.ACTION_UP:
                        Paint pnt = new Paint();
                        pnt.set(eraserPaint);
                        paints.add(pnt);
                        paths.add(currentPath);
                        currentPath = new Path();
                        pathCount = paths.size();
                        currentPath.reset();
                        break;
                    default:
                        return false;
                }
            }
            invalidate();
            // The hosting activity is told after every erase-mode event that reaches this point,
            // including moves.
            activity.checkForUndoRedoImage();

            return true;
        }
    }

    /**
     * Returning false passes every touch on to onTouchEvent, where all handling happens.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        return false;
    }
    /**
     * Returns to the untouched image and empties stroke and snapshot history, keeping only the
     * base snapshot file path.
     */
    public void resetDrawing(){
        undoneTempImagePaths.clear();
        // Entry 0 is kept, since it holds the untouched image saved by replaceColorRange before the
        // first erase, and the step count starts again from it.
        if(tempImagePaths.size() > 1){
            tempImagePaths.subList(1, tempImagePaths.size()).clear();
        }
        // With stepIndex 1 and maxStepIndex 0, both undo's stepIndex > 1 check and redo's
        // stepIndex < maxStepIndex check fail until a new auto erase.
        stepIndex = 1;
        maxStepIndex = 0;

        if(this.paths.size() > 0){
            this.paths.clear();

        }
        undonePaths.clear();
        this.paints.clear();
        // Restores the first fitted image; manual strokes are gone because paths and paints were
        // cleared.
        currentBitmap = originalImage;
        canvas.drawBitmap(currentBitmap, 0, 0, eraserPaint);
        invalidate();

    }

    /**
     * Redo uses snapshot files in auto-erase mode and the stroke lists otherwise, so the mode at
     * call time decides which history is used.
     */
    public void redo() {

        if(autoErase) {
            tempFiles = new File(Environment.getExternalStorageDirectory()+"/.Temp").listFiles();
            // Redo is allowed only below the highest step reached by an erase; each new erase
            // moves that limit to the current step.
            if(stepIndex < maxStepIndex) {
                currentBitmap = getRedoImage();
                canvas.drawBitmap(currentBitmap, 0, 0, eraserPaint);
            }
        }
        else
        {
            // Restores the most recently undone stroke together with its paint, keeping paths and
            // paints index-aligned.
            if (undonePaths.size() > 0) {
                paths.add(undonePaths.remove(undonePaths.size() - 1));
                paints.add(undonePaints.remove(undonePaints.size() - 1));
                invalidate();
            }
        }
    }

    public void undo() {
        System.out.println("paths.size" + paths.size());
        if(autoErase) {
            tempFiles = new File(Environment.getExternalStorageDirectory()+"/.Temp").listFiles();
            // stepIndex 1 means only the base snapshot remains, so undo stops there rather than
            // popping it.
            if(stepIndex > 1) {
                currentBitmap = getUndoImage();
                canvas.drawBitmap(currentBitmap, 0, 0, eraserPaint);
            }
        }
        else
            {
            // Moves the last stroke and its paint onto the undone lists; onDraw simply stops
            // drawing it.
            if (paths.size() > 0) {
                undonePaths.add(paths.remove(paths.size() - 1));
                undonePaints.add(paints.remove(paints.size() - 1));
                invalidate();
            }
        }
    }



    /**
     * Returns a new bitmap in which every pixel whose red, green and blue each fall inside their
     * inclusive range becomes the given color; alpha is not tested. It also records the result as
     * the next undo snapshot and advances the step counters.
     */
    public Bitmap replaceColorRange(Bitmap sampleBmp, int redL, int redH, int greenL, int greenH, int blueL, int blueH, int color) {

        // A null bitmap returns null before any snapshot is saved or a counter changes.
        if (sampleBmp == null) return null;

        int _width = sampleBmp.getWidth();
        int _height = sampleBmp.getHeight();
        int[] targetPixels = new int[_width * _height];
        sampleBmp.getPixels(targetPixels, 0, _width, 0, 0, _width, _height);
        // On the first auto-erase, the untouched image is saved before any pixel changes, so undo
        // has a base state to decode. It is saved once, as undo and reset keep it.
        if (tempImagePaths.isEmpty()) saveTempImage(Bitmap.createBitmap(targetPixels, _width, _height, Bitmap.Config.ARGB_8888));

        // Row-major scan in which index y * width + x matches the layout getPixels used with
        // stride width.
        for (int y = 0; y < _height; y++) {
            for (int x = 0; x < _width; x++) {
                int currentPixelIndex = y * _width + x;
                // Replace color if matched.
                if (Color.red(targetPixels[currentPixelIndex]) >= redL && Color.red(targetPixels[currentPixelIndex]) <= redH &&
                        Color.green(targetPixels[currentPixelIndex]) >= greenL && Color.green(targetPixels[currentPixelIndex]) <= greenH &&
                        Color.blue(targetPixels[currentPixelIndex]) >= blueL && Color.blue(targetPixels[currentPixelIndex]) <= blueH)
                {
                    targetPixels[currentPixelIndex] = color;
                }
            }
        }
        // Each erase raises stepIndex by one and makes it the redo ceiling, which refuses any redo
        // left over from before this erase.
        stepIndex=stepIndex+1;
        maxStepIndex = stepIndex;

        Bitmap newBMP = Bitmap.createBitmap(targetPixels, _width, _height, Bitmap.Config.ARGB_8888);
        // The result is saved after the counters change, so it becomes the newest entry in
        // tempImagePaths.
        saveTempImage(newBMP);

        return newBMP;

    }

    /**
     * Clears the cursor canvas and resizes the touch dot and brush by the current zoom so they
     * keep their on-screen size.
     */
    public void refreshBrushCursor() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // For example at zoom 2 the dot radius is 5 image units, which the matrix shows as 10
        // pixels.
        cursorRadius = 10 / zoomFactor;
        canvas.drawCircle(centerX, centerY, cursorRadius, outerCirclePaint);
        // brushSize is always recomputed from baseBrushSize; dividing brushSize itself would
        // shrink it on every event. For example base 30 at zoom 4 gives 7 after int truncation.
        brushSize = baseBrushSize;
        brushSize = (int) (brushSize / zoomFactor);
        // The next committed stroke copies this width, so strokes drawn at higher zoom are thinner
        // in image pixels.
        eraserPaint.setStrokeWidth(brushSize);
        canvas.drawCircle(cursorX, cursorY, brushSize, brushPaint);
    }


    /**
     * Saves the bitmap through AppUtils, passing the current list size, and records the returned
     * path.
     */
    public void saveTempImage(Bitmap bitmap) {
        if(bitmap != null && !bitmap.isRecycled()) {
            String tempImagePath = AppUtils.saveAutoEraseCrop(context,bitmap,tempImagePaths.size());
            // A null or empty path leaves tempImagePaths unchanged, so a failed save adds no undo
            // step.
            if(tempImagePath != null && !tempImagePath.isEmpty()) {
                tempImagePaths.add(tempImagePath);
            }
        }
    }

    /**
     * Stores the chosen size as the unscaled base; refreshBrushCursor then divides it by
     * zoomFactor, so brushSize afterwards holds the zoom-adjusted value.
     */
    public void setBrushSize(int size) {
        this.brushSize = size;
        baseBrushSize = size;
        refreshBrushCursor();
        eraserPaint.setStrokeWidth(brushSize);
        canvas.drawLine(cursorX - 10, cursorY, cursorX - 2, cursorY, linePaint);
        canvas.drawLine(cursorX + 2, cursorY, cursorX + 10, cursorY, linePaint);
        canvas.drawLine(cursorX, cursorY - 10, cursorX, cursorY - 2, linePaint);
        canvas.drawLine(cursorX, cursorY + 2, cursorX, cursorY + 10, linePaint);
        canvas.drawCircle(cursorX, cursorY, brushSize / 2, brushPaint);
    }

    /**
     * The cursor is placed at the unscaled offset first; drawCursor then moves cursorY to the
     * zoom-scaled offset.
     */
    public void setOffsetDistanceSize(int size) {
        offsetDistance = size;
        //draw Cursor
        cursorX = centerX;
        cursorY = centerY - offsetDistance;
        drawCursor();
        canvas.drawLine(cursorX - brushSize / 2, cursorY, cursorX - 2, cursorY, linePaint);
        canvas.drawLine(cursorX + 2, cursorY, cursorX + brushSize / 2, cursorY, linePaint);
        canvas.drawLine(cursorX, cursorY - brushSize / 2, cursorX, cursorY - 2, linePaint);
        canvas.drawLine(cursorX, cursorY + 2, cursorX, cursorY + brushSize / 2, linePaint);
        canvas.drawCircle(cursorX, cursorY, offsetDistance, brushPaint);
    }

    /**
     * Builds the cursor paints and a fresh eraserPaint with CLEAR mode and blur, and puts the view
     * on a software layer.
     */
    public void setUpDrawing() {
        outerCirclePaint = new Paint();
        outerCirclePaint.setAntiAlias(true);
        outerCirclePaint.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
        outerCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        outerCirclePaint.setStrokeWidth(10);
        // Dashes of 5 on and 5 off, with a phase of 10, one full on-off cycle.
        outerCirclePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 10));

        ringPaint = new Paint();
        ringPaint.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeJoin(Paint.Join.ROUND);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(10);
        ringPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 10));

        brushPaint = new Paint();
        brushPaint.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
        brushPaint.setAntiAlias(true);
        brushPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);


        linePaint = new Paint();

        linePaint.setAntiAlias(true);
        linePaint.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
        linePaint.setStrokeWidth(3);
        currentPath = new Path();
        // Replacing eraserPaint here drops any stroke width set earlier; it is reset from
        // brushSize below.
        eraserPaint = new Paint();
        scratchPaint = new Paint();
        eraserPaint.setColor(Color.TRANSPARENT);

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        eraserPaint.setAntiAlias(true);

        // On a software layer, CLEAR strokes and the blur mask filter are drawn into this view's
        // own layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        eraserPaint.setStrokeWidth(brushSize);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        blurFilter = new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL);
        eraserPaint.setMaskFilter(blurFilter);
    }

    /**
     * Rebuilds the touch-dot, brush and line paints with thinner dashes and a nearly transparent
     * brush fill, then draws the cursor on the cursor canvas; ringPaint is left as it was.
     */
    public void setXandYPoints() {
        outerCirclePaint = new Paint();
        outerCirclePaint.setAntiAlias(true);
        outerCirclePaint.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
        outerCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        outerCirclePaint.setStrokeWidth(5);
        outerCirclePaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 0));


        brushPaint = new Paint();
        brushPaint.setAntiAlias(true);
        brushPaint.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
        // Alpha 1 out of 255 makes the brush fill almost invisible.
        brushPaint.setAlpha(1);
        brushPaint.setStyle(Paint.Style.FILL);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);


        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
        linePaint.setStrokeWidth(3);

        //drawCursor
        canvas.drawCircle(centerX, centerY, cursorRadius, outerCirclePaint);
        canvas.drawCircle(cursorX, cursorY, brushSize, brushPaint);
        canvas.drawLine(cursorX - brushSize / 2, cursorY, cursorX - 2, cursorY, linePaint);
        canvas.drawLine(cursorX + 2, cursorY, cursorX + brushSize / 2, cursorY, linePaint);
        canvas.drawLine(cursorX, cursorY - brushSize / 2, cursorX, cursorY - 2, linePaint);
        canvas.drawLine(cursorX, cursorY + 2, cursorX, cursorY + brushSize / 2, linePaint);
    }

    /**
     * Takes effect on the next auto-erase sample; each unit widens every channel range by one on
     * each side.
     */
    public void sethresoldSize(int value) {
        this.threshold = value;

    }

    public void setimageInvisible() {

        linePaint.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
        outerCirclePaint.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
        // linePaint is replaced after being recolored, so only the new paint's color and width
        // apply to the lines below.
        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
        linePaint.setStrokeWidth(3);
        canvas.drawLine(cursorX - brushSize / 2, cursorY, cursorX - 2, cursorY, linePaint);
        canvas.drawLine(cursorX + 2, cursorY, cursorX + brushSize / 2, cursorY, linePaint);
        canvas.drawLine(cursorX, cursorY - brushSize / 2, cursorX, cursorY - 2, linePaint);
        canvas.drawLine(cursorX, cursorY + 2, cursorX, cursorY + brushSize / 2, linePaint);
    }

    public boolean isAutoErase() {
        return autoErase;
    }

    /**
     * onDraw clears manualErase and zoomEnabled on the next frame while this is true.
     */
    public void setAuto_Erase(boolean auto_Erase) {
        this.autoErase = auto_Erase;
        invalidate();
    }

    public boolean isManualErase() {
        return manualErase;
    }

    /**
     * Manual erase takes effect only while autoErase is false, since onDraw gives auto erase
     * priority.
     */
    public void setManual_Erase(boolean manual_Erase) {
        this.manualErase = manual_Erase;
        invalidate();
    }

    /**
     * false sends touches to erase handling; while an erase mode is on, onDraw sets it back to
     * false on each frame.
     */
    public void setFlag_zoom(boolean flag_zoom) {
        this.zoomEnabled = flag_zoom;
    }

    /**
     * Makes the cursor invisible by color only; setUpDrawing or setXandYPoints build new paints
     * with the overlay color again.
     */
    public void hideCursorPaints() {
        ringPaint.setColor(Color.TRANSPARENT);
        outerCirclePaint.setColor(Color.TRANSPARENT);
        brushPaint.setColor(Color.TRANSPARENT);
        linePaint.setColor(Color.TRANSPARENT);
        invalidate();
    }


    /**
     * Undo and redo counts for manual strokes and auto-erase snapshots, read by callers to know
     * whether undo or redo has anything to act on.
     */
    public int getPathsSize() {
        return paths.size();
    }

    public int getUndonePathsSize() {
        return undonePaths.size();
    }
    public int getAutoErasePathsSize() {
        return tempImagePaths.size();
    }

    public int getAutoEraseUndonePathsSize() {
        return undoneTempImagePaths.size();
    }


    /**
     * Animates currentScale toward targetScale around pivotX and pivotY, one step every 15 ms,
     * then runs checkImageConstraints.
     */
    class ScaleTask implements Runnable {
        final EraserView view;

        ScaleTask(EraserView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // Relative distance to the target; for example current 1 and target 2 give 1, so steps
            // continue until the ratio is within 5 percent.
            float delta = (view.targetScale / view.currentScale) - 1.0f;
            if (Math.abs(delta) > 0.05) {
                view.animating = true;
                // Zooming in moves 20 percent of the relative gap per step (1 to 2 steps by 1.2,
                // then about 1.13), while zooming out moves 50 percent.
                if (view.targetScale > view.currentScale) {
                    view.scaleStep = 1.0f + 0.2f * delta;
                    view.currentScale *= view.scaleStep;
                    // A step that would overshoot is taken back and marked with step 1.0, which
                    // ends the animation in the branch below.
                    if (view.currentScale > view.targetScale) {
                        view.currentScale /= view.scaleStep;
                        view.scaleStep = 1.0f;
                    }
                } else {
                    view.scaleStep = (1.0f + 0.5f * delta);
                    view.currentScale *= view.scaleStep;
                    if (view.currentScale < view.targetScale) {
                        view.currentScale /= view.scaleStep;
                        view.scaleStep = 1.0f;
                    }
                }
                // The local multiplication by scaleStep is mirrored on the matrix, so currentScale
                // and MSCALE_X stay in step.
                if (view.scaleStep != 1.0f) {
                    view.matrix.postScale(view.scaleStep, view.scaleStep, view.pivotX, view.pivotY);
                    view.handler.postDelayed(view.scaleTask, 15);
                    view.invalidate();
                } else {
                    // The final postScale by target / current lands exactly on targetScale
                    // regardless of rounding in earlier steps.
                    view.animating = false;
                    view.scaleStep = 1.0f;
                    view.matrix.postScale(view.targetScale / view.currentScale, view.targetScale / view.currentScale, view.pivotX, view.pivotY);
                    view.currentScale = view.targetScale;
                    view.handler.removeCallbacks(view.scaleTask);
                    view.invalidate();
                    view.checkImageConstraints();
                }
            } else {
                // Within 5 percent the remaining ratio is applied at once.
                view.animating = false;
                view.scaleStep = 1.0f;
                view.matrix.postScale(view.targetScale / view.currentScale, view.targetScale / view.currentScale, view.pivotX, view.pivotY);
                view.currentScale = view.targetScale;
                view.handler.removeCallbacks(view.scaleTask);
                view.invalidate();
                view.checkImageConstraints();
            }
            System.out.println("Entered mUpdateImageScale");
        }
    }

    /**
     * Moves the matrix translation toward targetX and targetY, 30 percent of the remaining
     * distance every 25 ms, and snaps exactly once both axes are within 5 px.
     */
    class PositionTask implements Runnable {
        final EraserView view;

        PositionTask(EraserView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // The test uses offsets stored by the previous run or gesture; the step below
            // refreshes them from the matrix before moving.
            if (Math.abs(view.targetX - view.offsetX) >= 5 ||
                    Math.abs(view.targetY - view.offsetY) >= 5) {

                view.animating = true;
                float[] values = new float[9];
                view.matrix.getValues(values);
                view.currentScale = values[Matrix.MSCALE_X];
                view.offsetX = values[Matrix.MTRANS_X];
                view.offsetY = values[Matrix.MTRANS_Y];

                // For example offset 0 and target -300 move by -90, then -63, shrinking by 30
                // percent each time until the gap is under 5.
                view.matrix.postTranslate((view.targetX - view.offsetX) * 0.3f, (view.targetY - view.offsetY) * 0.3f);
                // Re-posting itself continues the animation; animating stays true, which blocks
                // drag and pinch meanwhile.
                view.handler.postDelayed(this, 25);
            } else {
                view.animating = false;
                view.handler.removeCallbacks(view.positionTask);
                float[] values = new float[9];
                view.matrix.getValues(values);
                view.currentScale = values[Matrix.MSCALE_X];
                view.offsetX = values[Matrix.MTRANS_X];
                view.offsetY = values[Matrix.MTRANS_Y];
                // The final translation closes the remaining gap exactly, so the image rests at
                // the target.
                view.matrix.postTranslate(view.targetX - view.offsetX, view.targetY - view.offsetY);
            }
            view.invalidate();
            System.out.println("Entered mUpdateImagePositionTask");
        }
    }
}
