/*
 * Shows the drawing steps of one category, one page per image, and moves between pages only
 * through previous, next and finish buttons. The category arrives as JSON in the intent extras,
 * and the activity closes at once without it. A saved page in the category_page preference is
 * restored shortly after start, and the finish button saves the current page and closes the screen
 * once a direct ad is dismissed. DisplayTitle recomputes the buttons' visibility and tint and the
 * page counter from the page index and the image count.
 */
package com.pelvavex.howtodraw;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.CategoryInfoClass;
import com.android.views.NestingViewPager;
import com.google.gson.Gson;
import com.pelvavex.adapter.MyAdapter;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;

public class DashboardActivity extends LocalBaseActivity {

    private String TAG = DashboardActivity.class.getSimpleName();
    private NestingViewPager viewPager;
    private ImageLoader imageLoader;
    /**
     * Parsed from the categoryInfoClass extra; every later method assumes it is non-null.
     */
    private CategoryInfoClass categoryInfoClass;
    private String main_category_name;
    private ImageView iv_prev, iv_next, iv_finish_next;
    private TextView tv_pagenumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_hd_dashboard);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("categoryInfoClass")) {
            String result = extras.getString("categoryInfoClass");
            Log.e(TAG, "categoryInfoClass result:" + result);
            Gson gson = new Gson();
            categoryInfoClass = gson.fromJson(result, CategoryInfoClass.class);
        }
        if (extras != null && extras.containsKey("main_category_name")) {
            main_category_name = extras.getString("main_category_name");
        }
        // Finishing and returning before any view lookup means the handlers below never run with a
        // null category.
        if (categoryInfoClass == null) {
            finish();
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(categoryInfoClass.category);
            getSupportActionBar().setElevation(0f);
        }

        imageLoader = AppUtils.initImageLoader(getActivity());

        iv_prev = (ImageView) findViewById(R.id.iv_prev);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        iv_finish_next = (ImageView) findViewById(R.id.iv_finish_next);
        tv_pagenumber = (TextView) findViewById(R.id.tv_pagenumber);
        // Instantiate a ViewPager and a PagerAdapter.
        viewPager = (NestingViewPager) findViewById(R.id.viewPager);
        // With paging disabled, page changes come from the setCurrentItem calls in the click
        // listener.
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(new MyAdapter(getActivity(), main_category_name, categoryInfoClass.name, imageLoader, categoryInfoClass.steps.images));
        viewPager.addOnPageChangeListener(onPageChangeListener);
        iv_prev.setOnClickListener(mOnClickListener);
        iv_next.setOnClickListener(mOnClickListener);
        // Jumps to the saved page 100 ms later, reading the preference again when the runnable
        // runs; with 5 images and a saved 3, page 3 is shown as 4/5 and next is then tinted grey
        // after DisplayTitle had enabled it.
        if (AppUtils.getPrefInt(getActivity(), "category_page", 0) > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int loadPage = AppUtils.getPrefInt(getActivity(), "category_page", 0);
                    viewPager.setCurrentItem(loadPage, false);
                    DisplayTitle(loadPage);
                    disableNext();
                }
            }, 100);
        } else {
            // A saved value of 0 is rewritten and the category name stored, so a later visit
            // starts from the first page.
            AppUtils.savePrefInt(getActivity(), "category_page", 0);
            AppUtils.savePrefString(getActivity(), "category_NAME", categoryInfoClass.category);
            DisplayTitle(0);
        }
        if (AppUtils.isNetworkAvailable(getActivity()))
            startLoadAdd(R.id.adLayout);

        iv_finish_next.setOnClickListener(mOnClickListener);
        // Hidden after DisplayTitle(0) has run; DisplayTitle only reveals it on the last of two or
        // more pages.
        iv_finish_next.setVisibility(View.GONE);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == iv_prev) {
                rotateAd();
                // Every button press rotates and processes ads before the page moves.
                processAd();
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, false);
                }
                // DisplayTitle never hides the finish button, so stepping back hides it here and
                // restores next.
                iv_finish_next.setVisibility(View.GONE);
                iv_next.setVisibility(View.VISIBLE);
            } else if (v == iv_next) {
                rotateAd();
                processAd();
                // The bound is the image count, so from the last index size-1 a move to index size
                // is still requested.
                if (viewPager.getCurrentItem() < categoryInfoClass.steps.images.size()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
                }
            } else if (v == iv_finish_next) {
                rotateAd();
                processAd();
                // Saves the current page so the next launch reopens here instead of resetting to
                // 0.
                AppUtils.savePrefInt(getActivity(), "category_page", viewPager.getCurrentItem());
                processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                    @Override
                    public void onAdsDismissed() {
                        finish();
                    }
                });
            }
        }
    };

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            // Each page change, from a button or the delayed restore, refreshes the buttons and
            // the counter.
            DisplayTitle(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    public void onDestroy() {
        try {
            // Errors from clearing the ad view are only logged so that super.onDestroy still runs.
            clearAdView(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * With 5 images, page 0 dims previous, pages 1 to 3 enable both, and page 4 hides next and
     * shows finish; a single image dims both and hides next; an empty list hides next and dims
     * both.
     */
    public void DisplayTitle(int currentPage) {
        if (categoryInfoClass.steps.images.size() > 0) {
            if (categoryInfoClass.steps.images.size() == 1) {
                disableNext();
                disablePrevious();
                iv_next.setVisibility(View.GONE);
            } else {
                if (currentPage == 0) {
                    //first slide
                    iv_next.setVisibility(View.VISIBLE);
                    disablePrevious();
                    enableNext();
                } else if (currentPage + 1 == categoryInfoClass.steps.images.size()) {
                    //last slide
                    iv_next.setVisibility(View.GONE);
                    iv_finish_next.setVisibility(View.VISIBLE);
                    enablePrevious();
                    enableNext();
                } else {
                    //in between
                    iv_next.setVisibility(View.VISIBLE);
                    enableNext();
                    enablePrevious();
                }
            }
        } else {
            iv_next.setVisibility(View.GONE);
            disablePrevious();
            disableNext();
        }
        if (tv_pagenumber != null)
            tv_pagenumber.setText(currentPage + 1 + "/" + categoryInfoClass.steps.images.size());
    }

    private void disableNext() {
        int color = Color.parseColor("#c6c6c6");
        // MULTIPLY with light grey dims the icon to mark next as inactive without disabling its
        // clicks.
        iv_next.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void disablePrevious() {
        int color = Color.parseColor("#c6c6c6");
        iv_prev.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void enableNext() {
        // Also tints the finish button, which takes next's place on the last page.
        int color = Color.parseColor("#212121");
        iv_next.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        iv_finish_next.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void enablePrevious() {
        int color = Color.parseColor("#212121");
        iv_prev.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Tints all three buttons dark whatever the current page, without changing visibility.
     */
    public void updateColorTheme() {
        int color = Color.parseColor("#212121");
        iv_next.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        iv_prev.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        iv_finish_next.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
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
}
