/*
 * Shows the user's saved frames six at a time in a grid of image slots, and starts the app's other
 * flows from here: opening a saved frame in ImageViewsActivity, taking or picking a photo for
 * DashActivity, and unpacking bundled practice material for PracticeImageActivityNew. The saved
 * list is loaded into frameData, and the fields page, count and total decide which slice
 * displayImages binds; the next and previous handlers move page and then redraw. Each screen
 * launch calls processAd and rotateAd, then starts the target activity from the onAdsDismissed
 * callback passed to processDirectAd. Results come back to onActivityResult under the request
 * codes 555, 191, 292 and 9824. The practice flow runs two AsyncTasks in sequence: the asset copy,
 * then zip extraction, then the launch.
 */
package com.pelvavex.photosuit;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.FrameData;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.dialog.AlertHelper;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.UriPathResolver;
import com.android.progressview.AVLoadingIndicatorView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Request codes passed to startActivityForResult: 555 for the frame viewer, 191 for the camera,
 * 292 for the gallery picker, 9824 for DashActivity and AppConstants.REQUEST_PRACTICE for the
 * practice screen. Only the first four have branches in onActivityResult.
 */
public class MyWorksActivity extends LocalBaseActivity {


    private String TAG = getClass().getSimpleName();

    private AlertHelper alert = new AlertHelper();
    /**
     * A Handler built without a looper argument binds to the thread that constructs the activity,
     * which is the main thread. Work posted from GetImagesFromSdcard therefore runs on the UI
     * thread after the current message.
     */
    private Handler handler = new Handler();

    /**
     * Saved frames in display order, cleared and refilled by GetImagesFromSdcard. A slot's index
     * into this list is page * count plus the slot's offset.
     */
    private ArrayList<FrameData> frameData = new ArrayList<>();
    /**
     * Photo file shared between the launch in Image_From_Camera and the result branches in
     * onActivityResult. Crop_Image reads it and goes on only if the file exists on disk.
     */
    File fileUri;

    private Button btn_letsStart;

    /**
     * The six slots in grid order; slot n shows frameData[page * count + n - 1] when that index
     * exists.
     */
    private ImageView image01, image02, image03, image04, image05, image06;
    /**
     * One spinner per slot, shown while that slot's image loads and hidden by the load callbacks
     * or by clearAllviews.
     */
    private AVLoadingIndicatorView progressBar01, progressBar02, progressBar03, progressBar04, progressBar05, progressBar06;
    private TextView imgNoMedia;

    private FrameLayout ll_imgNoMedia;
    private ImageView img_next;
    private ImageView img_previous;

    private FrameLayout frm_next, frm_previous;

    /**
     * Handles taps on the six slots. Without storage permission it asks for it and stops. The tap
     * is not replayed once permission is granted, because onRequestPermissionsResult has no branch
     * for PERMISSION_OPEN_IMAGE.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            boolean permissionRequested = false;

            if (!canReadWritePermission()) {
                openReadWritePermissionDialog(AppConstants.PERMISSION_OPEN_IMAGE);
                permissionRequested = true;
            }

            if (permissionRequested) {
                return;
            }
            // The tag is the FrameData bound by displayImages. clearAllviews sets it to null, so a
            // slot past the end of the list has no tag and a tap on it is only logged.
            FrameData frameInfo = (FrameData) v.getTag();

            if (frameInfo != null) {
                // Absolute position in frameData: the page start plus the slot offset. For
                // example, on page 1 with count 6, a tap on image03 gives 6 + 2 = 8.
                int index = page * count;

                if (v == image01) {

                } else if (v == image02) {
                    index = index + 1;
                } else if (v == image03) {
                    index = index + 2;
                } else if (v == image04) {
                    index = index + 3;
                } else if (v == image05) {
                    index = index + 4;
                } else if (v == image06) {
                    index = index + 5;
                }

                showImageDetails(frameInfo, index);
            } else {
                Logger.debug(TAG, "No photo");
            }
        }
    };

    /**
     * Reacts only to the start button, which begins the practice flow.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == btn_letsStart) {
                OnClickPractice();
            }
        }
    };

    /**
     * Pages forward or back. The enable and disable calls only change the arrow tint; the bounds
     * checks in this listener are what actually stop paging.
     */
    View.OnClickListener nxtPrevClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // total stays 0 until displayImages has seen a non-empty list, so both arrows do
            // nothing before the first successful load.
            if (total != 0) {
                if (v == frm_next) {

                    Logger.debug(TAG, "page number:" + total / (count));
                    // total / count is the index of the last page when the size is not a multiple
                    // of count. With 13 frames, 13 / 6 = 2, and page 2 holds only frame 12.
                    if (page == total / (count)) {
                        disableNext();
                    } else {
                        // Start index of the next page. When it equals the size, the current page
                        // is already the last full one. With 12 frames on page 1, start is 12, so
                        // Next is greyed and page stays at 1.
                        int start = ((page + 1) * count);

                        if (frameData.size() == start) {
                            disableNext();
                        } else {
                            enableNext();
                            enablePrevious();
                            // getImages(1) increments page and redraws. The tints set just above
                            // are then corrected by initNextPrevious inside displayImages.
                            getImages(1);
                            processAd();
                            rotateAd();
                        }
                    }
                } else if (v == frm_previous) {
                    // On the first page the tap only greys the arrow, so page never drops below 0
                    // through this path.
                    if (page == 0) {
                        disablePrevious();
                    } else {
                        enableNext();
                        enablePrevious();
                        getImages(-1);
                        processAd();
                        rotateAd();
                    }
                }
            } else {
                Logger.debug(TAG, "total page is " + total);
            }
        }
    };


    /**
     * Slots per page. It must match the six ImageView fields, because displayImages and the click
     * offsets are written for exactly six.
     */
    private int count = 6;
    /**
     * Zero-based page index, changed only inside getImages.
     */
    private int page = 0;
    /**
     * Size of frameData as of the last displayImages call that found a non-empty list. It is not
     * reset when the list becomes empty.
     */
    private int total = 0;

    boolean isStartApp = false;

    private File frameRootDir;
    /**
     * Set in COPYAZIP's onPreExecute and read later by extractZIP, so extractZIP depends on
     * COPYAZIP having run first.
     */
    String frameRootFolder, Ziproot, UnZiproot;

    /**
     * Name of the practice folder under AppConstants.STORAGE_PATH. The zip path is this name plus
     * ".zip".
     */
    private String filename = "practice";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallary);

        initImageLoader();
        initTab();

        // The banner ad is requested only when a network connection is available.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }


    /**
     * Binds the views, wires the listeners, hides all spinners and the empty-state panel, then
     * queues the first load of saved frames.
     */
    private void initTab() {

        imgNoMedia = (TextView) findViewById(R.id.imgNoMedia);
        imgNoMedia.setTextColor(getResources().getColor(R.color.colorAccent));
        ll_imgNoMedia = (FrameLayout) findViewById(R.id.ll_imgNoMedia);
        ll_imgNoMedia.setBackgroundResource(R.drawable.bg_white);
        ll_imgNoMedia.setVisibility(View.GONE);

        btn_letsStart = (Button) findViewById(R.id.btn_letsStart);
        btn_letsStart.setOnClickListener(mOnClickListener);

        img_next = (ImageView) findViewById(R.id.img_next);
        frm_next = (FrameLayout) findViewById(R.id.frm_next);
        frm_next.setOnClickListener(nxtPrevClickListener);

        img_previous = (ImageView) findViewById(R.id.img_previous);
        frm_previous = (FrameLayout) findViewById(R.id.frm_previous);
        frm_previous.setOnClickListener(nxtPrevClickListener);


        image01 = (ImageView) findViewById(R.id.image01);
        image01.setOnClickListener(imageClickListener);
        image02 = (ImageView) findViewById(R.id.image02);
        image02.setOnClickListener(imageClickListener);
        image03 = (ImageView) findViewById(R.id.image03);
        image03.setOnClickListener(imageClickListener);
        image04 = (ImageView) findViewById(R.id.image04);
        image04.setOnClickListener(imageClickListener);
        image05 = (ImageView) findViewById(R.id.image05);
        image05.setOnClickListener(imageClickListener);
        image06 = (ImageView) findViewById(R.id.image06);
        image06.setOnClickListener(imageClickListener);

        progressBar01 = (AVLoadingIndicatorView) findViewById(R.id.progressBar01);
        progressBar01.setVisibility(View.GONE);
        progressBar02 = (AVLoadingIndicatorView) findViewById(R.id.progressBar02);
        progressBar02.setVisibility(View.GONE);
        progressBar03 = (AVLoadingIndicatorView) findViewById(R.id.progressBar03);
        progressBar03.setVisibility(View.GONE);
        progressBar04 = (AVLoadingIndicatorView) findViewById(R.id.progressBar04);
        progressBar04.setVisibility(View.GONE);
        progressBar05 = (AVLoadingIndicatorView) findViewById(R.id.progressBar05);
        progressBar05.setVisibility(View.GONE);
        progressBar06 = (AVLoadingIndicatorView) findViewById(R.id.progressBar06);
        progressBar06.setVisibility(View.GONE);

        updateColorTheme();
        // -2 matches none of the branches in getImages, so the first load leaves page at its
        // initial 0 and just draws it.
        GetImagesFromSdcard(-2);
    }

    /*Update theme color*/
    public void updateColorTheme() {
        String color_code;
        try {
            color_code = "#212121";
            Color.parseColor(color_code);
            // Both arrows start white, the enabled tint, and initNextPrevious later greys
            // whichever cannot be used. Any exception here is logged rather than thrown.
            img_previous.setColorFilter(getResources().getColor(R.color.white),
                    PorterDuff.Mode.MULTIPLY);
            img_next.setColorFilter(getResources().getColor(R.color.white),
                    PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Reloads the saved-frame list on the UI thread through handler. The list is cleared first, so
     * without storage permission it stays empty, and checkImageStatus then shows the empty-state
     * panel with both arrows greyed. state is passed straight on to getImages.
     */
    public void GetImagesFromSdcard(final int state) {
        handler.post(new Runnable() {
            public void run() {
                frameData.clear();
                if (canReadWritePermission()) {
                    frameData.addAll(AppUtils.loadSavedFrames());
                    getImages(state);
                }
                checkImageStatus();
            }
        });
    }

    /**
     * frameData is created when the field is initialized and never reassigned, so the null test
     * always passes here. The panel is toggled only when its visibility differs from the wanted
     * one.
     */
    private void checkImageStatus() {
        if (frameData != null && frameData.isEmpty()) {
            if (ll_imgNoMedia.getVisibility() == View.GONE) {
                ll_imgNoMedia.setVisibility(View.VISIBLE);
            }
            disablePrevious();
            disableNext();
        } else {
            if (ll_imgNoMedia.getVisibility() == View.VISIBLE) {
                ll_imgNoMedia.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Serializes the tapped frame to JSON with Gson and sends it with the absolute index and
     * total, both as strings, so the receiving screen must parse them back to numbers. Any
     * exception is logged and nothing is opened.
     */
    private void showImageDetails(FrameData frameInfo, int start_value) {
        try {
            Gson gson = new Gson();
            String FrameCategory = gson.toJson(frameInfo);
            Logger.debug(TAG, "FrameCategory::" + FrameCategory);
            processAd();
            rotateAd();

            final Intent intent = new Intent(MyWorksActivity.this, ImageViewsActivity.class);
            intent.putExtra("start", "" + start_value);
            intent.putExtra("total", "" + total);
            intent.putExtra("FrameCategory", FrameCategory);

            // The viewer starts from the ad-dismissed callback. On return, request code 555 makes
            // onActivityResult reload the list with state 2.
            processDirectAd(getActivity(), new OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(intent, 555);
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Greys out the arrows at the page bounds but never re-enables them, so callers that move the
     * page enable first. Example: with 7 frames on page 0, 7 / 6 = 1 is not 0, and start 6 is not
     * 7, so only Previous is greyed.
     */
    private void initNextPrevious() {
        if (page == total / (count)) {
            disableNext();
        }

        if (page == 0) {
            disablePrevious();
        }

        int start = ((page + 1) * count);

        if (frameData.size() == start) {
            disableNext();
        }
    }

    /**
     * Changes the tint only. The arrow stays clickable, and its listener re-runs the bounds
     * checks.
     */
    private void disableNext() {
        img_next.setColorFilter(getResources().getColor(R.color.gray1),
                PorterDuff.Mode.MULTIPLY);
    }

    private void enableNext() {
        img_next.setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.MULTIPLY);
    }

    private void disablePrevious() {
        img_previous.setColorFilter(getResources().getColor(R.color.gray1),
                PorterDuff.Mode.MULTIPLY);
    }

    private void enablePrevious() {
        img_previous.setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Clears all six slots, changes page according to type, then redraws: 1 moves forward, -1
     * moves back, 0 goes to the first page, and 2 keeps the page but steps back if it now lies
     * past the end. Any other value leaves page unchanged. Exceptions are logged.
     */
    public void getImages(int type) {
        try {
            clearAllviews();
            if (type == 1) {
                page++;
            } else if (type == -1) {
                page--;
            } else if (type == 0) {
                page = 0;
            } else if (type == 2) {
                // Used after returning from the viewer with a shorter list. Example: with 7
                // frames, page 1 shows frame 6. If one frame is deleted, size 6 is not greater
                // than start 6, so the code steps back.
                if (frameData.size() > 0) {
                    int start = (page * count);

                    Logger.debug(TAG, "frameData.size():" + frameData.size());
                    Logger.debug(TAG, "start:" + start);

                    if (frameData.size() > start) {
                        Logger.debug(TAG, "No Need previous click");
                    } else {
                        Logger.debug(TAG, "Need previous click");
                        // performClick runs the previous-page listener right away. That listener
                        // calls getImages(-1) and draws the earlier page, and then this call
                        // carries on and draws that same page again.
                        frm_previous.performClick();
                    }
                }
            }
            displayImages();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Shows a full-screen, transparent dialog that offers the camera or the gallery. Each choice
     * dismisses the dialog before starting its flow. Content is set and the dialog shown only when
     * it has a window.
     */
    public void onClickPickPhoto() {

        final Dialog dialog = new Dialog(AppUtils.createDialogThemeWrapper(getActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

            View v = getLayoutInflater().inflate(R.layout.dialog_upload_photo, null);
            TextView tvTitleText = (TextView) v.findViewById(R.id.tvTitleText);
            tvTitleText.setTypeface(AppUtils.loadMediumFont(getActivity()));

            ImageView iv_close_dialog = (ImageView) v.findViewById(R.id.iv_close_dialog);
            LinearLayout ll_select_from_camera = (LinearLayout) v.findViewById(R.id.ll_select_from_camera);
            LinearLayout ll_select_from_gallery = (LinearLayout) v.findViewById(R.id.ll_select_from_gallery);

            TextView tvcamera = (TextView) v.findViewById(R.id.tvcamera);
            TextView tvgallery = (TextView) v.findViewById(R.id.tvgallery);

            tvcamera.setTypeface(AppUtils.loadRegularFont(getActivity()));
            tvgallery.setTypeface(AppUtils.loadRegularFont(getActivity()));

            dialog.setContentView(v);
            dialog.show();
            iv_close_dialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            ll_select_from_gallery.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    OnClickGallery();
                }
            });

            ll_select_from_camera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    boolean cameraMissing = false;

                    dialog.dismiss();

                    // On a device without a camera an alert is shown and the camera flow is not
                    // started.
                    if (!AppUtils.hasCamera(getActivity())) {
                        cameraMissing = true;
                        alert.showAlert(getActivity(), getString(R.string.camera_not_found));
                    }

                    if (cameraMissing) {
                        return;
                    }
                    OnClickCamera();
                }
            });
        }
    }

    /**
     * On the first run (pref "firstTimeHelp1" absent or true) it always copies and unpacks the
     * practice bundle, even if the folder already exists. Later runs copy only when STORAGE_PATH +
     * "practice" is missing; otherwise they open the practice screen directly.
     */
    private void OnClickPractice() {

        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(AppConstants.PERMISSION_PRACTICE);
        } else {
            try {
                boolean isFirst = AppUtils.getPrefBoolean(getActivity(), "firstTimeHelp1", true);
                if (isFirst) {
                    COPYAZIP();
                    // The flag is cleared as soon as the copy task is started, not when it
                    // finishes. After a failed first setup, a later tap sets it up again only
                    // through the folder-exists check.
                    AppUtils.savePrefBoolean(getActivity(), "firstTimeHelp1", false);
                } else {
                    File file = new File(AppConstants.STORAGE_PATH + filename);
                    if (!file.exists()) {
                        COPYAZIP();
                    } else {
                        openPracticeActivity();
                    }
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Asks for permission with a code that onRequestPermissionsResult maps back to this method, so
     * the camera flow resumes once the user grants it.
     */
    public void OnClickCamera() {

        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(AppConstants.PERMISSION_CAMERA);
        } else {
            try {
                Image_From_Camera();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Shows progress, which onActivityResult hides, and creates the target file before launch so
     * that the camera app writes the photo to that file.
     */
    public void Image_From_Camera() {
        try {

            setProgress(true);
            processAd();
            rotateAd();
            final Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            fileUri = AppUtils.newPhotoFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.debug(TAG, "SDK >= N 24");
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(
                                getApplicationContext(),
                                getApplicationContext().getPackageName() + ".provider",
                                fileUri));
            } else {

                Logger.debug(TAG, "SDK: " + Build.VERSION.SDK_INT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileUri));
            }

            // The camera launch waits for the ad-dismissed callback, and its result arrives under
            // request code 191.
            processDirectAd(getActivity(), new OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(
                            intent, 191);
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Same permission round trip as OnClickCamera, using the gallery code.
     */
    public void OnClickGallery() {

        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(AppConstants.PERMISSION_GALLERY);
        } else {
            try {
                Image_From_Gallery();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Checks the permission again instead of reading grantResults, and replays the action that
     * asked for it. Other codes, such as PERMISSION_OPEN_IMAGE, get no replay.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == AppConstants.PERMISSION_GALLERY) {
            if (canReadWritePermission()) {
                OnClickGallery();
            }
        } else if (requestCode == AppConstants.PERMISSION_CAMERA) {
            if (canReadWritePermission()) {
                OnClickCamera();
            }
        } else if (requestCode == AppConstants.PERMISSION_PRACTICE) {
            if (canReadWritePermission()) {
                OnClickPractice();
            }
        }
    }

    /**
     * ACTION_GET_CONTENT with an image MIME type lets any picker app return a content URI, which
     * onActivityResult turns into a file path. The result arrives under request code 292.
     */
    public void Image_From_Gallery() {
        try {

            setProgress(true);
            processAd();
            rotateAd();
            final Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            processDirectAd(getActivity(), new OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(
                            intent, 292);
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, including cancels, to undo the spinner shown before the camera or
        // gallery launch. All branches share the catch below, so a failure is logged and this
        // screen stays open.
        setProgress(false);
        try {

            // 9824 is DashActivity. Success closes this screen, and any other result rotates the
            // ad.
            if (requestCode == 9824) {

                if (resultCode == RESULT_OK) {
                    getActivity().finish();
                } else {
                    processAd();
                    rotateAd();
                }
            } else if (requestCode == 555) {

                // State 2 keeps the current page but steps back if frames were removed in the
                // viewer.
                GetImagesFromSdcard(2);

            } else if (requestCode == 191) {

                if (resultCode == RESULT_OK) {

                    // The camera normally fills the file passed as EXTRA_OUTPUT. Only when that
                    // file is absent does the code fall back to a URI in the result intent and
                    // resolve it to a path.
                    if ((fileUri == null) || (!fileUri.exists())) {
                        if (data != null) {

                            if (data.getData() != null) {
                                Uri capturedUri = data.getData();

                                Logger.debug(TAG, "fileUri Temp : " + capturedUri.getPath());

                                String realPath = UriPathResolver.getPath(getActivity(), capturedUri);
                                if (realPath != null && realPath.length() != 0) {
                                    fileUri = new File(realPath);
                                    Logger.debug(TAG, "fileUri : " + fileUri.getAbsolutePath());
                                }

                            }
                        }
                    }

                    // Called even when no path was found; Crop_Image then shows the
                    // missing-picture alert.
                    Crop_Image();
                }

            } else if (requestCode == 292) {

                if (resultCode == RESULT_OK) {

                    // A picture from an earlier pick or shot must not stand in for this one.
                    fileUri = null;
                    if (data != null) {

                        if (data.getData() != null) {

                            final Uri imageuri = data.getData();
                            Logger.debug(TAG, "tmp_fileUri : " + imageuri.getPath());

                            String realPath = UriPathResolver.getPath(getActivity(), imageuri);
                            if (realPath != null && realPath.length() != 0) {

                                Logger.debug(TAG, "selectedImagePath : " + realPath);
                                // Sets fileUri only when a path resolves; otherwise it stays
                                // null and Crop_Image shows the missing-picture alert.
                                fileUri = new File(realPath);
                                Logger.debug(TAG, "fileUri : " + fileUri.getAbsolutePath());
                            }
                        }
                    }

                    Crop_Image();

                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Passes the photo's absolute path on only if the file exists; otherwise it alerts the user.
     */
    public void Crop_Image() {

        if (fileUri != null && fileUri.exists()) {
            String file_path = fileUri.getAbsolutePath();
            Logger.debug(TAG, "file_path::" + file_path);
            Start_Dashboard(file_path);
        } else {
            alert.showAlert(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * The empty-path check also covers callers that pass a path directly. After the ad closes, the
     * same callback starts DashActivity and finishes this activity.
     */
    private void Start_Dashboard(String file_path) {

        if (file_path == null || file_path.length() == 0) {
            alert.showAlert(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        } else {

            Logger.debug(TAG, "cropp_path::" + file_path);
            isStartApp = true;
            processAd();
            rotateAd();
            final Intent intent = new Intent(getActivity(), DashActivity.class);
            intent.putExtra("image_uri", file_path);
            processDirectAd(getActivity(), new OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(intent, 9824);
                    finish();
                }
            });
        }
    }

    /**
     * Binds up to six frames starting at page * count. Each slot whose index falls inside the list
     * gets the frame as its tag plus an async image load; slots past the end keep the blank state
     * left by clearAllviews. With 8 frames on page 1, start is 6, so image01 and image02 are
     * filled and the other four stay blank.
     */
    private void displayImages() {

        final int size = frameData.size();
        if (size > 0) {
            total = size;
            Logger.debug(TAG, "total images :" + total);
            // Captured by the listeners below, so it must be final. It keeps this draw's value
            // even if page changes before a callback fires.
            final int start = (page * count);

            // Runs before binding so the arrow tints match the page being drawn.
            initNextPrevious();

            if (frameData.size() > start) {
                image01.setTag(frameData.get(start));
                imageLoader.displayImage(ImageUrlBuilder.buildUri(getActivity(),
                        frameData.get(start)), image01, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus01(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On failure the spinner is hidden and the load is tried once more without
                        // a listener, so a second failure is not retried again. The other five
                        // slots follow the same pattern.
                        progressStatus01(false);

                        imageLoader.displayImage(
                                ImageUrlBuilder.buildUri(getActivity(), frameData.get(start)),
                                image01);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        progressStatus01(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus01(false);
                    }
                });
            }

            if (frameData.size() > (start + 1)) {
                image02.setTag(frameData.get(start + 1));


                imageLoader.displayImage(ImageUrlBuilder.buildUri(getActivity(), frameData.get(start + 1)), image02, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus02(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus02(false);

                        imageLoader.displayImage(
                                ImageUrlBuilder.buildUri(getActivity(), frameData.get(start + 1)),
                                image02);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        progressStatus02(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus02(false);
                    }
                });
            }

            if (frameData.size() > (start + 2)) {
                image03.setTag(frameData.get(start + 2));


                imageLoader.displayImage(ImageUrlBuilder.buildUri(getActivity(), frameData.get(start + 2)), image03, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus03(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus03(false);

                        imageLoader.displayImage(
                                ImageUrlBuilder.buildUri(getActivity(), frameData.get(start + 2)),
                                image03);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        progressStatus03(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus03(false);
                    }
                });
            }

            if (frameData.size() > (start + 3)) {
                image04.setTag(frameData.get(start + 3));


                imageLoader.displayImage(ImageUrlBuilder.buildUri(getActivity(), frameData.get(start + 3)), image04, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus04(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus04(false);

                        imageLoader.displayImage(
                                ImageUrlBuilder.buildUri(getActivity(), frameData.get(start + 3)),
                                image04);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        progressStatus04(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus04(false);
                    }
                });
            }

            if (frameData.size() > (start + 4)) {
                image05.setTag(frameData.get(start + 4));


                imageLoader.displayImage(ImageUrlBuilder.buildUri(getActivity(), frameData.get(start + 4)), image05, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus05(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus05(false);

                        imageLoader.displayImage(
                                ImageUrlBuilder.buildUri(getActivity(), frameData.get(start + 4)),
                                image05);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        progressStatus05(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus05(false);
                    }
                });
            }

            if (frameData.size() > (start + 5)) {

                image06.setTag(frameData.get(start + 5));

                imageLoader.displayImage(ImageUrlBuilder.buildUri(getActivity(), frameData.get(start + 5)), image06, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus06(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus06(false);
                        imageLoader.displayImage(
                                ImageUrlBuilder.buildUri(getActivity(), frameData.get(start + 5)),
                                image06);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        progressStatus06(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus06(false);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {

        // Removes the ad, cancels pending loads and empties the slots before the base class tears
        // the activity down.
        clearAdView(true);

        clearAllviews();
        destroyAllViews();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each clearing method sits in its own try, so an exception in one group still lets the next
     * group run.
     */
    public void destroyAllViews() {
        try {
            image01.setImageBitmap(null);
            image02.setImageBitmap(null);
            image03.setImageBitmap(null);
            image04.setImageBitmap(null);
            image05.setImageBitmap(null);
            image06.setImageBitmap(null);
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            image01.setImageResource(0);
            image02.setImageResource(0);
            image03.setImageResource(0);
            image04.setImageResource(0);
            image05.setImageResource(0);
            image06.setImageResource(0);
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            image01.setImageDrawable(null);
            image02.setImageDrawable(null);
            image03.setImageDrawable(null);
            image04.setImageDrawable(null);
            image05.setImageDrawable(null);
            image06.setImageDrawable(null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Resets every bound slot. The transparent drawable replaces the old image, the tag becomes
     * null so a tap on the slot only logs, and the pending load is cancelled so a slow load from
     * the previous page cannot land in it. The null checks skip views that are not bound yet.
     */
    private void clearAllviews() {

        try {

            if (image01 != null) {
                image01.invalidate();
                image01.setImageBitmap(null);
                image01.setImageResource(R.drawable.transperent_full);
                image01.setTag(null);
                imageLoader.cancelDisplayTask(image01);
            }

            if (image02 != null) {
                image02.invalidate();
                image02.setImageBitmap(null);
                image02.setImageResource(R.drawable.transperent_full);
                image02.setTag(null);
                imageLoader.cancelDisplayTask(image02);
            }

            if (image03 != null) {
                image03.invalidate();
                image03.setImageBitmap(null);
                image03.setImageResource(R.drawable.transperent_full);
                image03.setTag(null);
                imageLoader.cancelDisplayTask(image03);
            }

            if (image04 != null) {
                image04.invalidate();
                image04.setImageBitmap(null);
                image04.setImageResource(R.drawable.transperent_full);
                image04.setTag(null);
                imageLoader.cancelDisplayTask(image04);
            }

            if (image05 != null) {
                image05.invalidate();
                image05.setImageBitmap(null);
                image05.setImageResource(R.drawable.transperent_full);
                image05.setTag(null);
                imageLoader.cancelDisplayTask(image05);
            }

            if (image06 != null) {
                image06.invalidate();
                image06.setImageBitmap(null);
                image06.setImageResource(R.drawable.transperent_full);
                image06.setTag(null);
                imageLoader.cancelDisplayTask(image06);
            }

            if (progressBar01 != null) {
                progressStatus01(false);
            }

            if (progressBar02 != null) {
                progressStatus02(false);
            }

            if (progressBar03 != null) {
                progressStatus03(false);
            }

            if (progressBar04 != null) {
                progressStatus04(false);
            }

            if (progressBar05 != null) {
                progressStatus05(false);
            }

            if (progressBar06 != null) {
                progressStatus06(false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows or hides slot 1's spinner. It is called from that slot's load callbacks and from
     * clearAllviews, and the five methods below do the same for their slots.
     */
    public void progressStatus01(boolean status) {
        if (status) {
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            progressBar01.setVisibility(View.GONE);
        }
    }

    public void progressStatus02(boolean status) {
        if (status) {
            progressBar02.setVisibility(View.VISIBLE);
        } else {
            progressBar02.setVisibility(View.GONE);
        }
    }

    public void progressStatus03(boolean status) {
        if (status) {
            progressBar03.setVisibility(View.VISIBLE);
        } else {
            progressBar03.setVisibility(View.GONE);
        }
    }

    public void progressStatus04(boolean status) {
        if (status) {
            progressBar04.setVisibility(View.VISIBLE);
        } else {
            progressBar04.setVisibility(View.GONE);
        }
    }

    public void progressStatus05(boolean status) {
        if (status) {
            progressBar05.setVisibility(View.VISIBLE);
        } else {
            progressBar05.setVisibility(View.GONE);
        }
    }


    public void progressStatus06(boolean status) {
        if (status) {
            progressBar06.setVisibility(View.VISIBLE);
        } else {
            progressBar06.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the practice setup. onPreExecute, on the UI thread, shows progress, sets the folder and
     * zip paths and creates the folder. doInBackground copies the assets, and onPostExecute starts
     * extractZIP, so unzipping begins only after copying has finished.
     */
    private void COPYAZIP() {

        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                setProgress(true);

                frameRootFolder = AppConstants.STORAGE_PATH + filename;
                UnZiproot = AppConstants.STORAGE_PATH + filename;
                Ziproot = AppConstants.STORAGE_PATH + filename + ".zip";

                frameRootDir = new File(frameRootFolder);
                if (!frameRootDir.exists()) {
                    frameRootDir.mkdirs();
                }
            }


            @Override
            protected void onProgressUpdate(String... values) {

                super.onProgressUpdate(values);

            }

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Exceptions from the copy are logged, and the chain still goes on to
                    // extraction.
                    CopyAssets();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                super.onPostExecute(result);
                extractZIP();
            }

        }.execute();

    }

    /**
     * Copies each file in the asset folder "practice" into AppConstants.STORAGE_PATH, flat and
     * under its own name; the loop variable shadows the field filename. extractZIP then looks for
     * STORAGE_PATH + "practice.zip", so the bundle unpacks only when the asset folder holds a file
     * of that name.
     */
    private void CopyAssets() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("practice");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for (String filename : files) {
            System.out.println("File name => " + filename);
            InputStream in;
            OutputStream out;
            try {
                in = assetManager.open("practice/" + filename);

                Log.e(TAG, "assets Path : " + "practice/" + filename);

                out = new FileOutputStream(AppConstants.STORAGE_PATH + filename);

                Log.e(TAG, "Storage Path: " + AppConstants.STORAGE_PATH + filename);

                // The finally closes both streams even if a copy fails partway. The outer catch
                // logs the error and moves on to the next file.
                try {
                    copyFile(in, out);
                } finally {
                    in.close();
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1. Only the bytes actually read are written, so a
     * short final chunk is not padded. The caller owns and closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Second stage of the practice setup, started from COPYAZIP's onPostExecute. It unzips in the
     * background, then on the UI thread hides progress, deletes the zip and opens the practice
     * screen.
     */
    public void extractZIP() {

        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(String... values) {

            }

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    extractFolder(Ziproot, UnZiproot);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                super.onPostExecute(result);
                // Progress shown in COPYAZIP is hidden only here, so one spinner covers both the
                // copy and the unzip.
                setProgress(false);

                // The zip is deleted by path first. If it still exists, the code tries its
                // canonical form, and then Context.deleteFile, which acts on a file of that name
                // in the app's private files directory.
                File file = new File(Ziproot);
                file.delete();

                if (file.exists()) {
                    try {
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (file.exists()) {
                        getApplicationContext().deleteFile(
                                file.getName());
                    }
                }

                Logger.debug(TAG, "Copy Done");
                // Opens the practice screen even if copying or unzipping failed; a failed unzip
                // has removed the practice folder, so the next tap sets it up again.
                openPracticeActivity();
            }

        }.execute();
    }

    /**
     * Starts the practice screen once the ad is dismissed. Its request code has no branch in
     * onActivityResult, so only the progress reset there applies.
     */
    private void openPracticeActivity() {
        processAd();
        rotateAd();
        final Intent intent = new Intent(getActivity(), PracticeImageActivityNew.class);

        processDirectAd(getActivity(), new OnAdsListner() {
            @Override
            public void onAdsDismissed() {
                startActivityForResult(intent, AppConstants.REQUEST_PRACTICE);
            }
        });
    }

    /**
     * Unpacks zipFile into extractFolder, keeping the entry paths. Any exception ends the whole
     * extraction, is logged and removes extractFolder, so that a later tap unpacks it again.
     */
    public void extractFolder(String zipFile, String extractFolder) {
        File zip = new File(zipFile);
        // try-with-resources closes the ZipFile whether extraction ends normally or through the
        // catch below.
        try (ZipFile zipfile = new ZipFile(zip)) {
            new File(extractFolder).mkdir();
            // The canonical form resolves ".." and symbolic links, so the prefix test compares
            // real locations.
            String basePath = new File(extractFolder).getCanonicalPath();
            Enumeration zipFileEntries = zipfile.entries();
            while (zipFileEntries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                File destinationParent = new File(extractFolder, currentEntry);

                // skip entries whose path escapes the extraction folder
                if (!(destinationParent.getCanonicalPath()
                        .startsWith(basePath + File.separator))) {
                    // The separator in the prefix keeps a sibling folder such as "practice2" from
                    // passing as inside "practice", and an entry that resolves to the folder
                    // itself is skipped too. Example: "../x" resolves outside basePath and is
                    // skipped.
                    continue;
                }
                // Creates missing parent folders, because file entries can come before, or
                // without, their directory entries. A directory entry only gets its parent created
                // here, so an empty directory in the archive is not reproduced.
                destinationParent.getParentFile().mkdirs();

                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(
                            zipfile.getInputStream(entry));
                    int currentByte;
                    byte data[] = new byte[2048];
                    FileOutputStream fos = new FileOutputStream(
                            destinationParent);
                    BufferedOutputStream dest = new BufferedOutputStream(fos,
                            2048);

                    try {
                        // Copies in 2 KB chunks. The finally closes both streams even if a read or
                        // write fails, before the outer catch removes the folder.
                        while ((currentByte = is.read(data, 0, 2048)) != -1) {
                            dest.write(data, 0, currentByte);
                        }
                        dest.flush();
                    } finally {
                        dest.close();
                        is.close();
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "ERROR: " + e.getMessage());
            AppUtils.deleteRecursive(new File(extractFolder));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
