/*
 * Shows one wallpaper image full screen with pinch zoom, lets the user step through a paged image
 * list, and offers download, delete, share and set-as-wallpaper on the image shown. The list and
 * its total come from the application object at creation. When navigation moves past the end of
 * the held list, a page request fetches more, appends it, caches it back and reloads at the new
 * position. Navigation moves the shared position before loading, and the response handler steps it
 * back when the server returns no usable page. Download, share and wallpaper go through
 * startDownload when no saved file matches the image id, and the download callback then finishes
 * the chosen action; a connectivity change while started ends the screen with result 9876.
 */
package com.app.wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.MyApplication;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.pelvavex.photosuit.dialog.AlertHelper;
import com.pelvavex.photosuit.download.DownloadListener;
import com.pelvavex.photosuit.download.DownloadTask;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.ShareHelper;

import com.android.pinchzoom.PinchZoomAttacher;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailsDashActivity extends LocalBaseActivity{

    /**
     * Tag passed to Logger for every message from this screen.
     */
    private String logTag = getClass().getSimpleName();
    private ImageView wallpaperIcon, downloadIcon, shareIcon;
    private LinearLayout shareLayout, wallpaperLayout, downloadLayout;
    private ImageView fullPhotoView;
    private PinchZoomAttacher photoViewAttacher;
    private TextView titleText, downloadText;
    private TextView noMediaText;
    /**
     * Image shown and acted on, set from the intent's JSON in readIntentData or from
     * images.get(position) when loading from the list.
     */
    private ImageData currentImage;
    private ImageView nextIcon, previousIcon;
    private FrameLayout nextLayout, previousLayout;
    private AlertHelper dialogHelper = new AlertHelper();
    private boolean imageLoaded = false;
    private  BroadcastReceiver connectivityReceiver;
    /**
     * Indices of this list match positions in the full server list; restoreImageData replaces its
     * contents with the application cache.
     */
    private ArrayList<ImageData> images = new ArrayList<>();
    /**
     * Set from the isHandleimage extra; makes the download button read done and ends the screen
     * returning the saved file path.
     */
    boolean handleImage=false;
    /**
     * Zero-based index of the current image in the full list, starting from the start extra.
     */
    private int position = 0;
    /**
     * totalImages bounds navigation and is replaced by the application cache or the server's
     * total_count; pageSize is how far past position a page request reaches.
     */
    private int totalImages = 0, pageSize = 6;
    /**
     * Most recently started download; each startDownload replaces it.
     */
    DownloadTask downloadTask;
    /**
     * Client of the one outstanding page request; loadPage cancels and replaces it, onDestroy
     * cancels it and sets it to null.
     */
    private AsyncHttpClient requestClient;
    /**
     * Screen height in pixels, passed to ImageUrlBuilder when building the image URL in
     * displayImage.
     */
    private int requiredHeight;
    /**
     * Listener for image operations
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Without read/write permission the click is consumed after opening the request
            // dialog, so the user has to tap again once permission is granted.
            boolean permissionChecked = false;
            if (!canReadWritePermission()) {
                permissionChecked = true;
                openReadWritePermissionDialog(AppConstants.READ_WRITE_PERMISSION_REQUEST);
            }
            if (permissionChecked) return;

            // The download button does one of three things: downloads when no saved file matches
            // the id, returns the saved path in handle mode, or deletes the saved file otherwise;
            // all three need a network connection here.
            if (v == downloadLayout) {
                if(AppUtils.isNetworkAvailable(getActivity())){
                    if (!AppUtils.hasFileContaining(getActivity(), currentImage.id)) startDownloadCurrent();
                    else if(handleImage) {
                        finishWithPath(AppUtils.findFileContaining(getActivity(),currentImage.id));
                    }else{
                        /*Delete*/
                        String path = AppUtils.findFileContaining(getActivity(),currentImage.id);
                        // The file may be gone between the check and the lookup, so a null path
                        // skips the delete.
                        if(path!=null) {
                            AppUtils.removeFromDownloads(getActivity(), new File(path));
                            // Once the file is removed, this switches the button back to the
                            // download icon and text.
                            updateDownloadButton();
                        }
                    }
                }else{
                    dialogHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
            } else if (v == wallpaperLayout) {
                // Wallpaper and share have no network check here; they download through
                // startDownload only when no saved file matches.
                startSetWallpaper();
            } else if (v == shareLayout) {
                shareCurrentImage();
            }

        }
    };

    /**
     * Listener for navigation
     */
    View.OnClickListener navigationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Offline, both arrows only show the alert, even when the neighbouring image is
            // already held in images.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            } else {
                if (v == nextLayout) {
                    showNext();
                } else if (v == previousLayout) {
                    showPrevious();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        // readIntentData must run before initViews, which reads the currentImage it sets.
        // restoreImageData runs afterwards and overwrites totalImages from the application cache,
        // replacing any total extra unless it throws.
        readIntentData();
        // The image loader must exist before initViews can call displayImage.
        initImageLoader();
        restoreImageData(getActivity());
        // Set before initViews because displayImage, reached from there, builds its URL with this
        // height.
        requiredHeight = AppUtils.getScreenHeight(getActivity());

        initViews();

        if (AppUtils.isNetworkAvailable(getActivity())) {
            // Ads load only when a network is available at creation.
            startLoadAdd(R.id.adLayout);
        }

    }

    private void readIntentData() {
        Logger.log(logTag, "getIntentData:1:");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Logger.log(logTag, "getIntentData:2:");
            if (extras.containsKey("start")) {
                // start and total arrive as strings; a non-numeric value throws
                // NumberFormatException here, out of onCreate.
                position = Integer.parseInt(extras.getString("start"));
            }

            if (extras.containsKey("total")) {
                totalImages = Integer.parseInt(extras.getString("total"));
            }
            if (extras.containsKey("Category")) {
                String jsonIntentCategory = extras.getString("Category");
                Logger.log(logTag, "Category Image Deatails::" + jsonIntentCategory);
                currentImage = new ImageData();
                Gson gson = new Gson();
                // The extra holds one ImageData as JSON; when it is present, initViews shows it
                // directly instead of loading from the list.
                currentImage = gson.fromJson(jsonIntentCategory, ImageData.class);
            }
            if (extras.containsKey("isHandleimage")) {
                handleImage = extras.getBoolean("isHandleimage", false);
            }
        }
    }

    private void initViews() {

        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        // Hidden until a page response reports no images or no service.
        noMediaText.setText(R.string.no_service_available);
        noMediaText.setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.title_ideas);
        downloadText = (TextView) findViewById(R.id.txtDownload);

        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextLayout = (FrameLayout) findViewById(R.id.frm_next);
        nextLayout.setOnClickListener(navigationClickListener);

        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousLayout = (FrameLayout) findViewById(R.id.frm_previous);
        previousLayout.setOnClickListener(navigationClickListener);


        downloadIcon = (ImageView) findViewById(R.id.imgDownload);
        downloadLayout = (LinearLayout) findViewById(R.id.frmDownload);
        downloadLayout.setOnClickListener(actionClickListener);

        wallpaperIcon = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        wallpaperLayout = (LinearLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperLayout.setOnClickListener(actionClickListener);

        shareIcon = (ImageView) findViewById(R.id.imgShare);
        shareLayout = (LinearLayout) findViewById(R.id.frmShare);
        shareLayout.setOnClickListener(actionClickListener);

        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        // Wraps the image view for pinch zoom; displayImage calls update() after each new bitmap,
        // and onDestroy calls cleanup().
        photoViewAttacher = new PinchZoomAttacher(fullPhotoView);
        photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Gives the arrows their normal colour first; updateNavigation later dims them at either
        // end once an image loads.
        tintIcons();

        // Display image
        if (currentImage != null) {
            // Three starting cases: an image passed in the intent is shown directly, otherwise
            // with a network the list entry at position is loaded with direction 0, and otherwise
            // only the connection alert shows.
            displayImage();
        } else if (AppUtils.isNetworkAvailable(getActivity())) {
            loadCurrentImage(0);
        } else {

            dialogHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }

    public void tintIcons() {
        // Multiplying by white leaves the arrow colours unchanged while gray darkens them, so the
        // same mode serves both normal and dimmed states. The action icons use SRC_IN, which
        // replaces their colour with white.
        previousIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        nextIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        shareIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
        downloadIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
        wallpaperIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
    }

    public void finishWithPath(String sdcardPath) {
        Intent intent = new Intent();
        // The caller receives the file path under the sdcardPath key together with RESULT_OK.
        intent.putExtra("sdcardPath", sdcardPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateNavigation() {
        // Only dims; showNext and showPrevious reset both arrows before loading. With totalImages
        // 10, position 9 dims next and position 0 dims previous; with totalImages 1 both are
        // dimmed.
        if (position == totalImages - 1) {
            dimNextIcon();
        }
        if (position == 0) {
            dimPreviousIcon();
        }
    }

    private void dimNextIcon() {
        nextIcon.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
    }

    private void resetNextIcon() {
        nextIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    private void dimPreviousIcon() {
        previousIcon.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
    }

    private void resetPreviousIcon() {
        previousIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    private void showNext() {
        // The position is advanced before the load. If the page request then yields nothing
        // usable, CategoryResponseHandler.undoStep moves it back. Each successful step also
        // processes and rotates the ad.
        if (position < (totalImages - 1)) {
            position++;
            resetNextIcon();
            resetPreviousIcon();
            loadCurrentImage(1);
            processAd();
            rotateAd();
        } else {
            // At the last image nothing loads and the arrow is dimmed again.
            dimNextIcon();
        }
    }

    private void showPrevious() {
        if (position > 0) {
            position--;
            resetNextIcon();
            resetPreviousIcon();
            loadCurrentImage(-1);
            processAd();
            rotateAd();
        } else {
            dimPreviousIcon();
        }
    }

    private void loadCurrentImage(int direction) {

        try {
            // With 12 images held, positions 0 to 11 display at once, while position 12 needs a
            // page request carrying the same direction so the handler can undo the step.
            if (images.size() > position) {

                currentImage = images.get(position);
                displayImage();

            } else {

                loadPage(direction);
            }
        }catch (Exception e){
            // Any failure, such as a null view or list entry, is only logged and leaves the screen
            // as it was.
            Logger.logException(e);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Logger.log(logTag, "onDestroyView::");
            if (photoViewAttacher != null) {
                // Releases the zoom helper that is tied to the image view.
                photoViewAttacher.cleanup();
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (requestClient != null){
            // Passing true lets running requests be interrupted, so a response cannot reach this
            // destroyed screen.
            requestClient.cancelRequests(getActivity(), true);
                requestClient = null;
        }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    private void loadPage(int direction) {

        // Offline, only the alert is shown and no request is made.
        if (AppUtils.isNetworkAvailable(getActivity())) {

            try {
                // The list's size is sent as the page offset and the count reaches pageSize past the
                // current position, both as strings. For example, position 12 with 12 images held
                // requests items 12 to 17, and position 13 (a request for 12 cancelled by a quick
                // second tap) items 12 to 18; they are appended to images so that list indices
                // stay equal to positions.
                RequestParams rqparams = ImageUrlBuilder.buildParams(getActivity(), "" + String.valueOf(images.size()), "" + String.valueOf(position + pageSize - images.size()));
                // Only one page request is kept at a time: any earlier client's requests are
                // cancelled before a new one replaces it.
                if (requestClient != null) {
                    requestClient.cancelRequests(getActivity(), true);
                }
                requestClient = new AsyncHttpClient();
                // Waits 60 seconds before timing out, follows redirects, and sends the stored
                // User_Agent preference, empty by default; CategoryResponseHandler receives the
                // direction for a possible undo.
                requestClient.setTimeout(60000);
                requestClient.setEnableRedirects(true);
                requestClient.setUserAgent(AppUtils.getPrefString(getActivity(), "User_Agent", ""));
                requestClient.get(getActivity(), ImageUrlBuilder.getImagesUrl(getActivity()), rqparams, new CategoryResponseHandler(direction));


            } catch (Exception ex) {
                Logger.logException(ex);
            }

        } else {

            dialogHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));

        }

    }

    /**
     * Keeps the list and total on the application object, where restoreImageData and later
     * instances of this screen read them; a failed cast or call is only logged.
     */
    public void cacheImageData(Context context, ArrayList<ImageData> images, int totalImages) {
        try {
            MyApplication app = (MyApplication) context.getApplicationContext();
            app.setImageData(images);
            app.settotalImages(totalImages);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void restoreImageData(Context context) {
        try {
            MyApplication app = (MyApplication) context.getApplicationContext();
            // The list is cleared before copying. If getImageData returns null, addAll throws, the
            // exception is logged and images stays empty.
            images.clear();
            images.addAll(app.getImageData());
            totalImages = app.gettotalImages();

        } catch (Exception e) {
            Logger.logException(e);

        }
    }


    private void displayImage() {


        // Clears the previous bitmap so it does not remain visible while the next one downloads.
        fullPhotoView.setImageBitmap(null);

        Logger.log(logTag,"required_height:"+requiredHeight);

        // The listener keeps the actions disabled while loading. Completion re-enables them,
        // refreshes zoom and the download button, and dims the arrows at the ends; a failure only
        // hides progress and alerts.
        imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(),
                currentImage, requiredHeight, false), fullPhotoView, new ImageLoadingListener() {

            @Override
            public void onLoadingCancelled(String uri, View view) {
                try {
                    setProgress(false);
                    updateDownloadButton();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap image) {
                try {
                    setProgress(false);
                    // Lets the zoom helper recompute its bounds for the new drawable.
                    photoViewAttacher.update();
                    // Marks that the current image has finished loading.
                    imageLoaded = true;
                    enableActions();
                    updateDownloadButton();
                    updateNavigation();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {
                try {
                    setProgress(false);

                    dialogHelper.showAlert(getActivity(), getString(R.string.Fail_to_load_image));


                } catch (Exception e) {
                    Logger.logException(e);
                }

            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {

                setProgress(true);
                disableActions();
            }
        });

    }

    /**
     * Update download button icon and text
     */
    private void updateDownloadButton() {
        // Sets the default labels first, so without storage permission the button still shows done
        // or download without looking for a saved file.
        if(handleImage) {
            downloadIcon.setImageResource(R.drawable.ic_save);
            downloadText.setText(R.string.done);
        }else{
            downloadIcon.setImageResource(R.drawable.ic_down_white);
            downloadText.setText(R.string.download);
        }

        if (canReadWritePermission()) {

        // With permission the saved file decides: handle mode always shows done, otherwise a
        // matching file turns the button into delete and no file keeps download.
        if (!AppUtils.hasFileContaining(getActivity(), currentImage.id)) {
            if (handleImage) {
                downloadIcon.setImageResource(R.drawable.ic_save);
                downloadText.setText(R.string.done);
            } else {
                downloadIcon.setImageResource(R.drawable.ic_down_white);
                downloadText.setText(R.string.download);
            }
        } else {
            if (handleImage) {
                downloadIcon.setImageResource(R.drawable.ic_save);
                downloadText.setText(R.string.done);
            } else {
                downloadIcon.setImageResource(R.drawable.btn_delete);
                downloadText.setText(R.string.delete);
            }
        }
        }
    }

    private void enableActions() {
        downloadLayout.setEnabled(true);
        wallpaperLayout.setEnabled(true);
        shareLayout.setEnabled(true);
    }

    private void disableActions() {
        downloadLayout.setEnabled(false);
        wallpaperLayout.setEnabled(false);
        shareLayout.setEnabled(false);
    }

    /**
     * Shares the current photo, downloading it first if needed
     */
    public void shareCurrentImage() {

        // When no saved file matches, the image is downloaded with isShare set and
        // downloadCallback shares it afterwards; the ad step runs only on this download path.
        if (!AppUtils.hasFileContaining(getActivity(), currentImage.id)) {

            MyQueue imageLoadingInfo = new MyQueue();
            imageLoadingInfo.photo = currentImage;
            imageLoadingInfo.setAsWallpaper = false;
            imageLoadingInfo.isShare = true;
            startDownload(getActivity(), imageLoadingInfo);
            processAd();
            rotateAd();
        } else {
            String imagePath = AppUtils.findFileContaining(getActivity(), currentImage.id);
            // A saved copy is shared at once, along with the image's file field.
            ShareHelper.shareImage(getActivity(), imagePath, currentImage.file);
        }
    }

    /**
     * Sets the current photo as wallpaper, downloading it first if needed
     */
    private void startSetWallpaper() {
        // The ad step runs before either path, whether or not a download is needed.
        processAd();
        rotateAd();

        // When not saved, the download carries setAsWallpaper and downloadCallback opens the
        // chooser after it completes.
        if (!AppUtils.hasFileContaining(getActivity(), currentImage.id)) {

            // download and set as wallpaper
            MyQueue imageLoadingInfo = new MyQueue();
            imageLoadingInfo.photo = currentImage;
            imageLoadingInfo.setAsWallpaper = true;
            imageLoadingInfo.isShare = false;
            startDownload(getActivity(), imageLoadingInfo);

        } else {
            // set as wallpaper
            setWallpaper(AppUtils.findFileContaining(getActivity(), currentImage.id));

        }
    }

    /**
     * Starts download a current photo
     */
    private void startDownloadCurrent() {
        // Offline, the click does nothing more; actionClickListener has already checked the
        // network before calling this.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            MyQueue imageLoadingInfo = new MyQueue();
            imageLoadingInfo.photo = currentImage;
            imageLoadingInfo.setAsWallpaper = false;
            imageLoadingInfo.isShare = false;
            startDownload(getActivity(), imageLoadingInfo);
        }
    }

    /**
     * Start download of photo
     */
    private void startDownload(Activity activity, MyQueue queue) {
        try {
            // A null or empty directory path cancels the download silently, with no alert.
            String sdCardPath = AppUtils.prepareSdCardDirectory(getActivity(), true);
            if (sdCardPath == null || sdCardPath.length() == 0) {
                return;
            }
            // The completion listener shows an interstitial ad; the result of the download itself
            // reaches downloadCallback.
            downloadTask = new DownloadTask(activity,
                    queue, 1, downloadCallback, new DownloadTask.TaskListener() {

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
     * Listener for download response
     */
    DownloadListener downloadCallback = new DownloadListener() {

        @Override
        public void responcedata(Boolean success, MyQueue downloadInfo) {
            // Only a successful download is handled; a failure shows nothing here.
            if (success) {
                // The path is found again by photo id, and an empty lookup ends here without an
                // alert.
                String sdcardPath = AppUtils.findFileContaining(getActivity(), downloadInfo.photo.id);
                if (sdcardPath == null || sdcardPath.length() == 0) {
                    return;
                }
                Logger.log("sdcardPath", sdcardPath);
                File file = new File(sdcardPath);
                // Registers the new file with the gallery, then broadcasts image_downloaded
                // locally within the app.
                AppUtils.notifyGalleryAdded(getActivity(), file);
                try {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("image_downloaded"));

                }catch (Exception e){
                    Logger.logException(e);
                }
                // The file now exists, so the button turns into delete, or stays done in handle
                // mode.
                updateDownloadButton();
                // Wallpaper takes priority over share; a plain download just confirms with an
                // alert.
                if (downloadInfo.setAsWallpaper) {
                    setWallpaper(sdcardPath);
                } else if (downloadInfo.isShare) {
                    ShareHelper.shareImage(getActivity(), sdcardPath, downloadInfo.photo.file);

                } else {
                    dialogHelper.showAlert(getActivity(), getString(R.string.Downloaded_successfully));
                }
                // In handle mode the screen finishes with the path right after starting any
                // chooser or share.
                if (handleImage) {
                    finishWithPath(sdcardPath);
                }
            }
        }
    };

    /**
     * Opens the "Set as" chooser for the image at the provided path
     */
    public void setWallpaper(String sdcardPath) {
        try {
            final File file = new File(sdcardPath);
            // A path that is not a regular file does nothing, not even an alert.
            if (file.isFile()) {
                // Scanning gives the file a media content URI for the intent, and runOnUiThread
                // moves the result back to the main thread to start the chooser.
                MediaScannerConnection.scanFile(getActivity(), new String[]
                                {file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(final String path,
                                                        final Uri uri) {


                                try {
                                    getActivity().runOnUiThread(
                                            new Runnable() {

                                                @Override
                                                public void run() {

                                                    setProgress(false);
                                                    Logger.log(logTag, "picUri : " + uri);
                                                    try {
                                                        // ATTACH_DATA offers apps that can use the image,
                                                        // such as wallpaper pickers. If starting it throws,
                                                        // a plain ACTION_VIEW of the same URI is tried
                                                        // instead.
                                                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                        intent.setDataAndType(uri, "image/*");
                                                        intent.putExtra("mimeType", "image/*");
                                                        startActivity(Intent.createChooser(intent, "Set as:"));
                                                    } catch (Exception se) {
                                                        Logger.logException(se);
                                                        try {
                                                            Intent intent = new Intent();
                                                            intent.setAction(Intent.ACTION_VIEW);
                                                            intent.setDataAndType(uri, "image/*");
                                                            startActivity(intent);
                                                        } catch (Exception e) {
                                                            Logger.logException(e);
                                                        }
                                                    }


                                                }
                                            });

                                } catch (Exception e) {
                                    Logger.logException(e);
                                    setProgress(false);
                                    dialogHelper.showAlert(getActivity(), getString(R.string.Fail_to_load_image));


                                }
                            }
                        });

            }

        } catch (Exception e) {
            Logger.logException(e);
            setProgress(false);
            dialogHelper.showAlert(getActivity(), getString(R.string.Fail_to_load_image));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start creates and registers a new receiver for connectivity broadcasts, and onStop
        // unregisters it, so the two calls stay paired.
        IntentFilter intentFilter = new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The stored Internet_Connected flag holds the last seen state, so only a real
                // change between connected and disconnected acts.
                if(AppUtils.getPrefBoolean(getActivity(),"Internet_Connected",false) !=  AppUtils.isNetworkAvailable(getActivity()) ){
                    AppUtils.savePrefBoolean(getActivity(),"Internet_Connected", AppUtils.isNetworkAvailable(getActivity()));
                    if(dialogHelper.isShowing()){
                        dialogHelper.dismiss();
                    }
                    Intent resultIntent = new Intent();
                    // Result code 9876 tells the caller the screen closed because connectivity
                    // changed; an open dialog is dismissed first.
                    ImageDetailsDashActivity.this.setResult(9876, resultIntent);
                    finish();
                }


            }
        };
        registerReceiver(connectivityReceiver, intentFilter);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The receiver is null only if onStop runs before the first onStart.
        if(connectivityReceiver!=null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Handles the response of an image page request
    private class CategoryResponseHandler extends AsyncHttpResponseHandler {
        /**
         * 1 for next, -1 for previous and 0 for the first load, as passed to loadCurrentImage.
         */
        private int direction;
        public CategoryResponseHandler(int direction){
            this.direction=direction;
        }

        /** Undoes the position step made before the request. */
        private void undoStep() {
            // After a next step from 11 to 12 that fails, position returns to 11; a failed first
            // load resets it to 0.
            if (direction==1) {
                position--;
            } else if (direction==-1) {
                position++;
            }else if (direction==0){
                position=0;
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            try {
                disableActions();
                setProgress(true);
                // A transparent placeholder stands in while the page request is running.
                fullPhotoView.setImageResource(android.R.color.transparent);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseData) {
            try {
                // The body is decoded as UTF-8 JSON for Category.
                String jsonResponse = new String(responseData, "UTF-8");
                if (jsonResponse.length() > 0) {
                    Logger.log(logTag, "getImages response:" + jsonResponse);
                    Gson gson = new Gson();
                    Category oCategory = gson.fromJson(jsonResponse, Category.class);
                    // statuscode 0 means no images and 3 means service unavailable, and both undo
                    // the step. Codes 1 or 2 with a non-empty imageData are a page, and 2 also
                    // removes ads. Any other code, or an empty list, undoes the step and shows the
                    // no-images alert.
                    if (oCategory != null && oCategory.statuscode == 0) {
                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }
                        undoStep();
                        dialogHelper.showAlert(getActivity(), getString(R.string.No_images_found));
                    } else if (oCategory != null && oCategory.statuscode == 3) {

                        //Service not available: show the error message
                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }
                        undoStep();
                        AppUtils.savePrefBoolean(getActivity(), AppConstants.KEY_SERVICE_UNAVAILABLE, true);
                            // Service unavailable is saved as a flag and shown in an alert called
                            // with two extra flags.
                            dialogHelper.showAlert(getActivity(), getString(R.string.no_service_available), false, true);




                    } else if (oCategory != null && (oCategory.statuscode == 1 || oCategory.statuscode == 2) && oCategory.imageData != null && !oCategory.imageData.isEmpty()) {


                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                        AppUtils.savePrefBoolean(getActivity(), AppConstants.KEY_SERVICE_UNAVAILABLE, false);
                        if (oCategory.statuscode == 2) {
                            //Remove the ads
                            AppUtils.savePrefBoolean(getActivity(), AppConstants.KEY_ADS_REMOVED, true);
                            removeAd();
                        } else {
                            AppUtils.savePrefBoolean(getActivity(), AppConstants.KEY_ADS_REMOVED, false);

                        }

                        // total_count arrives as a string; a non-numeric value throws and is
                        // caught below.
                        totalImages = Integer.valueOf(oCategory.total_count);

                        // Entries are appended in order, so list indices keep matching positions
                        // as long as the page offset equals images.size().
                        for (int i = 0; i < oCategory.imageData.size(); i++) {
                            images.add(oCategory.imageData.get(i));

                        }
                    } else {
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                        undoStep();
                        dialogHelper.showAlert(getActivity(), getString(R.string.No_images_found));
                    }

                    // The list is cached on the application, then copied back, then reloaded at
                    // the current position: after a page the new entry shows, and after undoStep
                    // the earlier held image shows again.
                    cacheImageData(getActivity(), images, totalImages);
                    restoreImageData(getActivity());

                    loadCurrentImage(direction);

                } else {

                    // An empty body only shows the alert.
                    dialogHelper.showAlert(getActivity(), getString(R.string.No_images_found));
                }


            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            try {
                setProgress(false);
                enableActions();
            } catch (Exception e) {
                Logger.logException(e);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] jsonResponse, Throwable throwable) {
            try {
                // Failure only logs the message and hides progress.
                Logger.log(logTag, "error:" + throwable.getMessage());
                setProgress(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

}
