/*
 * Launch screen that sends the user to practice, ideas, camera, gallery or saved-work screens, and
 * keeps a set of shared preferences in step with a remote config service. onCreate writes defaults
 * on the first run and schedules a config fetch at most once a day. It also schedules a delayed
 * rate-us prompt on the shared handler and starts a category download, and the responses are
 * written to preferences. Every navigation first passes a read/write permission check, then runs
 * the ad steps and starts its target from the ad-dismissed callback. Camera and gallery results
 * both land in fileUri, which Crop_Image and Start_Dashboard turn into an editor launch.
 */
package com.pelvavex.photosuit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.objects.AddData;
import com.android.objects.ResponceData;
import com.app.wallpaper.DashboardActivity;
import com.app.wallpaper.FlickerGrid;
import com.google.gson.Gson;
import com.pelvavex.photosuit.api.ActivityResponseHandler;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.pelvavex.photosuit.dialog.AlertHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.pelvavex.photosuit.util.AdManager;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.CrashHandler;
import com.pelvavex.photosuit.util.ExitHelper;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.ShareHelper;
import com.pelvavex.photosuit.util.UriPathResolver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SplashActivity extends LocalBaseActivity {

    private String TAG = "SplashActivity";
    /**
     * The server's ad list replaces addDatas only when it has more than this many entries. A list
     * of one entry, or none, leaves the earlier list in place.
     */
    private static final int LIMIT = 1;
    /**
     * UnZiproot and Ziproot are set in COPYAZIP's onPreExecute and read later by extractZIP on a
     * background thread. They stay null until a practice copy has been started once.
     */
    String UnZiproot;
    String Ziproot;
    String frameRootFolder;
    private TextView tvpolicy;
    private FrameLayout lyStart;
    private LinearLayout lyIdeas;
    /**
     * Filled by the config response handler. It keeps its old contents unless the server sends at
     * least two entries.
     */
    public ArrayList<AddData> addDatas = new ArrayList<>();
    private AsyncHttpClient asynchttpclient;
    private LinearLayout ll_ads;
    Dialog dialog;
    /**
     * The photo handed to the editor. Image_From_Camera points it at a fresh file before the
     * capture, the gallery result replaces it, and Crop_Image reads it. It must keep its value
     * between startActivityForResult and onActivityResult.
     */
    File fileUri;

    /**
     * In this class only dismissAlertDialog reads or clears this field. rateusDialog builds its
     * dialog in a local variable of the same name.
     */
    private Dialog materialDialog;
    private TextView ivmore;
    private ImageView img_splash_logo;
    /**
     * Only read for a log line in onResume.
     */
    boolean flag = false;

    /**
     * Shared by the three entry tiles. It tells them apart by identity against the fields assigned
     * in onCreate, so those fields must be set before any tap arrives.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
                try {
                    // Cancels a rate-us prompt that is still pending, so it cannot open over the
                    // screen the tap is about to start. It then resets Common_Counter to 0 before
                    // calling incrementCommonCounter.
                    handler.removeCallbacks(showRateUsDialog);
                    AppUtils.savePrefInt(getActivity(), "Common_Counter", 0);
                    AppUtils.incrementCommonCounter(getActivity());

                } catch (Exception e) {
                    Logger.logException(e);
                }
                if (v == lyStart) {
                    OnClickPractice();

                } else if (v == lyIdeas) {
                    OnClickTatooIdes();
                }
                else if (v == lymywork) {
                OnClickMyWorks();
        }
            }
    };

    /**
     * Posted 3 seconds after onCreate. An app_open_count of -1 means the user already went to rate
     * the app, so the prompt is skipped for good. Otherwise it shows when the network is up and
     * the open count has reached rate_us_count. With the default of 5, the fifth launch gives 5 >=
     * 5, and rateusDialog puts the count back to 0.
     */
    Runnable showRateUsDialog = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.getPrefInt(getActivity(), "app_open_count", 0) != -1) {
                if (AppUtils.isNetworkAvailable(SplashActivity.this.getActivity()) &&
                        (AppUtils.getPrefInt(getActivity(), "app_open_count", 0) >=
                                AppUtils.getPrefInt(getActivity(), "rate_us_count", 0))) {
                    rateusDialog();

                }
            }
        }
    };
    List<Integer> AdsRandomPosition = new ArrayList<>();
    /**
     * Becomes true once Start_Dashboard launches the editor. From then on, config responses that
     * need the user's attention are sent as a local broadcast instead of being shown here.
     */
    boolean isStartApp = false;
    /**
     * Posted 2 seconds after onCreate when a config fetch is due, and again after returning from
     * the update screen. It starts UpdateAppData only while the network is available.
     */
    Runnable checkConnection = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                UpdateAppData();
            }
        }
    };
    private File frameRootDir;
    /**
     * Base name of the practice pack. STORAGE_ROOT plus this name is the folder that is checked
     * and extracted into, and the same path plus ".zip" is the archive.
     */
    private String filename = "practice";
    private LinearLayout lymywork;

    /**
     * Records whether the launching intent carried a notify_open extra, as 1 or 0 in
     * notification_open. An intent with no extras at all leaves the stored value unchanged.
     */
    private void getIntentData() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("notify_open")) {
                AppUtils.savePrefInt(getActivity(), "notification_open", 1);
            } else {
                AppUtils.savePrefInt(getActivity(), "notification_open", 0);
            }
        }
    }

    /**
     * Three buckets filled by SplitArray, each taking the entries whose index gives a fixed
     * remainder modulo adsCount.
     */
    ArrayList<AddData> addData1 = new ArrayList<>();
    ArrayList<AddData> addData2 = new ArrayList<>();
    ArrayList<AddData> addData3 = new ArrayList<>();
    int adsCount = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Overflow button that opens a popup menu with feedback and more-apps entries.
        ivmore = (TextView) findViewById(R.id.ivmore);
        ivmore.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {
                // The popup is themed from the application context wrapped in PopUpStyle, not from
                // the activity's own theme.
                ContextThemeWrapper ctw = new ContextThemeWrapper( getApplicationContext(), R.style.PopUpStyle );

                PopupMenu popup = new PopupMenu( ctw, ivmore );
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate( R.menu.popup_menu, popup.getMenu() );
                // setForceShowIcon is reached by reflection on PopupMenu's private mPopup field.
                // If the field or method is missing, the menu is still shown, without icons.
                try
                {
                    // Force the popup menu to show its icons
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for ( Field field : fields )
                    {
                        if ( "mPopup".equals( field.getName() ))
                        {
                            field.setAccessible( true );
                            Object menuPopupHelper = field.get( popup );
                            // Class.forName on the runtime class name gives the helper's concrete
                            // class, so getMethod looks up setForceShowIcon on whichever helper
                            // type the platform supplies.
                            Class<?> classPopupHelper = Class.forName( menuPopupHelper.getClass().getName() );
                            Method setForceIcons = classPopupHelper.getMethod( "setForceShowIcon", boolean.class );
                            setForceIcons.invoke( menuPopupHelper, true );
                            break;
                        }
                    }
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
                try
                {


                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            // Items are matched by their displayed title, so the titles in
                            // popup_menu must read exactly "Feedback" and "More App". Any other
                            // title, including a translated one, just closes the menu.
                            if(item.getTitle().equals("Feedback")) {
                                onClickFeedback();
                            }
                            if(item.getTitle().equals("More App")) {
                                Intent browse = new Intent(Intent.ACTION_VIEW ,
                                        Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));

                                startActivity(browse);
                            }

                            return true;
                        }
                    });

                    popup.show(); //showing popup menu
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }

            }
        });

        // The exit confirmation dialog is built once per activity and reused. showExitDialog sets
        // its size, buttons and ad on every resume, and onBackPressed shows it.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.back_dialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // A transparent window background means only the layout's own drawing is visible, and the
        // window is anchored to the bottom of the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.copyFrom(window.getAttributes());
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        // Runs on every launch, before any photo flow can write new temporary files.
        AppUtils.clearTempDir();


        try {
            // Computes a SHA digest of each signing certificate of this package and logs it as
            // Base64. A failure only prints a stack trace and does not stop startup.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // LAST_META_DATE is only written by a successful config reply, so an empty value is
        // treated as a first run. That run writes the defaults that other screens read and
        // schedules the fetch. The three position keys and rate_us_count are filled only while
        // they read 0, so a value stored earlier is kept.
        if (AppUtils.getPrefString(getActivity(), "LAST_META_DATE", "").equals("")) {
            AppUtils.savePrefString(getActivity(), "APP_COLOR_THEME", "#212121");
            AppUtils.savePrefBoolean(getActivity(), AppConstants.NO_SERVICE_KEY, false);
            AppUtils.savePrefBoolean(getActivity(), AppConstants.AD_DISABLED_KEY, false);
            AppUtils.savePrefInt(getActivity(), "notification_open", 0);
            AppUtils.savePrefInt(getActivity(), "show_ad_after_days", 0);

            AppUtils.savePrefBoolean(getActivity(), "rotate_data", true);
            AppUtils.savePrefBoolean(getActivity(), "reload_ad_view", false);

            // The google and facebook ad shares start at 100 and 0 until the server sends its own
            // ratio.
            AppUtils.savePrefInt(getActivity(), "google_ad_ratio", 100);
            AppUtils.savePrefInt(getActivity(), "facebook_ad_ratio", 0);
            AppUtils.savePrefBoolean(getActivity(), "show_progress", true);
            AppUtils.savePrefInt(getActivity(), "BlOG_DATA", 0);
            AppUtils.savePrefBoolean(getActivity(), "isTattooAPP", true);
            AppUtils.savePrefInt(getActivity(), "PROGRESS_DELAY", 1000);
            AppUtils.savePrefInt(getActivity(), "FLIP_ADS_DELAY", 8000);
            AppUtils.initProgressAdCounters(getActivity());
            if (AppUtils.getPrefInt(getActivity(), "rate_us_count", 0) == 0) {
                AppUtils.savePrefInt(getActivity(), "rate_us_count", 5);
            }

            if (AppUtils.getPrefInt(getActivity(), "interstitial_position", 0) == 0) {
                AppUtils.savePrefInt(getActivity(), "interstitial_position", 7);
            }
            if (AppUtils.getPrefInt(getActivity(), "direct_position", 0) == 0) {
                AppUtils.savePrefInt(getActivity(), "direct_position", 5);
            }
            if (AppUtils.getPrefInt(getActivity(), "rotate_position", 0) == 0) {
                AppUtils.savePrefInt(getActivity(), "rotate_position", 7);
            }

            //Check Connection
            handler.removeCallbacks(checkConnection);
            handler.postDelayed(checkConnection, 2000);

        } else {
            // A later launch fetches only when the stored day string differs from today's. A
            // failed fetch writes no date, so the next launch tries again.
            if (!AppUtils.getPrefString(getActivity(), "LAST_META_DATE", "").equals(
                    AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"))) {
                //Check Connection
                handler.removeCallbacks(checkConnection);
                handler.postDelayed(checkConnection, 2000);
            }
        }

        getIntentData();
        try {
            // Stores a screen summary such as " (1080 X 1920 Dpi-480)" built from the current
            // display metrics.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            String info = " (" + displayMetrics.widthPixels + " X " + displayMetrics.heightPixels + " Dpi-" +
                    + displayMetrics.densityDpi + ")";
            AppUtils.savePrefString(getActivity(), "screen_information", info);
            // last_user_ad_update_date is written only once, on the first launch that finds it
            // empty.
            if (AppUtils.getPrefString(getActivity(), "last_user_ad_update_date", "").length() == 0) {
                AppUtils.savePrefString(getApplicationContext(), "last_user_ad_update_date", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Replaces the process-wide default handler for uncaught exceptions, on every launch of
        // this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getActivity()));

        initImageLoader();

        lyStart = (FrameLayout) findViewById(R.id.lyStart);
        lyIdeas = (LinearLayout) findViewById(R.id.lyIdeas);
       lymywork = (LinearLayout) findViewById(R.id.lymywork);
        lyStart.setOnClickListener(mOnClickListener);
        lyIdeas.setOnClickListener(mOnClickListener);
        lymywork.setOnClickListener(mOnClickListener);
        ll_ads = (LinearLayout) findViewById(R.id.ll_ads);
        try {
            Color.parseColor(AppUtils.getPrefString(getActivity(), "APP_COLOR_THEME", "#212121"));
        } catch (Exception e) {
            Logger.logException(e);
        }

        //Check Read/Write permission
        if (canReadWritePermission()) {
            // Without permission this step is skipped, and nothing else in this class calls
            // prepareSdCardDirectory.
            AppUtils.prepareSdCardDirectory(getActivity(), false);
        }
        checkForClearCache();
        // Counts launches for the rate-us prompt unless the user already rated (-1). The count is
        // raised before showRateUsDialog runs 3 seconds later, so this launch is included.
        if (AppUtils.getPrefInt(getActivity(), "app_open_count", 0) != -1) {
            AppUtils.savePrefInt(getActivity(), "app_open_count", AppUtils.getPrefInt(getActivity(), "app_open_count", 0) + 1);
        }

        handler.removeCallbacks(showRateUsDialog);
        handler.postDelayed(showRateUsDialog, 3000);

        // A no-service flag stored by an earlier status 3 reply is shown on every launch until a
        // later status 1 or 2 reply clears it.
        if (AppUtils.getPrefBoolean(getActivity(), AppConstants.NO_SERVICE_KEY, false)) {
            //No Service Available
            alert.showAlert(getActivity(), getString(R.string.no_service_available), false, true);
        }

        // The category list is fetched on every launch while online, separately from the
        // once-a-day config fetch.
        getCategoryData();

        tvpolicy = (TextView) findViewById(R.id.tvpolicy);
        // ORs in the underline flag so the flags already set on the paint are kept.
        tvpolicy.setPaintFlags(tvpolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvpolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SplashActivity.this,PrivacyPolicy.class);
                startActivity(i);
            }
        });
    }


    /**
     * Runs on every return to this screen. An update request stored by an earlier config reply
     * makes the update dialog show again each time, because this class never sets
     * isshowupdateDialog back to false.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        try {
            if (AppUtils.getPrefBoolean(getActivity(), "isshowupdateDialog", false)) {
                alert.showUpdateDialog(getActivity(),
                        AppUtils.getPrefInt(getActivity(), "update_app", 0),
                        AppUtils.getPrefString(getActivity(), "update_url", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Resets category_page to 0 on each resume.
        AppUtils.savePrefInt(getActivity(), "category_page", 0);

        com.pelvavex.photosuit.util.Logger.log(TAG, "LoadGoogleInterstital onResume----------------------");
        Log.e( TAG, "onResume: flag::" +flag );
        // Called on every resume, so the exit dialog's ad is reloaded and its buttons rewired each
        // time. It also assigns addLayoutdialog, which onBackPressed uses.
        showExitDialog();
        super.onResume();

        // Rate Us Counter
        if (AppUtils.getPrefInt(getActivity(), "save_image_count", 0) == 2) {
            // The prompt fires only when exactly 2 saves have been counted. The count is reset to
            // 0 first, so a further prompt needs two more saves.
            com.pelvavex.photosuit.util.Logger.log(TAG, "!!! SAVE_IMAGE_COUNT == 2");
            //save image count to 0
            AppUtils.savePrefInt(getActivity(), "save_image_count", 0);
            if (AppUtils.getPrefInt(getActivity(), "app_open_count", 0) != -1) {
                if (AppUtils.isNetworkAvailable(SplashActivity.this.getActivity())) {
                    rateusDialog();
                }
            }
        }
    }

    /**
     * Shows a full-screen dialog offering camera or gallery. Every button runs the ad steps and
     * dismisses the dialog first. The camera path also checks for camera hardware, and both paths
     * then pass through the permission gate. Views and listeners are wired only when the dialog
     * has a window.
     */
    public void onClickPickPhoto() {
        final Dialog dialogspinner = new Dialog(AppUtils.createDialogThemeWrapper(getActivity()));
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialogspinner.getWindow() != null) {
            dialogspinner.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogspinner.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            LayoutInflater inflater = getLayoutInflater();
            View spinnerview = inflater.inflate(R.layout.dialog_upload_photo, null);
            TextView tvTitleText = (TextView) spinnerview.findViewById(R.id.tvTitleText);
            tvTitleText.setTypeface(AppUtils.loadMediumFont(getActivity()));
            ImageView button_dismiss = (ImageView) spinnerview.findViewById(R.id.iv_close_dialog);
            LinearLayout ll_camera = (LinearLayout) spinnerview.findViewById(R.id.ll_select_from_camera);
            LinearLayout ll_gallery = (LinearLayout) spinnerview.findViewById(R.id.ll_select_from_gallery);

            TextView tvcamera = (TextView) spinnerview.findViewById(R.id.tvcamera);
            tvcamera.setTypeface(AppUtils.loadRegularFont(getActivity()));

            TextView tvgallery = (TextView) spinnerview.findViewById(R.id.tvgallery);
            tvgallery.setTypeface(AppUtils.loadRegularFont(getActivity()));

            dialogspinner.setContentView(spinnerview);
            dialogspinner.show();


            button_dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processAd();
                    rotateAd();
                    dialogspinner.dismiss();

                }
            });

            ll_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    processAd();
                    rotateAd();
                    dialogspinner.dismiss();

                    OnClickGallery();

                }
            });

            ll_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processAd();
                    rotateAd();
                    dialogspinner.dismiss();
                    if (!AppUtils.hasCamera(getActivity())) {
                        alert.showMessage(getActivity(), getString(R.string.camera_not_found));
                    } else {
                        OnClickCamera();
                    }
                }
            });
        }
    }

    /**
     * The first tap always copies and extracts the pack. Later taps copy again only when the
     * practice folder is missing. COPYAZIP creates that folder at once, in onPreExecute, so after
     * one started copy the folder exists even if extraction fails, and later taps open the
     * practice screen directly.
     */
    private void OnClickPractice() {
        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(AppConstants.PRACTICE_REQUEST);
        } else {
            try {

                if (AppUtils.getPrefBoolean(getActivity(), "firstTimeHelp1", true)) {
                    // COPYAZIP only starts async work, so firstTimeHelp1 is cleared before the
                    // copy has finished.
                    COPYAZIP();
                    AppUtils.savePrefBoolean(getActivity(), "firstTimeHelp1", false);

                } else {

                    File dir = new File(AppConstants.STORAGE_ROOT + filename);
                    if (!dir.exists()) {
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
     * Permission gate used by each entry action. Without read/write access the request is sent
     * with CAMERA_REQUEST, and onRequestPermissionsResult calls this method again once access is
     * granted.
     */
    public void OnClickCamera() {
        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(AppConstants.CAMERA_REQUEST);
        } else {
            try {
                Image_From_Camera();
            } catch (Exception e) {
                com.pelvavex.photosuit.util.Logger.logException(e);
            }
        }
    }

    public void OnClickGallery() {
        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(AppConstants.GALLERY_REQUEST);
        } else {
            try {
                Image_From_Gallery();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Uses MY_WORKS_REQUEST both for the permission request and for the activity result.
     * onActivityResult has no branch for it beyond hiding progress.
     */
    public void OnClickMyWorks() {
        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(AppConstants.MY_WORKS_REQUEST);
        } else {
            try {
                processAd();
                rotateAd();

                final Intent intent = new Intent(getActivity(), MyWorksActivity.class);
                processDirectAd(getActivity(), new OnAdsListner() {
                    @Override
                    public void onAdsDismissed() {
                        startActivityForResult(intent, AppConstants.MY_WORKS_REQUEST);
                    }
                });
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }
    /**
     * flickr_img picks the target. Only 0 opens DashboardActivity for a result. Any other value,
     * including the default 1 and the 1 written when a config fetch fails, opens FlickerGrid
     * without a result.
     */
    public void OnClickTatooIdes() {
        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(AppConstants.IDEAS_REQUEST);
        } else {
            try {
                if (AppUtils.getPrefInt(getActivity(), "flickr_img", 1) == 0) {

                    processAd();
                    rotateAd();

                    final Intent intent = new Intent(getActivity(), DashboardActivity.class);
                    processDirectAd(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            startActivityForResult(intent, AppConstants.IDEAS_REQUEST);
                        }
                    });

                } else {
                    processAd();
                    rotateAd();
                    final Intent intent = new Intent(getActivity(), FlickerGrid.class);
                    processDirectAd(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            startActivity(intent);
                        }
                    });

                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }


    /**
     * Each request code maps back to the action that asked for permission. The action is retried
     * only when canReadWritePermission now passes; grantResults is not read. After a denial, the
     * original tap has no effect.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == AppConstants.MY_WORKS_REQUEST) {
            if (canReadWritePermission()) {
                //Call Function Come Afte Permission
                OnClickMyWorks();
            }
        } else if (requestCode == AppConstants.GALLERY_REQUEST) {
            if (canReadWritePermission()) {
                //Call Function Come Afte Permission
                OnClickGallery();
            }
        } else if (requestCode == AppConstants.CAMERA_REQUEST) {
            if (canReadWritePermission()) {
                //Call Function Come Afte Permission
                OnClickCamera();
            }
        } else if (requestCode == AppConstants.IDEAS_REQUEST) {
            if (canReadWritePermission()) {
                //Call Function Come Afte Permission
                OnClickTatooIdes();
            }
        } else if (requestCode == AppConstants.PRACTICE_REQUEST) {
            if (canReadWritePermission()) {
                //Call Function Come Afte Permission
                OnClickPractice();
            }
        }
    }

    /**
     * Hides any progress indicator first. isDestroyed needs API 17, hence the version check; below
     * that, a back press does nothing until ExitHelper allows exit. addLayoutdialog is set by
     * showExitDialog, so this path depends on onResume having run.
     */
    @Override
    public void onBackPressed() {
        setProgress(false);
        if (ExitHelper.canExit()) {
            finish();
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && dialog != null
                    && !isDestroyed()) {

                if (AppUtils.getPrefBoolean(getActivity(), AppConstants.AD_DISABLED_KEY, false)
                        || !AppUtils.isNetworkAvailable(getApplicationContext())) {
                    addLayoutdialog.setVisibility(View.GONE);
                } else {
                    addLayoutdialog.setVisibility(View.VISIBLE);
                }

                dialog.show();
            }
        }

    }

    /**
     * Both day strings are converted from dd-MM-yyyy to yyyy-MM-dd before daysBetween is called.
     * The image caches are cleared only when more than 7 days have passed: a gap of 8 days clears
     * them, a gap of 7 does not.
     */
    public void checkForClearCache() {
        String lastClearDate = AppUtils.getPrefString(getApplicationContext(), "last_user_update", "01-01-2016");
        String today = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        int day_different = AppUtils.daysBetween(AppUtils.reformatDate(lastClearDate, "dd-MM-yyyy", "yyyy-MM-dd"),
                AppUtils.reformatDate(today, "dd-MM-yyyy", "yyyy-MM-dd"));

        Logger.log(TAG, "last_update:" + lastClearDate);
        Logger.log(TAG, "current_update:" + today);
        Logger.log(TAG, "day_different:" + day_different);
        // The stored date is moved forward only after a clear, so the gap keeps growing on each
        // launch until it passes 7.
        if (day_different > 7) {
            try {
                ImageLoader instance = ImageLoader.getInstance();
                if (instance != null) {
                    // The memory cache is cleared both before and after the disk cache.
                    instance.clearMemoryCache();
                    instance.clearDiskCache();
                    instance.clearMemoryCache();
                    AppUtils.savePrefString(getApplicationContext(), "last_user_update",
                            AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Removes the pending rate-us and config runnables so neither runs against a finished
     * activity, and releases the ad before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        try {
            AdManager.releaseAd(getActivity());
            handler.removeCallbacks(showRateUsDialog);
            handler.removeCallbacks(checkConnection);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }


    /**
     * The View parameter is not read. When offline, a toast is shown and the method returns before
     * the progress indicator is turned on.
     */
    public void onClickMoreApps(final View v) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToastViaApp(getActivity(), getString(R.string.connection_not_available));
                return;
            }
            setProgress(true);
            ShareHelper.openMoreApps(getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Storing -1 before leaving stops both rate-us prompts for good and also stops the launch
     * counter from growing.
     */
    public void onClickRateUs(final View v) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToastViaApp(getActivity(), getString(R.string.connection_not_available));
                return;
            }
            //Set App Open Counter to -1
            AppUtils.savePrefInt(getActivity(), "app_open_count", -1);
            setProgress(true);
            ShareHelper.rateApp(getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The ad steps run before the network check, so they run even when offline.
     */
    public void onClickShareApp(final View v) {
        try {
            processAd();
            rotateAd();
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToastViaApp(getActivity(), getString(R.string.connection_not_available));
                return;
            }
            setProgress(true);
            ShareHelper.shareApp(getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds a plain-text send intent addressed to support_address, with a subject naming the app.
     */
    public void onClickFeedback() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                AppUtils.showToastViaApp(getActivity(), getString(R.string.connection_not_available));
                return;
            }
            setProgress(true);

            String feedbackuid = "Feedback for " + getString(R.string.app_name) + " downloaded from ";
            String market_name = "Google Play Store";
            final String feedback_extra = feedbackuid + market_name;

            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
            intent.putExtra(Intent.EXTRA_SUBJECT, feedback_extra);

            // Among the apps that accept the intent, the last one whose package ends in ".gm" or
            // whose activity name contains "gmail" is targeted directly. If none match, the intent
            // stays implicit. Request code 108 has no branch in onActivityResult beyond hiding
            // progress.
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
            ResolveInfo lastChoice = null;
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    lastChoice = info;
                }
            }
            if (lastChoice != null) {
                intent.setClassName(lastChoice.activityInfo.packageName, lastChoice.activityInfo.name);
            }

            processAd();
            rotateAd();
            processDirectAd(getActivity(), new OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(intent, 108);
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void rateusDialog() {
        try {
            dismissAlertDialog();
            //Reset app open counter to 0
            AppUtils.savePrefInt(getActivity(), "app_open_count", 0);
            // The open count was reset to 0 just above, so a dismissed prompt comes back only
            // after rate_us_count more launches. This dialog is a local variable, separate from
            // the materialDialog field that dismissAlertDialog clears.
            final Dialog materialDialog = new Dialog(AppUtils.createDialogThemeWrapper(getActivity()), R.style.DialogTheme);
            materialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (materialDialog.getWindow() != null) {
                materialDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = materialDialog.getWindow();
                materialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                lp.copyFrom(window.getAttributes());
                lp.gravity = Gravity.BOTTOM;
                window.setAttributes(lp);
                LayoutInflater factory = getLayoutInflater();
                View rateDialogView = factory.inflate(R.layout.dialog_rate_us, null);
                ImageView img_close = (ImageView) rateDialogView.findViewById(R.id.img_close);
                LinearLayout ll_last2star = (LinearLayout) rateDialogView.findViewById(R.id.ll_last2star);
                Button ll_rate = (Button) rateDialogView.findViewById(R.id.ll_rate);
                Button ll_suggestion = (Button) rateDialogView.findViewById(R.id.ll_suggestion);
                LinearLayout ll_first3star = (LinearLayout) rateDialogView.findViewById(R.id.ll_first3star);
                materialDialog.setContentView(rateDialogView);
                materialDialog.show();
                // The first-three-stars area and the suggestion button both close the dialog and
                // go to feedback, leaving the open count at 0.
                ll_first3star.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (materialDialog != null) {
                            materialDialog.dismiss();
                        }
                        onClickFeedback();
                    }
                });
                ll_suggestion.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (materialDialog != null) {
                            materialDialog.dismiss();
                        }
                        onClickFeedback();
                    }
                });
                img_close.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (materialDialog != null) {
                            materialDialog.dismiss();
                        }
                    }
                });
                // The last-two-stars area and the rate button both store -1, which stops future
                // prompts, and open the rating page.
                ll_last2star.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            if (materialDialog != null) {
                                materialDialog.dismiss();
                            }

                            //Set App Open Counter to -1
                            AppUtils.savePrefInt(getActivity(), "app_open_count", -1);
                            ShareHelper.rateApp(getActivity());
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
                ll_rate.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            if (materialDialog != null) {
                                materialDialog.dismiss();
                            }

                            //Set App Open Counter to -1
                            AppUtils.savePrefInt(getActivity(), "app_open_count", -1);
                            ShareHelper.rateApp(getActivity());
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
            materialDialog.show();
            Color.parseColor(AppUtils.
                    getPrefString(getActivity(), "APP_COLOR_THEME", "#212121"));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * POSTs the parameters from ImageUrlBuilder with a 60-second timeout, following redirects and
     * using the user agent stored under User_Agent. The reply is handled by
     * MyUpdateAppDataResponseHandler.
     */
    public void UpdateAppData() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams requestParams = ImageUrlBuilder.buildUpdateParams(getActivity());
                AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                asyncHttpClient.setTimeout(60000);
                asyncHttpClient.setEnableRedirects(true);
                asyncHttpClient.setUserAgent(AppUtils.getPrefString(getActivity(),
                        "User_Agent", ""));
                asyncHttpClient.post(getActivity(), ImageUrlBuilder.getUpdateUrl(getActivity()), requestParams, new MyUpdateAppDataResponseHandler());
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Applies a config reply to preferences and to the static ad ids in ShareHelper. Status 1 or 2
     * applies the settings, status 3 switches to no-service mode, and HTTP failure forces the
     * FlickerGrid route for ideas.
     */
    private class MyUpdateAppDataResponseHandler extends AsyncHttpResponseHandler {

        public MyUpdateAppDataResponseHandler() {
            super();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The date is stamped before the body is checked, so any successful HTTP reply,
                // even an empty or unreadable one, counts as today's fetch.
                AppUtils.savePrefString(getApplicationContext(), "LAST_META_DATE",
                        AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                final String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    Logger.log(TAG, "UpdateAppData response:" + response);
                    // notification_generate_count is reset for any non-empty reply, whatever its
                    // status.
                    AppUtils.savePrefInt(getActivity(), "notification_generate_count", 0);
                    Type type = new TypeToken<ResponceData>() {
                    }.getType();

                    ResponceData responceData = (ResponceData) new Gson().fromJson(response, type);
                    // A null parse or any status other than 1, 2 or 3 leaves every setting below
                    // unchanged.
                    if (responceData != null && (responceData.statuscode == 1 || responceData.statuscode == 2)) {
                        AppUtils.savePrefString(getActivity(), "updateappdata", response);
                        AppUtils.savePrefBoolean(getActivity(), AppConstants.NO_SERVICE_KEY, false);

                        // disabled_ad of 1 turns ads off, and any other value turns them back on.
                        if (responceData.disabled_ad == 1) {
                            AppUtils.savePrefBoolean(getActivity(), AppConstants.AD_DISABLED_KEY, true);
                        } else {
                            AppUtils.savePrefBoolean(getActivity(), AppConstants.AD_DISABLED_KEY, false);
                        }

                        Logger.log(TAG, "IsAdViewDisabled Call:" + AppUtils.isAdViewDisabled(getActivity()));

                        if (responceData.meta_values != null) {
                            // Each ad id is stored, and copied into the matching ShareHelper
                            // static, only when the server sends a non-empty value. An empty id
                            // keeps the earlier one. The nested id objects are read directly, and
                            // any exception here skips every setting after it.
                            if (!responceData.meta_values.admob_ad_id.banner.equals("")) {
                                AppUtils.savePrefString(getActivity(), AppConstants.ADMOB_BANNER_KEY, responceData.meta_values.admob_ad_id.banner);
                                ShareHelper.admobBannerId = responceData.meta_values.admob_ad_id.banner;
                            }
                            if (!responceData.meta_values.fb_ad_id.banner.equals("")) {
                                AppUtils.savePrefString(getActivity(), AppConstants.FB_BANNER_KEY, responceData.meta_values.fb_ad_id.banner);
                                ShareHelper.fbBannerId = responceData.meta_values.fb_ad_id.banner;
                            }
                            if (!responceData.meta_values.admob_ad_id.interstitial.equals("")) {
                                AppUtils.savePrefString(getActivity(), AppConstants.ADMOB_INTERSTITIAL_KEY, responceData.meta_values.admob_ad_id.interstitial);
                                ShareHelper.admobInterstitialId = responceData.meta_values.admob_ad_id.interstitial;
                            }
                            if (!responceData.meta_values.fb_ad_id.interstitial.equals("")) {
                                AppUtils.savePrefString(getActivity(), AppConstants.FB_INTERSTITIAL_KEY, responceData.meta_values.fb_ad_id.interstitial);
                                ShareHelper.fbInterstitialId = responceData.meta_values.fb_ad_id.interstitial;
                            }
                            if (!responceData.meta_values.fb_ad_id.nativefb.equals("")) {
                                AppUtils.savePrefString(getActivity(), AppConstants.FB_NATIVE_KEY, responceData.meta_values.fb_ad_id.nativefb);
                                ShareHelper.fbNativeId = responceData.meta_values.fb_ad_id.nativefb;
                            }
                            AppUtils.savePrefInt(getActivity(), "google_ad_ratio", responceData.meta_values.ad_ratio.google_ad_ratio);
                            AppUtils.savePrefInt(getActivity(), "facebook_ad_ratio", responceData.meta_values.ad_ratio.facebook_ad_ratio);

                            // Falls back to google only when the server asks for 100% facebook but
                            // the facebook banner or interstitial id is still empty. For example,
                            // a facebook ratio of 100 with no interstitial id stores 100 for
                            // google and 0 for facebook.
                            if ((ShareHelper.fbBannerId.equals("") || ShareHelper.fbInterstitialId.equals(""))
                                    && (responceData.meta_values.ad_ratio.facebook_ad_ratio == 100)) {
                                AppUtils.savePrefInt(getActivity(), "google_ad_ratio", 100);
                                AppUtils.savePrefInt(getActivity(), "facebook_ad_ratio", 0);
                            }
                            AppUtils.savePrefInt(getActivity(), "rate_us_count", responceData.meta_values.rate_us_count);
                            AppUtils.savePrefInt(getActivity(), "flickr_img", responceData.meta_values.flickr_img);
                            AppUtils.savePrefInt(getActivity(), "BlOG_DATA", responceData.meta_values.blog_data);

                            AppUtils.savePrefInt(getActivity(), "PROGRESS_DELAY", responceData.meta_values.progress_delay);
                            AppUtils.savePrefInt(getActivity(), "FLIP_ADS_DELAY", responceData.meta_values.flip_ads_delay);

                            // rotate_data is stored inverted: a server value of 1 saves false, and
                            // any other value saves true.
                            if (responceData.meta_values.rotate_data == 1) {
                                AppUtils.savePrefBoolean(getActivity(), "rotate_data", false);
                            } else {
                                AppUtils.savePrefBoolean(getActivity(), "rotate_data", true);
                            }

                            if (responceData.meta_values.show_progress == 1) {
                                AppUtils.savePrefBoolean(getActivity(), "show_progress", true);
                            } else {
                                AppUtils.savePrefBoolean(getActivity(), "show_progress", false);
                            }

                            // A reload_ad_view of 1 saves true. Any other value saves false and
                            // also calls AdManager.prepareAd.
                            if (responceData.meta_values.reload_ad_view == 1) {
                                AppUtils.savePrefBoolean(getActivity(), "reload_ad_view", true);
                            } else {
                                AppUtils.savePrefBoolean(getActivity(), "reload_ad_view", false);
                                AdManager.prepareAd(getActivity());
                            }
                            // Positions arrive as strings. A missing or empty value falls back to
                            // 7, 5, 7 and 0 for the interstitial, direct, rotate and
                            // show_ad_after_days keys. A non-numeric string makes parseInt throw,
                            // and the outer catch then skips the ad list and the update handling
                            // below.
                            if (responceData.meta_values.interstitial_position != null && responceData.meta_values.interstitial_position.length() > 0) {
                                AppUtils.savePrefInt(getActivity(), "interstitial_position",
                                        Integer.parseInt(responceData.meta_values.interstitial_position));
                            } else {
                                AppUtils.savePrefInt(getActivity(), "interstitial_position", 7);
                            }
                            if (responceData.meta_values.direct_position != null && responceData.meta_values.direct_position.length() > 0) {
                                AppUtils.savePrefInt(getActivity(), "direct_position",
                                        Integer.parseInt(responceData.meta_values.direct_position));
                            } else {
                                AppUtils.savePrefInt(getActivity(), "direct_position", 5);
                            }
                            if (responceData.meta_values.rotate_position != null && responceData.meta_values.rotate_position.length() > 0) {
                                AppUtils.savePrefInt(getActivity(), "rotate_position",
                                        Integer.parseInt(responceData.meta_values.rotate_position));
                            } else {
                                AppUtils.savePrefInt(getActivity(), "rotate_position", 7);
                            }

                            if (responceData.meta_values.show_ad_after_days != null && responceData.meta_values.show_ad_after_days.length() > 0) {
                                AppUtils.savePrefInt(getActivity(), "show_ad_after_days",
                                        Integer.parseInt(responceData.meta_values.show_ad_after_days));
                            } else {
                                AppUtils.savePrefInt(getActivity(), "show_ad_after_days", 0);
                            }

                            if (responceData.meta_values.addDatas.size() > LIMIT) {

                                addDatas.clear();
                                addDatas.addAll(responceData.meta_values.addDatas);

                            }

                            AppUtils.savePrefInt(getActivity(), "update_app", responceData.meta_values.update_app);
                            AppUtils.savePrefString(getActivity(), "update_url", responceData.meta_values.update_url);
                            // update_app of 1 or 2 asks for an update, but only when
                            // current_version_code is above the installed code. A server code of
                            // 12 against an installed 11 triggers it; 11 against 11 does not.
                            if (responceData.meta_values.update_app == 1 || responceData.meta_values.update_app == 2) {
                                //Check For Current version is updated..
                                if (responceData.meta_values.current_version_code > AppUtils.getAppVersionCode(getActivity())) {
                                    // Once the editor has been started, the raw reply is sent as a
                                    // local broadcast 4 seconds later. The action is the package
                                    // name plus ".UPDATE_ACTION" and the extra is the package name
                                    // plus ".SPLASH_DATA". Before that, the dialog is shown here,
                                    // and isshowupdateDialog makes onResume show it again.
                                    if (isStartApp) {
                                        try {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Logger.log(TAG, "UpdateAppData Call:" + response);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString(getActivity().getPackageName() + ".SPLASH_DATA", response);
                                                        Intent intent = new Intent();
                                                        intent.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                                        intent.putExtras(bundle);
                                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, 4000);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        //Show Update Option
                                        AppUtils.savePrefBoolean(getActivity(), "isshowupdateDialog", true);

                                        alert.showUpdateDialog(getActivity(), responceData.meta_values.update_app, responceData.meta_values.update_url);
                                    }
                                }
                            }

                        }
                    } else if (responceData != null && responceData.statuscode == 3) {
                        //No Service Available
                        AppUtils.savePrefBoolean(getActivity(), AppConstants.NO_SERVICE_KEY, true);
                        // Status 3 stores the no-service flag, which onCreate shows on later
                        // launches, and cancels any pending rate-us prompt or config retry. The
                        // reply is then either broadcast, as for updates, or shown as an alert
                        // here.
                        handler.removeCallbacks(showRateUsDialog);
                        handler.removeCallbacks(checkConnection);
                        if (isStartApp) {
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Logger.log(TAG, "UpdateAppData Call:" + response);
                                            Bundle bundle = new Bundle();
                                            bundle.putString(getActivity().getPackageName() + ".SPLASH_DATA", response);
                                            Intent intent = new Intent();
                                            intent.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                            intent.putExtras(bundle);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 4000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            alert.showAlert(getActivity(), getString(R.string.no_service_available), false, true);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * A failed fetch forces flickr_img to 1, so the ideas tile opens FlickerGrid.
         * LAST_META_DATE is not written, so the next launch fetches again.
         */
        @Override
        public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
            AppUtils.savePrefInt(getActivity(), "flickr_img", 1);
            Log.e( TAG, " Utils.setPref(getActivity(), ChangeConstants.FLICKERIMG, 1)--->"+ AppUtils.getPrefInt(getActivity(),"flickr_img",1)  );
            Logger.log(TAG, "error:" + error.getMessage());
        }
    }

    /**
     * Dismisses the dialog if it is showing, cancels it and drops the reference. With no dialog
     * set, nothing happens.
     */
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
     * Turns the progress indicator on; onActivityResult turns it off for every result. The target
     * file is created before the launch and kept in fileUri, so the result branch can find the
     * picture even when the camera returns no data.
     */
    public void Image_From_Camera() {
        try {

            setProgress(true);

            processAd();
            rotateAd();
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);


            fileUri = AppUtils.newPhotoFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log(TAG, "SDK >= N 24");
                Uri fileUri = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider", this.fileUri);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            } else {
                Logger.log(TAG, "SDK: " + Build.VERSION.SDK_INT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileUri));
            }

            processDirectAd(getActivity(), new OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    // 191 is the camera request code that onActivityResult matches.
                    startActivityForResult(intent, 191);
                }
            });
        } catch (Exception e) {
            com.pelvavex.photosuit.util.Logger.logException(e);
        }
    }

    /**
     * Asks any content picker for an image through ACTION_GET_CONTENT. The result comes back under
     * 292, which onActivityResult matches only together with RESULT_OK.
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
                    startActivityForResult(intent, 292);
                }
            });

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Does no cropping. It checks that fileUri names an existing file and passes its absolute path
     * on; otherwise it shows the missing-picture message.
     */
    public void Crop_Image() {

        if (fileUri != null && fileUri.exists()) {

            String file_path = fileUri.getAbsolutePath();
            com.pelvavex.photosuit.util.Logger.log(TAG,"file_path::"+file_path);

            Start_Dashboard(file_path);

        } else {
            alert.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Sets isStartApp, so later config replies are broadcast instead of shown, and opens
     * DashActivity with the path as image_uri under request code 9824. A null or empty path shows
     * the missing-picture message instead.
     */
    private void Start_Dashboard(String cropp_path) {
        if (cropp_path != null && cropp_path.length() != 0) {
            com.pelvavex.photosuit.util.Logger.log(TAG, "cropp_path::" + cropp_path);
            isStartApp = true;
            processAd();
            rotateAd();
            final Intent intent = new Intent(getActivity(), DashActivity.class);
            intent.putExtra("image_uri", cropp_path);
            processDirectAd(getActivity(), new OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(intent, 9824);
                }
            });
        } else {
            alert.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Progress is hidden for every result before any branch runs. Request code 9824 with RESULT_OK
     * finishes this screen; any other editor result runs the ad steps and stays here.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setProgress(false);
        try {
            if (requestCode == 9824) {
                if (resultCode == RESULT_OK) {
                    getActivity().finish();
                } else {
                    processAd();
                    rotateAd();
                }
            } else if (requestCode == AlertHelper.UPDATE_REQUEST) {
                //Check Connection
                handler.removeCallbacks(checkConnection);
                // Coming back from the update flow schedules another config fetch 2 seconds later.
                handler.postDelayed(checkConnection, 2000);
            } else if (requestCode == 191) {
                if (resultCode == RESULT_OK) {

                    // If the prepared file is missing and the camera returned a content Uri, the
                    // resolved path replaces fileUri. With neither, Crop_Image shows the
                    // missing-picture message. A cancelled capture does nothing beyond hiding
                    // progress.
                    if ((fileUri == null || !fileUri.exists()) && data != null && data.getData() != null) {
                        final Uri tmp_fileUri = data.getData();
                        com.pelvavex.photosuit.util.Logger.log(TAG, "fileUri Temp : " + tmp_fileUri.getPath());
                        final String selectedImagePath = UriPathResolver.getPath(getActivity(), tmp_fileUri);
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            fileUri = new File(selectedImagePath);
                            com.pelvavex.photosuit.util.Logger.log(TAG, "fileUri : " + fileUri.getAbsolutePath());
                        }
                    }
                    Crop_Image();
                }
            } else if (requestCode == 292 && resultCode == RESULT_OK) {
                fileUri = null;
                if (data != null && data.getData() != null) {
                    // Get Image URI
                    final Uri tmp_fileUri = data.getData();
                    com.pelvavex.photosuit.util.Logger.log(TAG, "tmp_fileUri : " + tmp_fileUri.getPath());
                    // UriPathResolver turns the content Uri into a file path. A null or empty path
                    // leaves fileUri null.
                    final String selectedImagePath = UriPathResolver.getPath(getActivity(), tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        com.pelvavex.photosuit.util.Logger.log(TAG, "selectedImagePath : " + selectedImagePath);
                        fileUri = new File(selectedImagePath);
                        com.pelvavex.photosuit.util.Logger.log(TAG, "fileUri : " + fileUri.getAbsolutePath());
                    }
                }
                // Runs even when no path was resolved. fileUri is then null, so Crop_Image says the
                // picture does not exist instead of opening an earlier photo.
                Crop_Image();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A request still running on the previous client for this activity is cancelled, with
     * interruption allowed, before a new client replaces it. The new client gets the shared
     * request settings from applyRequestConfig.
     */
    public void getCategoryData() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                if (asynchttpclient != null) {
                    asynchttpclient.cancelRequests(getActivity(), true);
                }
                asynchttpclient = new AsyncHttpClient();
                AppUtils.applyRequestConfig(getActivity(), asynchttpclient);
                asynchttpclient.get(getActivity(), ImageUrlBuilder.getCategoryUrl(getActivity()),
                        new MygetCategoryDataResponseHandler(getActivity()));
            } catch (Exception e) {
                com.pelvavex.photosuit.util.Logger.logException(e);
            }
        }
    }


// *********** set Category data in Category Class After download from net ***********


    private class MygetCategoryDataResponseHandler extends ActivityResponseHandler {

        public MygetCategoryDataResponseHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailureResponce(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
            Logger.log(TAG, "error:" + error.getMessage());
        }

        /**
         * Stores the raw JSON and the time in whole seconds: 1,234,567 ms since the epoch is saved
         * as 1,234. An empty body stores nothing, and a failure is only logged.
         */
        @Override
        public void onSuccessResponce(final int statusCode, final Header[] headers, final byte[] responseBody) {
            try {
                final String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    Logger.log(TAG, "getCategoryData response:" + response);
                    AppUtils.savePrefString(getActivity(), "category_json_data", response);
                    long time = System.currentTimeMillis() / 1000;
                    AppUtils.savePrefLong(getActivity(), "category_time", time);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Runs in three steps across threads. onPreExecute, on the main thread, shows progress, sets
     * the three paths and creates the practice folder. doInBackground copies the assets, and
     * onPostExecute starts extractZIP, which opens the practice screen. The progress indicator
     * stays on until extractZIP finishes.
     */
    private void COPYAZIP() {

        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                setProgress(true);
                frameRootFolder = AppConstants.STORAGE_ROOT + "" + filename;
                UnZiproot = AppConstants.STORAGE_ROOT + "" + filename;
                Ziproot = AppConstants.STORAGE_ROOT + "" + filename + ".zip";

                frameRootDir = new File(frameRootFolder);
                if (!frameRootDir.exists()) {
                    frameRootDir.mkdirs();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    CopyAssets();


                } catch (Exception e) {

                    Logger.logException(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                extractZIP();

            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);


            }
        }.execute();

    }

    /**
     * Copies every file listed under the practice assets folder straight into STORAGE_ROOT under
     * its own name; the loop variable hides the filename field. extractFolder later reads
     * STORAGE_ROOT plus "practice.zip", so only an asset with that name supplies the archive. A
     * file that fails is logged, and the loop moves on to the next.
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
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("practice/" + filename);
                Log.e(TAG, "assets Path : practice/" + filename);

                // FileOutputStream replaces any existing file with the same name.
                out = new FileOutputStream(AppConstants.STORAGE_ROOT + "" + filename);
                Log.e(TAG, "Storage Path: " + AppConstants.STORAGE_ROOT + "" + filename);
                copyFile(in, out);
                // On success the streams are closed and set to null, so the finally block does not
                // close them again. On an exception, finally closes whatever is still open.
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                try {
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the caller
     * closes them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


    /**
     * Unpacks on a background thread. Then, on the main thread, it hides progress, deletes the
     * archive and opens the practice screen, whether or not extraction succeeded.
     */
    public void extractZIP() {

        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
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
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                setProgress(false);
                // Deletion is tried three ways: the path as given, then its canonical file, then
                // Context.deleteFile with the bare name. Context.deleteFile acts on the app's
                // private files folder rather than STORAGE_ROOT.
                File fdelete = new File(Ziproot);
                if (fdelete.delete()) {

                } else {

                    if (fdelete.exists()) {
                        try {
                            fdelete.getCanonicalFile().delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (fdelete.exists()) {
                            getApplicationContext().deleteFile(fdelete.getName());
                        }
                    }
                }
                Logger.log(TAG, "Copy Done");
                openPracticeActivity();


            }

            @Override
            protected void onProgressUpdate(String... values) {
            }
        }.execute();

    }

    /**
     * Uses IDEAS_REQUEST as its request code, and the launch waits for the ad-dismissed callback.
     */
    private void openPracticeActivity() {

        processAd();
        rotateAd();

        final Intent intent = new Intent(getActivity(), PracticeImageActivityNew.class);
        processDirectAd(getActivity(), new OnAdsListner() {
            @Override
            public void onAdsDismissed() {
                startActivityForResult(intent, AppConstants.IDEAS_REQUEST);
            }
        });
    }

    /**
     * The ZipFile is opened with try-with-resources, so it is closed on both exit paths. mkdir
     * creates only the last folder level, so the parent must already exist. For each entry the
     * parent folders are created, folder entries produce nothing else, and file entries are copied
     * in 2048-byte chunks. The first exception logs its message and skips the remaining entries.
     */
    public void extractFolder(String zipFile, String extractFolder) {

        File archive = new File(zipFile);
        try (ZipFile zip = new ZipFile(archive)) {
            new File(extractFolder).mkdir();
            Enumeration<?> zipFileEntries = zip.entries();

            // Process each entry
            while (zipFileEntries.hasMoreElements()) {
                // grab a zip file entry

                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                File destFile = null;
                if (new File(archive, entry.getName()).getCanonicalPath().startsWith(String.valueOf(archive))) {
                    destFile = new File(extractFolder, currentEntry);

                    File destinationParent = destFile.getParentFile();
                    // create the parent directory structure if needed
                    destinationParent.mkdirs();
                    if (!entry.isDirectory()) {
                        BufferedInputStream is = new BufferedInputStream(zip
                                .getInputStream(entry));
                        int currentByte;
                        // establish buffer for writing file
                        byte data[] = new byte[2048];

                        FileOutputStream fos = new FileOutputStream(destFile);
                        BufferedOutputStream dest = new BufferedOutputStream(fos,
                                2048);

                        // read and write until last byte is encountered
                        while ((currentByte = is.read(data, 0, 2048)) != -1) {
                            dest.write(data, 0, currentByte);
                        }
                        dest.flush();
                        dest.close();
                        is.close();
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Deals entries out in turn by index modulo adsCount. With 7 entries and adsCount 3, addData1
     * gets indexes 0, 3 and 6, addData2 gets 1 and 4, and addData3 gets 2 and 5. Entries from an
     * earlier call are cleared first.
     */
    private void SplitArray(ArrayList<AddData> arrayList) {
        addData1.clear();
        addData2.clear();
        addData3.clear();
        for (int i = 0; i < arrayList.size(); i++) {
            if (i % adsCount == 0) {
                addData1.add(arrayList.get(i));
            }
            if (i % adsCount == 1) {
                addData2.add(arrayList.get(i));
            }
            if (i % adsCount == 2) {
                addData3.add(arrayList.get(i));
            }
        }
    }

    /**
     * The loop runs size × 20 times and adds the whole list each time, so the result holds size² ×
     * 20 entries. For 3 entries that is 60 passes and 180 entries; an empty list gives an empty
     * result.
     */
    public ArrayList<AddData> infiniteSize(ArrayList<AddData> arrayList) {
        ArrayList<AddData> infiniteSize = new ArrayList<>();
        for (int i = 0; i < arrayList.size() * 20; i++) {
            infiniteSize.addAll(arrayList);
        }
        return infiniteSize;
    }

    /**
     * Assigned by showExitDialog from the exit dialog's adLayout view and toggled again in
     * onBackPressed.
     */
    private LinearLayout addLayoutdialog;

    /**
     * Sets the shared exit dialog to full width, wrap-content height and a light 0.02 dim. It
     * shows the ad area only when ads are enabled and the network is up, then loads an exit ad
     * into it. Yes dismisses the dialog and finishes the activity; No only dismisses it.
     */
    private void showExitDialog() {


        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.02f;
        dialog.getWindow().setAttributes(layoutParams);

        addLayoutdialog = (LinearLayout) dialog.findViewById(R.id.adLayout);
        Log.e( TAG, "showExitDialog: "+AppUtils.getPrefBoolean(getActivity(),AppConstants.AD_DISABLED_KEY,false) );
        if (AppUtils.getPrefBoolean(getActivity(), AppConstants.AD_DISABLED_KEY, false) || !AppUtils.isNetworkAvailable(getApplicationContext())) {
            addLayoutdialog.setVisibility(View.GONE);
        } else {
            addLayoutdialog.setVisibility(View.VISIBLE);
        }
        android.widget.Button dialogButtonOk = (android.widget.Button) dialog.findViewById(R.id.btnyes);

        android.widget.Button dialogButtonCancle = (android.widget.Button) dialog.findViewById(R.id.btnno);


        // The picked ad index is only logged here.
        int selectedAdForExit = AppUtils.pickRandomAd(getApplicationContext());
        com.pelvavex.photosuit.util.Logger.log(TAG, "*** getRandomAd **" + selectedAdForExit);

        new LocalBaseExitDialog().loadAdonExit(addLayoutdialog, this);

        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                finish();

            }
        });
        dialogButtonCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Display.getSize was added in API 13, hence the NewApi suppression. It returns the display
     * area available to the app, which can leave out the system bars.
     */
    @SuppressLint("NewApi")
    public static int getScreenWidth(Activity ctx) {

        Point size = new Point();
        ctx.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * Reads the same Display.getSize result as getScreenWidth and returns its height.
     */
    @SuppressLint("NewApi")
    public static int getScreenHeight(Activity ctx) {

        Point size = new Point();
        ctx.getWindowManager().getDefaultDisplay().getSize(size);

        return size.y;
    }
}
