/*
 * Shows a paged grid of four tattoo images listed by a server, and lets the user instead take or
 * pick a photo to send to the crop screen. Fetched items are cached in the application object:
 * onCreate copies them into imageData and total, getImages moves page by its state argument and
 * either draws the page from that list or requests the missing items, and MyPhotosResponseHandler
 * appends the reply, stores the list back, reloads it and calls displayImages. Moving pages,
 * tapping a tile and starting a pick or crop call the inherited ad methods first. The camera
 * target file lives in fileUri and in the saved instance state, so onActivityResult can hand it to
 * the crop screen.
 */
package com.pelvavex.photosuit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.progressview.AVLoadingIndicatorView;
import com.android.progressview.MaterialProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import cz.msebera.android.httpclient.Header;
import com.pelvavex.photosuit.dialog.AlertHelper;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.ShareHelper;
import com.pelvavex.photosuit.util.UriPathResolver;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Extends LocalBaseActivity; imageLoader, getActivity, the ad methods and the permission helpers
 * used here come from its base classes.
 */
public class SelectTattooActivity extends LocalBaseActivity {
    private String TAG = getClass().getSimpleName();
    private FrameLayout frm_previous, frm_next;
    private ImageView img_next, img_previous, image01, image02, image03, image04;
    /**
     * Client of the pending page request; getImages cancels it before making a new one and
     * onDestroy cancels and drops it, so at most one page fetch is pending.
     */
    private AsyncHttpClient clientPhotos;
    private AlertHelper alert = new AlertHelper();
    private AVLoadingIndicatorView progressBar01, progressBar02, progressBar03, progressBar04;
    /**
     * Size passed to ImageUrlBuilder for every tile and for the detail image; onCreate replaces
     * this default with ShareHelper.getThumbnailSize.
     */
    private int thumbimage = 720;
    /**
     * Items fetched so far, in server order, so the item at absolute position p is
     * imageData.get(p); it is reloaded from the application cache after each reply.
     */
    private ArrayList<ImageData> imageData = new ArrayList<>();
    /**
     * Created lazily by showProgress and reused for every request.
     */
    MaterialProgressDialog materialDialog;
    /**
     * Shared by the four tiles. The tag set by displayImages carries the item, and clearAllviews
     * resets it to null, so tapping a tile that is empty or still loading only logs.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageData category = (ImageData) v.getTag();
            if (category != null) {
                // The tile's absolute index is the page's first index plus the tile's slot. For
                // example, page 2 with count 4 and image03 gives 8 + 2 = 10.
                int position = page * count;
                if (v == image01)
                    position = position + 0;
                else if (v == image02)
                    position = position + 1;
                else if (v == image03)
                    position = position + 2;
                else if (v == image04)
                    position = position + 3;
                // The same position is used again in openImageDetailsFragmant to pick the item out
                // of imageData for its URL.
                showImageDetails(category, position);
            } else {
                Logger.log(TAG, "No photo");
            }
        }
    };
    LinearLayout ll_select_from_camera, ll_select_from_gallery;

    /**
     * The camera and gallery buttons only forward to the methods that check storage permission
     * first.
     */
    View.OnClickListener onClickCamera = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OnClickCamera();
        }
    };
    View.OnClickListener onClickGallery = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OnClickGallery();

        }
    };

    /**
     * Next and Previous share this listener. While total is still 0 nothing is known about the
     * page count, so either button reloads from page 0 instead of moving.
     */
    View.OnClickListener nxtPrevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every navigation click checks the network first, because a move may need a request.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                alert.showAlert(getActivity(), getString(R.string.connection_title),
                        getString(R.string.connection_not_available));
            } else {
                if (total != 0) {
                    Logger.log(TAG, "page number:" + (total / count));
                    if (v == frm_next) {
                        // The last page index is (total - 1) / count with integer division. For
                        // example, total 10 or 12 and count 4 gives pages 0, 1 and 2, so on page 2
                        // Next is only greyed out and nothing loads.
                        if (page == ((total - 1) / count)) {
                            disableNext();
                        } else {
                            // Both arrows are tinted back to the theme colour before loading;
                            // displayImages then greys whichever end the new page has reached
                            // through initNextPrevious.
                            enablePrevious();
                            enableNext();
                            getImages(1);
                            processAd();
                            rotateAd();
                        }
                    } else if (v == frm_previous) {
                        // Page 0 has no previous page, so the arrow is only greyed and nothing
                        // loads.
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
                    Logger.log(TAG, "total page is " + total);
                    // A zero total means no reply or cache has supplied a count yet, so the list
                    // restarts at page 0.
                    getImages(0);
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tattoo);

        // Restores the camera target saved by onSaveInstanceState, because this activity may be
        // recreated while the camera app is in front.
        if (savedInstanceState != null && savedInstanceState.getString("fileUri") != null) {
            fileUri = new File(savedInstanceState.getString("fileUri"));
        }
        thumbimage = ShareHelper.getThumbnailSize(getActivity());
        initImageLoader();
        // The cache is loaded before initTab because initTab calls getImages, which decides from
        // imageData and total whether a request is needed.
        getImageData(getActivity());
        initTab();
        if (AppUtils.isNetworkAvailable(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }

    /**
     * Looks up the views, wires the shared listeners, hides the four tile spinners, tints the
     * arrows and then loads the current page.
     */
    private void initTab() {

        ll_select_from_camera = (LinearLayout) findViewById(R.id.ll_select_from_camera);
        ll_select_from_camera.setOnClickListener(onClickCamera);
        ll_select_from_gallery = (LinearLayout) findViewById(R.id.ll_select_from_gallery);
        ll_select_from_gallery.setOnClickListener(onClickGallery);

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

        progressBar01 = (AVLoadingIndicatorView) findViewById(R.id.progressBar01);
        progressBar01.setVisibility(View.GONE);
        progressBar02 = (AVLoadingIndicatorView) findViewById(R.id.progressBar02);
        progressBar02.setVisibility(View.GONE);
        progressBar03 = (AVLoadingIndicatorView) findViewById(R.id.progressBar03);
        progressBar03.setVisibility(View.GONE);
        progressBar04 = (AVLoadingIndicatorView) findViewById(R.id.progressBar04);
        progressBar04.setVisibility(View.GONE);

        updateColorTheme();
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // State -2 matches none of the page branches in getImages, so the current page (0 on a
            // fresh instance) is loaded unchanged: from the cache getImageData filled, or from the
            // server when the cache is short.
            getImages(-2);
        } else {
            alert.showAlert(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
    }

    /**
     * Tints both arrows with the colour saved under APP_COLOR_THEME, default #212121;
     * Color.parseColor throws if the saved string is not a valid colour.
     */
    public void updateColorTheme() {
        String color = AppUtils.getPrefString(getActivity(), "APP_COLOR_THEME", "#212121");
        int code = Color.parseColor(color);
        img_next.setColorFilter(code, PorterDuff.Mode.MULTIPLY);
        img_previous.setColorFilter(code, PorterDuff.Mode.MULTIPLY);
    }


    /**
     * Serialises the tapped item to JSON with Gson and opens the detail screen with its position
     * and the total; any exception is only logged.
     */
    private void showImageDetails(ImageData category, int position) {
        try {
            String json = new Gson().toJson(category);
            Logger.log(TAG, "Category::" + json);
            openImageDetailsFragmant(position, "" + total, json);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds the Bundle the detail activity reads: start and total as strings and the item JSON
     * under Category. The detail activity starts only once the ad listener reports dismissal, and
     * this activity finishes right after it.
     */
    public void openImageDetailsFragmant(int pos, String total, String json) {
        try {
            // imageData.get throws if pos is past the list; the catch then logs and the detail
            // screen is not opened. The built path itself is only logged.
            String ImagePath = ImageUrlBuilder.buildImageUrl(getActivity(), imageData.get(pos), thumbimage, false);
            Logger.log(TAG, "ImagePath:- " + ImagePath);
            processAd();
            rotateAd();
            final Intent intent = new Intent(getActivity(), DetailTattooActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("start", "" + pos);
            bundle.putString("total", "" + total);
            bundle.putString("Category", json);
            intent.putExtras(bundle);

            processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(intent, 108);
                    getActivity().finish();
                }
            });

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Greys the arrow at each end of the list but never re-enables one, so callers tint the arrows
     * first. With total 0, (total - 1) / count is 0 under Java's truncating division, so page 0
     * greys Next as well.
     */
    private void initNextPrevious() {
        if (page == ((total - 1) / count)) {
            disableNext();
        }
        if (page == 0) {
            disablePrevious();
        }
    }

    /**
     * A greyed arrow still receives clicks; the click listener checks the page again instead of
     * relying on the tint.
     */
    private void disableNext() {
        int gray = Color.parseColor("#c6c6c6");
        img_next.setColorFilter(gray, PorterDuff.Mode.MULTIPLY);
    }

    private void enableNext() {
        String color = AppUtils.getPrefString(getActivity(), "APP_COLOR_THEME", "#212121");
        int code = Color.parseColor(color);
        img_next.setColorFilter(code, PorterDuff.Mode.MULTIPLY);
    }

    private void disablePrevious() {
        int gray = Color.parseColor("#c6c6c6");
        img_previous.setColorFilter(gray, PorterDuff.Mode.MULTIPLY);
    }

    private void enablePrevious() {
        String color = AppUtils.getPrefString(getActivity(), "APP_COLOR_THEME", "#212121");
        int code = Color.parseColor(color);
        img_previous.setColorFilter(code, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Cancels any page request in flight and drops the client when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (clientPhotos != null) {
                clientPhotos.cancelRequests(getActivity(), true);
                clientPhotos = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * count is the page size and matches the four tiles; page is the zero-based page shown; total
     * is the server's item count, 0 until a reply or the application cache supplies it.
     */
    private int count = 4, page = 0, total = 0;

    /**
     * state 1 moves forward a page, -1 back, 0 returns to page 0 and any other value keeps the
     * page; the response handler gets the same state so it can reverse the move. Tiles are cleared
     * first so the old page never shows during a fetch.
     */
    public void getImages(int state) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            alert.showAlert(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        } else {
            try {
                clearAllviews();
                if (state == 1) {
                    page = page + 1;
                } else if (state == -1) {
                    page = page - 1;
                } else if (state == 0) {
                    page = 0;
                }
                // endIndex is one past the page's last item. For example, page 1 gives 4 + 4 = 8,
                // so 8 cached items are enough to draw it without a request.
                int endIndex = (page * count) + count;
                if (imageData.size() >= endIndex) {
                    displayImages();
                } else if ((total != 0) && (total == imageData.size())) {
                    displayImages();
                } else {
                    // The offset is the list's size and the limit runs to the page's end, so the
                    // items are appended at their own positions. For example, page 3 with 12 items
                    // cached asks for items 12 to 15.
                    RequestParams params = ImageUrlBuilder.buildParams(getActivity(), "" + String.valueOf(imageData.size()), "" + String.valueOf(endIndex - imageData.size()));
                    if (clientPhotos != null)
                        clientPhotos.cancelRequests(getActivity(), true);
                    // A fresh client per request, with a 60 second timeout, redirects followed and
                    // the user agent saved in preferences, empty when none is saved.
                    clientPhotos = new AsyncHttpClient();
                    clientPhotos.setTimeout(60 * 1000);
                    clientPhotos.setEnableRedirects(true);
                    clientPhotos.setUserAgent(AppUtils.getPrefString(getActivity(), "User_Agent", ""));
                    // MyPhotosResponseHandler receives the same state so it can reverse the page
                    // change when the reply brings no items.
                    clientPhotos.get(getActivity(), ImageUrlBuilder.buildPhotosUrl(getActivity()), params, new MyPhotosResponseHandler(state));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Stores the list and total in the application object, so a later instance of this activity
     * can start from them. If the application object is not MyApplication, the cast fails and the
     * exception is only logged.
     */
    public void setImageData(Context _context, ArrayList<ImageData> images, int total_count) {
        try {
            MyApplication myApplication = (MyApplication) _context.getApplicationContext();
            myApplication.setTattooImageData(images);
            myApplication.settotalTattooImages(total_count);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Replaces imageData's contents with the application's cached list and copies its total;
     * onCreate uses this to resume from earlier fetches.
     */
    public void getImageData(Context _context) {
        try {
            MyApplication myApplication = (MyApplication) _context.getApplicationContext();
            imageData.clear();
            imageData.addAll(myApplication.getTattooImageData());
            total = myApplication.gettotalTattooImages();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Handles one page request: shows the progress dialog at start, closes it at finish, and on a
     * reply either appends items or reverses the page change made by getImages.
     */
    private class MyPhotosResponseHandler extends AsyncHttpResponseHandler {
        /**
         * The state getImages was called with.
         */
        private int state = 0;

        public MyPhotosResponseHandler(int state) {
            this.state = state;
        }

        /** Undoes the page change made in getImages. */
        private void undoStep() {
            // States 1 and -1 are reversed by one step; state 0 sets page 0 again, which it
            // already is; any other state changed nothing and needs no undo.
            if (state == 1) {
                page = page - 1;
            } else if (state == -1) {
                page = page + 1;
            } else if (state == 0) {
                page = 0;
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            showProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded as UTF-8; an empty body is ignored, leaving the tiles as
                // clearAllviews left them.
                String res = new String(responseBody, "UTF-8");
                if (res.length() > 0) {
                    Logger.log(TAG, "getImages Tattoo response:" + res);
                    Type type = new TypeToken<Category>() {
                    }.getType();
                    // statuscode 0 only undoes the page step; 3 undoes it, records the service as
                    // unavailable and shows an alert; 1 and 2 append the items when the list is
                    // non-empty, and 2 also records ads as removed and calls removeAd.
                    Category response = new Gson().fromJson(res, type);
                    if (response != null && response.statuscode == 0) {
                        // undo the page change made in getImages
                        undoStep();
                    } else if (response != null && response.statuscode == 3) {
                        undoStep();
                        AppUtils.savePrefBoolean(getActivity(), AppConstants.PREF_SERVICE_UNAVAILABLE, true);
                        alert.showAlert(getActivity(), getString(R.string.no_service_available), false, true);
                    } else if (response != null && (response.statuscode == 1 || response.statuscode == 2)) {
                        if (response.imageData != null && !response.imageData.isEmpty()) {
                            AppUtils.savePrefBoolean(getActivity(), AppConstants.PREF_SERVICE_UNAVAILABLE, false);
                            if (response.statuscode == 2) {
                                AppUtils.savePrefBoolean(getActivity(), AppConstants.PREF_AD_REMOVED, true);
                                removeAd();
                            }else{
                                AppUtils.savePrefBoolean(getActivity(), AppConstants.PREF_AD_REMOVED, false);
                            }
                            // total comes from the reply's total_count; Integer.valueOf throws on
                            // a non-number, which the catch logs before the list is stored or
                            // drawn.
                            total = Integer.valueOf(response.total_count);
                            // Items are appended because the request asked for the range starting
                            // at imageData.size(), which keeps each list index equal to the item's
                            // server position.
                            for (int i = 0; i < response.imageData.size(); i++) {
                                imageData.add(response.imageData.get(i));
                            }
                        }
                    }
                    // Every parsed reply, including an undone one, stores the list in the
                    // application object, reloads it and redraws the current page.
                    setImageData(getActivity(), imageData, total);
                    getImageData(getActivity());
                    displayImages();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            showProgress(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                // The page change made in getImages is undone and that page shown again.
                Logger.log(TAG, "error:" + error.getMessage());
                showProgress(false);
                undoStep();
                // displayImages draws the restored page from cached items, and draws nothing while
                // the list is empty.
                displayImages();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Creates the dialog once and reuses it; the loader colour is a fixed #212121, not the theme
     * colour. Exceptions are logged, so a dialog failure never interrupts the request.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (materialDialog == null)
                    materialDialog = new MaterialProgressDialog(getActivity());
                int loaderColor = Color.parseColor("#212121");
                materialDialog.setLoaderColor(loaderColor);
                materialDialog.run();
            } else {
                if (materialDialog != null)
                    materialDialog.ClosePD();
            }
        } catch (Exception e1) {
            try {
                Logger.logException(e1);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Draws the current page from imageData into the four tiles and sets each tile's tag to its
     * item for the click listener. A slot past the end of the list stays as clearAllviews left it,
     * so a short last page shows fewer tiles.
     */
    private void displayImages() {
        if (imageData.size() > 0) {
            // start is effectively final, so the anonymous listeners can read it. For example,
            // page 2 gives start 8, and the tiles take items 8 to 11.
            int start = (page * count);
            initNextPrevious();
            if (imageData.size() > (start + 0)) {
                image01.setTag(imageData.get(start + 0));

                imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(), imageData.get(start + 0), thumbimage, false), image01, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus01(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus01(false);
                        // After a failure the spinner is hidden and the same URL is requested once
                        // more without a listener, so a second failure goes unreported.
                        imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(), imageData.get(start + 0), thumbimage, false), image01);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus01(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus01(false);
                    }

                });
            }
            if (imageData.size() > (start + 1)) {
                image02.setTag(imageData.get(start + 1));

                imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(), imageData.get(start + 1), thumbimage, false), image02, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus02(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus02(false);
                        imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(), imageData.get(start + 1), thumbimage, false), image02);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus02(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus02(false);
                    }

                });
            }
            if (imageData.size() > (start + 2)) {
                image03.setTag(imageData.get(start + 2));

                imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(), imageData.get(start + 2), thumbimage, false), image03, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus03(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus03(false);
                        imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(), imageData.get(start + 2), thumbimage, false), image03);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus03(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus03(false);
                    }

                });
            }
            if (imageData.size() > (start + 3)) {
                image04.setTag(imageData.get(start + 3));

                imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(), imageData.get(start + 3), thumbimage, false), image04, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus04(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus04(false);
                        imageLoader.displayImage(ImageUrlBuilder.buildImageUrl(getActivity(), imageData.get(start + 3), thumbimage, false), image04);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus04(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus04(false);
                    }

                });
            }
        }
    }

    /**
     * Resets each tile to the placeholder, drops its tag so taps are ignored, cancels its pending
     * image load so a late bitmap from the old page cannot land in it, and hides its spinner.
     */
    private void clearAllviews() {
        try {
            image01.invalidate();
            image01.setImageResource(R.drawable.home_bg);
            image01.setTag(null);
            imageLoader.cancelDisplayTask(image01);

            image02.invalidate();
            image02.setImageResource(R.drawable.home_bg);
            image02.setTag(null);
            imageLoader.cancelDisplayTask(image02);

            image03.invalidate();
            image03.setImageResource(R.drawable.home_bg);
            image03.setTag(null);
            imageLoader.cancelDisplayTask(image03);

            image04.invalidate();
            image04.setImageResource(R.drawable.home_bg);
            image04.setTag(null);
            imageLoader.cancelDisplayTask(image04);

            progressStatus01(false);
            progressStatus02(false);
            progressStatus03(false);
            progressStatus04(false);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows the tile's spinner while its image loads and removes it from the layout with GONE
     * otherwise; the next three methods do the same for their tiles.
     */
    public void progressStatus01(boolean state) {
        if (state)
            progressBar01.setVisibility(View.VISIBLE);
        else
            progressBar01.setVisibility(View.GONE);
    }

    public void progressStatus02(boolean state) {
        if (state)
            progressBar02.setVisibility(View.VISIBLE);
        else
            progressBar02.setVisibility(View.GONE);
    }

    public void progressStatus03(boolean state) {
        if (state)
            progressBar03.setVisibility(View.VISIBLE);
        else
            progressBar03.setVisibility(View.GONE);
    }

    public void progressStatus04(boolean state) {
        if (state)
            progressBar04.setVisibility(View.VISIBLE);
        else
            progressBar04.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves the camera target path so onCreate can restore fileUri if the activity is recreated
     * while the camera app runs.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fileUri != null) {
            outState.putString("fileUri", fileUri.getAbsolutePath());
        }
    }

    /**
     * Without storage permission, opens the permission dialog with a request code that names the
     * action to resume; with it, opens the camera.
     */
    public void OnClickCamera() {
        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(AppConstants.CAMERA_PERMISSION_REQUEST);
        } else {
            try {
                Image_From_Camera();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void OnClickGallery() {
        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(AppConstants.GALLERY_PERMISSION_REQUEST);
        } else {
            try {
                Image_From_Gallery();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    File fileUri;

    /**
     * Starts the camera with an output file, after the progress indicator and the ad methods;
     * exceptions are only logged.
     */
    public void Image_From_Camera() {

        try {
            setProgress(true);
            processAd();
            rotateAd();

            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            // The capture target is kept in a field so onActivityResult can find it, and in the
            // saved state in case the activity is recreated meanwhile.
            fileUri = AppUtils.newPhotoFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log(TAG, "SDK >= N 24");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", fileUri));
            } else {
                Logger.log(TAG, "SDK: " + Build.VERSION.SDK_INT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileUri));
            }
            // The camera opens only after the ad listener reports dismissal, with request code
            // 191, which onActivityResult matches.
            processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(intent, 191);
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens any app that returns an image through ACTION_GET_CONTENT, after the ad is dismissed,
     * with request code 292.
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
            processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(intent, 292);
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Closes the progress shown when a picker was launched, then routes by request code. A camera
     * or gallery result other than RESULT_OK does nothing further.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        setProgress(false);
        try {
            // Request 9824 finishes this activity on success; otherwise it runs the ad methods and
            // stays.
            if (requestCode == 9824) {
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().finish();
                }else{
                    processAd();
                    rotateAd();
                }
            } else if (requestCode == 191) {
                if (resultCode == Activity.RESULT_OK) {
                    // Normally the camera has written to fileUri. When that file is missing and
                    // the camera returned a URI instead, the URI is resolved to a path and used.
                    if ((fileUri == null || !fileUri.exists()) && result != null && result.getData() != null) {
                        Uri tmp_fileUri = result.getData();
                        Logger.log(TAG, "fileUri Temp : " + tmp_fileUri.getPath());
                        String selectedImagePath = UriPathResolver.getPath(getActivity(), tmp_fileUri);
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            fileUri = new File(selectedImagePath);
                            Logger.log(TAG, "fileUri : " + fileUri.getAbsolutePath());
                        }
                    }
                    Crop_Image();
                }

            } else if (requestCode == 292) {
                if (resultCode == Activity.RESULT_OK) {
                    // The picked content URI is resolved to a file path; if it resolves to
                    // nothing, fileUri keeps its earlier value and Crop_Image checks that file
                    // instead.
                    if (result != null && result.getData() != null) {
                        Uri tmp_fileUri = result.getData();
                        Logger.log(TAG, "tmp_fileUri : " + tmp_fileUri.getPath());

                        String selectedImagePath = UriPathResolver.getPath(getActivity(), tmp_fileUri);
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            Logger.log(TAG, "selectedImagePath : " + selectedImagePath);
                            fileUri = new File(selectedImagePath);
                            Logger.log(TAG, "fileUri : " + fileUri.getAbsolutePath());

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
     * Passes the file on only if it exists; otherwise shows the missing-picture alert.
     */
    public void Crop_Image() {
        if (fileUri != null && fileUri.exists()) {
            String file_path = fileUri.getAbsolutePath();
            Logger.log(TAG, "file_path::" + file_path);
            Start_Dashboard(file_path);
        } else {
            alert.showAlert(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Starts TattooCropActivity with the path under tattoo_crop_path once the ad is dismissed,
     * then finishes this activity.
     */
    private void Start_Dashboard(String finalpath) {
        if (finalpath == null || finalpath.length() == 0) {
            alert.showAlert(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        } else {
            Logger.log(TAG, "cropp_path::" + finalpath);
            processAd();
            rotateAd();
            final Intent intent = new Intent(getActivity(), TattooCropActivity.class);
            intent.putExtra("tattoo_crop_path", finalpath);
            processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(intent, 108);
                    getActivity().finish();
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
