/*
 * Loads a base image and, when the intent names one, a sticker image through the shared
 * ImageLoader, then shows the base in img_sticker with the sticker as a semi-transparent
 * DrawableSticker on a StickerView stacked above it. After the base image arrives, a delayed step
 * fits the frame, the image view and the sticker view to the image's on-screen size. Swatch taps
 * tint the sticker and the seek bar sets its alpha; both work on drawableSticker, which stays null
 * until the sticker bitmap loads, so they return early before then. Saving captures
 * layout_main_frame to a bitmap, stores it through AppUtils and broadcasts ACTION_STICKER_FINISH
 * at once. Once the ad listener reports dismissal, it broadcasts ACTION_DASH carrying the saved
 * path and finishes. Back opens a save-or-exit dialog, unless the sticker was deleted, in which
 * case the activity finishes directly.
 */
package com.pelvavex.photosuit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.stickerview.StickerView;
import com.android.stickerview.DrawableSticker;
import com.android.stickerview.Sticker;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class StickerEditActivity extends LocalBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * The single sticker on the canvas, null until initBitmapofStiker succeeds. Every tint and
     * alpha change mutates this same object and then passes it to stickerView.replace, so nothing
     * else needs to track which sticker is shown.
     */
    DrawableSticker drawableSticker;
    private ImageView img_sticker;
    private FrameLayout layout_main_frame;
    private String image_path;
    private StickerView stickerView;
    private SeekBar seekbar_adjust;
    private int currentBackgroundColor = Color.WHITE;
    /**
     * Starts true so that back opens the save dialog. It is set false only in onStickerDeleted,
     * after which back finishes without asking.
     */
    private boolean isEditChange = true;

    /**
     * Hex colour strings, filled in onCreate and read by Color.parseColor both to paint the swatch
     * backgrounds and to tint the sticker. The number in each name matches the swatch view and
     * mark with the same number; color is the tint used by the default swatch.
     */
    String cs1, cs2, cs3,
            cs4, cs5, cs6,
            cs7, cs8, cs9,
            cs10, cs11, color, flagsave, flag, stiker_path;
    Bitmap color_bitmap, transBitmap, sticker_bitmap;
    /**
     * Swatch click targets. Their backgrounds are recoloured in onCreate and their ids select the
     * case in onClick.
     */
    TextView colorSwatch1, colorSwatch2, colorSwatch3,
            colorSwatch4, colorSwatch5, colorSwatch6,
            colorSwatch7, colorSwatch8, colorSwatch9,
            colorSwatch10, colorSwatch11;
    /**
     * The Mark views and img_default_r are selection ticks. Each selection hides them all through
     * is_seletedvisibility and then shows exactly one, so at most one is visible after any tap.
     */
    ImageView img_default, colorSwatch1Mark, colorSwatch2Mark, colorSwatch3Mark,
            colorSwatch4Mark, colorSwatch5Mark, colorSwatch6Mark,
            colorSwatch7Mark, colorSwatch8Mark, colorSwatch9Mark,
            colorSwatch10Mark, colorSwatch11Mark, img_default_r,
            img_save_sticker;
    LinearLayout ll_img_save_sticker;

    LinearLayout ll_color_row_1;
    File sdCardDirectory, pictureFile;

    /**
     * Bottom panel of controls. It is hidden while the sticker view is being touched or the
     * sticker is clicked or zoomed, and shown again on release or when a drag finishes.
     */
    private LinearLayout lybottomlay;
    private float[] lastTouchDownXY;
    ImageLoader imageLoader;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_edit);

        imageLoader = ImageLoader.getInstance();

        img_sticker = (ImageView) findViewById(R.id.img_sticker);

        Intent mIntent = getIntent();

        // Strips every null entry from imageArray. The size()-1 fallback below and the size() used
        // to name saved images then count only real paths.
        imageArray.removeAll(Collections.singleton(null));
        // An explicit image_path extra wins; otherwise the last path in imageArray is used. The
        // fallback needs at least one non-null entry left after the strip above.
        if (mIntent.getExtras().containsKey(AppConstants.image_path))
        {
            image_path = mIntent.getExtras().getString(AppConstants.image_path);
        }
        else
        {
            image_path = imageArray.get(imageArray.size() - 1);
        }
        Log.e(TAG, "onCreate: img_path :" + image_path);
        if (!image_path.startsWith("file://"))
        {
            image_path = "file://" + image_path;
        }
        Log.e(TAG, "onCreate: **************" + image_path);

        // Loading is asynchronous. The progress indicator turns on when loading starts and off on
        // failure or cancel; on success it is turned off only inside the delayed runnable.
        imageLoader.loadImage(image_path, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                setProgress(true);

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
                setProgress(false);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                img_sticker.setImageBitmap(loadedImage);
                // The one-second delay gives img_sticker time to be measured with the new bitmap
                // before getBitmapSize reads its measured width and height. Reading them at once
                // could give the sizes of the earlier layout.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getBitmapSize(img_sticker);
                        setProgress(false);
                    }
                }, 1000);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {
                setProgress(false);
            }
        });

        lybottomlay = (LinearLayout) findViewById(R.id.lybottomlay);

        stickerView = (StickerView) findViewById(R.id.sticker_view);
        // The sticker stays unlocked so the user can move and scale it. Both save paths lock it
        // again just before the frame is captured.
        stickerView.setLocked(false);
        stickerView.setConstrained(false);
        stickerView.configDefaultIcons();
        stickerView.setOnStickerOperationListener(mStickerOperationListener);

        // This listener replaces the view's normal touch dispatch. It forwards each event to the
        // sticker view itself and also toggles the bottom panel.
        stickerView.setOnTouchListener(hideAllViewTouch);

        // The sticker is optional. Without this extra, or when its load fails or is cancelled,
        // drawableSticker stays null and onClick acts only on save.
        if (mIntent.getExtras().containsKey("sticker_path"))
        {
            stiker_path = mIntent.getStringExtra("sticker_path");
            Logger.debug(TAG, "stiker_path: " + stiker_path);
            if (!stiker_path.startsWith("file://"))
            {
                stiker_path = "file://" + stiker_path;
            }
            Logger.debug(TAG, "stiker_path: " + stiker_path);
            imageLoader.loadImage(stiker_path, new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    // Keeps the decoded bitmap, then wraps it as the sticker. This runs on the
                    // loader's completion, which can come before or after the base image has been
                    // resized.
                    sticker_bitmap = loadedImage;
                    initBitmapofStiker(sticker_bitmap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {

                }
            });
        }

        seekbar_adjust = (SeekBar) findViewById(R.id.seekbar_adjust);
        // Progress changes set the sticker's alpha directly in onProgressChanged.
        seekbar_adjust.setOnSeekBarChangeListener(this);

        flag = "0";
        flagsave = "0";
        sdCardDirectory = Environment.getExternalStorageDirectory();

        // color
        color = "#00000000";
        cs1 = "#2C4A49";
        cs2 = "#4B2A2E";
        cs3 = "#4B2A41";
        cs4 = "#402B4A";
        cs5 = "#2B2B4B";
        cs6 = "#000000";
        cs7 = "#2B3B4A";
        cs8 = "#2C444A";
        cs9 = "#2B4A42";
        cs10 = "#493C2A";
        cs11 = "#470000";


        img_save_sticker = (ImageView) findViewById(R.id.img_save_sticker);
        ll_img_save_sticker = (LinearLayout) findViewById(R.id.ll_img_save_sticker);
        layout_main_frame = (FrameLayout) findViewById(R.id.layout_main_frame);
        ll_color_row_1 = (LinearLayout) findViewById(R.id.ll_color_row_1);

        img_default = (ImageView) findViewById(R.id.img_default);
        // The default swatch shows a checkered pattern because its tint, color, is fully
        // transparent.
        Bitmap default_bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.alpha_checkered);
        img_default.setImageBitmap(default_bitmap);


        colorSwatch1 = (TextView) findViewById(R.id.c1);
        colorSwatch2 = (TextView) findViewById(R.id.c2);
        colorSwatch3 = (TextView) findViewById(R.id.c3);
        colorSwatch4 = (TextView) findViewById(R.id.c4);
        colorSwatch5 = (TextView) findViewById(R.id.c5);
        colorSwatch6 = (TextView) findViewById(R.id.c6);
        colorSwatch7 = (TextView) findViewById(R.id.c7);
        colorSwatch8 = (TextView) findViewById(R.id.c8);
        colorSwatch9 = (TextView) findViewById(R.id.c9);
        colorSwatch10 = (TextView) findViewById(R.id.c10);
        colorSwatch11 = (TextView) findViewById(R.id.c11);

        img_default_r = (ImageView) findViewById(R.id.img_default_r);
        colorSwatch1Mark = (ImageView) findViewById(R.id.c1_r);
        colorSwatch2Mark = (ImageView) findViewById(R.id.c2_r);
        colorSwatch3Mark = (ImageView) findViewById(R.id.c3_r);
        colorSwatch4Mark = (ImageView) findViewById(R.id.c4_r);
        colorSwatch5Mark = (ImageView) findViewById(R.id.c5_r);
        colorSwatch6Mark = (ImageView) findViewById(R.id.c6_r);
        colorSwatch7Mark = (ImageView) findViewById(R.id.c7_r);
        colorSwatch8Mark = (ImageView) findViewById(R.id.c8_r);
        colorSwatch9Mark = (ImageView) findViewById(R.id.c9_r);
        colorSwatch10Mark = (ImageView) findViewById(R.id.c10_r);
        colorSwatch11Mark = (ImageView) findViewById(R.id.c11_r);

        // Clears every tick and then shows the default one, so the screen opens with the default
        // swatch marked as selected.
        is_seletedvisibility();
        img_default_r.setVisibility(View.VISIBLE);


        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setColor(Color.parseColor("#212121"));


        // Each swatch's layout background must be a GradientDrawable, or this cast throws.
        // setColor then fills that shape with the matching cs value, so the swatch looks like the
        // tint it applies.
        GradientDrawable drawable = (GradientDrawable) colorSwatch1.getBackground();
        drawable.setColor(Color.parseColor(cs1));

        GradientDrawable drawable1 = (GradientDrawable) colorSwatch2.getBackground();
        drawable1.setColor(Color.parseColor(cs2));

        GradientDrawable drawable2 = (GradientDrawable) colorSwatch3.getBackground();
        drawable2.setColor(Color.parseColor(cs3));

        GradientDrawable drawable3 = (GradientDrawable) colorSwatch4.getBackground();
        drawable3.setColor(Color.parseColor(cs4));

        GradientDrawable drawable4 = (GradientDrawable) colorSwatch5.getBackground();
        drawable4.setColor(Color.parseColor(cs5));

        GradientDrawable drawable5 = (GradientDrawable) colorSwatch6.getBackground();
        drawable5.setColor(Color.parseColor(cs6));

        GradientDrawable drawable6 = (GradientDrawable) colorSwatch7.getBackground();
        drawable6.setColor(Color.parseColor(cs7));

        GradientDrawable drawable7 = (GradientDrawable) colorSwatch8.getBackground();
        drawable7.setColor(Color.parseColor(cs8));

        GradientDrawable drawable8 = (GradientDrawable) colorSwatch9.getBackground();
        drawable8.setColor(Color.parseColor(cs9));

        GradientDrawable drawable9 = (GradientDrawable) colorSwatch10.getBackground();
        drawable9.setColor(Color.parseColor(cs10));

        GradientDrawable drawable10 = (GradientDrawable) colorSwatch11.getBackground();
        drawable10.setColor(Color.parseColor(cs11));

        img_default.setOnClickListener(this);
        colorSwatch1.setOnClickListener(this);
        colorSwatch2.setOnClickListener(this);
        colorSwatch3.setOnClickListener(this);
        colorSwatch4.setOnClickListener(this);
        colorSwatch5.setOnClickListener(this);
        colorSwatch6.setOnClickListener(this);
        colorSwatch7.setOnClickListener(this);
        colorSwatch8.setOnClickListener(this);
        colorSwatch9.setOnClickListener(this);
        colorSwatch10.setOnClickListener(this);
        colorSwatch11.setOnClickListener(this);

        ll_img_save_sticker.setOnClickListener(this);


        // The colour row is shown only when the "isTattooAPP" preference is true. A missing
        // preference reads as false and hides the row.
        if (AppUtils.getPrefBoolean(getActivity(), "isTattooAPP", false))
        {
            ll_color_row_1.setVisibility(View.VISIBLE);
        }
        else
        {
            ll_color_row_1.setVisibility(View.GONE);
        }

        // The ad into R.id.adLayout is requested only when a network is available.
        if (AppUtils.isNetworkAvailable(getActivity()))
            startLoadAdd(R.id.adLayout);


    }// end of onCreate() method


    /**
     * Computes the size that the drawable fills when it is scaled to fit inside the view without
     * distortion. The view must already hold a drawable with non-zero intrinsic size. Example: a
     * view of 1080x1500 and an image of 2000x1000 give ratios of 1.5 for height and 0.54 for
     * width, so the else branch sets width 1080 and height 1000*1080/2000 = 540.
     */
    public void getBitmapSize(ImageView v)
    {
        int targetH = v.getMeasuredHeight();
        int targetW = v.getMeasuredWidth();
        int sourceH = v.getDrawable().getIntrinsicHeight();
        int sourceW = v.getDrawable().getIntrinsicWidth();
        float aspectRatioP = (float) targetH / sourceH;
        float aspectRatioW = (float) targetW / sourceW;
        int width, height;
        // The smaller ratio is the dimension that binds. With a 1000x3000 image in the same view,
        // the height ratio is 0.5 against 1.08 for width, so height stays 1500 and width becomes
        // 1000*1500/3000 = 500.
        if (aspectRatioP <= aspectRatioW)
        {
            // The multiplication comes before the division, in int, so the result is truncated
            // only once.
            width = sourceW * targetH / sourceH;
            height = targetH;
        }
        else
        {
            height = sourceH * targetW / sourceW;
            width = targetW;
        }

        Logger.debug(TAG, "New Width => " + width + " Height => " + height);
        // Sizing the frame, image and sticker view to exactly the image area makes the captured
        // frame hold the picture and sticker without bands around them.
        resizeAllImageView(width, height);
        setProgress(false);
    }

    public void resizeAllImageView(int width, int height)
    {
        // One LayoutParams object is shared by all three views. A later change to frlp would
        // affect all of them, which keeps them the same size and centred together.
        FrameLayout.LayoutParams frlp = new FrameLayout.LayoutParams(width, height);
        frlp.gravity = Gravity.CENTER;
        layout_main_frame.setLayoutParams(frlp);
        img_sticker.setLayoutParams(frlp);
        stickerView.setLayoutParams(frlp);
    }

    /**
     * A null bitmap is ignored and leaves drawableSticker unset. The colour and alpha handlers
     * do nothing until this has run.
     */
    public void initBitmapofStiker(Bitmap mBitmapSticker)
    {
        if (mBitmapSticker != null)
        {
            try
            {
                BitmapDrawable bd = new BitmapDrawable(getResources(), mBitmapSticker);
                stickerView.setVisibility(View.VISIBLE);
                drawableSticker = new DrawableSticker(bd);
                // The sticker starts at alpha 140, so the base image shows through it until the
                // seek bar sets a new value.
                drawableSticker.setAlpha(140);
                // The sticker is added and then the view is invalidated so that it redraws with
                // the new sticker.
                stickerView.addSticker(drawableSticker);
                stickerView.invalidate();
            }
            catch (Exception e)
            {
                // Any failure is only logged. If it happens before the assignment above,
                // drawableSticker stays null and the colour and alpha handlers keep returning
                // early.
                Logger.logException(e);
            }
        }
    }


    private void storeImage(Bitmap imageData)
    {

        pictureFile = getOutputMediaFile();
        if (pictureFile == null)
        {
            Log.d(TAG, "Error creating media file, check storage permissions: ");
            return;
        }
        try
        {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            imageData.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
        catch (FileNotFoundException e)
        {
            Log.d(TAG, "File not found: " + e.getMessage());
        }
        catch (IOException e)
        {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
    }

    private File getOutputMediaFile()
    {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/.TEMP");
        if (!mediaStorageDir.exists())
        {
            if (!mediaStorageDir.mkdirs())
            {
                return null;
            }
        }
        String mImageName = "img.png";
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + mImageName);
        return mediaFile;
    }

    public static Bitmap changeBitmapColor(Bitmap sourceBitmap, int color)
    {
        Bitmap resultBitmap = sourceBitmap;
        Paint paint = new Paint();
        Bitmap srcBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas srcCanvas = new Canvas(srcBitmap);
        paint.setColorFilter(new PorterDuffColorFilter(color,
                PorterDuff.Mode.OVERLAY));
        srcCanvas.drawBitmap(sourceBitmap, 0, 0, paint);

        resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(resultBitmap);
        paint.setColorFilter(new PorterDuffColorFilter(color,
                PorterDuff.Mode.SRC_ATOP));
        resultCanvas.drawBitmap(sourceBitmap, 0, 0, paint);

        return resultBitmap;
    }

    /**
     * Returns a new same-size ARGB_8888 bitmap with bit drawn into it at the paint's alpha, so
     * each pixel's alpha is scaled by alpha/255. For example, alpha 128 makes an opaque pixel
     * about half transparent. The source bitmap is only read.
     */
    public Bitmap makeTransparent(Bitmap bit, int alpha)
    {
        int width = bit.getWidth();
        int height = bit.getHeight();
        Bitmap myBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(myBitmap);
        myCanvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        myCanvas.drawBitmap(bit, 0, 0, paint);
        return myBitmap;


    }

    @Override
    public void onClick(View v)
    {
        try
        {
            // Stores 0 under Common_Counter before incrementCommonCounter runs. Any exception here
            // is only logged, so the click still goes on to the ads and the action.
            AppUtils.savePrefInt(getActivity(), "Common_Counter", 0);
            AppUtils.incrementCommonCounter(getActivity());
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        // The ad calls run before the guard below, so they happen on every click, including clicks
        // that then do nothing.
        processAd();
        rotateAd();
        // Until the sticker has loaded (or when it failed or none was given) there is nothing
        // to tint: only save goes on.
        if (drawableSticker == null && v.getId() != R.id.ll_img_save_sticker)
        {
            return;
        }


        switch (v.getId())
        {
            // The default swatch tints with color, the fully transparent value set in onCreate,
            // and then marks img_default_r.
            case R.id.img_default:
                drawableSticker.setTint(Color.parseColor(color));
                stickerView.replace(drawableSticker);
                stickerView.invalidate();

                is_seletedvisibility();
                img_default_r.setVisibility(View.VISIBLE);
                break;


            // Each numbered swatch follows the same steps: tint the shared drawableSticker, hand
            // it to replace so the view swaps in the updated sticker, invalidate to redraw, then
            // clear every tick and show only this swatch's mark.
            case R.id.c1:
                drawableSticker.setTint(Color.parseColor(cs1));
                stickerView.replace(drawableSticker);
                stickerView.invalidate();

                is_seletedvisibility();
                colorSwatch1Mark.setVisibility(View.VISIBLE);
                break;
            case R.id.c2:
                drawableSticker.setTint(Color.parseColor(cs2));
                stickerView.replace(drawableSticker);
                stickerView.invalidate();

                is_seletedvisibility();
                colorSwatch2Mark.setVisibility(View.VISIBLE);
                break;
            case R.id.c3:
                drawableSticker.setTint(Color.parseColor(cs3));
                stickerView.replace(drawableSticker);
                stickerView.invalidate();

                is_seletedvisibility();
                colorSwatch3Mark.setVisibility(View.VISIBLE);
                break;
            case R.id.c4:
                drawableSticker.setTint(Color.parseColor(cs4));
                stickerView.replace(drawableSticker);
                stickerView.invalidate();

                is_seletedvisibility();
                colorSwatch4Mark.setVisibility(View.VISIBLE);
                break;
            case R.id.c5:
                drawableSticker.setTint(Color.parseColor(cs5));
                stickerView.replace(drawableSticker);
                stickerView.invalidate();

                is_seletedvisibility();
                colorSwatch5Mark.setVisibility(View.VISIBLE);
                break;
            case R.id.c6:
                drawableSticker.setTint(Color.parseColor(cs6));
                stickerView.replace(drawableSticker);
                stickerView.invalidate();

                is_seletedvisibility();
                colorSwatch6Mark.setVisibility(View.VISIBLE);
                break;
            case R.id.c7:
                drawableSticker.setTint(Color.parseColor(cs7));
                stickerView.replace(drawableSticker);
                stickerView.invalidate();

                is_seletedvisibility();
                colorSwatch7Mark.setVisibility(View.VISIBLE);
                break;
            case R.id.c8:
                drawableSticker.setTint(Color.parseColor(cs8));
                stickerView.replace(drawableSticker);
                stickerView.invalidate();

                is_seletedvisibility();
                colorSwatch8Mark.setVisibility(View.VISIBLE);
                break;
            case R.id.c9:
                drawableSticker.setTint(Color.parseColor(cs9));
                stickerView.replace(drawableSticker);
                stickerView.invalidate();

                is_seletedvisibility();
                colorSwatch9Mark.setVisibility(View.VISIBLE);
                break;
            case R.id.c10:
                drawableSticker.setTint(Color.parseColor(cs10));
                stickerView.replace(drawableSticker);
                stickerView.invalidate();

                is_seletedvisibility();
                colorSwatch10Mark.setVisibility(View.VISIBLE);
                break;
            case R.id.c11:
                drawableSticker.setTint(Color.parseColor(cs11));
                stickerView.replace(drawableSticker);
                stickerView.invalidate();

                is_seletedvisibility();
                colorSwatch11Mark.setVisibility(View.VISIBLE);
                break;


            case R.id.ll_img_save_sticker:

                flagsave = "1";
                setProgress(true);
                // The sticker is locked before capture so it can no longer be moved while the
                // frame is saved.
                stickerView.setLocked(true);


                // The capture is taken from layout_main_frame, which getBitmapSize sized to the
                // image, so it holds the base image with the sticker drawn over it.
                Bitmap finalBit = AppUtils.captureLayout(layout_main_frame);
                // The last argument is imageArray.size() as text; for example, three stored paths
                // give "3".
                String sticker_path = AppUtils.saveTempImageUri(getActivity(), finalBit, String.valueOf(imageArray.size()));


                final Intent ingoback = new Intent();
                ingoback.setAction("ACTION_STICKER_FINISH");
                // ACTION_STICKER_FINISH is sent at once. ACTION_DASH, carrying the saved path
                // under "sticker_path", is sent only from the ad callback, just before finish.
                sendBroadcast(ingoback);


                final Intent it = new Intent();
                it.setAction("ACTION_DASH");
                Bundle bStickerPath = new Bundle();
                bStickerPath.putString("sticker_path", sticker_path);
                it.putExtras(bStickerPath);

                // The progress indicator stays on until the ad listener reports dismissal. Only
                // then is the result broadcast and the activity closed.
                processDirectAd(getActivity(), new OnAdsListner()
                {
                    @Override
                    public void onAdsDismissed()
                    {
                        setProgress(false);
                        sendBroadcast(it);
                        finish();
                    }
                });

                break;
        }
    }

    private void changeBackgroundColor(int color)
    {
        currentBackgroundColor = color;
    }

    View.OnTouchListener touchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            {
                lastTouchDownXY[0] = event.getX();
                lastTouchDownXY[1] = event.getY();
            }
            return false;
        }
    };

    StickerView.OnStickerOperationListener mStickerOperationListener = new StickerView.OnStickerOperationListener()
    {

        // Returning true accepts the touch, so the sticker view goes on handling the drag or zoom
        // for this sticker.
        @Override
        public boolean onStickerTouchedDown(@NonNull Sticker sticker)
        {
            return true;
        }

        @Override
        public void onStickerEditClick(@NonNull Sticker sticker)
        {
        }

        @Override
        public void onStickerClicked(@NonNull Sticker sticker)
        {

            // Clicking the sticker hides the bottom panel. A finished drag shows it again and a
            // finished zoom hides it.
            lybottomlay.setVisibility(View.GONE);


        }

        @Override
        public void onStickerDeleted(@NonNull Sticker sticker)
        {
            // Deleting the sticker leaves nothing to edit. Clearing isEditChange first makes
            // onBackPressed finish at once instead of opening the save dialog.
            isEditChange = false;
            onBackPressed();
        }

        @Override
        public void onStickerDragFinished(@NonNull Sticker sticker)
        {
            lybottomlay.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStickerZoomFinished(@NonNull Sticker sticker)
        {
            lybottomlay.setVisibility(View.GONE);
        }

        @Override
        public void onStickerFlipped(@NonNull Sticker sticker)
        {
        }


        @Override
        public void onStickerDoubleTapped(@NonNull Sticker sticker)
        {
        }

        @Override
        public void onStickerAdded(@NonNull Sticker sticker)
        {

        }

    };

    /**
     * Returning true marks every event as consumed, which stops the view from calling its own
     * onTouchEvent. The event is therefore forwarded by hand first, or the sticker could not be
     * dragged or scaled.
     */
    View.OnTouchListener hideAllViewTouch = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (v == stickerView)
            {
                v.onTouchEvent(event);
                // Down and move hide the panel and up shows it. Other actions, such as cancel or
                // extra pointers, leave the panel as it is.
                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {

                    case MotionEvent.ACTION_DOWN:
                    {
                        hideAllView();
                        break;
                    }

                    case MotionEvent.ACTION_MOVE:

                        hideAllView();

                        break;


                    case MotionEvent.ACTION_UP:

                        showAllView();
                        break;


                }

            }


            return true;
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // The progress value becomes the sticker's alpha as it is. fromUser is not checked, so
        // changes made in code apply the same way as drags.
        flagsave = "1";
        if (drawableSticker == null)
        {
            return;
        }

        drawableSticker.setAlpha(progress);
        stickerView.replace(drawableSticker);
        stickerView.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Hides all twelve selection ticks, the default one and the eleven swatch marks. Callers then
     * show the one that matches the new tint.
     */
    public void is_seletedvisibility()
    {
        img_default_r.setVisibility(View.GONE);
        colorSwatch1Mark.setVisibility(View.GONE);
        colorSwatch2Mark.setVisibility(View.GONE);
        colorSwatch3Mark.setVisibility(View.GONE);
        colorSwatch4Mark.setVisibility(View.GONE);
        colorSwatch5Mark.setVisibility(View.GONE);
        colorSwatch6Mark.setVisibility(View.GONE);
        colorSwatch7Mark.setVisibility(View.GONE);
        colorSwatch8Mark.setVisibility(View.GONE);
        colorSwatch9Mark.setVisibility(View.GONE);
        colorSwatch10Mark.setVisibility(View.GONE);
        colorSwatch11Mark.setVisibility(View.GONE);

    }

    public void hideAllView()
    {


        lybottomlay.setVisibility(View.GONE);
    }

    public void showAllView()
    {

        lybottomlay.setVisibility(View.VISIBLE);
    }


    @Override
    public void onBackPressed()
    {
        processAd();
        rotateAd();
        // While isEditChange is true, back opens the save dialog and does not leave. Once the
        // sticker has been deleted, it finishes directly.
        if (isEditChange)
        {
            ShowSaveChangesDialog();
        }
        else
        {
            getActivity().finish();
        }
    }

    /**
     * Builds a dialog with no title and a transparent background, anchored to the bottom of the
     * screen. If getWindow() returns null, no dialog appears and back has no further effect.
     */
    public void ShowSaveChangesDialog()
    {
        final Dialog dialogspinner = new Dialog(AppUtils.createDialogThemeWrapper(getActivity()),
                R.style.DialogTheme);
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialogspinner.getWindow() != null)
        {
            dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
            Window window = dialogspinner.getWindow();
            dialogspinner.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            wlmp.copyFrom(window.getAttributes());
            wlmp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlmp);

            // The layout is inflated with no parent; the dialog takes it through setContentView
            // below.
            View view = getLayoutInflater().inflate(R.layout.dialog_save_change_2, null);
            TextView tvTitleText = ((TextView) view.findViewById(R.id.tvTitleText));
            tvTitleText.setTypeface(AppUtils.loadMediumFont(getActivity()));

            ImageView iv_close_dialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
            TextView txt_save = (TextView) view.findViewById(R.id.txt_save);
            TextView txt_exit = (TextView) view.findViewById(R.id.txt_exit);

            dialogspinner.setContentView(view);
            dialogspinner.show();


            iv_close_dialog.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialogspinner.dismiss();
                }
            });

            // Saving from the dialog repeats the save branch of onClick: dismiss, lock, capture,
            // broadcast ACTION_STICKER_FINISH, and send ACTION_DASH with the path only after the
            // ad listener fires. Here the ad calls come after the lock rather than before.
            txt_save.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialogspinner.dismiss();
                    setProgress(true);
                    stickerView.setLocked(true);

                    processAd();
                    rotateAd();

                    Bitmap finalBit = AppUtils.captureLayout(layout_main_frame);
                    String sticker_path = AppUtils.saveTempImageUri(getActivity(), finalBit, String.valueOf(imageArray.size()));


                    final Intent ingoback = new Intent();
                    ingoback.setAction("ACTION_STICKER_FINISH");
                    sendBroadcast(ingoback);

                    final Intent it = new Intent();
                    it.setAction("ACTION_DASH");
                    Bundle bStickerPath = new Bundle();
                    bStickerPath.putString("sticker_path", sticker_path);
                    it.putExtras(bStickerPath);

                    processDirectAd(getActivity(), new OnAdsListner()
                    {
                        @Override
                        public void onAdsDismissed()
                        {
                            setProgress(false);
                            sendBroadcast(it);
                            finish();
                        }
                    });
                }
            });


            // Exit closes the dialog and finishes after the ad listener fires, with no capture and
            // no broadcast, so the sticker edit is dropped.
            txt_exit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    processAd();
                    rotateAd();
                    dialogspinner.dismiss();
                    processDirectAd(getActivity(), new OnAdsListner()
                    {
                        @Override
                        public void onAdsDismissed()
                        {
                            setProgress(false);
                            finish();
                        }
                    });
                }
            });
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }

}//end of main class
