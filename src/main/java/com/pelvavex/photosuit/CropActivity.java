/*
 * Hosts a crop screen: it reads an image path from the launching intent's "image_path" extra,
 * loads that image asynchronously into a CropImageView, and lets the user pick a crop shape from a
 * row of bottom buttons. Every tap goes through one shared click listener, which first requires
 * storage permission, then switches the crop mode and moves a single visible indicator. Tapping
 * done crops and saves on a background task, and then returns the saved path as the "cropp_path"
 * extra once the ad listener reports dismissal. Pressing back returns RESULT_OK with "finish" in
 * that same extra.
 */
package com.pelvavex.photosuit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

@SuppressWarnings("unused")
public class CropActivity extends LocalBaseActivity {

    LinearLayout bottom_nav, ll_Original, ll_CropFree, ll_Crop1_1, ll_Crop4_3, ll_Crop16_9, ll_cropping_type;
    ImageView img_Original, img_CropFree, img_Crop1_1, img_Crop4_3, img_Crop16_9, btn_done, img_cropping_type;
    TextView txt_Crop4_3, txt_Crop16_9, cropping_type;
    private View indicator_img_Original, indicator_img_CropFree, indicator_img_Crop1_1, indicator_img_Crop4_3, indicator_img_Crop16_9;
    private CropImageView cropImageView;
    private String file_path;
    /**
     * Flips on each 4:3 tap and picks the mode to apply. It starts true, so the first tap applies
     * 4:3 and sets it false, the second applies 3:4 and sets it true, and so on.
     */
    private boolean RATIO_4_3 = true;
    String TAG = this.getClass().getSimpleName() + "";
    File croppedFile;
    int crop = 1;
    int imageno;
    /**
     * Works the same way as RATIO_4_3 for the 16:9 button: the first tap gives 16:9, the next
     * gives 9:16, alternating after that.
     */
    private boolean RATIO_16_9 = true;
    String CropIMG;

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // Order matters: initView ends by calling displayImage, which needs both the image loader
        // and file_path, so these two calls must run before it.
        initImageLoader();
        getIntentData();
        initView();
    }

    @Override
    public void onDestroy() {
        // Any failure in clearing the ad view is only logged, so super.onDestroy is still reached.
        try {
            clearAdView(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Takes the image path from the extras and calls finish when the extra is absent or empty.
     */
    private void getIntentData() {
        Bundle b = getIntent().getExtras();
        if (null != b && b.containsKey("image_path")) {
            file_path = b.getString("image_path");
            Logger.debug(TAG, "image_path:" + file_path);
        }
        if (file_path == null || file_path.length() == 0) {
            Logger.debug(TAG, "finish!!!");
            finish();
        }
    }

    private void initView() {

        btn_done = (ImageView) findViewById(R.id.btn_done);
        btn_done.setOnClickListener(mOnClickListener);
        cropping_type = (TextView) findViewById(R.id.cropping_type);
        cropping_type.setOnClickListener(mOnClickListener);
        bottom_nav = (LinearLayout) findViewById(R.id.bottom_nav);
        img_cropping_type = (ImageView) findViewById(R.id.img_cropping_type);

        ll_cropping_type = (LinearLayout) findViewById(R.id.ll_cropping_type);
        ll_CropFree = (LinearLayout) findViewById(R.id.ll_CropFree);
        ll_Crop1_1 = (LinearLayout) findViewById(R.id.ll_Crop1_1);
        ll_Crop4_3 = (LinearLayout) findViewById(R.id.ll_Crop4_3);
        ll_Original = (LinearLayout) findViewById(R.id.ll_Original);
        ll_Crop16_9 = (LinearLayout) findViewById(R.id.ll_Crop16_9);

        img_CropFree = (ImageView) findViewById(R.id.img_CropFree);
        img_Crop1_1 = (ImageView) findViewById(R.id.img_Crop1_1);
        img_Crop4_3 = (ImageView) findViewById(R.id.img_Crop4_3);
        img_Original = (ImageView) findViewById(R.id.img_Original);
        img_Crop16_9 = (ImageView) findViewById(R.id.img_Crop16_9);

        indicator_img_Original = findViewById(R.id.indicator_img_Original);
        indicator_img_CropFree = findViewById(R.id.indicator_img_CropFree);
        indicator_img_Crop1_1 = findViewById(R.id.indicator_img_Crop1_1);
        indicator_img_Crop4_3 = findViewById(R.id.indicator_img_Crop4_3);
        indicator_img_Crop16_9 = findViewById(R.id.indicator_img_Crop16_9);

        txt_Crop4_3 = (TextView) findViewById(R.id.txt_Crop4_3);
        txt_Crop16_9 = (TextView) findViewById(R.id.txt_Crop16_9);

        cropImageView = (CropImageView) findViewById(R.id.cropimageview);
        // FIT_IMAGE is also the mode of the "Original" option, which matches the indicator made
        // visible at the end of this method.
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
        cropImageView.setFrameColor(ContextCompat.getColor(getActivity(), R.color.frame));
        cropImageView.setHandleColor(ContextCompat.getColor(getActivity(), R.color.handle));
        cropImageView.setGuideColor(ContextCompat.getColor(getActivity(), R.color.guide));

        ll_CropFree.setOnClickListener(mOnClickListener);
        ll_Crop1_1.setOnClickListener(mOnClickListener);
        ll_Crop4_3.setOnClickListener(mOnClickListener);
        ll_Original.setOnClickListener(mOnClickListener);
        ll_Crop16_9.setOnClickListener(mOnClickListener);

        displayImage();

        // No option has been tapped yet, so only the Original indicator is shown at start.
        indicator_img_Original.setVisibility(View.VISIBLE);

    }

    /**
     * Copies src into dst and creates dst's missing parent directories and the file itself first.
     * The whole source is transferred from position 0 up to the input channel's size.
     */
    public static void copyFile(File src, File dst) throws IOException {

        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }
        if (!dst.exists()) {
            dst.createNewFile();
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            // Opening a FileOutputStream truncates an existing dst, so the copy replaces old
            // contents instead of writing over only part of them.
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    private String getCropBitmap() {
        Bitmap bitmap = cropImageView.getCroppedBitmap();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(croppedFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        AppUtils.notifyGalleryAdded(getActivity(), croppedFile);
        Logger.debug(TAG, "crop_path:" + croppedFile.getAbsolutePath());
        CropIMG = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Girls Tattoo Maker/cropped_.png";

        File tChached = new File(CropIMG);
        try {

            copyFile(croppedFile, tChached);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return croppedFile.getAbsolutePath();
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Set when the permission dialog has been opened, so the rest of the click is skipped.
            // The user has to tap again after granting access.
            boolean isStorageScreen = false;

			// Ask for storage access first; the click is ignored until it is granted
			if (!canReadWritePermission()) {
				openReadWritePermissionDialog(AppConstants.READ_WRITE_REQUEST);
                isStorageScreen = true;
            }

            if (isStorageScreen) {
                return;
            }
            // Views are matched by reference against the fields bound in initView. Each crop
            // branch calls processAd and rotateAd, hides all indicators, shows its own indicator,
            // and then sets the crop mode.
            if (v == btn_done) {
                processAd();
                rotateAd();
                SaveCrop();
            } else if (v == ll_Original) {
                processAd();
                rotateAd();
                resetIndicator();
                indicator_img_Original.setVisibility(View.VISIBLE);
                // Errors from setCropMode are logged instead of propagating, so a failed mode
                // change leaves the screen open with the indicator already moved.
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                } catch (Exception e) {
                    Logger.logException(e);
                }

            } else if (v == ll_CropFree) {
                processAd();
                rotateAd();
                resetIndicator();
                indicator_img_CropFree.setVisibility(View.VISIBLE);
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.FREE);
                } catch (Exception e) {
                    Logger.logException(e);
                }

            } else if (v == ll_Crop1_1) {
                processAd();
                rotateAd();
                resetIndicator();
                indicator_img_Crop1_1.setVisibility(View.VISIBLE);
                try {
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                } catch (Exception e) {
                    Logger.logException(e);
                }

            } else if (v == ll_Crop4_3) {
                processAd();
                rotateAd();
                resetIndicator();
                indicator_img_Crop4_3.setVisibility(View.VISIBLE);
                try {
                    // The label, icon and mode change together. With the flag true this shows "4 :
                    // 3" and RATIO_4_3; with it false it shows "3 : 4" and RATIO_3_4.
                    if (RATIO_4_3) {
                        RATIO_4_3 = false;
                        img_Crop4_3.setImageResource(R.drawable.img_crop_4x3);
                        txt_Crop4_3.setText("4 : 3");
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    } else {
                        RATIO_4_3 = true;
                        img_Crop4_3.setImageResource(R.drawable.img_crop_3x4);
                        txt_Crop4_3.setText("3 : 4");
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == ll_Crop16_9) {
                processAd();
                rotateAd();
                resetIndicator();
                indicator_img_Crop16_9.setVisibility(View.VISIBLE);
                try {
                    // Same pattern as the 4:3 toggle: true gives "16 : 9" and RATIO_16_9, false
                    // gives "9 : 16" and RATIO_9_16.
                    if (RATIO_16_9) {
                        RATIO_16_9 = false;
                        img_Crop16_9.setImageResource(R.drawable.img_crop_16x9);
                        txt_Crop16_9.setText("16 : 9");
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    } else {
                        RATIO_16_9 = true;
                        img_Crop16_9.setImageResource(R.drawable.img_crop_9x16);
                        txt_Crop16_9.setText("9 : 16");
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    };

    /**
     * Hides all five indicators. Every click branch then shows exactly one, which keeps one
     * selection marker on screen.
     */
    public void resetIndicator() {
        indicator_img_Original.setVisibility(View.INVISIBLE);
        indicator_img_CropFree.setVisibility(View.INVISIBLE);
        indicator_img_Crop1_1.setVisibility(View.INVISIBLE);
        indicator_img_Crop4_3.setVisibility(View.INVISIBLE);
        indicator_img_Crop16_9.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs the crop-and-save on an AsyncTask. Progress is shown before the work starts and hidden
     * once the result arrives on the main thread.
     */
    private void SaveCrop() {
        try {
            final AsyncTask<Void, Void, String> mTask = new AsyncTask<Void, Void, String>() {
                String imagePath;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    setProgress(true);
                    // Cleared before each run so a result from an earlier execution is never
                    // returned.
                    imagePath = null;
                }

                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        // getCroppedBitmap is called on the background thread, and the returned
                        // bitmap is passed straight to the save helper.
                        Bitmap image = cropImageView.getCroppedBitmap();
                        // The size of imageArray, converted to a string, is passed as the helper's
                        // third argument. The returned path becomes the task result.
                        imagePath = AppUtils.saveTempImageUri(getActivity(), image, String.valueOf(imageArray.size()));
                    } catch (Exception e) {
                        // A failure in either the crop or the save is reported under the
                        // "cropped_" label instead of crashing the task.
                        Logger.reportException(getActivity(), "cropped_", e);
                    }
                    // If the crop or the save fails, this stays null, and onPostExecute then
                    // closes the screen with RESULT_CANCELED.
                    return imagePath;
                }

                @Override
                protected void onPostExecute(String imagePath) {
                    super.onPostExecute(imagePath);
                    setProgress(false);
                    final Intent mIntent = new Intent();
                    // The extra is added even when imagePath is null. Callers tell failure apart
                    // by the result code, not by this extra.
                    mIntent.putExtra("cropp_path", imagePath);
                    processAd();
                    rotateAd();
                    // The result is not set and the screen does not close until onAdsDismissed
                    // runs, so nothing is delivered before then.
                    processDirectAd(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            // imagePath here is this method's parameter, meaning the value
                            // doInBackground returned: null gives RESULT_CANCELED, and any path
                            // gives RESULT_OK.
                            setResult(imagePath == null ? RESULT_CANCELED : RESULT_OK, mIntent);
                            finish();
                        }
                    });
                }
            };
            mTask.execute();
        } catch (Exception ex) {
            // Catches exceptions thrown while building or starting the task. Failures inside
            // doInBackground are handled there.
            Logger.reportException(getActivity(), "cropped_", ex);
        }

    }

    /**
     * Loads the image at file_path through the image loader. The progress indicator is shown when
     * loading starts and hidden when it completes, fails or is cancelled.
     */
    private void displayImage() {
        Logger.debug(TAG, "file_path:" + file_path);
        try {
            imageLoader.loadImage(file_path, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setProgress(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On a load failure only the progress indicator is hidden, and the crop view
                    // stays empty.
                    setProgress(false);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The decoded bitmap becomes the crop source, and the current crop mode
                    // applies to it.
                    cropImageView.setImageBitmap(loadedImage);
                    setProgress(false);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setProgress(false);
                }

            });
        } catch (Exception e) {
            // Reached only when loadImage itself throws. The user then sees the failure message,
            // which the asynchronous failure callback does not show.
            Logger.reportException(getActivity(), TAG, e);
            setProgress(false);
            alert.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
        }

    }

    /**
     * Hides the progress indicator whenever any launched activity returns, whatever the request or
     * result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setProgress(false);
    }

    /**
     * Back returns RESULT_OK with the text "finish" in "cropp_path" instead of a file path, so the
     * caller has to check for that value before treating the extra as a path.
     */
    @Override
    public void onBackPressed() {
        final Intent mIntent = new Intent();
        mIntent.putExtra("cropp_path", "finish");
        processAd();
        rotateAd();
        setResult(RESULT_OK, mIntent);
        finish();
    }

}
