/*
 * Lets the user mark a tattoo on an image passed in through the intent. A background task then
 * cuts out the marked part, keeps only its dark pixels, and caches the result. The cached file's
 * path is handed to TattooEraserActivity under the same "tattoo_crop_path" extra this screen
 * reads. The ad step runs before the next screen opens. A help overlay appears on the first visit
 * only, and later visits load a banner when the network is up.
 */
package com.pelvavex.photosuit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.views.BitmapTrimmer;
import com.android.views.TattooMakerEraser;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;

public class TattooCropActivity extends LocalBaseActivity {
    TattooMakerEraser tattooMakerEraser;
    Button btn;
    String image_path;
    FrameLayout helpscreen;
    LongOperation longOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.bg_light_gray);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.activity_tattoo_crop);

        // Must come before getIntentData, which uses the inherited imageLoader to fetch the
        // picture.
        initImageLoader();

        helpscreen = (FrameLayout) findViewById(R.id.helpscreen);
        tattooMakerEraser = (TattooMakerEraser) findViewById(R.id.tattooMakerEraser);
        // Caps the eraser view at the screen size, so the loaded image is bounded by the display
        // dimensions.
        tattooMakerEraser.setMaxWidth(AppUtils.getScreenWidth(getActivity()));
        tattooMakerEraser.setMaxHeight(AppUtils.getScreenHeight(getActivity()));
        getIntentData();

        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The crop task starts only when the eraser reports isDown; otherwise the user
                // gets a prompt to select the tattoo.
                if (tattooMakerEraser.isDown()) {
                    longOperation = new LongOperation();
                    longOperation.execute();
                } else
                    Toast.makeText(TattooCropActivity.this, "Please Select Tattoo", Toast.LENGTH_SHORT).show();
            }
        });

        helpscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (helpscreen.getVisibility() == View.VISIBLE) {
                    helpscreen.setVisibility(View.GONE);
                }
            }
        });

        // The flag defaults to true and is set to false right away, so the overlay shows once per
        // install. The banner is not requested on that first visit.
        boolean isFirst = AppUtils.getPrefBoolean(getActivity(), "tattooHelpScreen", true);
        if (isFirst) {
            AppUtils.savePrefBoolean(getActivity(), "tattooHelpScreen", false);
            helpscreen.setVisibility(View.VISIBLE);
        } else {
            if (AppUtils.isNetworkAvailable(getActivity()))
                startLoadAdd(R.id.adLayout);
        }
    }

    public void getIntentData() {
        Intent intent = getIntent();
        // When the expected extra is missing, the activity closes at once and nothing is loaded.
        if ((intent.getExtras().containsKey("tattoo_crop_path"))) {
            image_path = "file://" + intent.getExtras().getString("tattoo_crop_path");
            Logger.log(TAG, "sdcardPath:- " + image_path);

            imageLoader.loadImage(image_path, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setProgress(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setProgress(false);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The decoded bitmap goes into the eraser view, and the crop task later reads
                    // it back from there.
                    tattooMakerEraser.setImageBitmap(loadedImage);
                    setProgress(false);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setProgress(false);
                }
            });
        } else {
            finish();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // With no task, back closes the screen at once. While a task exists and is not marked
        // cancelled, back only requests cancellation. Once it is marked cancelled, back runs the
        // ad step and finishes when the ad is dismissed.
        processAd();
        rotateAd();
        if (null != longOperation) {
            if (longOperation.isCancelled()) {
                processDirectAd(getActivity(), new OnAdsListner() {
                    @Override
                    public void onAdsDismissed() {
                        getActivity().finish();
                    }
                });
            } else {
                longOperation.cancel(true);
            }
        } else {
            getActivity().finish();
        }
    }

    private class LongOperation extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        public LongOperation() {
            // The dialog cannot be dismissed by the user, so it stays up until onPostExecute
            // closes it.
            dialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            dialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Reads the current bitmap from the eraser view and passes it through
            // BitmapTrimmer.trim before the colour pass.
            Bitmap bitmap = tattooMakerEraser.getImageBitmap();
            bitmap = BitmapTrimmer.trim(bitmap);
            int color;
            int r, g, b;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    // Only a pixel equal to Color.TRANSPARENT, which is all-zero, is skipped. A
                    // partly transparent pixel still goes through the threshold test.
                    if (Color.TRANSPARENT == bitmap.getPixel(x, y))
                        continue;
                    color = bitmap.getPixel(x, y);
                    // For example, a pixel of (120, 140, 80) is cleared because green exceeds 130.
                    // A pixel of (100, 100, 100) is kept, and so is (130, 130, 130), since the
                    // test is strictly greater.
                    r = Color.red(color);
                    g = Color.green(color);
                    b = Color.blue(color);
                    // Any pixel whose red, green or blue value is above 130 is cleared, so only
                    // dark pixels remain.
                    if (r > 130 || g > 130 || b > 130) { //black threshhold
                        bitmap.setPixel(x, y, Color.TRANSPARENT);
                    }
                }
            }
            // The returned path comes from the cache save and becomes the extra passed on in
            // onPostExecute.
            return AppUtils.saveCroppedCache(getActivity(), bitmap);
        }

        @Override
        protected void onPostExecute(final String result) {
            // AsyncTask calls this only when the task was not cancelled, so a cancelled crop never
            // opens the next screen.
            if (dialog.isShowing() && dialog != null) {
                dialog.dismiss();
            }
            processAd();
            rotateAd();
            final Intent intent = new Intent(getActivity(), TattooEraserActivity.class);
            intent.putExtra("tattoo_crop_path", result);
            // The next activity starts only after the ad is dismissed. finish removes this screen
            // so back from the eraser does not return here.
            processDirectAd(getActivity(), new OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivity(intent);
                    finish();
                }
            });
        }

        @Override
        protected void onPreExecute() {
            if (dialog != null) {
                dialog.setMessage("Fetching Tattoo...");
                dialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }
}
