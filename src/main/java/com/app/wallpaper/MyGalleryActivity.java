/*
 * Shows the images returned by AppUtils.loadSavedImages in a fixed grid of six slots per page,
 * with previous and next arrows for paging. Each onResume posts a reload that re-reads the whole
 * list, corrects currentPage, and binds the slots through showPageImages. The shared state is
 * imageList, currentPage and totalImages: click handlers turn a slot into an absolute list index,
 * and arrow tint (white or gray) shows whether paging is possible. Tapping a filled slot sends the
 * item as JSON to ImageDetailsGalleryActivity, and a matching result recreates this screen.
 */
package com.app.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.ImageData;
import com.google.gson.Gson;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.dialog.AlertHelper;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.ShareHelper;
import com.android.progressview.AVLoadingIndicatorView;

import java.util.ArrayList;

public class MyGalleryActivity extends LocalBaseActivity {

    private String logTag = getClass().getSimpleName();
    private AlertHelper alertHelper = new AlertHelper();
    /**
     * Only a default: onCreate replaces it with the ShareHelper thumbnail size before any image
     * URL is built.
     */
    private int imageSize = 720;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so posted reloads run on the UI thread.
     */
    private Handler handler = new Handler();

    protected LinearLayout dashboardLayout;

    private TextView noMediaText;
    private TextView titleText;

    private ImageView photo1;
    private ImageView photo2;
    private ImageView photo3;
    private ImageView photo4;
    private ImageView photo5;
    private ImageView photo6;

    private ImageView previousImage;
    private ImageView nextImage;

    private FrameLayout previousFrame;
    private FrameLayout nextFrame;

    private AVLoadingIndicatorView loadingIndicator1;
    private AVLoadingIndicatorView loadingIndicator2;
    private AVLoadingIndicatorView loadingIndicator3;
    private AVLoadingIndicatorView loadingIndicator4;
    private AVLoadingIndicatorView loadingIndicator5;
    private AVLoadingIndicatorView loadingIndicator6;

    /**
     * Positions in this list are absolute. Slot k (0 to 5) on page p shows index p * pageSize + k,
     * and that same index is passed to the details screen.
     */
    private ArrayList<ImageData> imageList = new ArrayList<ImageData>();

    /**
     * Set from the "isHandleimage" extra in readIntentExtras and forwarded under the same key in
     * openDetailsActivity.
     */
    boolean isHandleImage = false;
    String actionName = Intent.ACTION_PICK;

    /**
     * Makes onResume tint the arrows white only on its first run; later resumes leave the
     * gray/white state set by paging.
     */
    private boolean colorsInitialized = false;

    private int pageSize = 6;
    /**
     * Zero-based page index. It survives reloads in onResume, so it must be checked against the
     * new list length (direction 2 in changePage).
     */
    private int currentPage = 0;
    /**
     * Mirrors imageList.size() as of the last showPageImages call. The arrow logic and the "total"
     * extra read this copy, not the live list.
     */
    private int totalImages = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: setContentView must run before any findViewById. Extras are read
        // before views are built, and imageSize is set before initViews, whose page images are
        // bound later from onResume. The ad area is loaded only when a network is available at
        // creation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gallery);
        Toast.makeText(this,"my gallery",Toast.LENGTH_SHORT).show();
        readIntentExtras();
        dashboardLayout = (LinearLayout) findViewById(R.id.lay_dashboard);
        imageSize = ShareHelper.getThumbnailSize(getActivity());
        initImageLoader();
        initViews();
        if (AppUtils.isNetworkAvailable(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }

    /**
     * Looks up and prepares every view field, so it must run before any paging or loading method
     * touches them. All six slots share one click listener and both arrow frames share another;
     * each listener tells views apart by identity. Loading indicators and the empty-state text
     * start hidden.
     */
    private void initViews() {

        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_download);
        noMediaText.setTextColor(getResources().getColor(R.color.colorAccent));
        noMediaText.setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.title_downloaded);

        nextImage = (ImageView) findViewById(R.id.img_next);
        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(pageClickListener);

        previousImage = (ImageView) findViewById(R.id.img_previous);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(pageClickListener);

        photo1 = (ImageView) findViewById(R.id.image01);
        photo1.setOnClickListener(imageClickListener);

        photo2 = (ImageView) findViewById(R.id.image02);
        photo2.setOnClickListener(imageClickListener);

        photo3 = (ImageView) findViewById(R.id.image03);
        photo3.setOnClickListener(imageClickListener);

        photo4 = (ImageView) findViewById(R.id.image04);
        photo4.setOnClickListener(imageClickListener);

        photo5 = (ImageView) findViewById(R.id.image05);
        photo5.setOnClickListener(imageClickListener);

        photo6 = (ImageView) findViewById(R.id.image06);
        photo6.setOnClickListener(imageClickListener);

        loadingIndicator1 = (AVLoadingIndicatorView) findViewById(R.id.progressBar01);
        loadingIndicator1.setVisibility(View.GONE);

        loadingIndicator2 = (AVLoadingIndicatorView) findViewById(R.id.progressBar02);
        loadingIndicator2.setVisibility(View.GONE);

        loadingIndicator3 = (AVLoadingIndicatorView) findViewById(R.id.progressBar03);
        loadingIndicator3.setVisibility(View.GONE);

        loadingIndicator4 = (AVLoadingIndicatorView) findViewById(R.id.progressBar04);
        loadingIndicator4.setVisibility(View.GONE);

        loadingIndicator5 = (AVLoadingIndicatorView) findViewById(R.id.progressBar05);
        loadingIndicator5.setVisibility(View.GONE);

        loadingIndicator6 = (AVLoadingIndicatorView) findViewById(R.id.progressBar06);
        loadingIndicator6.setVisibility(View.GONE);

        tintNavArrows();
    }

    /**
     * Returns early when there is no intent or no extras, so both fields keep their defaults. Each
     * field is overwritten only when its key is present.
     */
    private void readIntentExtras() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }

        Intent intent = getIntent();
        // The key is "isHandleimage" with a lowercase i. It must match the key written in
        // openDetailsActivity for the flag to pass through.
        if (intent.hasExtra("isHandleimage")) {
            isHandleImage = intent.getBooleanExtra("isHandleimage", false);
        }

        if (intent.hasExtra("action")) {
            actionName = intent.getStringExtra("action");
        }
    }

    /**
     * A white MULTIPLY filter leaves the arrow icons looking enabled. updateNavArrows and the
     * click listener switch them to gray when paging is not possible.
     */
    public void tintNavArrows() {
        previousImage.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        nextImage.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and again whenever the details screen returns without recreating
        // this one, so the grid always reflects the current saved images.
        super.onResume();

        if (!colorsInitialized) {
            colorsInitialized = true;
            tintNavArrows();
        }

        // 2 reloads the list and steps back a page if the current one is now past the end
        loadImages(2);
    }

    /**
     * The work is posted rather than run inline, so it happens after the current UI callbacks
     * finish. The list is cleared before the permission check. If the check fails, the list stays
     * empty and neither the page nor the empty-state text is refreshed.
     */
    public void loadImages(final int direction) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageList.clear();
                if (canReadWritePermission()) {
                    imageList.addAll(AppUtils.loadSavedImages());
                    changePage(direction);
                    updateEmptyState();
                }
            }
        });
    }

    /**
     * The "no download" text is visible only when the reloaded list is empty. Visibility changes
     * only when it differs from the wanted state.
     */
    private void updateEmptyState() {
        Logger.debug(logTag, "imageData:" + imageList.size());

        if (imageList != null && imageList.isEmpty()) {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        } else if (noMediaText.getVisibility() == View.VISIBLE) {
            noMediaText.setVisibility(View.GONE);
        }
    }

    /**
     * Direction codes: 1 moves forward one page, -1 moves back one, 0 returns to the first page,
     * and 2 keeps the page unless it now starts past the end. Slots are reset first, so a slot
     * with no item on the new page shows the placeholder. Any exception is logged and does not
     * reach the caller.
     */
    public void changePage(int direction) {
        try {

            resetImageViews();
            if (direction == 1) {
                currentPage++;
            } else if (direction == -1) {
                currentPage--;
            } else if (direction == 0) {
                currentPage = 0;
            } else if (direction == 2) {
                if (imageList.size() > 0) {

                    // Example: 12 images remain and currentPage is 2. Then start = 12 and 12 > 12
                    // is false, so the previous arrow is clicked in code.
                    int start = currentPage * pageSize;
                    Logger.debug(logTag, "imageData.size():" + imageList.size());
                    Logger.debug(logTag, "start:" + start);
                    if (imageList.size() > start) {
                        Logger.debug(logTag, "No Need previous click");
                    } else {
                        Logger.debug(logTag, "Need previous click");
                        // This goes through pageClickListener, so it still needs a network
                        // connection, a nonzero totalImages from the last binding, and currentPage
                        // above 0. When it moves, that path calls changePage(-1), which binds
                        // images 6 to 11 on page 1; the showPageImages below then binds the same
                        // page again.
                        previousFrame.performClick();
                    }
                }
            }

            showPageImages();

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    private void showPageImages() {
        int size = imageList.size();
        final int start;

        // totalImages is set before an empty list returns here, so the arrows do nothing on it.
        totalImages = size;
        if (size <= 0) {
            return;
        }

        Logger.debug(logTag, "total images :" + totalImages);

        // start is final so each anonymous loading listener below can capture it for its retry
        // URL.
        start = currentPage * pageSize;

        // This call only ever grays arrows. Returning them to white happens in pageClickListener
        // or tintNavArrows.
        updateNavArrows();
        // Each of the six blocks binds one slot only if its index exists. On a last page with 13
        // images, page 2 fills photo1 only and photo2 to photo6 keep the placeholder. The tag
        // holds the ImageData that imageClickListener reads.
        if (imageList.size() > start) {
            photo1.setTag(imageList.get(start));

            String imageUri = ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(start), imageSize, true);
            imageLoader.displayImage(imageUri, photo1, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View v) {
                    setProgress1Visible(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                    setProgress1Visible(false);
                    String localUri = ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(start), imageSize, true);
                    imageLoader.displayImage(localUri, photo1);
                }

                @Override
                public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                    setProgress1Visible(false);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View v) {
                    setProgress1Visible(false);
                }
            });
        }

        if (imageList.size() > (start + 1)) {
            photo2.setTag(imageList.get(start + 1));

            String imageUri = ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(start + 1), imageSize, true);
            imageLoader.displayImage(imageUri, photo2, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View v) {
                    setProgress2Visible(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                    setProgress2Visible(false);
                    String localUri = ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(start + 1), imageSize, true);
                    imageLoader.displayImage(localUri, photo2);
                }

                @Override
                public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                    setProgress2Visible(false);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View v) {
                    setProgress2Visible(false);
                }
            });
        }

        if (imageList.size() > (start + 2)) {
            photo3.setTag(imageList.get(start + 2));

            String imageUri = ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(start + 2), imageSize, true);
            imageLoader.displayImage(imageUri, photo3, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View v) {
                    setProgress3Visible(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                    setProgress3Visible(false);
                    String localUri = ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(start + 2), imageSize, true);
                    imageLoader.displayImage(localUri, photo3);
                }

                @Override
                public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                    setProgress3Visible(false);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View v) {
                    setProgress3Visible(false);
                }
            });
        }

        if (imageList.size() > (start + 3)) {
            photo4.setTag(imageList.get(start + 3));

            String imageUri = ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(start + 3), imageSize, true);
            imageLoader.displayImage(imageUri, photo4, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View v) {
                    setProgress4Visible(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                    setProgress4Visible(false);
                    String localUri = ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(start + 3), imageSize, true);
                    imageLoader.displayImage(localUri, photo4);
                }

                @Override
                public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                    setProgress4Visible(false);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View v) {
                    setProgress4Visible(false);
                }
            });
        }

        if (imageList.size() > (start + 4)) {
            photo5.setTag(imageList.get(start + 4));

            String imageUri = ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(start + 4), imageSize, true);
            imageLoader.displayImage(imageUri, photo5, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View v) {
                    setProgress5Visible(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                    setProgress5Visible(false);
                    String localUri = ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(start + 4), imageSize, true);
                    imageLoader.displayImage(localUri, photo5);
                }

                @Override
                public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                    setProgress5Visible(false);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View v) {
                    setProgress5Visible(false);
                }
            });
        }

        if (imageList.size() > (start + 5)) {
            photo6.setTag(imageList.get(start + 5));

            String imageUri = ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(start + 5), imageSize, true);
            imageLoader.displayImage(imageUri, photo6, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View v) {
                    setProgress6Visible(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                    setProgress6Visible(false);
                    String localUri = ImageUrlBuilder.buildImageUrl(getActivity(), imageList.get(start + 5), imageSize, true);
                    imageLoader.displayImage(localUri, photo6);
                }

                @Override
                public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                    setProgress6Visible(false);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View v) {
                    setProgress6Visible(false);
                }
            });
        }

    }

    /**
     * For every slot: restore the placeholder, clear the tag so a tap on an empty slot only logs
     * "No photo", and cancel any pending display through the image loader so a load started for
     * the previous page is not shown. Indicators are hidden directly, and exceptions are logged.
     */
    private void resetImageViews() {
        try {
            photo1.invalidate();
            photo1.setImageResource(R.drawable.home_bg);
            photo1.setTag(null);
            imageLoader.cancelDisplayTask(photo1);

            photo2.invalidate();
            photo2.setImageResource(R.drawable.home_bg);
            photo2.setTag(null);
            imageLoader.cancelDisplayTask(photo2);

            photo3.invalidate();
            photo3.setImageResource(R.drawable.home_bg);
            photo3.setTag(null);
            imageLoader.cancelDisplayTask(photo3);

            photo4.invalidate();
            photo4.setImageResource(R.drawable.home_bg);
            photo4.setTag(null);
            imageLoader.cancelDisplayTask(photo4);

            photo5.invalidate();
            photo5.setImageResource(R.drawable.home_bg);
            photo5.setTag(null);
            imageLoader.cancelDisplayTask(photo5);

            photo6.invalidate();
            photo6.setImageResource(R.drawable.home_bg);
            photo6.setTag(null);
            imageLoader.cancelDisplayTask(photo6);

            setProgress1Visible(false);
            setProgress2Visible(false);
            setProgress3Visible(false);
            setProgress4Visible(false);
            setProgress5Visible(false);
            setProgress6Visible(false);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden indicator takes no layout space. The five sibling
     * methods below do the same for their own slot.
     */
    public void setProgress1Visible(boolean visible) {
        if (visible) {
            loadingIndicator1.setVisibility(View.VISIBLE);
        } else {
            loadingIndicator1.setVisibility(View.GONE);

        }
    }

    public void setProgress2Visible(boolean visible) {
        if (visible) {
            loadingIndicator2.setVisibility(View.VISIBLE);
        } else {
            loadingIndicator2.setVisibility(View.GONE);
        }
    }

    public void setProgress3Visible(boolean visible) {
        if (visible) {
            loadingIndicator3.setVisibility(View.VISIBLE);
        } else {
            loadingIndicator3.setVisibility(View.GONE);
        }
    }

    public void setProgress4Visible(boolean visible) {
        if (visible) {
            loadingIndicator4.setVisibility(View.VISIBLE);
        } else {
            loadingIndicator4.setVisibility(View.GONE);
        }
    }

    public void setProgress5Visible(boolean visible) {
        if (visible) {
            loadingIndicator5.setVisibility(View.VISIBLE);
        } else {
            loadingIndicator5.setVisibility(View.GONE);
        }
    }

    public void setProgress6Visible(boolean visible) {
        if (visible) {
            loadingIndicator6.setVisibility(View.VISIBLE);
        } else {
            loadingIndicator6.setVisibility(View.GONE);
        }
    }

    /**
     * Integer division gives the last page index only when the count is not a multiple of six.
     * With 13 images, 13 / 6 = 2, so page 2 grays next. With 12 images, 12 / 6 = 2 while the last
     * page is 1, so next stays white here; pageClickListener's start == size check covers that
     * case.
     */
    private void updateNavArrows() {

        if (currentPage == (totalImages / pageSize)) {
            disableNextArrow();
        }
        if (currentPage == 0) {
            disablePreviousArrow();
        }
    }

    private void disableNextArrow() {
        nextImage.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
    }

    private void enableNextArrow() {
        nextImage.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    private void disablePreviousArrow() {

        previousImage.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
    }

    private void enablePreviousArrow() {
        previousImage.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
    }


    /**
     * Rebuilds the absolute list index from the page and the tapped slot. Example: on page 1,
     * photo3 gives 1 * 6 + 2 = 8. A null tag means the slot is empty on this page, and nothing
     * opens.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            ImageData data = (ImageData) v.getTag();
            if (data != null) {

                int start = currentPage * pageSize;

                if (v == photo1) {
                    // first slot uses the page start as is
                } else if (v == photo2) {
                    start++;
                } else if (v == photo3) {
                    start = start + 2;
                } else if (v == photo4) {
                    start = start + 3;
                } else if (v == photo5) {
                    start = start + 4;
                } else if (v == photo6) {
                    start = start + 5;
                }

                openImageDetails(data, start);
            } else {
                Logger.debug(logTag, "No photo");
            }
        }

    };


    /**
     * Paging checks connectivity first: with no network an alert is shown and neither the page nor
     * the arrow tint changes. Both arrows re-enable on a successful move, and every page change
     * also runs the inherited ad calls.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {



            if(!AppUtils.isNetworkAvailable(getActivity())){

                alertHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));

                return;
            }
            // totalImages is zero while the last reloaded list was empty; then both arrows do
            // nothing.
            if (totalImages != 0) {

                if (view == nextFrame) {
                    Logger.debug(logTag, "page number:" + (totalImages / pageSize));
                    // Example: with 13 images, 13 / 6 = 2, so on page 2 a tap on next only grays
                    // the arrow.
                    if (currentPage == (totalImages / pageSize)) {
                        disableNextArrow();
                    } else {
                        // Catches counts that are exact multiples of six. With 12 images on page
                        // 1, start = 12 equals the size, so next grays instead of moving to an
                        // empty page. With 13 images, start 12 differs and the page advances to
                        // show image 12.
                        int start = (currentPage + 1) * pageSize;
                        if (imageList.size() == start) {
                            disableNextArrow();
                        } else {

                            enableNextArrow();
                            enablePreviousArrow();
                            changePage(1);
                            processAd();
                            rotateAd();
                        }
                    }
                } else if (view == previousFrame) {
                    // On page 0 a tap on previous only grays the arrow. Otherwise it steps back
                    // one page.
                    if (currentPage == 0) {
                        disablePreviousArrow();
                    } else {
                        enableNextArrow();
                        enablePreviousArrow();
                        changePage(-1);
                        processAd();
                        rotateAd();
                    }
                }


            } else {
                Logger.debug(logTag, "total page is " + totalImages);
            }

        }
    };

    /**
     * Serializes the tapped item to JSON with Gson and passes its absolute index and totalImages
     * as decimal strings. Any exception is logged and nothing opens.
     */
    private void openImageDetails(ImageData imageData, int imgNumber) {
        try {
            Gson gson = new Gson();
            String category = gson.toJson(imageData);
            Logger.debug(logTag, "Category::" + category);
            openDetailsActivity(imgNumber + "", totalImages + "", category);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Bundles the index, the total, the JSON item and the isHandleImage flag. The details screen
     * is started only from the onAdsDismissed callback passed to processDirectAd, with request
     * code 9876, which onActivityResult checks.
     */
    public void openDetailsActivity(final String start, final String total, final String Category) {

        try {
            processAd();
            rotateAd();

            final Intent intent = new Intent(getActivity(), ImageDetailsGalleryActivity.class);
            Bundle extras = new Bundle();
            extras.putString("start", start + "");
            extras.putString("total", total + "");
            extras.putString("Category", Category);
            extras.putBoolean("isHandleimage", isHandleImage);

            intent.putExtras(extras);
            processDirectAd(getActivity(), new OnAdsListner() {

                @Override
                public void onAdsDismissed() {

                    // The qualified this points at the activity; a plain this here would mean the
                    // OnAdsListner instance.
                    MyGalleryActivity.this.startActivityForResult(intent, 9876);

                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only when both the request code and the result code equal 9876 is the activity
        // recreated. recreate builds a new instance, so currentPage starts at 0 again. Any other
        // result falls through to onResume, which reloads the list and keeps the current page with
        // direction 2.
        if(requestCode==9876){
            if (resultCode == 9876) {
                try {
                    getActivity().recreate();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

        }

    }

    /**
     * Uses the base class's back handling unchanged.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
