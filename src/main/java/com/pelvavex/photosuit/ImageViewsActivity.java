/*
 * Shows a frame image full screen with pinch zoom and lets the user step through the saved frames,
 * delete the current one, share it or set it as wallpaper. onCreate reads a start index, a count
 * and an optional JSON FrameData from the intent, then posts a reload that refills frameData and
 * total from storage. startPos indexes frameData and photo holds the entry on screen: getImages
 * copies frameData[startPos] into photo, and loadImage displays it through the image loader, whose
 * callbacks toggle the progress indicator, the bottom bar and the arrow tints. A delete reloads
 * the list with flag 1, so updatedeleteData can pick a neighbour or close the screen. Share and
 * wallpaper act on photo.sdcardPath, and wallpaper goes through a media scan and an ad before the
 * chooser opens.
 */
package com.pelvavex.photosuit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.FrameData;
import com.android.pinchzoom.PinchZoomAttacher;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.dialog.AlertHelper;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.ShareHelper;

import java.io.File;
import java.util.ArrayList;

public class ImageViewsActivity extends LocalBaseActivity {
    private ImageView imgFullPhoto;
    private TextView txtDownload;
    private ImageView img_next;
    private FrameLayout frm_next;
    private ImageView img_previous;
    private FrameLayout frm_previous;
    private ImageView imgDelete;
    private LinearLayout frmDelete;
    private ImageView imgShare;
    private LinearLayout frmShare;
    private ImageView imgSetAsWallpaper;
    private LinearLayout frmSetAsWallpaper;
    private String TAG = getClass().getSimpleName();
    /**
     * The entry on screen, taken from the intent JSON or from frameData at startPos; every
     * bottom-bar action reads its sdcardPath and returns early while it is null.
     */
    private FrameData photo;
    private AlertHelper alert = new AlertHelper();
    private PinchZoomAttacher mAttacher;
    private boolean isLoadedImage = false;
    /**
     * Refilled on each GetImagesFromSdcard run, cleared first, and left empty when read/write
     * permission is missing.
     */
    private ArrayList<FrameData> frameData = new ArrayList<>();
    private AlertDialog materialDialog;
    /**
     * Index into frameData of the shown entry; goToNext and goToPrevious keep it within 0..total-1
     * when they move it.
     */
    private int startPos = 0;
    /**
     * The intent's "total" value is overwritten by the first reload, which sets this to
     * frameData.size().
     */
    private int total = 0;

    /**
     * Extras are read as strings: "start" and "total" go through Integer.parseInt, so a value that
     * is not a numeric string throws NumberFormatException out of onCreate. Without a bundle the
     * defaults 0, 0 and a null photo stay.
     */
    private void getIntentData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("start")) {
                startPos = Integer.parseInt(b.getString("start"));
            }
            if (b.containsKey("total")) {
                total = Integer.parseInt(b.getString("total"));
            }
            if (b.containsKey("FrameCategory")) {
                String strData = b.getString("FrameCategory");
                Logger.log(TAG, "FrameCategory Image Deatails::" + strData);
                photo = new FrameData();
                // A JSON string that Gson turns into null leaves photo null, so the first reload
                // picks the entry at startPos instead.
                photo = new Gson().fromJson(strData, FrameData.class);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_views);

        // Extras must be read before initTab, which chooses between loadImage and getImages by
        // whether photo is set.
        getIntentData();
        // The loader must exist before initTab may call loadImage, which uses it.
        initImageLoader();
        // Passing 0 fills frameData and total, and shows the entry at startPos when no photo was
        // passed. It does not go through updatedeleteData, which only runs after a delete.
        GetImagesFromSdcard(0);
        // The reload posted above runs only after onCreate returns, so the views and listeners
        // wired here exist by the time it calls getImages.
        initTab();

        // The ad is requested only when a network is available.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }

    @Override
    public void onDestroy() {
        // A failure while clearing the ad view is logged so that super.onDestroy still runs.
        try {
            clearAdView(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * frameData is still empty when this runs, because the reload is only posted, so without an
     * intent photo getImages shows nothing here and the posted reload shows the entry instead.
     */
    private void initTab() {
        txtDownload = (TextView) findViewById(R.id.txtDownload);
        img_next = (ImageView) findViewById(R.id.img_next);
        frm_next = (FrameLayout) findViewById(R.id.frm_next);
        frm_next.setOnClickListener(nxtPrevClickListener);
        img_previous = (ImageView) findViewById(R.id.img_previous);
        frm_previous = (FrameLayout) findViewById(R.id.frm_previous);
        frm_previous.setOnClickListener(nxtPrevClickListener);

        imgShare = (ImageView) findViewById(R.id.imgShare);
        frmShare = (LinearLayout) findViewById(R.id.frmShare);
        frmShare.setOnClickListener(imageClickListener);
        // The layout's download slot is reused as the delete button, with its icon swapped for the
        // delete drawable.
        imgDelete = (ImageView) findViewById(R.id.imgDownload);
        imgDelete.setImageResource(R.drawable.btn_delete);
        frmDelete = (LinearLayout) findViewById(R.id.frmDownload);
        frmDelete.setOnClickListener(imageClickListener);
        imgSetAsWallpaper = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        frmSetAsWallpaper = (LinearLayout) findViewById(R.id.frmSetAsWallpaper);

        frmSetAsWallpaper.setOnClickListener(imageClickListener);

        imgFullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
        mAttacher = new PinchZoomAttacher(imgFullPhoto);
        mAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        updateColorTheme();
        if (photo != null) {
            loadImage();
        } else {
            getImages();
        }
    }

    /**
     * Arrows are tinted white with MULTIPLY and the three action icons with SRC_IN; any resource
     * error is logged and leaves the remaining tints unset.
     */
    public void updateColorTheme() {
        try {
            img_previous.setColorFilter(getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
            img_next.setColorFilter(getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
            imgShare.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
            imgDelete.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
            imgSetAsWallpaper.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Runs after a delete, once total has been recounted. If startPos now equals total, the last
     * item was removed, so it steps back, or leaves when nothing remains. For example, with 3
     * items, deleting index 2 gives total 2 and moves to index 1. Deleting index 0 of 3 reloads
     * index 0, which now holds the item that followed.
     */
    private void updatedeleteData() {
        if (startPos == total) {
            if (total == 0) {
                // With no items left the screen closes through the back action.
                getActivity().onBackPressed();
            } else {
                goToPrevious();
            }
        } else {
            // Both startPos 0 branches reload index 0; any other index that is still inside the
            // list steps back one. For example, deleting index 2 of 4 gives total 3, startPos 2 is
            // not 3, so index 1 is shown.
            if (total == 1 && startPos == 0) {
                getImages();
            } else if (total > 1 && startPos == 0) {
                getImages();
            } else {
                goToPrevious();
            }
        }
    }

    /**
     * Only grays arrows at the ends of the list; re-enabling happens in goToNext and goToPrevious.
     * With one item, total 1 and startPos 0, both arrows are grayed.
     */
    private void initNextPrevious() {
        if (startPos == total - 1) {
            disableNext();
        }
        if (startPos == 0) {
            disablePrevious();
        }
    }

    private void disableNext() {
        img_next.setColorFilter(getResources().getColor(R.color.gray1), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    private void enableNext() {
        img_next.setColorFilter(getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    private void disablePrevious() {
        img_previous.setColorFilter(getResources().getColor(R.color.gray1), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    private void enablePrevious() {
        img_previous.setColorFilter(getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    /**
     * With total 5, startPos 3 becomes 4 and that entry loads; at 4 it only grays the arrow.
     * processAd and rotateAd run on both paths, so every tap reaches the ad code.
     */
    private void goToNext() {
        if (startPos < total - 1) {
            startPos = startPos + 1;
            enableNext();
            enablePrevious();
            getImages();
            processAd();
            rotateAd();
        } else {
            disableNext();
            processAd();
            rotateAd();
        }
    }

    /**
     * Also used by updatedeleteData to fall back one entry after a delete; at index 0 it only
     * grays the arrow and runs the ad calls.
     */
    private void goToPrevious() {
        if (startPos > 0) {
            startPos = startPos - 1;
            enableNext();
            enablePrevious();
            getImages();
            processAd();
            rotateAd();
        } else {
            disablePrevious();
            processAd();
            rotateAd();
        }
    }

    /**
     * Built while the activity is constructed, on the main thread, so posted reloads run there
     * after the current lifecycle call.
     */
    Handler handler = new Handler();
    /**
     * isupdate 1 marks a reload after a delete and hands off to updatedeleteData; any other value
     * only shows frameData at startPos when no photo is set yet.
     */
    public void GetImagesFromSdcard(final int isupdate) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                frameData.clear();
                if (canReadWritePermission()) {
                    frameData.addAll(AppUtils.loadSavedFrames());
                }
                // Without permission this becomes 0, which makes updatedeleteData close the screen
                // after a delete.
                total = frameData.size();
                if (isupdate == 1) {
                    updatedeleteData();
                } else if (photo == null) {
                    getImages();
                }
            }
        });
    }

    /**
     * When startPos is past the list, photo and the view stay unchanged; a negative startPos makes
     * get throw, and the exception is logged.
     */
    private void getImages() {
        try {
            if (frameData.size() > startPos) {
                photo = frameData.get(startPos);
                loadImage();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The view is cleared first so the previous picture does not linger while the next one loads.
     * The bottom bar is disabled when loading starts and re-enabled only on completion, so after a
     * failure or cancel it stays disabled.
     */
    private void loadImage() {
        imgFullPhoto.setImageResource(android.R.color.transparent);
        imgFullPhoto.setImageBitmap(null);
        imageLoader.displayImage(ImageUrlBuilder.buildUri(getActivity(), photo), imgFullPhoto, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                setProgress(true);
                disableBottomBar();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    setProgress(false);
                    alert.showAlert(getActivity(), getString(R.string.Fail_to_load_image));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    setProgress(false);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    setProgress(false);
                    mAttacher.update();
                    mAttacher.resetZoom();
                    // Set on every successful load; the shown code does not read it.
                    isLoadedImage = true;
                    enableBottomBar();
                    // Arrow tints are refreshed only once the image has loaded, after
                    // enableNext/enablePrevious may have whitened both.
                    initNextPrevious();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    private void enableBottomBar() {
        frmDelete.setEnabled(true);
        frmSetAsWallpaper.setEnabled(true);
        frmShare.setEnabled(true);
    }


    private void disableBottomBar() {
        frmDelete.setEnabled(false);
        frmSetAsWallpaper.setEnabled(false);
        frmShare.setEnabled(false);

    }

    View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Permission is checked before anything else; without it the permission dialog opens
            // and no action runs.
            boolean isreturn = false;
            if (!canReadWritePermission()) {
                openReadWritePermissionDialog(AppConstants.REQUEST_READ_WRITE_PERMISSION);
                isreturn = true;
            }
            if (isreturn)
                return;
            if (photo == null) {
                return;
            }
            // The file is removed through AppUtils, then the list is reloaded with flag 1 so
            // updatedeleteData decides what to show next.
            if (v == frmDelete) {
                if (photo.sdcardPath != null && photo.sdcardPath.length() > 0) {
                    File file=new File(photo.sdcardPath);
                    AppUtils.removeFromDownloads(getActivity(),file);
                    GetImagesFromSdcard(1);
                } else {
                    alert.showAlert(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                }
            } else if (v == frmSetAsWallpaper) {
                onClickOfSetAsWallpaper();
            } else if (v == frmShare) {
                onClickShare();
            }
        }
    };

    View.OnClickListener nxtPrevClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == frm_next) {
                goToNext();
            } else if (v == frm_previous) {
                goToPrevious();
            }
        }
    };

    /**
     * Needs a non-empty sdcardPath; entries without one, such as an intent photo with no path, get
     * an alert instead.
     */
    public void onClickShare() {
        if (photo.sdcardPath != null && photo.sdcardPath.length() > 0) {
            showSaveSharePhotoDialog(getActivity(), photo.sdcardPath);
        } else {
            alert.showAlert(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    private void dismissAlertDialog() {
        try {
            if (materialDialog != null) {
                if (materialDialog.isShowing()) {
                    materialDialog.dismiss();
                }
                materialDialog.cancel();
                materialDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Progress is shown before handing off to ShareHelper; onActivityResult hides it when the user
     * returns.
     */
    public void showSaveSharePhotoDialog(Activity act, String filePath) {
        setProgress(true);
        ShareHelper.shareImage(act,filePath,getString(R.string.app_name));
    }

    private void onClickOfSetAsWallpaper() {
        if (photo.sdcardPath != null && photo.sdcardPath.length() > 0) {
            setAsWallPaper(photo.sdcardPath);
        } else {
            alert.showAlert(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Only an existing regular file is scanned; for any other path nothing happens. The scan
     * reports back through the listener, and its work is moved onto the UI thread with
     * runOnUiThread before any view is touched.
     */
    public void setAsWallPaper(String path) {
        try {
            File imageFile = new File(path);
            if (imageFile.isFile()) {
                MediaScannerConnection.scanFile(
                        getActivity(),
                        new String[]{imageFile.toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, final Uri picUri) {

                                try {

                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            setProgress(false);
                                            Logger.log(TAG, "picUri : " + picUri);

                                            try {
                                                // ACTION_ATTACH_DATA with an image type asks other
                                                // apps to take the picture, for example as
                                                // wallpaper. The chooser starts only after
                                                // processDirectAd reports the ad dismissed.
                                                final Intent intent = new Intent(
                                                        Intent.ACTION_ATTACH_DATA);

                                                intent.addCategory(Intent.CATEGORY_DEFAULT);

                                                intent.setDataAndType(picUri, "image/*");
                                                intent.putExtra("mimeType", "image/*");

                                                processDirectAd(getActivity(), new OnAdsListner() {
                                                    @Override
                                                    public void onAdsDismissed() {
                                                        startActivity(Intent.createChooser(intent, "Set as:"));
                                                    }
                                                });

                                            } catch (Exception e) {
                                                Logger.logException(e);
                                                // Fall back to simply viewing the image
                                                try {
                                                    final Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(picUri, "image/*");

                                                    processDirectAd(getActivity(), new OnAdsListner() {
                                                        @Override
                                                        public void onAdsDismissed() {
                                                            startActivity(intent);
                                                        }
                                                    });
                                                } catch (Exception e1) {
                                                    Logger.logException(e1);
                                                }

                                            }

                                        }
                                    });

                                } catch (Exception e) {
                                    Logger.logException(e);
                                    setProgress(false);
                                    alert.showAlert(getActivity(), getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // Errors before the scan starts end the same way as errors in its callback: progress
            // hidden and a load-failure alert.
            Logger.logException(e);
            setProgress(false);
            alert.showAlert(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the progress that sharing showed before another activity took over.
        setProgress(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
