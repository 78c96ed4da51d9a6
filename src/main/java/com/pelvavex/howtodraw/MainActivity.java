/*
 * Shows a paged grid of six drawing-category cells, fills it from a category list fetched over
 * HTTP, and opens a detail screen for the chosen entry. onCreate binds the views and calls
 * getCategoryData. The response handler parses the JSON and derives each entry's difficulty and
 * display name from its "N-name" key. It appends the entries to dataCategory, sets total and calls
 * getImages(0). getImages moves the shared page index and then either calls displayImages, which
 * fills cells page*count to page*count+5 and loads their thumbnails, or requests the list again;
 * cell taps and the return bar launch DashboardActivity once an ad callback fires.
 */
package com.pelvavex.howtodraw;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.objects.CategoryDataResponceClass;
import com.android.objects.CategoryInfoClass;
import com.android.objects.ResponceData;
import com.android.progressview.AVLoadingIndicatorView;
import com.android.views.CBTextView;
import com.android.views.CTextView;
import com.google.gson.Gson;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.R;
import com.loopj.android.http.AsyncHttpClient;
import cz.msebera.android.httpclient.Header;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.api.ActivityResponseHandler;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.google.gson.reflect.TypeToken;
import com.pelvavex.photosuit.util.AdManager;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends LocalBaseActivity implements View.OnClickListener {

    /**
     * Log tag used for every log line in this activity and in its inner handler and receiver.
     */
    private String TAG = "MainActivity";
    /**
     * Parsed categories in the order the server listed them; cell i of page p shows index
     * p*count+i. The code in this class only appends to this list and reads from it, and the
     * display code relies on those indexes staying valid after a thumbnail load starts.
     */
    private ArrayList<CategoryInfoClass> dataCategory = new ArrayList<CategoryInfoClass>();
    RelativeLayout rl_return;
    ImageView img_category1, img_category2, img_category3, img_category4, img_category5, img_category6;
    LinearLayout lay_category_item1, lay_category_item2, lay_category_item3, lay_category_item4, lay_category_item5, lay_category_item6;
    CTextView txt_category_level1, txt_category_level2, txt_category_level3, txt_category_level4, txt_category_level5, txt_category_level6;
    CTextView txt_category_step1, txt_category_step2, txt_category_step3, txt_category_step4, txt_category_step5, txt_category_step6;
    /**
     * Labels beside each cell's step count; displayImages sets each to the word "steps".
     */
    private CTextView tv_step1, tv_step2, tv_step3, tv_step4, tv_step5, tv_step6;
    CBTextView txt_category_name1, txt_category_name2, txt_category_name3, txt_category_name4, txt_category_name5, txt_category_name6;
    ImageView txt_category_level_img1, txt_category_level_img2, txt_category_level_img3, txt_category_level_img4, txt_category_level_img5, txt_category_level_img6;
    /**
     * One loading indicator per grid cell, toggled by progressStatus01 to progressStatus06 around
     * thumbnail loads.
     */
    private AVLoadingIndicatorView progressBar01, progressBar02, progressBar03, progressBar04, progressBar05, progressBar06;
    private ImageView img_next, img_previous;
    private FrameLayout frm_next, frm_previous;
    private int numberOfColumns = 2;
    private String category_name = "";
    /**
     * total is the number of parsed entries once a fetch succeeds and stays 0 before that. count
     * is the number of cells per page and must match the six cell views. page is the zero-based
     * page on screen. With 14 entries the pages are 0, 1 and 2, and page 2 shows entries 12 and
     * 13.
     */
    private int total = 0, count = 6, page = 0;
    private AsyncHttpClient asynchttpclient;
    /**
     * response holds the last raw JSON body, decoded or loaded from preferences. flagBackpress
     * becomes "1" when the return bar is used and "0" when a cell is opened.
     */
    String response, flagBackpress;
    /**
     * Assigned from AppUtils.initImageLoader in onCreate; displayImages and clearAllviews both
     * need it to be non-null.
     */
    public ImageLoader imageLoader;
    /**
     * Kept in a field so onDestroy can unregister the same receiver object that onCreate
     * registered.
     */
    UpdateAppStatusReciever updateAppStatusReciever;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the window
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // The title is still set although the bar is hidden right after; both calls need the bar
        // to exist, hence the null check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_how_to_draw));
            getSupportActionBar().hide();
            getSupportActionBar().setElevation(0);
        }
        // The receiver is registered before any fetch, so an update broadcast that arrives during
        // loading is still handled.
        initBroadcastReceiver();
        initImageLoader();
        flagBackpress = "0";
        // The grid uses this loader, not the one set up by initImageLoader above, so this
        // assignment has to stay before any call to displayImages.
        imageLoader = AppUtils.initImageLoader(getActivity());

        // Each cell layout sends taps to mOnClickListener, which reads the CategoryInfoClass that
        // displayImages stores as the view's tag; a cell that has no tag yet is ignored.
        lay_category_item1 = (LinearLayout) findViewById(R.id.lay_category_item1);
        lay_category_item1.setOnClickListener(mOnClickListener);

        lay_category_item2 = (LinearLayout) findViewById(R.id.lay_category_item2);
        lay_category_item2.setOnClickListener(mOnClickListener);


        lay_category_item3 = (LinearLayout) findViewById(R.id.lay_category_item3);
        lay_category_item3.setOnClickListener(mOnClickListener);


        lay_category_item4 = (LinearLayout) findViewById(R.id.lay_category_item4);
        lay_category_item4.setOnClickListener(mOnClickListener);

        lay_category_item5 = (LinearLayout) findViewById(R.id.lay_category_item5);
        lay_category_item5.setOnClickListener(mOnClickListener);

        lay_category_item6 = (LinearLayout) findViewById(R.id.lay_category_item6);
        lay_category_item6.setOnClickListener(mOnClickListener);

        txt_category_name1 = (CBTextView) findViewById(R.id.txt_category_name1);
        txt_category_name2 = (CBTextView) findViewById(R.id.txt_category_name2);
        txt_category_name3 = (CBTextView) findViewById(R.id.txt_category_name3);
        txt_category_name4 = (CBTextView) findViewById(R.id.txt_category_name4);
        txt_category_name5 = (CBTextView) findViewById(R.id.txt_category_name5);
        txt_category_name6 = (CBTextView) findViewById(R.id.txt_category_name6);

        img_category1 = (ImageView) findViewById(R.id.img_category1);
        img_category2 = (ImageView) findViewById(R.id.img_category2);
        img_category3 = (ImageView) findViewById(R.id.img_category3);
        img_category4 = (ImageView) findViewById(R.id.img_category4);
        img_category5 = (ImageView) findViewById(R.id.img_category5);
        img_category6 = (ImageView) findViewById(R.id.img_category6);

        txt_category_step1 = (CTextView) findViewById(R.id.txt_category_step1);
        txt_category_step2 = (CTextView) findViewById(R.id.txt_category_step2);
        txt_category_step3 = (CTextView) findViewById(R.id.txt_category_step3);
        txt_category_step4 = (CTextView) findViewById(R.id.txt_category_step4);
        txt_category_step5 = (CTextView) findViewById(R.id.txt_category_step5);
        txt_category_step6 = (CTextView) findViewById(R.id.txt_category_step6);

        tv_step1 = (CTextView) findViewById(R.id.tv_step);
        tv_step2 = (CTextView) findViewById(R.id.tv_step2);
        tv_step3 = (CTextView) findViewById(R.id.tv_step3);
        tv_step4 = (CTextView) findViewById(R.id.tv_step4);
        tv_step5 = (CTextView) findViewById(R.id.tv_step5);
        tv_step6 = (CTextView) findViewById(R.id.tv_step6);

        txt_category_level1 = (CTextView) findViewById(R.id.txt_category_level1);
        txt_category_level2 = (CTextView) findViewById(R.id.txt_category_level2);
        txt_category_level3 = (CTextView) findViewById(R.id.txt_category_level3);
        txt_category_level4 = (CTextView) findViewById(R.id.txt_category_level4);
        txt_category_level5 = (CTextView) findViewById(R.id.txt_category_level5);
        txt_category_level6 = (CTextView) findViewById(R.id.txt_category_level6);

        txt_category_level_img1 = (ImageView) findViewById(R.id.txt_category_level_img1);
        txt_category_level_img2 = (ImageView) findViewById(R.id.txt_category_level_img2);
        txt_category_level_img3 = (ImageView) findViewById(R.id.txt_category_level_img3);
        txt_category_level_img4 = (ImageView) findViewById(R.id.txt_category_level_img4);
        txt_category_level_img5 = (ImageView) findViewById(R.id.txt_category_level_img5);
        txt_category_level_img6 = (ImageView) findViewById(R.id.txt_category_level_img6);

        // Indicators start hidden and appear only while a thumbnail for their cell is loading; the
        // stroke width is the same for all six.
        progressBar01 = (AVLoadingIndicatorView) findViewById(R.id.progressBar01);
        progressBar01.setIndicatorStroke(5);
        progressBar01.setVisibility(View.GONE);

        progressBar02 = (AVLoadingIndicatorView) findViewById(R.id.progressBar02);
        progressBar02.setIndicatorStroke(5);
        progressBar02.setVisibility(View.GONE);

        progressBar03 = (AVLoadingIndicatorView) findViewById(R.id.progressBar03);
        progressBar03.setIndicatorStroke(5);
        progressBar03.setVisibility(View.GONE);

        progressBar04 = (AVLoadingIndicatorView) findViewById(R.id.progressBar04);
        progressBar04.setIndicatorStroke(5);
        progressBar04.setVisibility(View.GONE);

        progressBar05 = (AVLoadingIndicatorView) findViewById(R.id.progressBar05);
        progressBar05.setIndicatorStroke(5);
        progressBar05.setVisibility(View.GONE);

        progressBar06 = (AVLoadingIndicatorView) findViewById(R.id.progressBar06);
        progressBar06.setIndicatorStroke(5);
        progressBar06.setVisibility(View.GONE);


        // Clicks are handled on the frames around the arrows, and the arrow images only change
        // tint, so a greyed arrow can still be pressed.
        img_next = (ImageView) findViewById(R.id.img_next);
        frm_next = (FrameLayout) findViewById(R.id.frm_next);
        frm_next.setOnClickListener(nxtPrevClickListener);

        img_previous = (ImageView) findViewById(R.id.img_previous);
        frm_previous = (FrameLayout) findViewById(R.id.frm_previous);
        frm_previous.setOnClickListener(nxtPrevClickListener);


        // Hidden at first; onResume decides whether to show it from the saved category_page value.
        rl_return = (RelativeLayout) findViewById(R.id.rl_return);
        rl_return.setVisibility(View.GONE);

        // With a network the list is always requested from the server. Without one an alert
        // appears and the grid stays empty, until a paging press calls getImages(0) and tries the
        // fetch again.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            long nowTime = System.currentTimeMillis() / 1000;
            long category_time = AppUtils.getPrefLong(getActivity(), "category_time", 0L);
            Logger.log(TAG, "----save_time-----" + category_time);
            Logger.log(TAG, "----DATA FROM SERVER-----");
            getCategoryData();
        } else {

            try {
                // showAlert is wrapped so that a failure to show the dialog is only logged and
                // onCreate goes on to the permission and ad steps.
                alert.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // The permission request runs whether or not the fetch started, and does not wait for it.
        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(AppConstants.READ_WRITE_PERMISSION_REQUEST);
        }


        // Ads are prepared and the banner in adLayout is loaded only while a network is present.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            AdManager.prepareAd(getActivity());
            startLoadAdd(R.id.adLayout);
        }

        // The return bar is handled by this activity's own onClick, which reopens the category
        // whose name is saved in preferences.
        rl_return.setOnClickListener(this);
        ImageView backicon = (ImageView) findViewById(R.id.iv_finish_return);

        // Tints the back icon and both paging arrows with the saved theme colour, or #212121 when
        // none is saved. The stored string has to be in a form Color.parseColor accepts, such as
        // #RRGGBB.
        int color = Color.parseColor(AppUtils.getPrefString(getActivity(), "APP_COLOR_THEME", "#212121"));
        backicon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        img_next.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        img_previous.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

    }

    /**
     * Greys the next arrow; the frame stays clickable, so only the page checks in
     * nxtPrevClickListener stop paging past the end.
     */
    private void disableNext() {
        int color = Color.parseColor("#c6c6c6");
        img_next.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Uses the fixed #212121 tint, which is also the theme default in onCreate, rather than the
     * saved theme colour.
     */
    private void enableNext() {
        int color = Color.parseColor("#212121");
        img_next.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Same greying as disableNext, for the previous arrow.
     */
    private void disablePrevious() {
        int color = Color.parseColor("#c6c6c6");
        img_previous.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Same fixed tint as enableNext, for the previous arrow.
     */
    private void enablePrevious() {
        int color = Color.parseColor("#212121");
        img_previous.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the return bar only when a positive category_page is saved. Every cell tap in this
     * class stores 0 before leaving, so a cell tap alone never makes the bar visible.
     */
    private void retunbuttonWork() {
        if (AppUtils.getPrefInt(getActivity(), "category_page", 0) > 0) {
            rl_return.setVisibility(View.VISIBLE);
        } else {
            rl_return.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds dataCategory from the body that a successful fetch saved under category_json_data,
     * with the same parsing rules as the response handler. It sets total but does not redraw the
     * grid. If the stored text does not parse into the response object, the exception is logged
     * and the list is left unchanged.
     */
    private void getCategoryDataLOCAL() {
        String categorydata = AppUtils.getPrefString(getApplicationContext(), "category_json_data", "0");
        try {
            response = categorydata;
            if (response.length() > 0) {
                CategoryDataResponceClass categoryDataResponceClass = null;

                Logger.log(TAG, "getCategoryData response: LOCAL" + response);
                // Gson needs this Type from the anonymous TypeToken subclass to know the target
                // class of the JSON.
                Type type = new TypeToken<CategoryDataResponceClass>() {
                }.getType();
                categoryDataResponceClass = new Gson().fromJson(response, type);
                // Entries are read only when the body parsed and its statuscode is 1; any other
                // code leaves dataCategory unchanged.
                if (categoryDataResponceClass != null && categoryDataResponceClass.statuscode == 1) {
                    if (categoryDataResponceClass.categoryMainInfoClass != null && categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses != null && !categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.isEmpty()) {
                        for (int l = 0; l < categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.size(); l++) {
                            // Only names that contain "-" and split into exactly two parts are
                            // kept. For example "2-big_cat" gets type Medium and the category
                            // toTitleCase("big cat"). "big_cat" and "1-a-b" are dropped, and "1-"
                            // splits into one part because split drops the empty string at the
                            // end.
                            if (categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).name != null && categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).name.length() != 0 && categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).name.contains("-")) {
                                String catNames[] = categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).name.split("-");
                                if (catNames.length == 2) {
                                    // The prefix picks the difficulty: 1 gives Easy, 2 gives
                                    // Medium, 3 gives Hard, and anything else, including an empty
                                    // prefix from a name such as "-cat", also gives Easy.
                                    if (catNames[0].equalsIgnoreCase("1")) {
                                        categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).type = "Easy";
                                    } else if (catNames[0].equalsIgnoreCase("2")) {
                                        categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).type = "Medium";
                                    } else if (catNames[0].equalsIgnoreCase("3")) {
                                        categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).type = "Hard";
                                    } else {
                                        categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).type = "Easy";
                                    }
                                    categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).category = AppUtils.toTitleCase(catNames[1].replaceAll("_", " "));
                                    dataCategory.add(categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l));
                                }
                            }
                        }
                    }
                    // total changes only when at least one entry was kept, so an empty or rejected
                    // body leaves the old total in place.
                    if (dataCategory.size() != 0) {
                        total = dataCategory.size();
                    }
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Listens for the action made of the package name plus ".UPDATE_ACTION". LocalBroadcastManager
     * delivers only broadcasts sent inside this app process. A failure here is printed and the
     * activity carries on without the receiver.
     */
    private void initBroadcastReceiver() {
        try {
            updateAppStatusReciever = new UpdateAppStatusReciever();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getActivity().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateAppStatusReciever, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters only a receiver that was created, and logs any failure, so onDestroy can always
     * go on.
     */
    private void destoryBroadcastReceiver() {
        try {
            if (updateAppStatusReciever != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateAppStatusReciever);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }



    /**
     * Paging buttons. With count 6, the last page index is (total - 1) / count; for example, total
     * 13 or 18 gives pages 0, 1 and 2. Pressing past either end only greys the button. When no data has
     * arrived yet (total 0), a press retries from page 0.
     */
    View.OnClickListener nxtPrevClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // total stays 0 until the first fetch succeeds, and then both arrows act on the cached
            // list.
            if (total != 0) {
                Logger.log(TAG, "page number:" + (total / count));
                if (v == frm_next) {
                    // Both arrows are enabled before the move. getImages then calls displayImages,
                    // which calls initNextPrevious to grey whichever end the new page has reached.
                    if (page == ((total - 1) / count)) {
                        disableNext();
                    } else {
                        enablePrevious();
                        enableNext();
                        getImages(1);
                        // Every page turn calls processAd and then rotateAd, in the same order as
                        // a cell tap.
                        processAd();
                        rotateAd();
                    }
                } else if (v == frm_previous) {
                    // getImages(-1) is reached only when page is above 0, so page never goes below
                    // zero through this button.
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
                // Resets to page 0. With total at 0 neither cached check in getImages passes, so
                // with a network this requests the list again.
                getImages(0);
            }
        }
    };


    /**
     * Resets category_page to 0 and turns the tapped view's tag into JSON. When processDirectAd
     * reports the ad dismissed, it opens DashboardActivity with request code 333, so
     * onActivityResult reloads the banner. These are the same steps as showImageDetails.
     */
    View.OnClickListener mItemClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            processAd();
            rotateAd();

            // Storing 0 keeps the return bar hidden when this screen resumes after the detail
            // screen.
            AppUtils.savePrefInt(getActivity(), "category_page", 0);
            try {
                CategoryInfoClass categoryInfoClass = (CategoryInfoClass) v.getTag();
                if (categoryInfoClass != null) {

                    // The banner is cleared before leaving; onActivityResult loads it again on
                    // return.
                    clearAdView(true);

                    String json = new Gson().toJson(categoryInfoClass, new TypeToken<CategoryInfoClass>() {
                    }.getType());
                    flagBackpress = "0";
                    Log.e(TAG, "categoryInfoClass:" + json);
                    final Intent intent = new Intent(getActivity(), DashboardActivity.class);
                    intent.putExtra("categoryInfoClass", json);
                    intent.putExtra("main_category_name", ImageUrlBuilder.getMainCategoryName(getActivity()));
                    // The intent is final so the callback can use it; DashboardActivity starts
                    // only from onAdsDismissed, so nothing opens until processDirectAd calls it.
                    processDirectAd(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            startActivityForResult(intent, 333);
                        }
                    });
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Without a network a cell tap does nothing and shows no alert.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                CategoryInfoClass tag = (CategoryInfoClass) v.getTag();
                // The tag is null on cells that displayImages has not filled yet, such as before
                // the first fetch.
                if (tag != null) {
                    // position of the tapped cell in the whole category list
                    int position = page * count;
                    // The offset is the cell's place in the grid. For example, the sixth cell on
                    // page 2 gives 2*6+5 = 17.
                    if (v == lay_category_item1) {
                        position += 0;
                    } else if (v == lay_category_item2) {
                        position += 1;
                    } else if (v == lay_category_item3) {
                        position += 2;
                    } else if (v == lay_category_item4) {
                        position += 3;
                    } else if (v == lay_category_item5) {
                        position += 4;
                    } else if (v == lay_category_item6) {
                        position += 5;
                    }

                    showImageDetails(tag, position);
                } else {
                    Logger.log(TAG, "No photo");
                }
            }


        }
    };


    /**
     * Reopens the category whose display name equals the saved category_NAME, stopping at the
     * first match. Unlike a cell tap it neither resets category_page nor calls processAd and
     * rotateAd. If no entry matches, the only effect is flagBackpress becoming "1".
     */
    @Override
    public void onClick(View v) {
        flagBackpress = "1";
        String catName = AppUtils.getPrefString(getActivity(), "category_NAME", "");
        try {
            for (int i = 0; i < dataCategory.size(); i++) {
                Logger.log("catName:" + catName + "==", "NAME:->" + dataCategory.get(i).category);
                // The comparison is exact and case-sensitive, against the title-cased category
                // built during parsing, not against the raw name key.
                if (catName.equals(dataCategory.get(i).category)) {
                    CategoryInfoClass categoryInfoClass = dataCategory.get(i);
                    if (categoryInfoClass != null) {
                        clearAdView(true);

                        final String json = new Gson().toJson(categoryInfoClass, new TypeToken<CategoryInfoClass>() {
                        }.getType());
                        Log.e(TAG, "categoryInfoClass:" + json);
                        final Intent intent = new Intent(getActivity(), DashboardActivity.class);
                        intent.putExtra("categoryInfoClass", json);
                        intent.putExtra("main_category_name", ImageUrlBuilder.getMainCategoryName(getActivity()));
                        processDirectAd(getActivity(), new OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {
                                startActivityForResult(intent, 333);
                            }
                        });
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * The banner is cleared, ads are released and the receiver removed before super.onDestroy. Any
     * exception is logged, so the superclass call still runs.
     */
    @Override
    public void onDestroy() {
        try {
            clearAdView(true);
            AdManager.releaseAd(getActivity());
            destoryBroadcastReceiver();
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from either request code reloads the banner in adLayout that was cleared
        // before the other screen opened.
        if (requestCode == 333) {
            startLoadAdd(R.id.adLayout);
        } else if (requestCode == 444) {
            startLoadAdd(R.id.adLayout);
        }
    }



    /**
     * Cancels requests already running for this activity, with interruption allowed, so a response
     * from an older request does not also reach the grid. It then builds a fresh client, applies
     * the shared request settings and sends the category request. Without a network it does
     * nothing.
     */
    public void getCategoryData() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                if (asynchttpclient != null) {
                    asynchttpclient.cancelRequests(getActivity(), true);
                }
                asynchttpclient = new AsyncHttpClient();
                AppUtils.applyRequestConfig(getActivity(), asynchttpclient);
                asynchttpclient.get(getActivity(), ImageUrlBuilder.getCategoryUrl(getActivity()), new MygetCategoryDataResponseHandler(getActivity()));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs on every return to this screen, so the return bar follows any change to category_page
     * made while away.
     */
    @Override
    public void onResume() {
        retunbuttonWork();
        super.onResume();
    }



    /**
     * Only greys arrows and never enables them. With total 0, (total - 1) / count is -1 / 6, which
     * is 0 in Java integer division, so page 0 counts as both the first and the last page.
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
     * Moves the grid one page (direction 1 forward, -1 back, 0 reset to the first page) and then
     * either shows cached entries or fetches the list again. Any other value keeps the current
     * page. With no network only an alert is shown and the page is not changed.
     */
    public void getImages(int direction) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // Clears the old thumbnails and cancels their loads before the page changes, so a
                // slow image from the previous page cannot land in a new cell.
                clearAllviews();
                if (direction == 1) {
                    page++;
                } else if (direction == -1) {
                    page--;
                } else if (direction == 0) {
                    page = 0;
                }

                // Index just past the last cell of the new page; on page 1 it is 1*6+6 = 12, so a
                // list of 12 or more entries holds the whole page.
                int dtcount = page * count + count;
                if (dataCategory.size() >= dtcount) {
                    displayImages();
                } else {
                    // Covers a partly filled last page. For example, with total and list size both
                    // 14 on page 2, dtcount is 18, but all 14 entries are present, so entries 12
                    // and 13 are shown.
                    if (total != 0 && total == dataCategory.size()) {
                        displayImages();
                    } else {
                        // Otherwise the list is requested again. On success the handler calls
                        // getImages(0), so a fetch from here always lands back on page 0.
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            try {
                                if (asynchttpclient != null) {
                                    asynchttpclient.cancelRequests(getActivity(), true);
                                }
                                asynchttpclient = new AsyncHttpClient();
                                AppUtils.applyRequestConfig(getActivity(), asynchttpclient);
                                asynchttpclient.get(getActivity(), ImageUrlBuilder.getCategoryUrl(getActivity()), new MygetCategoryDataResponseHandler(getActivity()));
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            alert.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }


    /**
     * Fills the six cells for the current page from dataCategory. The category name is read again
     * on each call and used as a path segment in every thumbnail URL. The call does nothing while
     * the list is empty.
     */
    private void displayImages() {

        category_name = ImageUrlBuilder.getMainCategoryName(getActivity());
        if (dataCategory.size() > 0) {
            // Index of the first cell's entry; page 2 starts at entry 12.
            final int order = page * count;
            // The arrows are checked before the cells are filled, so the tints match the page even
            // if a cell throws.
            initNextPrevious();
            if (dataCategory.size()  > order) {// if data is there for this cell
                lay_category_item1.setVisibility(View.VISIBLE);
                lay_category_item1.setTag(dataCategory.get(order));

                txt_category_name1.setText(dataCategory.get(order).category);
                // Shows the number of entries in steps.images, so each entry must carry non-null
                // steps and steps.images.
                txt_category_step1.setText("" + dataCategory.get(order).steps.images.size());
                tv_step1.setText("steps");
                txt_category_level1.setText(dataCategory.get(order).type);

                setLevelStarImage(txt_category_level_img1, dataCategory.get(order).type);// difficulty badge (Easy, Medium, Hard)

                // Builds the URL as the image base, the main category name, "/", the entry's raw
                // name key, "/", and its thumb_image. The listener shows this cell's indicator
                // while the load runs.
                imageLoader.displayImage(ImageUrlBuilder.getImageBaseUrl(getActivity()) + category_name + "/" + dataCategory.get(order).name + "/" + dataCategory.get(order).steps.thumb_image, img_category1, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus01(true);
                    }

                    // On failure the same URL is asked for once more with no listener, so the
                    // indicator hides now and the second try shows no progress.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageLoader.displayImage(ImageUrlBuilder.getImageBaseUrl(getActivity()) + category_name + "/" + dataCategory.get(order).name + "/" + dataCategory.get(order).steps.thumb_image, img_category1);
                        progressStatus01(false);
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

            } else {// if there is no data for this cell
                // INVISIBLE rather than GONE keeps the cell's space, so the grid keeps its shape
                // on a short last page.
                lay_category_item1.setVisibility(View.INVISIBLE);
            }

            // The second cell shows entry order + 1; on page 0 that is entry 1.
            if (dataCategory.size() > (order + 1)) {
                lay_category_item2.setVisibility(View.VISIBLE);
                lay_category_item2.setTag(dataCategory.get(order + 1));

                txt_category_name2.setText(dataCategory.get(order + 1).category);
                txt_category_step2.setText("" + dataCategory.get(order + 1).steps.images.size());
                tv_step2.setText("steps");
                txt_category_level2.setText(dataCategory.get(order + 1).type);
                setLevelStarImage(txt_category_level_img2, dataCategory.get(order + 1).type);

                imageLoader.displayImage(ImageUrlBuilder.getImageBaseUrl(getActivity()) + category_name + "/" + dataCategory.get(order + 1).name + "/" + dataCategory.get(order + 1).steps.thumb_image, img_category2, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        progressStatus02(true);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        imageLoader.displayImage(ImageUrlBuilder.getImageBaseUrl(getActivity()) + category_name + "/" + dataCategory.get(order + 1).name + "/" + dataCategory.get(order + 1).steps.thumb_image, img_category2);
                        progressStatus02(false);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        progressStatus02(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        progressStatus02(false);
                    }
                });
            } else {
                lay_category_item2.setVisibility(View.INVISIBLE);
            }

            // The third cell shows entry order + 2, with the same checks and thumbnail handling as
            // the first two.
            if (dataCategory.size() > (order + 2)) {
                lay_category_item3.setVisibility(View.VISIBLE);
                lay_category_item3.setTag(dataCategory.get(order + 2));

                tv_step3.setText("steps");
                txt_category_name3.setText(dataCategory.get(order + 2).category);
                txt_category_step3.setText("" + dataCategory.get(order + 2).steps.images.size());
                txt_category_level3.setText(dataCategory.get(order + 2).type);
                setLevelStarImage(txt_category_level_img3, dataCategory.get(order + 2).type);
                imageLoader.displayImage(ImageUrlBuilder.getImageBaseUrl(getActivity()) + category_name + "/" + dataCategory.get(order + 2).name + "/" + dataCategory.get(order + 2).steps.thumb_image, img_category3, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        progressStatus03(true);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        imageLoader.displayImage(ImageUrlBuilder.getImageBaseUrl(getActivity()) + category_name + "/" + dataCategory.get(order + 2).name + "/" + dataCategory.get(order + 2).steps.thumb_image, img_category3);
                        progressStatus03(false);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        progressStatus03(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        progressStatus03(false);
                    }
                });
            } else {
                lay_category_item3.setVisibility(View.INVISIBLE);
            }

            // The fourth cell shows entry order + 3; on page 1 that is entry 9.
            if (dataCategory.size() > (order + 3)) {
                lay_category_item4.setVisibility(View.VISIBLE);
                lay_category_item4.setTag(dataCategory.get(order + 3));

                tv_step4.setText("steps");
                txt_category_name4.setText(dataCategory.get(order + 3).category);
                txt_category_step4.setText("" + dataCategory.get(order + 3).steps.images.size());
                txt_category_level4.setText(dataCategory.get(order + 3).type);
                setLevelStarImage(txt_category_level_img4, dataCategory.get(order + 3).type);

                imageLoader.displayImage(ImageUrlBuilder.getImageBaseUrl(getActivity()) + category_name + "/" + dataCategory.get(order + 3).name + "/" + dataCategory.get(order + 3).steps.thumb_image, img_category4, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        progressStatus04(true);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        imageLoader.displayImage(ImageUrlBuilder.getImageBaseUrl(getActivity()) + category_name + "/" + dataCategory.get(order + 3).name + "/" + dataCategory.get(order + 3).steps.thumb_image, img_category4);
                        progressStatus04(false);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        progressStatus04(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        progressStatus04(false);
                    }
                });
            } else {
                lay_category_item4.setVisibility(View.INVISIBLE);
            }

            // The fifth cell shows entry order + 4. With 11 entries on page 1 it is the last
            // filled cell, since entry 10 is the final one.
            if (dataCategory.size() > (order + 4)) {
                lay_category_item5.setVisibility(View.VISIBLE);
                lay_category_item5.setTag(dataCategory.get(order + 4));

                tv_step5.setText("steps");
                txt_category_name5.setText(dataCategory.get(order + 4).category);
                txt_category_step5.setText("" + dataCategory.get(order + 4).steps.images.size());
                txt_category_level5.setText(dataCategory.get(order + 4).type);
                setLevelStarImage(txt_category_level_img5, dataCategory.get(order + 4).type);

                imageLoader.displayImage(ImageUrlBuilder.getImageBaseUrl(getActivity()) + category_name + "/" + dataCategory.get(order + 4).name + "/" + dataCategory.get(order + 4).steps.thumb_image, img_category5, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        progressStatus05(true);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        imageLoader.displayImage(ImageUrlBuilder.getImageBaseUrl(getActivity()) + category_name + "/" + dataCategory.get(order + 4).name + "/" + dataCategory.get(order + 4).steps.thumb_image, img_category5);
                        progressStatus05(false);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        progressStatus05(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        progressStatus05(false);
                    }
                });

            } else {
                lay_category_item5.setVisibility(View.INVISIBLE);
            }


            // The sixth cell shows entry order + 5; it is filled only when the page is full, for
            // example with 12 entries on page 1.
            if (dataCategory.size() > (order + 5)) {
                lay_category_item6.setVisibility(View.VISIBLE);
                lay_category_item6.setTag(dataCategory.get(order + 5));

                tv_step6.setText("steps");
                txt_category_name6.setText(dataCategory.get(order + 5).category);
                txt_category_step6.setText("" + dataCategory.get(order + 5).steps.images.size());
                txt_category_level6.setText(dataCategory.get(order + 5).type);
                setLevelStarImage(txt_category_level_img6, dataCategory.get(order + 5).type);

                imageLoader.displayImage(ImageUrlBuilder.getImageBaseUrl(getActivity()) + category_name + "/" + dataCategory.get(order + 5).name + "/" + dataCategory.get(order + 5).steps.thumb_image, img_category6, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        progressStatus06(true);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        imageLoader.displayImage(ImageUrlBuilder.getImageBaseUrl(getActivity()) + category_name + "/" + dataCategory.get(order + 5).name + "/" + dataCategory.get(order + 5).steps.thumb_image, img_category6);
                        progressStatus06(false);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        progressStatus06(false);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        progressStatus06(false);
                    }
                });

            } else {
                lay_category_item6.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Empties the memory and disk caches of the shared ImageLoader instance and saves today's
     * date, in dd-MM-yyyy form, under last_user_update. The confirmation message is in its own try
     * block, so it is still shown when clearing fails.
     */
    public void onClickClearCache() {
        try {
            ImageLoader loader = ImageLoader.getInstance();
            if (loader != null) {
                loader.clearMemoryCache();
                loader.clearDiskCache();
                loader.clearDiscCache();
                AppUtils.savePrefString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            alert.showMessage(getActivity(), getString(R.string.cache_cleared));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Sends a plain-text ACTION_SEND with the support address from resources and a subject built
     * from the app name. Among the activities that can handle it, the last one whose package ends
     * in ".gm" or whose name contains "gmail" is chosen; when none matches, the system picks the
     * handler. If no activity can handle it, the exception is logged.
     */
    private void sendEmail() {
        try {

            String EMAIL_SUBJECTS = "Feedback for " + getString(R.string.app_name) + " downloaded from ";
            String Subject = EMAIL_SUBJECTS + "Google Play Store";
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Subject);

            final PackageManager pm = getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
            ResolveInfo best = null;
            // The loop has no break, so when several activities match, the last one in the list
            // returned by queryIntentActivities wins.
            for (final ResolveInfo info : matches) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    best = info;
                }
            }
            if (best != null) {
                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            }
            // Online, the email screen opens only after the ad callback. Offline, it opens at once
            // with no ad step.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                processDirectAd(getActivity(), new OnAdsListner() {
                    @Override
                    public void onAdsDismissed() {
                        startActivity(emailIntent);
                    }
                });
            } else {
                startActivity(emailIntent);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }



    /**
     * Resets each image view to the transparent placeholder, clears its tag and cancels its
     * pending load. The cell layouts keep their tags until displayImages sets new ones.
     */
    private void clearAllviews() {
        try {
            img_category1.invalidate();
            img_category1.setImageResource(R.drawable.transperent_full);
            img_category1.setTag(null);
            imageLoader.cancelDisplayTask(img_category1);

            img_category2.invalidate();
            img_category2.setImageResource(R.drawable.transperent_full);
            img_category2.setTag(null);
            imageLoader.cancelDisplayTask(img_category2);

            img_category3.invalidate();
            img_category3.setImageResource(R.drawable.transperent_full);
            img_category3.setTag(null);
            imageLoader.cancelDisplayTask(img_category3);

            img_category4.invalidate();
            img_category4.setImageResource(R.drawable.transperent_full);
            img_category4.setTag(null);
            imageLoader.cancelDisplayTask(img_category4);

            img_category5.invalidate();
            img_category5.setImageResource(R.drawable.transperent_full);
            img_category5.setTag(null);
            imageLoader.cancelDisplayTask(img_category5);

            img_category6.invalidate();
            img_category6.setImageResource(R.drawable.transperent_full);
            img_category6.setTag(null);
            imageLoader.cancelDisplayTask(img_category6);

            // All indicators are hidden directly rather than waiting for the load callbacks of the
            // cancelled tasks.
            progressStatus01(false);
            progressStatus02(false);
            progressStatus03(false);
            progressStatus04(false);
            progressStatus05(false);
            progressStatus06(false);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens DashboardActivity for the tapped cell, with the entry as a JSON extra, once
     * processDirectAd reports the ad dismissed. Request code 333 makes onActivityResult reload the
     * banner. A null entry skips everything after the ad and category_page calls.
     */
    private void showImageDetails(CategoryInfoClass categoryInfoClass, int position) {
        processAd();
        rotateAd();

        // Storing 0 keeps the return bar hidden when this screen resumes.
        AppUtils.savePrefInt(getActivity(), "category_page", 0);
        if (categoryInfoClass != null) {
            try {

                clearAdView(true);
                String json = new Gson().toJson(categoryInfoClass, new TypeToken<CategoryInfoClass>() {
                }.getType());
                flagBackpress = "0";
                Log.e(TAG, "categoryInfoClass:" + json);
                final Intent intent = new Intent(getActivity(), DashboardActivity.class);
                intent.putExtra("categoryInfoClass", json);
                intent.putExtra("main_category_name", ImageUrlBuilder.getMainCategoryName(getActivity()));
                processDirectAd(getActivity(), new OnAdsListner() {
                    @Override
                    public void onAdsDismissed() {
                        startActivityForResult(intent, 333);
                    }
                });
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Handles the category request: onStart and onFinish show and hide the activity's progress,
     * failures are only logged, and a successful body is saved, parsed and appended to
     * dataCategory before the grid is redrawn.
     */
    private class MygetCategoryDataResponseHandler extends ActivityResponseHandler {
        public MygetCategoryDataResponseHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
            super.onStart();
            MainActivity.this.setProgress(true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            MainActivity.this.setProgress(false);
        }

        @Override
        public void onFailureResponce(int statusCode, Header[] headers, byte[] response, Throwable error) {
            Logger.log(MainActivity.this.TAG, "error:" + error.getMessage());
            // Progress is hidden here as well as in onFinish, so the indicator is hidden on
            // failure through both callbacks.
            MainActivity.this.setProgress(false);
        }

        @Override
        public void onSuccessResponce(int statusCode, Header[] headers, byte[] data) {
            try {
                // The body is decoded as UTF-8, then saved under category_json_data with the fetch
                // time in seconds under category_time, before parsing. A body that later fails to
                // parse is still stored.
                MainActivity.this.response = new String(data, "UTF-8");
                if (response.length() > 0) {
                    CategoryDataResponceClass categoryDataResponceClass = null;

                    Logger.log(MainActivity.this.TAG, "getCategoryData response:" + response);
                    AppUtils.savePrefString(MainActivity.this.getActivity(), "category_json_data", response);
                    long nowTime = System.currentTimeMillis() / 1000;
                    AppUtils.savePrefLong(MainActivity.this.getActivity(), "category_time", nowTime);
                    Type type = new TypeToken<CategoryDataResponceClass>() {
                    }.getType();
                    categoryDataResponceClass = new Gson().fromJson(response, type);
                    // The same rules as getCategoryDataLOCAL apply: statuscode must be 1, and only
                    // names of the form "N-name" that split into two parts become entries.
                    if (categoryDataResponceClass != null && categoryDataResponceClass.statuscode == 1) {
                        if (categoryDataResponceClass.categoryMainInfoClass != null && categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses != null && !categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.isEmpty()) {
                            for (int l = 0; l < categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.size(); l++) {
                                if (categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).name != null && categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).name.length() != 0 && categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).name.contains("-")) {
                                    String catNames[] = categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).name.split("-");
                                    if (catNames.length == 2) {
                                        // The prefix maps 1 to Easy, 2 to Medium and 3 to Hard;
                                        // any other prefix, such as "7" in "7-owl", falls back to
                                        // Easy.
                                        if (catNames[0].equalsIgnoreCase("1")) {
                                            categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).type = "Easy";
                                        } else if (catNames[0].equalsIgnoreCase("2")) {
                                            categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).type = "Medium";
                                        } else if (catNames[0].equalsIgnoreCase("3")) {
                                            categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).type = "Hard";
                                        } else {
                                            categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).type = "Easy";
                                        }
                                        categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l).category = AppUtils.toTitleCase(catNames[1].replaceAll("_", " "));
                                        dataCategory.add(categoryDataResponceClass.categoryMainInfoClass.categoryInfoClasses.get(l));
                                    }
                                }
                            }
                        }
                        // total becomes the size of the whole list after appending, and the grid
                        // is redrawn from page 0. When no entry is present, the screen stays as it
                        // was.
                        if (dataCategory.size() != 0) {
                            total = dataCategory.size();
                            getImages(0);
                        }
                    }
                }

            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Applies a status payload sent as JSON in the package name plus ".SPLASH_DATA" extra. Status
     * 1 or 2 marks the service available, stores whether ads are disabled and may show an update
     * dialog. Status 3 marks the service unavailable and shows an alert. Any other status, or a
     * missing or empty extra, changes nothing.
     */
    private class UpdateAppStatusReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(TAG, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            // The action is checked again against the same string the filter uses, so only that
            // action reaches the payload code.
            if (intent.getAction().equals(getActivity().getPackageName() + ".UPDATE_ACTION")) {
                Logger.log(TAG, "UpdateAppData UPDATE_ACTION Call:");
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey(getActivity().getPackageName() + ".SPLASH_DATA")) {
                    String data = extras.getString(getActivity().getPackageName() + ".SPLASH_DATA");
                    if (data != null && data.length() > 0) {
                        Logger.log(TAG, "UpdateAppData response:" + data);
                        ResponceData responceData = null;
                        Type type = new TypeToken<ResponceData>() {
                        }.getType();
                        responceData = new Gson().fromJson(data, type);
                        if (responceData != null && (responceData.statuscode == 1 || responceData.statuscode == 2)) {
                            AppUtils.savePrefBoolean(getActivity(), AppConstants.PREF_SERVICE_UNAVAILABLE, false);
                            // disabled_ad 1 stores ads as disabled and removes the ad at once. Any
                            // other value stores them as enabled but does not reload an ad here.
                            if (responceData.disabled_ad == 1) {
                                AppUtils.savePrefBoolean(getActivity(), AppConstants.PREF_ADS_DISABLED, true);
                                removeAd();
                            } else {
                                AppUtils.savePrefBoolean(getActivity(), AppConstants.PREF_ADS_DISABLED, false);
                            }

                            if (responceData.meta_values != null && (responceData.meta_values.update_app == 1 || responceData.meta_values.update_app == 2)) {
                                // The dialog appears only when the server's version code is higher
                                // than the installed one; for example 12 against 11 shows it,
                                // while 11 against 11 does not.
                                if (responceData.meta_values.current_version_code > AppUtils.getAppVersionCode(getActivity())) {
                                    alert.showUpdateDialog(getActivity(), responceData.meta_values.update_app, responceData.meta_values.update_url);
                                }
                            }
                        } else {
                            // statuscode 3 sets the service-unavailable preference and shows the
                            // no-service alert; other codes are ignored.
                            if (responceData != null && responceData.statuscode == 3) {
                                AppUtils.savePrefBoolean(getActivity(), AppConstants.PREF_SERVICE_UNAVAILABLE, true);
                                alert.showAlert(getActivity(), getString(R.string.no_service_available), false, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the loading indicator of a grid cell
     */
    public void progressStatus01(boolean active) {

        if (active) {
            progressBar01.setVisibility(View.VISIBLE);

        } else {
            progressBar01.setVisibility(View.GONE);
        }
    }

    /**
     * Same as progressStatus01 for the second cell's indicator.
     */
    public void progressStatus02(boolean active) {
        if (active) {
            progressBar02.setVisibility(View.VISIBLE);
        } else {
            progressBar02.setVisibility(View.GONE);
        }
    }

    /**
     * Same as progressStatus01 for the third cell's indicator.
     */
    public void progressStatus03(boolean active) {
        if (active) {
            progressBar03.setVisibility(View.VISIBLE);
        } else {
            progressBar03.setVisibility(View.GONE);
        }
    }

    /**
     * Same as progressStatus01 for the fourth cell's indicator.
     */
    public void progressStatus04(boolean active) {
        if (active) {
            progressBar04.setVisibility(View.VISIBLE);
        } else {
            progressBar04.setVisibility(View.GONE);
        }
    }

    /**
     * Same as progressStatus01 for the fifth cell's indicator.
     */
    public void progressStatus05(boolean active) {
        if (active) {
            progressBar05.setVisibility(View.VISIBLE);
        } else {
            progressBar05.setVisibility(View.GONE);
        }
    }

    /**
     * Same as progressStatus01 for the sixth cell's indicator.
     */
    public void progressStatus06(boolean active) {
        if (active) {
            progressBar06.setVisibility(View.VISIBLE);
        } else {
            progressBar06.setVisibility(View.GONE);
        }
    }


    /**
     * Sets the difficulty badge for the given level
     */

    public void setLevelStarImage(ImageView levelImage, String type) {
        // type must not be null, since equals is called on it. Parsing in this class gives every
        // entry it keeps one of these three values, so each cell in dataCategory gets a badge. Any
        // other value would leave the previous image in place.
        if (type.equals("Easy")) {
            levelImage.setImageResource(R.drawable.btn_easy);
        } else if (type.equals("Medium")) {
            levelImage.setImageResource(R.drawable.btn_normal);
        } else if (type.equals("Hard")) {
            levelImage.setImageResource(R.drawable.btn_hard);
        }
    }
}
