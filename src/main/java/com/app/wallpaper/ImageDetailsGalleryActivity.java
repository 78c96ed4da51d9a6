/*
 * Shows saved images one at a time in full screen with pinch zoom, and lets the user step through
 * them, delete one, share it or offer it as a wallpaper. In handle mode the user instead picks one
 * and its path goes back to the caller. onCreate reads the extras, posts the list reload to the
 * main-thread handler and builds the views. Navigation moves currentIndex and calls
 * loadCurrentImage, which takes the entry from imageList into currentImage and hands it to
 * displayFullImage. Share and wallpaper start a DownloadTask when no saved file matches the id,
 * and its result comes back through downloadCallback. imageList, totalCount, currentIndex and
 * currentImage are shared by all of these paths.
 */
package com.app.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.google.gson.Gson;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.dialog.AlertHelper;
import com.pelvavex.photosuit.download.DownloadListener;
import com.pelvavex.photosuit.download.DownloadTask;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.ShareHelper;

import java.io.File;
import java.util.ArrayList;

import com.android.pinchzoom.PinchZoomAttacher;

/**
 * Displays past downloaded images
 */
public class ImageDetailsGalleryActivity extends LocalBaseActivity {

    /**
     * Set from the "isHandleimage" extra. When true, the download button becomes a "done" button
     * that returns the file path through finishWithResult, and share and wallpaper are hidden.
     */
    boolean isHandleImage = false;
    LinearLayout shareLayout, downloadLayout, wallpaperLayout;
    DownloadTask downloadTask;
    String pickAction = Intent.ACTION_PICK;
    protected LinearLayout layDashboard;
    /**
     * Simple class name used as the log tag in Logger.debug calls.
     */
    private String tag = getClass().getSimpleName();
    private TextView titleView, downloadText;
    private ImageView shareIcon, downloadIcon, wallpaperIcon, previousIcon, nextIcon;
    private FrameLayout previousLayout, nextLayout;
    private ImageView fullImageView;
    private PinchZoomAttacher photoViewAttacher;
    private AlertHelper messageDialog = new AlertHelper();
    private boolean imageLoaded = false;
    /**
     * Screen height in pixels, passed to ImageUrlBuilder as the target height of every full image
     * request.
     */
    private int requiredHeight;
    /**
     * Filled only inside the runnable posted by loadImageList, so it stays empty until the handler
     * runs that runnable after onCreate.
     */
    private ArrayList<ImageData> imageList = new ArrayList<>();
    /**
     * Position of the shown image in imageList. It starts from the "start" extra, and showNext and
     * showPrevious keep it within 0 to totalCount - 1.
     */
    private int currentIndex = 0;
    /**
     * First taken from the "total" extra, then replaced by imageList.size() whenever the list
     * reload has permission to read the folder.
     */
    private int totalCount = 0;
    /**
     * The image every action works on, through its id, sdcardPath and file. It comes from the
     * "Category" JSON extra or from imageList.
     */
    private ImageData currentImage;
    /**
     * Created on the thread that constructs the activity, so posted runnables run later on that
     * looper, after the current callback such as onCreate has returned.
     */
    Handler handler = new Handler();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen window flag is set before setContentView so the layout is measured
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_details_gallery);
        // Must run before initViews, which branches on isHandleImage and on whether currentImage
        // was passed in.
        readIntentExtras();
        initImageLoader();
        layDashboard = (LinearLayout) findViewById(R.id.lay_dashboard);
        initImageLoader();
        // Mode 0 only refreshes the list and totalCount. It does not navigate, because initViews
        // decides what to show first.
        loadImageList(0);
        // Computed before initViews, because initViews may call displayFullImage at once when an
        // image was passed in.
        requiredHeight = AppUtils.getScreenHeight(getActivity());
        initViews();
        // The ad is only requested when a network is available at creation time.
        if (AppUtils.isNetworkAvailable(getActivity()))
            startLoadAdd(R.id.adLayout);
    }

    /**
     * Initialises various view elements
     */
    private void initViews() {
        // title
        titleView = ((TextView) findViewById(R.id.tv_title));
        titleView.setText(R.string.title_downloaded);
        downloadText = ((TextView) findViewById(R.id.txtDownload));

        // previous and next arrows
        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextLayout = ((FrameLayout) findViewById(R.id.frm_next));
        nextLayout.setOnClickListener(this.navigationClickListener);
        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousLayout = ((FrameLayout) findViewById(R.id.frm_previous));
        previousLayout.setOnClickListener(this.navigationClickListener);

        // share, download & wallpaper
        shareIcon = ((ImageView) findViewById(R.id.imgShare));
        shareLayout = ((LinearLayout) findViewById(R.id.frmShare));
        shareLayout.setOnClickListener(this.actionClickListener);
        downloadIcon = (ImageView) findViewById(R.id.imgDownload);
        downloadLayout = ((LinearLayout) findViewById(R.id.frmDownload));
        downloadLayout.setOnClickListener(this.actionClickListener);
        wallpaperIcon = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        wallpaperLayout = ((LinearLayout) findViewById(R.id.frmSetAsWallpaper));
        wallpaperLayout.setOnClickListener(this.actionClickListener);

        // In handle mode the download slot acts as "done", and share and wallpaper are made
        // INVISIBLE so they keep their layout space. Otherwise the slot deletes the saved file.
        if (isHandleImage) {
            downloadIcon.setImageResource(R.drawable.ic_save);
            downloadText.setText(R.string.done);
            wallpaperLayout.setVisibility(View.INVISIBLE);
            shareLayout.setVisibility(View.INVISIBLE);
        } else {
            downloadIcon.setImageResource(R.drawable.btn_delete);
            downloadText.setText(R.string.delete);
        }


        // full image
        fullImageView = ((ImageView) findViewById(R.id.imgFullPhoto));
        // The attacher adds pinch zoom to the view. Its update() is called after each load so the
        // zoom fits the new bitmap.
        photoViewAttacher = new PinchZoomAttacher(fullImageView);
        photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Starts every icon in the white, enabled look. updateArrowStates greys the end arrows
        // after the first image loads.
        applyIconTint();
        // A passed-in image is shown directly. Otherwise imageList is still empty here because
        // loadImageList only posted its work, so loadCurrentImage is posted after it.
        if (currentImage != null)
            displayFullImage();
        else if (AppUtils.isNetworkAvailable(getActivity()))
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadCurrentImage();
                }
            });
        else
            messageDialog.showAlert(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
    }

    /**
     * Reads data from the received intent
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Both counts arrive as strings and are parsed here: "3" gives 3, and a non-numeric
            // value throws NumberFormatException.
            if (extras.containsKey("start"))
                currentIndex = Integer.parseInt(extras.getString("start"));
            if (extras.containsKey("total"))
                totalCount = Integer.parseInt(extras.getString("total"));
            if (extras.containsKey("Category")) {
                String category = extras.getString("Category");
                Logger.debug(tag, "Category Image Deatails::" + category);
                currentImage = new ImageData();
                // The JSON of one ImageData replaces the empty object from the line before. If
                // this image is set, initViews shows it directly instead of waiting for the list.
                currentImage = new Gson().fromJson(category, ImageData.class);
            }
            // The key uses a lowercase "i" in "image", so callers must put the extra under exactly
            // this spelling.
            if (extras.containsKey("isHandleimage")) {
                isHandleImage = extras.getBoolean("isHandleimage", false);
            }
        }
    }

    /**
     * Reloads the list of saved images from folder
     *
     * @param mode 0 to force reload, 1 to reload to after displaying the current image
     */
    public void loadImageList(final int mode) {
        // The reload is posted rather than run inline, so callers see the old list until the
        // handler reaches this runnable.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The list is cleared before the permission check. Without permission it stays
                // empty and totalCount keeps its old value.
                imageList.clear();
                if (canReadWritePermission()) {
                    imageList.addAll(AppUtils.loadSavedImages());
                    totalCount = imageList.size();
                    // Mode 1 is used after a delete, so onImagesLoaded can pick which image to
                    // show next in the shrunken list.
                    if (mode == 1)
                        onImagesLoaded();
                }
            }
        });
    }

    /**
     * Called when an image is removed from the list.
     * called to update the list and handle navigation between images.
     */
    private void onImagesLoaded() {
        // Runs after one image was removed. If the last item was deleted, for example index 2 of
        // 3, totalCount becomes 2, matches the index, and showPrevious moves to index 1. When the
        // folder is empty the screen is closed. Deleting index 0 shows the item that slid into
        // place 0. Deleting a middle item, for example index 2 of 5, also steps back to index 1.
        if (currentIndex == totalCount) {
            if (totalCount == 0)
                onBackPressed();
            else
                showPrevious();
        } else if (currentIndex == 0) {
            loadCurrentImage();
            processAd();
            rotateAd();
        } else
            showPrevious();
    }

    /**
     * Displays the previous image in the collection
     */
    private void showPrevious() {
        // At index 0 this only greys the previous arrow, so currentIndex never goes below zero.
        if (currentIndex > 0) {
            currentIndex--;
            // Both arrows are reset to white first. updateArrowStates greys whichever is at an end
            // once the image finishes loading.
            enableNextArrow();
            enablePreviousArrow();
            loadCurrentImage();
            processAd();
            rotateAd();
        } else
            disablePreviousArrow();
    }

    /**
     * Loads the current image.
     */
    private void loadCurrentImage() {
        // Without a network the connection alert is shown and the previous image stays on screen.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // The size check skips an index the list does not yet hold, for example before the
                // posted reload has run. Any exception while displaying is logged instead of
                // thrown.
                if (imageList.size() > currentIndex) {
                    currentImage = imageList.get(currentIndex);
                    displayFullImage();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else
            messageDialog.showAlert(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
    }

    /**
     * Displays the next image in the collection
     */
    private void showNext() {
        // The upper bound is totalCount - 1. With 4 images the last reachable index is 3, and
        // tapping next there only greys the arrow.
        if (currentIndex < totalCount - 1) {
            currentIndex++;
            enableNextArrow();
            enablePreviousArrow();
            loadCurrentImage();
            processAd();
            rotateAd();
        } else
            disableNextArrow();
    }

    /**
     * Disables Next Arrow
     */
    private void disableNextArrow() {
        // A gray multiply filter gives the disabled look. The click still arrives, and the bound
        // check in showNext is what stops movement.
        nextIcon.setColorFilter(getResources().getColor((R.color.gray1)), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Enables Next Arrow
     */
    private void enableNextArrow() {
        nextIcon.setColorFilter(getResources().getColor((R.color.white)), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Disables Previous Arrow
     */
    private void disablePreviousArrow() {
        previousIcon.setColorFilter(getResources().getColor((R.color.gray1)), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Enables Previous Arrow
     */
    private void enablePreviousArrow() {
        previousIcon.setColorFilter(getResources().getColor((R.color.white)), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Navigates to the successive/previous image based on the button clicked
     */
    View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Offline, both arrows only show the connection alert and the index does not change.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                messageDialog.showAlert(getActivity(), getString(R.string.connection_title),
                        getString(R.string.connection_not_available));
                return;
            }
            // One listener serves both arrows, so the clicked view is compared by identity with
            // the stored layouts.
            if (v == nextLayout)
                showNext();
            else if (v == previousLayout)
                showPrevious();
        }
    };

    /**
     * Displays full-size image
     */
    private void displayFullImage() {
        // The old image is cleared first, so the previous picture does not stay visible while the
        // new one loads.
        fullImageView.setImageResource(android.R.color.transparent);
        fullImageView.setImageBitmap(null);
        Logger.debug(tag, "required_height:" + requiredHeight);
        // The request URL is built from currentImage and requiredHeight. The listener below drives
        // the progress indicator, the action buttons and the arrow tint.
        imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(), currentImage, requiredHeight, true), fullImageView,
                new ImageLoadingListener() {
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
                            // Recomputes the zoom matrix for the new bitmap. imageLoaded and the
                            // action buttons are switched on only after this success path.
                            photoViewAttacher.update();
                            imageLoaded = true;
                            enableActionButtons();
                            updateArrowStates();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        try {
                            // The action buttons stay disabled after a failure, because
                            // onLoadingStarted disabled them and only onLoadingComplete enables
                            // them again.
                            setProgress(false);
                            messageDialog.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Unlike the other callbacks, this one has no try/catch, so an exception
                        // here reaches the image loader.
                        setProgress(true);
                        disableActionButtons();
                    }
                });
    }

    /**
     * Enables share, download & set as wallpaper buttons
     */
    private void enableActionButtons() {
        downloadLayout.setEnabled(true);
        wallpaperLayout.setEnabled(true);
        shareLayout.setEnabled(true);
    }

    /**
     * Disables share, download & set as wallpaper buttons
     */
    private void disableActionButtons() {
        downloadLayout.setEnabled(false);
        wallpaperLayout.setEnabled(false);
        shareLayout.setEnabled(false);
    }

    /**
     * Updates the states of previous and next arrows
     */
    private void updateArrowStates() {
        // The two checks are independent. With a single image, totalCount is 1 and index 0, so
        // both arrows are greyed.
        if (currentIndex == totalCount - 1)
            disableNextArrow();
        if (currentIndex == 0)
            disablePreviousArrow();
    }

    /********************** ACTIONS **********************/

    /**
     * Called when action buttons are clicked. For download, it checks if the
     * file already exists. If so, the file is deleted.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without read/write permission the request dialog opens and this click returns
            // without acting, so the user has to tap again after granting.
            boolean permissionNotGranted = false;
            if (!canReadWritePermission()) {
                openReadWritePermissionDialog(AppConstants.REQUEST_READ_WRITE);
                permissionNotGranted = true;
            }
            if (permissionNotGranted)
                return;
            if (v == downloadLayout) {
                // The download slot acts only when a saved file for the id exists. In handle mode
                // it returns that file's path and finishes. Otherwise it deletes the file and
                // reloads the list in mode 1 to choose a neighbouring image.
                if (AppUtils.hasFileContaining(getActivity(), currentImage.id)) {
                    if (isHandleImage)
                        finishWithResult(AppUtils.findFileContaining(getActivity(), currentImage.id));
                    else {
                        // The deleted file is the one at currentImage.sdcardPath, not the path
                        // found by the id lookup above.
                        File imageFile = new File(currentImage.sdcardPath);
                        AppUtils.removeFromDownloads(getActivity(), imageFile);
                        loadImageList(1);
                    }
                }
            } else if (v == wallpaperLayout)
                onSetWallpaperClicked();
            else if (v == shareLayout)
                shareImage();
        }
    };

    /**
     * Called when an image should be set as Wallpaper
     */
    private void onSetWallpaperClicked() {
        // If no saved file exists, a download is queued with setAsWallpaper set, and
        // downloadCallback calls setAsWallpaper when it succeeds. An existing file is offered
        // directly.
        if (!AppUtils.hasFileContaining(getActivity(), currentImage.id)) {
            if (AppUtils.isNetworkAvailable(getActivity())) {

                MyQueue request = new MyQueue();
                request.photo = currentImage;
                request.setAsWallpaper = true;
                request.isShare = false;
                startDownload(getActivity(), request);
            } else {
                Toast.makeText(getActivity(), "Internet is not Connected.",
                        Toast.LENGTH_SHORT).show();
            }
            // Ads are processed whether the download started or the offline toast was shown.
            processAd();
            rotateAd();
        } else {
            setAsWallpaper(AppUtils.findFileContaining(getActivity(), currentImage.id));
        }
    }

    /**
     * starts the download task
     */
    private void startDownload(Activity context, MyQueue request) {
        try {
            // A null or empty directory ends the call silently, with no task and no message.
            String dir = AppUtils.prepareSdCardDirectory(getActivity(), true);
            if (dir == null || dir.length() == 0)
                return;
            // downloadCallback receives the success flag and the request. The TaskListener only
            // acts when the task completes, by showing an interstitial ad.
            downloadTask = new DownloadTask(context, request, 1,
                    downloadCallback, new DownloadTask.TaskListener() {

                @Override
                public void onTaskStarted() {

                }

                @Override
                public void onTaskRunning() {

                }

                @Override
                public void onTaskCompleted() {
                    onDownloadInterstitalAD(getActivity());
                }
            });
            downloadTask.execute();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Called when an image download task is finished.
     */
    DownloadListener downloadCallback = new DownloadListener() {
        @Override
        public void responcedata(Boolean result, final MyQueue request) {
            // A failed download is ignored here, with no message to the user.
            if (result) {
                // The saved path is found again by the photo id. If no file is found, the rest of
                // the handling is skipped.
                String sdcardPath = AppUtils.findFileContaining(getActivity(), request.photo.id);
                if (sdcardPath == null || sdcardPath.length() == 0)
                    return;
                Logger.debug("sdcardPath", sdcardPath);
                File imageFile = new File(sdcardPath);
                AppUtils.notifyGalleryAdded(getActivity(), imageFile);
                updateDownloadState();
                try {
                    // A local broadcast with action "image_downloaded" tells receivers in this app
                    // that a file was saved. Any failure is only logged.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("image_downloaded"));
                } catch (Exception e) {
                    Logger.logException(e);
                }
                // The flags are checked in order: wallpaper first, then share, and otherwise a
                // plain "downloaded" message.
                if (request.setAsWallpaper)
                    setAsWallpaper(sdcardPath);
                else if (request.isShare)
                    ShareHelper.shareImage(getActivity(), sdcardPath, request.photo.file);
                else
                    messageDialog.showMessage(getActivity(), getString(R.string.Downloaded_successfully));
                // In handle mode every successful download finishes the screen with the path found
                // for currentImage, not request.photo.
                if (isHandleImage) {
                    finishWithResult(AppUtils.findFileContaining(getActivity(), currentImage.id));
                }
            }
        }
    };

    /**
     * Sets the result to be returned to the calling activity, and finishes current activity
     *
     * @param sdcardPath path of the file to be returned.
     */
    public void finishWithResult(String sdcardPath) {
        // The caller receives the path under the "sdcardPath" extra together with RESULT_OK, and
        // the activity then closes.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("sdcardPath", sdcardPath);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Scans the given file and offers it through a "Set as" chooser
     */
    public void setAsWallpaper(String sdcardPath) {
        try {
            File file = new File(sdcardPath);
            // A path that is not an existing regular file does nothing and shows no message.
            if (file.isFile()) {
                // The scan produces a content Uri for the file. Its callback may arrive off the
                // main thread, so the intent work is posted to the UI thread.
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setProgress(false);
                                            Logger.debug(tag, "picUri : " + uri);
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(uri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(intent, "Set as:"));
                                            } catch (Exception e) {
                                                Logger.logException(e);
                                                try {
                                                    Intent viewIntent = new Intent();
                                                    viewIntent.setAction(Intent.ACTION_VIEW);
                                                    viewIntent.setDataAndType(uri, "image/*");
                                                    startActivity(viewIntent);
                                                } catch (Exception ex) {
                                                    Logger.logException(ex);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Logger.logException(e);
                                    // Reached only if posting to the UI thread fails. The progress
                                    // indicator is cleared and the load-failure message is shown.
                                    setProgress(false);
                                    messageDialog.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Logger.logException(e);
            setProgress(false);
            messageDialog.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Updates the downloads button to reflect the correct state.
     */
    private void updateDownloadState() {
        // The button state depends only on isHandleImage: "done" with the save icon in handle
        // mode, and "delete" otherwise, whether or not a saved file exists.
        if (isHandleImage) {
            downloadIcon.setImageResource(R.drawable.ic_save);
            downloadText.setText(R.string.done);
        } else {

            downloadIcon.setImageResource(R.drawable.btn_delete);
            downloadText.setText(R.string.delete);
        }

        if (canReadWritePermission()) {
            if (!AppUtils.hasFileContaining(getActivity(), currentImage.id)) {
                if (isHandleImage) {
                    downloadIcon.setImageResource(R.drawable.ic_save);
                    downloadText.setText(R.string.done);
                } else {
                    downloadIcon.setImageResource(R.drawable.btn_delete);
                    downloadText.setText(R.string.delete);
                }
            } else {
                if (isHandleImage) {
                    downloadIcon.setImageResource(R.drawable.ic_save);
                    downloadText.setText(R.string.done);
                } else {
                    downloadIcon.setImageResource(R.drawable.btn_delete);
                    downloadText.setText(R.string.delete);
                }
            }
        }
    }

    /**
     * Mirrors the wallpaper path. A missing file is downloaded with isShare set and shared from
     * downloadCallback, while an existing file is shared at once with currentImage.file.
     */
    public void shareImage() {
        if (!AppUtils.hasFileContaining(getActivity(), currentImage.id)) {
            MyQueue request = new MyQueue();
            request.photo = currentImage;
            request.setAsWallpaper = false;
            request.isShare = true;
            startDownload(getActivity(), request);
            processAd();
        } else {
            String sdcardPath = AppUtils.findFileContaining(getActivity(), currentImage.id);
            ShareHelper.shareImage(getActivity(), sdcardPath, currentImage.file);
        }
    }

    /**
     * Puts a white multiply filter on all five icons, the same enabled look that enableNextArrow
     * and enablePreviousArrow use.
     */
    public void applyIconTint() {
        int tintColor = Color.parseColor("#212121");
        previousIcon.setColorFilter(getResources().getColor((R.color.white)), PorterDuff.Mode.MULTIPLY);
        nextIcon.setColorFilter(getResources().getColor((R.color.white)), PorterDuff.Mode.MULTIPLY);
        shareIcon.setColorFilter(getResources().getColor((R.color.white)), PorterDuff.Mode.MULTIPLY);
        downloadIcon.setColorFilter(getResources().getColor((R.color.white)), PorterDuff.Mode.MULTIPLY);
        wallpaperIcon.setColorFilter(getResources().getColor((R.color.white)), PorterDuff.Mode.MULTIPLY);
    }


    /**
     * Also called by onImagesLoaded when the last saved image is deleted, which closes this
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



}
