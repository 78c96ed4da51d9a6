/*
 * Shows one page of a Flickr photo set in six thumbnail slots, with next and previous frames to
 * step between pages; a tap on a filled slot opens the viewer. onCreate runs initViews, which
 * binds the slots and asks for page 1. loadPage sends the request. On a non-empty answer,
 * PageCallback replaces imageUrls, totalCount and currentPage, then showThumbnails redraws the
 * slots and arrow tints. currentPage moves only when a page's photos arrive, so the pager,
 * lastPage and openViewer work from the page on screen.
 */
package com.app.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ImageListResponse;
import com.android.progressview.AVLoadingIndicatorView;
import com.android.progressview.MaterialProgressDialog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.pelvavex.photosuit.dialog.AlertHelper;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * The Flickr photo set as a grid, one page of six at a time, fetched with the same
 * flickr.photosets.getPhotos call as FlickerViewImage; a tap opens FlickerViewImage on the page's
 * photos. It stands in for the ideas list (DashboardActivity) when that is switched off or fails.
 */
public class FlickerGrid extends LocalBaseActivity {

    /**
     * Created at the first show and reused for later requests.
     */
    MaterialProgressDialog progressDialog;
    private String logTag = getClass().getSimpleName();
    private AlertHelper dialogHelper = new AlertHelper();
    /**
     * Replaced on every loadPage, after its pending requests for this activity are cancelled.
     */
    private AsyncHttpClient photosClient;
    /**
     * The shown page's photo URLs, url_o else url_m, in the form FlickerViewImage reads.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ImageView previousIcon, nextIcon;
    private FrameLayout nextFrame, previousFrame;
    private ImageView[] thumbnails = new ImageView[6];
    /**
     * loaders[i] is the spinner over thumbnails[i].
     */
    private AVLoadingIndicatorView[] loaders = new AVLoadingIndicatorView[6];
    /**
     * Matches the six thumbnail slots and the per_page of the request.
     */
    private int pageSize = 6;
    /**
     * Flickr numbers its pages from 1.
     */
    private int currentPage = 1;
    /**
     * Photo count of the whole set from the last answer. It is 0 until then, which makes lastPage
     * 0 and blocks next.
     */
    private int totalCount = 0;

    View.OnClickListener pagerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the page requested changes here; currentPage follows when its answer arrives.
            // With 14 photos lastPage is 3, so next does nothing on page 3 and previous does
            // nothing on page 1, and no ad runs.
            if (v == nextFrame && currentPage < lastPage()) {
                loadPage(currentPage + 1);
                processAd();
                rotateAd();
            } else if (v == previousFrame && currentPage > 1) {
                loadPage(currentPage - 1);
                processAd();
                rotateAd();
            }
        }
    };
    View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a network the tap is ignored, with no alert.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                return;
            }
            // The tag is the photo's index on the page; an empty slot has none.
            if (v.getTag() != null) {
                // The tag is the slot index set in showThumbnails, which is also the photo's index
                // in imageUrls.
                openViewer((Integer) v.getTag());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the dashboard layout; initViews hides its gallery part and sets the title.
        setContentView(R.layout.activity_dashboard);
        initImageLoader();
        initViews();
        if (AppUtils.isNetworkAvailable(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_ideas);
        findViewById(R.id.ll_gallery).setVisibility(View.GONE);
        nextIcon = (ImageView) findViewById(R.id.img_next);
        previousIcon = (ImageView) findViewById(R.id.img_previous);
        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(pagerClickListener);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(pagerClickListener);
        // Both arrays follow slot order and need pageSize entries for the loop below.
        int[] imageIds = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};
        int[] loaderIds = {R.id.progressBar01, R.id.progressBar02, R.id.progressBar03, R.id.progressBar04,
                R.id.progressBar05, R.id.progressBar06};
        for (int i = 0; i < pageSize; i++) {
            thumbnails[i] = (ImageView) findViewById(imageIds[i]);
            thumbnails[i].setOnClickListener(thumbnailClickListener);
            loaders[i] = (AVLoadingIndicatorView) findViewById(loaderIds[i]);
        }
        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadPage(currentPage);
        } else {
            dialogHelper.showAlert(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
    }

    /**
     * Asks Flickr for one page of the set; the page becomes current once it arrives.
     */
    public void loadPage(int page) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showAlert(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("photoset_id", "72157684297090981");
        params.put("user_id", "YOUR_FLICKR_USER_ID");
        // Asks for url_o in each photo; PageCallback falls back to url_m when it is absent.
        params.put("extras", "url_o");
        // Equal to pageSize, so one answer fills at most the six slots.
        params.put("per_page", pageSize);
        params.put("page", page);
        params.put("api_key", "YOUR_FLICKR_API_KEY");
        // With format json and nojsoncallback the body is plain JSON, which PageCallback parses
        // with Gson.
        params.put("nojsoncallback", "1");
        params.put("format", "json");
        if (photosClient != null) {
            // An earlier page still in flight is abandoned in favour of this one.
            photosClient.cancelRequests(getActivity(), true);
        }
        photosClient = new AsyncHttpClient();
        photosClient.setTimeout(60000);
        photosClient.setEnableRedirects(true);
        // PageCallback keeps the requested page to make it current on success.
        photosClient.get(getActivity(), ImageUrlBuilder.getFlickrUrl(getActivity()), params, new PageCallback(page));
    }

    private int lastPage() {
        // Ceiling division: 14 photos give (14 + 5) / 6 = 3 pages, 12 give 2, and 0 gives 0.
        return (totalCount + pageSize - 1) / pageSize;
    }

    private void showThumbnails() {
        for (int i = 0; i < pageSize; i++) {
            // Cancelling the slot's pending load stops a slower picture from the previous page
            // landing in it. The background and null tag then leave slots past the page's photos
            // blank and untappable, e.g. slots 2 to 5 on a last page of two photos.
            imageLoader.cancelDisplayTask(thumbnails[i]);
            thumbnails[i].setImageResource(R.drawable.home_bg);
            thumbnails[i].setTag(null);
            if (i < imageUrls.size()) {
                thumbnails[i].setTag(i);
                // Final copy so the listener hides this slot's spinner, not one chosen later by
                // the loop.
                final AVLoadingIndicatorView loader = loaders[i];
                // Each end of the load (success, failure or cancel) hides the spinner shown at its
                // start.
                imageLoader.displayImage(imageUrls.get(i), thumbnails[i], new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        loader.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        loader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        loader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        loader.setVisibility(View.GONE);
                    }
                });
            }
        }
        // An arrow is greyed at its end of the set.
        nextIcon.setColorFilter(getResources().getColor(currentPage < lastPage() ? R.color.white : R.color.gray1),
                PorterDuff.Mode.MULTIPLY);
        // MULTIPLY by white leaves the arrow unchanged; by gray1 it dims it.
        previousIcon.setColorFilter(getResources().getColor(currentPage > 1 ? R.color.white : R.color.gray1),
                PorterDuff.Mode.MULTIPLY);
    }

    /**
     * FlickerViewImage gets the page's URLs, the tapped index, the page number (it asks for the
     * following page itself) and the index of the page's last photo.
     */
    private void openViewer(int position) {
        processAd();
        rotateAd();
        final Intent intent = new Intent(getActivity(), FlickerViewImage.class);
        // A copy, so clearing imageUrls on a later page load does not alter the list the intent
        // carries.
        intent.putStringArrayListExtra("imgarray", new ArrayList<>(imageUrls));
        intent.putExtra("imgposition", position);
        intent.putExtra("pageposition", currentPage);
        // Six photos give 5.
        intent.putExtra("lastphoto", imageUrls.size() - 1);
        // The viewer is started from onAdsDismissed, not directly.
        processDirectAd(getActivity(), new OnAdsListner() {
            @Override
            public void onAdsDismissed() {
                startActivity(intent);
            }
        });
    }

    /**
     * Exceptions from the dialog are logged and dropped, so the network callbacks that call this
     * do not throw from here.
     */
    private void toggleProgressDialog(boolean isShow) {
        try {
            if (isShow) {
                if (progressDialog == null) {
                    progressDialog = new MaterialProgressDialog(getActivity());
                }
                progressDialog.setLoaderColor(Color.parseColor("#212121"));
                progressDialog.run();
            } else if (progressDialog != null) {
                progressDialog.ClosePD();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Shows the page when Flickr returns photos for it; anything else leaves the grid as it was.
     */
    private class PageCallback extends AsyncHttpResponseHandler {
        /**
         * The page number this request asked for.
         */
        private int page;

        public PageCallback(int page) {
            this.page = page;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Shown at the start of each request and closed in onFinish, which runs after success
            // and failure alike.
            toggleProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is read as UTF-8. Gson returns null for an empty body, which the check
                // below treats like a missing list.
                ImageListResponse json = new Gson().fromJson(new String(responseBody, "UTF-8"), ImageListResponse.class);
                // An empty or missing photo list, such as a page past the end, leaves the previous
                // page, its number and the total as they were.
                if (json != null && json.photoset != null && json.photoset.photoList != null
                        && !json.photoset.photoList.isEmpty()) {
                    imageUrls.clear();
                    for (ImageListResponse.Photo photo : json.photoset.photoList) {
                        // A photo with neither URL is skipped, so imageUrls can hold fewer entries
                        // than the answer had photos.
                        if (photo.url_o != null) {
                            imageUrls.add(photo.url_o);
                        } else if (photo.url_m != null) {
                            imageUrls.add(photo.url_m);
                        }
                    }
                    // Refreshed on each answer, so lastPage follows the set's current size.
                    totalCount = json.photoset.total;
                    currentPage = page;
                    showThumbnails();
                }
            } catch (Exception ex) {
                // A malformed body is logged and the grid stays as it was.
                Logger.logException(ex);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            toggleProgressDialog(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Only logged; the grid keeps its page and onFinish still closes the dialog.
            Logger.log(logTag, "error:" + error);
        }
    }
}
