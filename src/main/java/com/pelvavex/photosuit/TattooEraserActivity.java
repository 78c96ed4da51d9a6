package com.pelvavex.photosuit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.android.views.BitmapTrimmer;
import com.android.views.EraserView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;

/**
 * Last step of the tattoo maker: erases what is left of the background around the extracted ink,
 * by zoom/pan, auto colour erase or a manual brush, with undo, redo and reset. Save keeps the
 * result as a sticker in the "My Work" folder.
 */
public class TattooEraserActivity extends LocalBaseActivity {
    EraserView eraserView;
    Button btn_zoom, btn_auto, btn_manual, btn_undo, btn_redo, btn_reset, btn_save;
    SeekBar seek_brush_size, seek_offset, seek_threshold;
    String image_path;

    View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only one mode is on at a time; the bars shown are those of the chosen mode.
            eraserView.setFlag_zoom(v == btn_zoom);
            eraserView.setAuto_Erase(v == btn_auto);
            eraserView.setManual_Erase(v == btn_manual);
            seek_threshold.setVisibility(v == btn_auto ? View.VISIBLE : View.GONE);
            seek_brush_size.setVisibility(v == btn_manual ? View.VISIBLE : View.GONE);
            seek_offset.setVisibility(v == btn_manual ? View.VISIBLE : View.GONE);
            // Undo and redo read different counts in auto and brush mode, so they are checked
            // again after a mode switch.
            checkForUndoRedoImage();
        }
    };

    View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btn_undo) {
                eraserView.undo();
            } else if (v == btn_redo) {
                eraserView.redo();
            } else if (v == btn_reset) {
                eraserView.resetDrawing();
            }
            // Redraws after undo, redo or reset, none of which redraws the view here.
            eraserView.invalidate();
            checkForUndoRedoImage();
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == seek_brush_size) {
                // A progress of 0 still gives a 1 px brush.
                eraserView.setBrushSize(Math.max(1, progress));
            } else if (seekBar == seek_offset) {
                eraserView.setOffsetDistanceSize(progress);
            } else if (seekBar == seek_threshold) {
                eraserView.sethresoldSize(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tattoo_eraser);

        initImageLoader();

        // The bounds must be set before the picture, which is letterboxed into them.
        eraserView = (EraserView) findViewById(R.id.eraserView);
        eraserView.setMaxWidth(AppUtils.getScreenWidth(getActivity()));
        eraserView.setMaxHeight(AppUtils.getScreenHeight(getActivity()));

        btn_zoom = (Button) findViewById(R.id.btn_zoom);
        btn_zoom.setOnClickListener(modeClickListener);
        btn_auto = (Button) findViewById(R.id.btn_auto);
        btn_auto.setOnClickListener(modeClickListener);
        btn_manual = (Button) findViewById(R.id.btn_manual);
        btn_manual.setOnClickListener(modeClickListener);

        btn_undo = (Button) findViewById(R.id.btn_undo);
        btn_undo.setOnClickListener(editClickListener);
        btn_redo = (Button) findViewById(R.id.btn_redo);
        btn_redo.setOnClickListener(editClickListener);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(editClickListener);

        seek_brush_size = (SeekBar) findViewById(R.id.seek_brush_size);
        seek_brush_size.setOnSeekBarChangeListener(seekBarChangeListener);
        seek_offset = (SeekBar) findViewById(R.id.seek_offset);
        seek_offset.setOnSeekBarChangeListener(seekBarChangeListener);
        seek_threshold = (SeekBar) findViewById(R.id.seek_threshold);
        seek_threshold.setOnSeekBarChangeListener(seekBarChangeListener);

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processAd();
                rotateAd();
                saveTattoo();
            }
        });

        // Read only after the views and listeners exist, because the load callbacks use
        // eraserView.
        getIntentData();
        if (AppUtils.isNetworkAvailable(getActivity()))
            startLoadAdd(R.id.adLayout);
    }

    public void getIntentData() {
        Intent intent = getIntent();
        // The crop screen passes a null path when it could not save its result.
        image_path = intent.getStringExtra("tattoo_crop_path");
        if (image_path == null) {
            alert.showAlert(getActivity(), getString(R.string.Fail_to_load_image));
            // Without a path nothing is loaded and the eraser stays empty.
            return;
        }
        Logger.log(TAG, "sdcardPath:- " + image_path);
        // The crop result is always written to the same file, so it is decoded afresh, with its
        // transparency, and never taken from a cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        imageLoader.loadImage("file://" + image_path, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                setProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                setProgress(false);
                alert.showAlert(getActivity(), getString(R.string.Fail_to_load_image));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The picture is set only after the bounds from onCreate are in place.
                eraserView.setImageBitmap(loadedImage);
                setProgress(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                setProgress(false);
            }
        });
    }

    /**
     * Enables undo and redo from the counts of the current mode: auto erase keeps one saved image
     * per step, the first being the picture before any erase; the brush keeps its strokes.
     */
    public void checkForUndoRedoImage() {
        if (eraserView.isAutoErase()) {
            // More than 1, because the first saved image is the picture before any erase. With
            // only that one there is nothing to undo.
            btn_undo.setEnabled(eraserView.getAutoErasePathsSize() > 1);
            btn_redo.setEnabled(eraserView.getAutoEraseUndonePathsSize() > 0);
        } else {
            // In brush mode any stroke at all can be undone.
            btn_undo.setEnabled(eraserView.getPathsSize() > 0);
            btn_redo.setEnabled(eraserView.getUndonePathsSize() > 0);
        }
    }

    private void saveTattoo() {
        try {
            // The cursor rings would otherwise be drawn into the saved picture.
            eraserView.hideCursorPaints();
            Bitmap bitmap = BitmapTrimmer.trim(eraserView.getResultBitmap());
            String path = AppUtils.saveMyWork(getActivity(), bitmap);
            Logger.log(TAG, "saved:- " + path);
            // Shown only when trimming and saving did not throw. A failure is just logged, with no
            // message to the user.
            alert.showAlert(getActivity(), getString(R.string.tattoo_saved), false, true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
