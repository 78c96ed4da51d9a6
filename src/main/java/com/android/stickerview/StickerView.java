/*
 * Keeps two collections in step: the draw-ordered list, whose last entry is drawn on top and hit
 * first, and a map from each sticker to the placement flags it was added with, used to place it
 * once and again on every size change. A touch down first checks the current sticker's corner
 * icons, then the stickers from the top down, and sets a mode that decides what later moves and
 * the final up do. Moves rebuild the sticker's matrix from a copy taken at the down. The listener,
 * if set, hears each add, pick and finished action.
 */
package com.android.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds stickers and draws them in order. A touch picks the topmost sticker under the finger
 * (it becomes the current one, drawn with a border and icons) and drags it; the corner icons
 * delete it, flip it, or zoom and rotate it about its centre. While locked the view draws no
 * border or icons and ignores touches.
 */
public class StickerView extends View {

    /**
     * Every call site checks for a null listener first, so leaving it unset only silences these
     * events.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        boolean onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);

        void onStickerEditClick(@NonNull Sticker sticker);
    }

    // position flags of addStickerAt; the sticker's centre goes to a quarter, half or three quarters
    private static final int TOP = 2;
    /**
     * Tested as bits by place; LEFT wins over RIGHT and TOP over BOTTOM when both are set, and a
     * value with neither bit of an axis, such as the 1 addSticker passes, centres on that axis.
     */
    private static final int LEFT = 4;
    private static final int RIGHT = 8;
    private static final int BOTTOM = 16;

    /**
     * Icon kinds, kept in slot 0 of each icons entry; drawIcon and onTouchUp treat any kind other
     * than delete and flip as zoom.
     */
    private static final int ICON_DELETE = 0;
    private static final int ICON_ZOOM = 1;
    private static final int ICON_FLIP = 2;
    // icon kind, corner index (0 top-left, 1 top-right, 2 bottom-right), colour
    private int[][] icons = new int[0][];

    /**
     * Set at each down and cleared at up: NONE means the down hit nothing, DRAG moves the current
     * sticker, ICON means one of its corner icons was hit.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ICON = 2;
    private static final long DOUBLE_TAP_TIME = 300;

    /**
     * Every sticker here has an entry in positions, which onSizeChanged unboxes; add, replace,
     * delete and removeAllStickers keep the two in step.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final HashMap<Sticker, Integer> positions = new HashMap<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final float iconRadius;
    private final int touchSlop;

    /**
     * Either null or an element of stickers, which replace's indexOf relies on; deleting it clears
     * this field.
     */
    private Sticker handlingSticker;
    private int[] currentIcon;
    private int mode = MODE_NONE;
    /**
     * The down point, and for icon gestures the sticker's centre on the view (the pivot) plus the
     * finger's distance and angle in degrees from it at the down.
     */
    private float downX, downY, centerX, centerY, oldDistance, oldAngle;
    private long lastClickTime;
    private boolean locked;
    private boolean constrained;
    private boolean showBorder = true;
    private boolean showIcons = true;
    private OnStickerOperationListener onStickerOperationListener;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 12 dp in pixels, e.g. 36 px at density 3; the drawn circle and the hit circle in
        // findIcon both use it.
        iconRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2 * density);
        iconPaint.setStrokeWidth(2 * density);
        configDefaultIcons();
    }

    /** Delete at the top-left corner, flip at the top-right, zoom/rotate at the bottom-right. */
    public void configDefaultIcons() {
        icons = new int[][]{{ICON_DELETE, 0, Color.RED}, {ICON_FLIP, 1, Color.rgb(0, 150, 136)},
                {ICON_ZOOM, 2, Color.rgb(33, 150, 243)}};
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.onStickerOperationListener = listener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /** Keeps a dragged sticker's centre inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public boolean isConstrained() {
        return constrained;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public boolean isShowIcons() {
        return showIcons;
    }

    /** Adds the sticker in the middle, scaled to fit half the view, and makes it the current one. */
    public void addSticker(Sticker sticker) {
        addStickerAt(sticker, 1);
    }

    public void addStickerAt(Sticker sticker, int position) {
        stickers.add(sticker);
        positions.put(sticker, position);
        // before layout the view has no size yet: onSizeChanged places it
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker, position);
        }
        handlingSticker = sticker;
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    private void place(Sticker sticker, int position) {
        float width = getWidth();
        float height = getHeight();
        // E.g. TOP|RIGHT (10) on a 1080x1920 view puts the centre at (810, 480).
        float x = width * ((position & LEFT) != 0 ? 0.25f : (position & RIGHT) != 0 ? 0.75f : 0.5f);
        float y = height * ((position & TOP) != 0 ? 0.25f : (position & BOTTOM) != 0 ? 0.75f : 0.5f);
        // Half the fitting scale: a 200x100 sticker on 1080x1920 gets min(5.4, 19.2)/2 = 2.7, so
        // it shows at 540x270.
        float scale = Math.min(width / sticker.getWidth(), height / sticker.getHeight()) / 2;
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        // The translation centres the unscaled box on (x, y); scaling about that same point keeps
        // it centred there.
        matrix.postTranslate(x - sticker.getWidth() / 2f, y - sticker.getHeight() / 2f);
        matrix.postScale(scale, scale, x, y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-places each sticker from its stored flags, which replaces any drag, zoom or rotation
        // it had; the flip is kept in the sticker itself.
        if (w > 0 && h > 0) {
            for (Sticker sticker : stickers) {
                place(sticker, positions.get(sticker));
            }
        }
    }

    /** Puts the sticker in the place of the current one (or redraws it, if it is the same). */
    public boolean replace(Sticker sticker) {
        if (handlingSticker == null || sticker == null) {
            return false;
        }
        if (sticker != handlingSticker) {
            // The newcomer takes over the old matrix, list slot and position flags, so it keeps
            // the old one's place on screen and in the draw order.
            sticker.getMatrix().set(handlingSticker.getMatrix());
            int index = stickers.indexOf(handlingSticker);
            stickers.set(index, sticker);
            positions.put(sticker, positions.remove(handlingSticker));
            handlingSticker = sticker;
        }
        invalidate();
        return true;
    }

    public void removeAllStickers() {
        stickers.clear();
        positions.clear();
        handlingSticker = null;
        invalidate();
    }

    public void selectSticker(Sticker sticker) {
        if (stickers.contains(sticker)) {
            handlingSticker = sticker;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (handlingSticker == null || locked) {
            return;
        }
        float[] corners = handlingSticker.getMappedCorners();
        if (showBorder) {
            for (int i = 0; i < 4; i++) {
                // Joins corner i to the next, wrapping 3 back to 0, so the outline follows the
                // box's rotation.
                int j = (i + 1) % 4;
                canvas.drawLine(corners[2 * i], corners[2 * i + 1], corners[2 * j], corners[2 * j + 1], borderPaint);
            }
        }
        if (showIcons) {
            for (int[] icon : icons) {
                // icon[1] picks a corner pair of getMappedCorners, so icons move and rotate with
                // the sticker.
                drawIcon(canvas, icon, corners[2 * icon[1]], corners[2 * icon[1] + 1]);
            }
        }
    }

    private void drawIcon(Canvas canvas, int[] icon, float x, float y) {
        iconPaint.setColor(icon[2]);
        canvas.drawCircle(x, y, iconRadius, iconPaint);
        iconPaint.setColor(Color.WHITE);
        float r = iconRadius / 2;
        if (icon[0] == ICON_DELETE) {
            canvas.drawLine(x - r, y - r, x + r, y + r, iconPaint);
            canvas.drawLine(x - r, y + r, x + r, y - r, iconPaint);
        } else if (icon[0] == ICON_FLIP) {
            canvas.drawLine(x - r, y, x + r, y, iconPaint);
            canvas.drawLine(x, y - r, x, y + r, iconPaint);
        } else {
            canvas.drawLine(x - r, y - r, x + r, y + r, iconPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                mode = MODE_NONE;
                // Icons are tested before stickers, so a hit near a corner of the current sticker
                // works its icon even if another sticker lies on top there or the point is outside
                // the box.
                currentIcon = findIcon(x, y);
                if (currentIcon != null) {
                    mode = MODE_ICON;
                    // findIcon only finds an icon when handlingSticker is set, so it is not null
                    // here.
                    float[] center = handlingSticker.getMappedCenter();
                    centerX = center[0];
                    centerY = center[1];
                    oldDistance = distance(x, y);
                    oldAngle = angle(x, y);
                } else {
                    // A down on empty space sets this to null, which drops the selection and its
                    // border.
                    handlingSticker = findSticker(x, y);
                    if (handlingSticker != null) {
                        mode = MODE_DRAG;
                        if (onStickerOperationListener != null) {
                            onStickerOperationListener.onStickerTouchedDown(handlingSticker);
                        }
                    }
                }
                if (handlingSticker != null) {
                    // Each move rebuilds from this copy with the total change since the down, so
                    // per-event rounding does not add up.
                    downMatrix.set(handlingSticker.getMatrix());
                }
                invalidate();
                // Returning false when nothing was hit means the view gets no further events of
                // this gesture.
                return mode != MODE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    Matrix matrix = handlingSticker.getMatrix();
                    matrix.set(downMatrix);
                    matrix.postTranslate(x - downX, y - downY);
                    if (constrained) {
                        // Clamps the centre into the view: a centre dragged to (-30, 400) moves to
                        // (0, 400), while the box may still extend past the edges.
                        constrain(handlingSticker);
                    }
                    invalidate();
                } else if (mode == MODE_ICON && currentIcon[0] == ICON_ZOOM && oldDistance > 0) {
                    Matrix matrix = handlingSticker.getMatrix();
                    matrix.set(downMatrix);
                    // E.g. down 100 px from the centre and now 150 px away gives scale 1.5, with
                    // no bounds. The angle difference may cross ±180: 170 to -170 gives -340,
                    // which rotates the same as +20.
                    float scale = distance(x, y) / oldDistance;
                    matrix.postScale(scale, scale, centerX, centerY);
                    matrix.postRotate(angle(x, y) - oldAngle, centerX, centerY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        return true;
    }

    private void onTouchUp(MotionEvent event) {
        Sticker sticker = handlingSticker;
        OnStickerOperationListener listener = onStickerOperationListener;
        // Icon actions take effect on up, wherever the finger is lifted.
        if (mode == MODE_ICON) {
            if (currentIcon[0] == ICON_DELETE) {
                stickers.remove(sticker);
                positions.remove(sticker);
                handlingSticker = null;
                if (listener != null) {
                    listener.onStickerDeleted(sticker);
                }
            } else if (currentIcon[0] == ICON_FLIP) {
                sticker.flip();
                if (listener != null) {
                    listener.onStickerFlipped(sticker);
                }
            } else if (listener != null) {
                listener.onStickerZoomFinished(sticker);
            }
        } else if (mode == MODE_DRAG && listener != null) {
            if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                listener.onStickerClicked(sticker);
                // lastClickTime is one field for the whole view; taps at 1000 and 1250 ms (250 <
                // 300) fire a double tap after the second click.
                if (event.getEventTime() - lastClickTime < DOUBLE_TAP_TIME) {
                    listener.onStickerDoubleTapped(sticker);
                }
                lastClickTime = event.getEventTime();
            } else {
                listener.onStickerDragFinished(sticker);
            }
        }
        mode = MODE_NONE;
        invalidate();
    }

    private int[] findIcon(float x, float y) {
        if (handlingSticker == null || !showIcons) {
            return null;
        }
        float[] corners = handlingSticker.getMappedCorners();
        for (int[] icon : icons) {
            float dx = x - corners[2 * icon[1]];
            float dy = y - corners[2 * icon[1] + 1];
            // The circle test compares squared distances; where circles overlap on a small
            // sticker, the earlier icons entry wins.
            if (dx * dx + dy * dy <= iconRadius * iconRadius) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        // Scans from the end, matching draw order, so the topmost sticker containing the point
        // wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private void constrain(Sticker sticker) {
        float[] center = sticker.getMappedCenter();
        float moveX = Math.min(Math.max(center[0], 0), getWidth()) - center[0];
        float moveY = Math.min(Math.max(center[1], 0), getHeight()) - center[1];
        sticker.getMatrix().postTranslate(moveX, moveY);
    }

    private float distance(float x, float y) {
        return (float) Math.hypot(x - centerX, y - centerY);
    }

    private float angle(float x, float y) {
        // Degrees in (-180, 180], with y growing downward as on screen.
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }
}
