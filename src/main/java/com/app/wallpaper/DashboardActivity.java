/*
 * Shows a paged grid of six remote image thumbnails, fetched from a server a page at a time, and
 * opens a detail screen for a tapped image or the photo gallery. loadPage moves currentPage, then
 * either draws the page from images already held in imageList or requests the missing range with
 * android-async-http. PageCallback parses the JSON reply with Gson, appends any new images, stores
 * the list and total on the application object and calls showThumbnails. currentPage, totalCount
 * and imageList are shared by the pager, the thumbnail taps and the callback, so a thumbnail's
 * list index is currentPage * pageSize plus its slot. A connectivity receiver registered in
 * onStart and removed in onStop recreates the activity when the stored connection state no longer
 * matches the real one.
 */
package com.app.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.progressview.MaterialProgressDialog;
import com.google.gson.Gson;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.MyApplication;
import com.pelvavex.photosuit.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import cz.msebera.android.httpclient.Header;
import com.pelvavex.photosuit.dialog.AlertHelper;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.android.progressview.AVLoadingIndicatorView;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DashboardActivity extends LocalBaseActivity {

    /**
     * Passed unchanged as the "isHandleimage" extra to both the gallery and the detail screen;
     * nothing in this class sets it to true.
     */
    boolean handleImage = false;
    /**
     * Sent as the "action" extra when the gallery screen is opened.
     */
    String pickAction = Intent.ACTION_PICK;
    /**
     * Created lazily on the first show by toggleProgressDialog and reused afterwards.
     */
    MaterialProgressDialog progressDialog;
    /**
     * Replaced with a new receiver on every onStart and unregistered in onStop, so it is
     * registered only while the activity is started.
     */
    private BroadcastReceiver connectivityReceiver;
    private String logTag = getClass().getSimpleName();
    private AlertHelper dialogHelper = new AlertHelper();
    /**
     * Holds the client of the latest page request so loadPage can cancel it before issuing the
     * next one; null until the first request.
     */
    private AsyncHttpClient imagesClient;
    /**
     * Passed as the size argument to ImageUrlBuilder.buildImageUrl for every thumbnail.
     */
    private int imageSize = 720;
    /**
     * Images fetched so far, in server order; page p reads indexes p * pageSize to p * pageSize +
     * 5, so page 1 uses indexes 6 to 11.
     */
    private ArrayList<ImageData> imageList = new ArrayList<>();

    private TextView noMediaText;
    private TextView titleText;
    private ImageView previousIcon, nextIcon, galleryImage;
    private LinearLayout galleryLayout;
    private ImageView thumbnail1, thumbnail2, thumbnail3, thumbnail4, thumbnail5, thumbnail6;
    /**
     * Bound to the gallery row in initViews.
     */
    View.OnClickListener galleryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openGallery();
        }
    };
    private FrameLayout nextFrame, previousFrame;
    /**
     * showThumbnails and the thumbnail listener both fill exactly six slots, so this value has to
     * match the number of slots.
     */
    private int pageSize = 6;
    /**
     * Zero-based page index, changed by loadPage before a request and moved back by PageCallback
     * when the server reports no images.
     */
    private int currentPage = 0;
    /**
     * Total image count from the server; 0 means no page with images has loaded yet, which
     * switches loadPage and the pager to first-load behaviour.
     */
    private int totalCount = 0;
    /**
     * Shared by the next and previous frames; the pressed view is told apart by identity.
     */
    View.OnClickListener pagerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Before any count is known there is nothing to page against, so any tap just reloads
            // page 0 in the else branch.
            if (totalCount != 0) {
                Logger.log(logTag, "page number:" + totalCount / pageSize);
                if (v == nextFrame) {
                    // The last page index is (totalCount - 1) / pageSize with integer division:
                    // 14 images with pageSize 6 give pages 0, 1 and 2, so next stops at 2.
                    if (currentPage == (totalCount - 1) / pageSize) {
                        // Tapping next on the last page only greys the arrow; the page and the
                        // list stay as they are.
                        disableNextButton();
                    } else {
                        // Both arrows are re-enabled before moving; showThumbnails then calls
                        // updateNavigation, which greys whichever end the new page reaches.
                        enablePreviousButton();
                        enableNextButton();
                        loadPage(1);
                        processAd();
                        rotateAd();
                    }
                } else if (v == previousFrame) {
                    // On page 0 a previous tap only greys the arrow.
                    if (currentPage == 0) {
                        disablePreviousButton();
                    } else {
                        enableNextButton();
                        enablePreviousButton();
                        // When the earlier page's images are already in imageList, loadPage draws
                        // them without a network request.
                        loadPage(-1);
                        processAd();
                        rotateAd();
                    }
                }
            } else {
                Logger.log(logTag, "total page is " + totalCount);
                loadPage(0);
            }
        }
    };
    /**
     * Opens the detail screen for the tapped slot; taps are ignored while offline.
     */
    View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                return;
            }
            // The tag is the ImageData set by showThumbnails, or null when the slot was cleared or
            // the page has fewer images than slots.
            ImageData data = (ImageData) v.getTag();
            if (data != null) {
                // The absolute list index is the page start plus the slot offset: thumbnail4 on
                // page 2 gives 2 * 6 + 3 = 15.
                int position = currentPage * pageSize;
                if (v == thumbnail1) {
                    position = position + 0;
                } else if (v == thumbnail2) {
                    position = position + 1;
                } else if (v == thumbnail3) {
                    position = position + 2;
                } else if (v == thumbnail4) {
                    position = position + 3;
                } else if (v == thumbnail5) {
                    position = position + 4;
                } else if (v == thumbnail6) {
                    position = position + 5;
                }
                openCategory(data, position);
            } else {
                Logger.log(logTag, "No photo");
            }
        }
    };
    /**
     * One spinner per thumbnail slot, shown while that slot's image loads.
     */
    private AVLoadingIndicatorView loader1, loader2, loader3, loader4, loader5, loader6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Called before initViews, which starts the first page load that draws through
        // imageLoader.
        initImageLoader();
        initViews();
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // The ad is started only when a network is available at creation.
            startLoadAdd(R.id.adLayout);
        }
    }

    private void initViews() {
        // Starts hidden; PageCallback shows it when the server reports no images or no service.
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_service_available);
        noMediaText.setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.title_ideas);

        nextIcon = (ImageView) findViewById(R.id.img_next);


        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(pagerClickListener);

        previousIcon = (ImageView) findViewById(R.id.img_previous);

        galleryLayout = (LinearLayout) findViewById(R.id.ll_gallery);
        galleryLayout.setOnClickListener(galleryClickListener);
        galleryImage = (ImageView) findViewById(R.id.gallery);

        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(pagerClickListener);

        thumbnail1 = (ImageView) findViewById(R.id.image01);
        thumbnail1.setOnClickListener(thumbnailClickListener);

        thumbnail2 = (ImageView) findViewById(R.id.image02);
        thumbnail2.setOnClickListener(thumbnailClickListener);

        thumbnail3 = (ImageView) findViewById(R.id.image03);
        thumbnail3.setOnClickListener(thumbnailClickListener);

        thumbnail4 = (ImageView) findViewById(R.id.image04);
        thumbnail4.setOnClickListener(thumbnailClickListener);

        thumbnail5 = (ImageView) findViewById(R.id.image05);
        thumbnail5.setOnClickListener(thumbnailClickListener);

        thumbnail6 = (ImageView) findViewById(R.id.image06);
        thumbnail6.setOnClickListener(thumbnailClickListener);

        loader1 = (AVLoadingIndicatorView) findViewById(R.id.progressBar01);
        loader2 = (AVLoadingIndicatorView) findViewById(R.id.progressBar02);
        loader3 = (AVLoadingIndicatorView) findViewById(R.id.progressBar03);
        loader4 = (AVLoadingIndicatorView) findViewById(R.id.progressBar04);
        loader5 = (AVLoadingIndicatorView) findViewById(R.id.progressBar05);
        loader6 = (AVLoadingIndicatorView) findViewById(R.id.progressBar06);
        // Needs previousIcon, nextIcon and galleryImage bound above, otherwise it throws a
        // NullPointerException.
        applyColorFilters();
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // -2 loads the current page without moving it
            loadPage(-2);
        } else {

            // An offline start only shows the alert; nothing is fetched until the connectivity
            // receiver recreates the activity.
            dialogHelper.showAlert(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
    }


    /**
     * MULTIPLY with white leaves the arrow artwork's colours unchanged, while SRC_IN paints every
     * visible pixel of the gallery icon white and keeps its transparency.
     */
    public void applyColorFilters() {
        previousIcon.setColorFilter(getResources().getColor(R.color.clr_white),
                PorterDuff.Mode.MULTIPLY);

        nextIcon.setColorFilter(getResources().getColor(R.color.clr_white),
                PorterDuff.Mode.MULTIPLY);

        galleryImage.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.clr_white), PorterDuff.Mode.SRC_IN);
    }

    /**
     * When permission is missing only the permission dialog is opened here, with
     * AppConstants.READ_WRITE_REQUEST as its request code.
     */
    public void openGallery() {

        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(AppConstants.READ_WRITE_REQUEST);
        } else {
            try {

                clearAdView(true);
                processAd();
                rotateAd();
                final Intent intent = new Intent(getActivity(), MyGalleryActivity.class);
                intent.putExtra("action", pickAction);
                intent.putExtra("isHandleimage", handleImage);
                // The gallery starts from the ad callback, so it opens only once onAdsDismissed
                // fires; its request code 9824 is not handled in onActivityResult.
                processDirectAd(getActivity(), new OnAdsListner() {
                    @Override
                    public void onAdsDismissed() {

                        startActivityForResult(intent, 9824);
                    }
                });
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * pageMovement is 1 for next, -1 for previous, 0 to reset to page 0, and any other value
     * (initViews uses -2) keeps currentPage; the same value goes to PageCallback so it can undo
     * the move.
     */
    public void loadPage(int pageMovement) {

        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showAlert(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
            return;
        }
        try {
            // Clearing first resets all six slots to the placeholder with null tags, so slots the
            // new page does not fill stay empty and do nothing when tapped.
            clearThumbnails();
            if (pageMovement == 1) {
                currentPage += 1;
            } else if (pageMovement == -1) {
                currentPage -= 1;
            } else if (pageMovement == 0) {
                currentPage = 0;
            }
            // One past the last index the page needs: page 1 gives 1 * 6 + 6 = 12.
            int totalThumbnails = currentPage * pageSize + pageSize;

            // Enough images are already held for the whole page, so nothing is fetched.
            if (imageList.size() >= totalThumbnails) {
                showThumbnails();
            } else if (totalCount != 0) {
                // Every image the server has is already held, so a short last page is drawn as is:
                // with 14 images, page 2 shows indexes 12 and 13.
                if (totalCount == imageList.size()) {
                    showThumbnails();
                } else {
                    // The request runs from the end of the list to the end of the page: page 2 with
                    // 12 images held requests 6 starting at 12, and with 6 held (a page-1 request
                    // cancelled by a quick second tap) 12 starting at 6.
                    RequestParams requestParams = ImageUrlBuilder.buildParams(getActivity(), "" + String.valueOf(imageList.size()), "" + String.valueOf(totalThumbnails - imageList.size()));

                    // Cancels requests the previous client still has running for this activity
                    // before a new client replaces it.
                    if (imagesClient != null) {
                        imagesClient.cancelRequests(getActivity(), true);
                    }
                    imagesClient = new AsyncHttpClient();
                    // The timeout is 60000 milliseconds; a request that times out ends in
                    // PageCallback.onFailure.
                    imagesClient.setTimeout(60000);
                    imagesClient.setEnableRedirects(true);
                    // The user agent comes from preferences, or is an empty string when none is
                    // stored.
                    imagesClient.setUserAgent(AppUtils.getPrefString(getActivity(), "User_Agent", ""));
                    imagesClient.get(getActivity(), ImageUrlBuilder.getImagesUrl(getActivity()), requestParams, new PageCallback(pageMovement));
                }
            } else {
                // First load, with the total still unknown: ask for one page starting at this
                // page's first index, e.g. offset 0 and count 6 on page 0.
                RequestParams requestParams = ImageUrlBuilder.buildParams(getActivity(), "" + String.valueOf(pageSize * currentPage), "" + String.valueOf(pageSize));
                if (imagesClient != null) {
                    imagesClient.cancelRequests(getActivity(), true);
                }
                imagesClient = new AsyncHttpClient();
                imagesClient.setTimeout(60000);
                imagesClient.setEnableRedirects(true);
                imagesClient.setUserAgent(AppUtils.getPrefString(getActivity(), "User_Agent", ""));
                imagesClient.get(getActivity(), ImageUrlBuilder.getImagesUrl(getActivity()), requestParams, new PageCallback(pageMovement));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Each slot is filled only when its index exists, so on page 2 with 14 images slots 1 and 2
     * get images 12 and 13 and slots 3 to 6 keep the placeholder.
     */
    private void showThumbnails() {
        // With an empty list nothing is drawn and updateNavigation is not called.
        if (imageList.size() > 0) {
            // Captured by the listeners below; it is never reassigned, which lets the anonymous
            // classes use it.
            int position = (currentPage * pageSize);
            // Only greys the arrows for the ends reached; re-enabling is done by the pager
            // listener.
            updateNavigation();
            if (imageList.size() > position) {
                // The tag carries the ImageData that the thumbnail listener reads on tap.
                thumbnail1.setTag(imageList.get(position));
                imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(),
                        imageList.get(position), imageSize, false), thumbnail1, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setLoader1Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // For the first slot a failure hides the spinner, retries the image
                        // without a listener, runs the ad steps and then leaves for FlickerGrid,
                        // finishing this activity.
                        setLoader1Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(position), imageSize, false), thumbnail1);
                        processAd();
                        rotateAd();
                        final Intent intent = new Intent(getActivity(), FlickerGrid.class);
                        // With a network the next screen waits for the ad to be dismissed; offline
                        // it starts straight away.
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                                @Override
                                public void onAdsDismissed() {
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });
                        } else {
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setLoader1Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setLoader1Visible(false);
                    }
                });
            }
            if (imageList.size() > (position + 1)) {
                thumbnail2.setTag(imageList.get(position + 1));
                imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(),
                        imageList.get(position + 1), imageSize, false), thumbnail2, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setLoader2Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setLoader2Visible(false);
                        // Slots 2 to 6 only hide the spinner and retry the same URL once; the
                        // retry has no listener, so a second failure is not retried again.
                        imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(position + 1), imageSize, false), thumbnail2);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setLoader2Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setLoader2Visible(false);
                    }
                });
            }
            // Slots 3 to 6 repeat slot 2's handling with their own offset and spinner.
            if (imageList.size() > (position + 2)) {
                thumbnail3.setTag(imageList.get(position + 2));
                imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(),
                        imageList.get(position + 2), imageSize, false), thumbnail3, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setLoader3Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setLoader3Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(position + 2), imageSize, false), thumbnail3);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setLoader3Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setLoader3Visible(false);
                    }
                });
            }
            if (imageList.size() > (position + 3)) {
                thumbnail4.setTag(imageList.get(position + 3));
                imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(),
                        imageList.get(position + 3), imageSize, false), thumbnail4, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setLoader4Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setLoader4Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(position + 3), imageSize, false), thumbnail4);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setLoader4Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setLoader4Visible(false);
                    }
                });

            }
            if (imageList.size() > (position + 4)) {
                thumbnail5.setTag(imageList.get(position + 4));
                imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(),
                        imageList.get(position + 4), imageSize, false), thumbnail5, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setLoader5Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setLoader5Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(position + 4), imageSize, false), thumbnail5);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setLoader5Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setLoader5Visible(false);
                    }
                });
            }
            if (imageList.size() > (position + 5)) {
                thumbnail6.setTag(imageList.get(position + 5));
                imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(),
                        imageList.get(position + 5), imageSize, false), thumbnail6, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setLoader6Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setLoader6Visible(false);
                        imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(position + 5), imageSize, false), thumbnail6);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setLoader6Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setLoader6Visible(false);
                    }
                });
            }
        }

    }

    /**
     * Resets every slot before a page is drawn: placeholder image, null tag so a tap does nothing,
     * and any running load for the slot cancelled so an image from the previous page does not land
     * in it later.
     */
    private void clearThumbnails() {
        try {
            thumbnail1.invalidate();
            thumbnail1.setImageResource(R.drawable.home_bg);
            thumbnail1.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail1);

            thumbnail2.invalidate();
            thumbnail2.setImageResource(R.drawable.home_bg);
            thumbnail2.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail2);

            thumbnail3.invalidate();
            thumbnail3.setImageResource(R.drawable.home_bg);
            thumbnail3.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail3);

            thumbnail4.invalidate();
            thumbnail4.setImageResource(R.drawable.home_bg);
            thumbnail4.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail4);

            thumbnail5.invalidate();
            thumbnail5.setImageResource(R.drawable.home_bg);
            thumbnail5.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail5);

            thumbnail6.invalidate();
            thumbnail6.setImageResource(R.drawable.home_bg);
            thumbnail6.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail6);

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Each of the six loader setters shows or hides one slot's spinner; GONE rather than INVISIBLE
     * means a hidden spinner takes no layout space.
     */
    public void setLoader1Visible(boolean isShow) {
        if (isShow) {
            loader1.setVisibility(View.VISIBLE);
        } else {
            loader1.setVisibility(View.GONE);
        }
    }

    public void setLoader2Visible(boolean isShow) {
        if (isShow) {
            loader2.setVisibility(View.VISIBLE);
        } else {
            loader2.setVisibility(View.GONE);
        }
    }

    public void setLoader3Visible(boolean isShow) {
        if (isShow) {
            loader3.setVisibility(View.VISIBLE);
        } else {
            loader3.setVisibility(View.GONE);
        }
    }

    public void setLoader4Visible(boolean isShow) {
        if (isShow) {
            loader4.setVisibility(View.VISIBLE);
        } else {
            loader4.setVisibility(View.GONE);
        }
    }

    public void setLoader5Visible(boolean isShow) {
        if (isShow) {
            loader5.setVisibility(View.VISIBLE);
        } else {
            loader5.setVisibility(View.GONE);
        }
    }

    public void setLoader6Visible(boolean isShow) {
        if (isShow) {
            loader6.setVisibility(View.VISIBLE);
        } else {
            loader6.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the list and count on the application object, which outlives this activity; if the
     * application is not a MyApplication the cast throws and the exception is only logged.
     */
    public void saveImageData(Context context, ArrayList<ImageData> imageData, int total) {
        try {
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.setImageData(imageData);
            applicationContext.settotalImages(total);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Replaces imageList's contents and totalCount with what the application object holds;
     * PageCallback calls it right after saveImageData.
     */
    public void restoreImageData(Context context) {
        try {
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            imageList.clear();
            imageList.addAll(applicationContext.getImageData());
            totalCount = applicationContext.gettotalImages();

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Hiding before the first show does nothing, since the dialog is still null then.
     */
    private void toggleProgressDialog(boolean isShow) {
        try {
            if (isShow) {
                if (progressDialog == null) {
                    progressDialog = new MaterialProgressDialog(getActivity());
                }
                // The loader colour is set on every show, not only when the dialog is created.
                int backColor = Color.parseColor("#212121");
                progressDialog.setLoaderColor(backColor);
                progressDialog.run();
            } else {
                if (progressDialog != null) {
                    progressDialog.ClosePD();
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Only disables arrows. With totalCount 0, (0 - 1) / 6 is 0 under Java's truncating division,
     * so page 0 greys both arrows.
     */
    private void updateNavigation() {

        // Same last page rule as the pager: currentPage equal to (totalCount - 1) / pageSize is
        // the final page.
        if (currentPage == (totalCount - 1) / pageSize) {
            disableNextButton();
        }
        if (currentPage == 0) {
            disablePreviousButton();
        }
    }

    /**
     * Arrow state is shown only by colour, gray1 for disabled and white for enabled; the frames
     * stay clickable and the pager listener checks the bounds itself.
     */
    private void disableNextButton() {
        nextIcon.setColorFilter(getResources().getColor(R.color.gray1),
                PorterDuff.Mode.MULTIPLY);
    }

    private void enableNextButton() {
        nextIcon.setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.MULTIPLY);
    }

    private void disablePreviousButton() {
        previousIcon.setColorFilter(getResources().getColor(R.color.gray1),
                PorterDuff.Mode.MULTIPLY);
    }

    private void enablePreviousButton() {
        previousIcon.setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Serialises the tapped image to JSON with Gson and passes it on with its absolute index and
     * the total count, both as strings.
     */
    private void openCategory(ImageData data, int position) {
        try {
            Gson gson = new Gson();
            String dataStr = gson.toJson(data);
            Logger.log(logTag, "Category::" + dataStr);
            openImageDetails("" + position, "" + totalCount, dataStr);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The values travel under the keys "start", "total" and "Category"; the detail screen opens
     * only after the ad is dismissed, with request code 9876.
     */
    public void openImageDetails(String start, String total, String category) {
        Logger.log(logTag, "Category::" + category);
        try {
            processAd();
            rotateAd();
            final Intent intent = new Intent(getActivity(), ImageDetailsDashActivity.class);
            Bundle extras = new Bundle();
            extras.putString("start", "" + start);
            extras.putString("total", "" + total);
            extras.putString("Category", category);
            extras.putBoolean("isHandleimage", handleImage);
            intent.putExtras(extras);
            processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(intent, 9876);
                }
            });
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request 9876 recreates only when the detail screen also returns 9876 as its result
            // code; request 111 recreates for any result.
            if (requestCode == 9876 && resultCode == 9876) {
                getActivity().recreate();
            }
            if (requestCode == 111) {
                getActivity().recreate();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listens for the platform's connectivity change broadcast.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // recreate only when the connection state really changed
                if (AppUtils.getPrefBoolean(getActivity(), "Internet_Connected", false) != AppUtils.isNetworkAvailable(getActivity())) {
                    // The stored flag is updated first, so later broadcasts reporting the same
                    // state fail the check above.
                    AppUtils.savePrefBoolean(getActivity(), "Internet_Connected", AppUtils.isNetworkAvailable(getActivity()));
                    if (dialogHelper.isShowing()) {
                        // An open alert is closed before the activity is recreated.
                        dialogHelper.dismiss();
                    }
                    getActivity().recreate();
                }
            }
        };
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles one page request; requestType is loadPage's movement value, used to undo the page
     * change when the server reports no images.
     */
    private class PageCallback extends AsyncHttpResponseHandler {
        private int requestType;

        public PageCallback(int requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The dialog shown here is hidden in onFinish, and also in onFailure.
            toggleProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Decoded as UTF-8; an empty body skips all handling, so the cleared slots stay
                // empty.
                String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    Logger.log(logTag, "getImages response:" + response);
                    // A TypeToken of the plain Category class, which gives Gson the same type as
                    // Category.class.
                    java.lang.reflect.Type type = new TypeToken<Category>() {
                    }.getType();
                    Gson gson = new Gson();
                    Category category = gson.fromJson(response, type);
                    // Status 0 shows the no-media text and reverses the move: next from page 1
                    // returning status 0 puts currentPage back to 1, and showThumbnails below
                    // redraws page 1; -2 is not undone because it never moved.
                    if (category != null && category.statuscode == 0) {
                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }
                        // nothing came back, so undo the page move
                        if (requestType == 1) {
                            currentPage -= 1;
                        } else if (requestType == -1) {
                            currentPage += 1;
                        } else if (requestType == 0) {
                            currentPage = 0;
                        }
                    } else if (category != null && category.statuscode == 3) {
                        // Status 3 also reverses the move, records no-service in preferences and
                        // shows an alert.
                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }
                        if (requestType == 1) {
                            currentPage -= 1;
                        } else if (requestType == -1) {
                            currentPage += 1;
                        } else if (requestType == 0) {
                            currentPage = 0;
                        }
                        AppUtils.savePrefBoolean(getActivity(), AppConstants.NO_SERVICE_KEY, true);
                        dialogHelper.showAlert(getActivity(), getString(R.string.no_service_available), false, true);
                    } else if (category != null && (category.statuscode == 1 || category.statuscode == 2)
                            && category.imageData != null && !category.imageData.isEmpty()) {
                        // Status 1 or 2 with a non-empty list hides the no-media text, clears the
                        // no-service flag and takes the server's total.
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                        AppUtils.savePrefBoolean(getActivity(), AppConstants.NO_SERVICE_KEY, false);
                        totalCount = Integer.valueOf(category.total_count);

                        // New images are appended, not placed by offset, so imageList lines up
                        // with server positions only while pages are fetched in order from offset
                        // 0; loadPage fetches only when the list is short of the requested page,
                        // and from the list's end, which keeps that order for forward paging.
                        for (int i = 0; i < category.imageData.size(); i++) {
                            imageList.add(category.imageData.get(i));
                        }
                    } else {
                        // Any other reply, including status 1 or 2 with no images, hides the
                        // no-media text and leaves currentPage as moved.
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                    }

                    // Every parsed non-empty reply, whatever its status, is stored, read back and
                    // drawn.
                    saveImageData(getActivity(), imageList, totalCount);
                    restoreImageData(getActivity());
                    showThumbnails();
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after success or failure, so the dialog is hidden in both cases.
            toggleProgressDialog(false);
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                // On failure the ad steps run and the screen is left for FlickerGrid; this
                // activity is finished, so it is removed from the back stack.
                Logger.log(logTag, "error:" + error.getMessage());
                toggleProgressDialog(false);
                processAd();
                rotateAd();
                final Intent intent = new Intent(getActivity(), FlickerGrid.class);
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });
                } else {
                    startActivity(intent);
                    getActivity().finish();
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }
}
