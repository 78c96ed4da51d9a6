/*
 * Lets the user pick a sticker from category folders under the app's base path, then hands the
 * chosen file and the incoming image path to StickerEditActivity. On creation, getfile scans the
 * stickers folder into directoryName, thumbList and fileList. setTextforCategory turns folder
 * names into labels for a horizontal category strip, and getImageOfCategory filters fileList into
 * a three-column grid for the selected folder; the strip position is also used as the index into
 * directoryName. CheckDownloandBUtton then compares the number of category folders with per-link
 * counts kept in preferences, which sets pos (the next download link) and decides whether a
 * trailing More entry remains. Choosing More measures that link's file with RetrieveFeedTask,
 * offers it in a bottom dialog, and once DownloadStickerFromServerAsync completes, stores the new
 * folder count under that link and recreates the activity so the scan runs again.
 */
package com.pelvavex.photosuit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavex.adapter.StickerAdapter;
import com.pelvavex.adapter.StickerGridAdapter;
import com.pelvavex.async.DownloadStickerFromServerAsync;
import com.pelvavex.photosuit.util.ShareHelper;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Handles its own previous and next arrow clicks through onClick. The strip's selection is tracked
 * by the static StickerAdapter.row_index, not by a field of this class.
 */
public class StickerActivityNew extends LocalBaseActivity implements View.OnClickListener {

    /**
     * Folder under AppConstants.basePath that holds one subfolder per sticker category. rootPath
     * is rebuilt from it before each scan or count.
     */
    private String Rootfolder = "stickers/";
    /**
     * Both frames are hidden in onCreate, and nothing in this class makes them visible again.
     */
    private FrameLayout ll_sel_pic, ll_sel_picheader;
    private RecyclerView rvCat, rv_grid_sticker;
    private LinearLayoutManager reLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private StickerAdapter stickerAdapter;
    private StickerGridAdapter stickerGridAdapter;
    private ArrayList<String> allImageList = new ArrayList<String>();  // stickerlist
    /**
     * Display labels for the strip, parallel to thumbList. A trailing "More" label marks the
     * download entry, and the arrow and tap handlers all check whether it is last.
     */
    private ArrayList<String> txt_Category_List = new ArrayList<>();
    /**
     * Current grid contents. getImageOfCategory clears and refills this same object and returns
     * it, so the grid adapter and showImageDetails index one list.
     */
    private ArrayList<String> txt_Category_List_new = new ArrayList<>();
    private ArrayList<String> category_1_list;
    private ImageView sticker_img_previous, sticker_img_next;
    private String rootPath;
    private File rootPathDirectory;
    View currentView;
    DownloadStickerFromServerAsync downloadStickerFronServerAsync;
    /**
     * Path of the photo this screen was opened for. It is forwarded unchanged to the editor and
     * stays null when the launching intent carried none.
     */
    private String image_path;
    RetrieveFeedTask retrieveFeedTask;
    /**
     * Set to 1 before each strip-triggered size check so that RetrieveFeedTask shows the download
     * dialog. The shown code never sets it back to 0.
     */
    int flagMB = 0;
    /**
     * Index of the download link to offer next. CheckForNextDownloadLink chooses it, and it is
     * used for the URL, the MB preference key and the download task.
     */
    private int pos = 0;
    /**
     * Names of every folder getfile finds, at any depth, sorted case-insensitively in initTab.
     * Strip position i selects directoryName.get(i) for the grid.
     */
    ArrayList<String> directoryName = new ArrayList<String>();
    ArrayList<String> fileList = new ArrayList<String>();
    /**
     * Thumbnail paths for the strip (files ending in thumb.data), plus the "img_more_download"
     * marker whenever More is offered.
     */
    ArrayList<String> thumbList = new ArrayList<String>();
    /**
     * DirectorySize is the number of immediate subfolders of the stickers folder, measured once in
     * CheckDownloandBUtton.
     */
    int item, DirectorySize;
    private ArrayList<File> fileListsticker = new ArrayList<File>();
    /**
     * Scratch list refilled by each getDirectorySize call; only its size is used.
     */
    private ArrayList<String> TempDirList = new ArrayList<>();

    /**
     * The order of steps matters. The receiver is registered first, then initTab builds the strip
     * and grid from disk. Only after that does CheckDownloandBUtton pick the next download link
     * and rewrite the noMoreDown preference.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_new);

        ll_sel_pic = (FrameLayout) findViewById(R.id.ll_sel_pic);
        ll_sel_picheader = (FrameLayout) findViewById(R.id.ll_sel_picheader);
        ll_sel_pic.setVisibility(View.GONE);
        ll_sel_picheader.setVisibility(View.GONE);

        Logger.log(TAG, "onCreate ::");
        initBC();

        Intent intent = getIntent();
        // The extra is optional. Without it, image_path stays null and the editor is given a null
        // path.
        if (intent.hasExtra(AppConstants.imagePathExtra)) {
            image_path = intent.getStringExtra(AppConstants.imagePathExtra);
        }

        initImageLoader();
        initTab();
        // Both image caches are emptied, so thumbnails and stickers are decoded again from the
        // current files instead of coming from bitmaps cached earlier.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();

        CheckDownloandBUtton();

        // Ads are requested only when a network connection is available.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }

    /**
     * CheckForNextDownloadLink sets this to true when every link counts as downloaded. Being
     * static, it keeps that value across instances in the same process; initTab reads the stored
     * preference instead.
     */
    static boolean noMoreDown;

    /**
     * Builds both lists from a fresh scan. getfile must run before the sort and before
     * setTextforCategory, because both read directoryName. The grid is filled for folder 0 so it
     * matches row_index being reset to 0 below.
     */
    private void initTab() {
        rvCat = findViewById(R.id.rvCat);
        sticker_img_next = findViewById(R.id.sticker_img_next);
        sticker_img_next.setOnClickListener(this);
        sticker_img_previous = findViewById(R.id.sticker_img_previous);
        sticker_img_previous.setOnClickListener(this);

        stickerAdapter = new StickerAdapter(getActivity());
        reLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvCat.setLayoutManager(reLayoutManager);
        rvCat.setItemAnimator(new DefaultItemAnimator());
        rvCat.setAdapter(stickerAdapter);

        rv_grid_sticker = (RecyclerView) findViewById(R.id.rv_grid_sticker);
        stickerGridAdapter = new StickerGridAdapter(getActivity());
        // Three sticker columns per row.
        gridLayoutManager = new GridLayoutManager(this, 3);
        rv_grid_sticker.setLayoutManager(gridLayoutManager);
        rv_grid_sticker.setItemAnimator(new DefaultItemAnimator());

        rv_grid_sticker.setAdapter(stickerGridAdapter);

        rootPath = AppConstants.basePath + Rootfolder; //default path of stickers folder
        rootPathDirectory = new File(rootPath);
        // Fills directoryName, thumbList and fileList as side effects; the list it returns is
        // fileList itself.
        allImageList = getfile(rootPathDirectory);

        // The sort puts folders in case-insensitive name order, so the grid follows folder names
        // whatever order listFiles returned them in.
        if (directoryName != null) {
            Collections.sort(directoryName, new Comparator<String>() {
                @Override
                public int compare(String s, String t1) {
                    return s.compareToIgnoreCase(t1);
                }
            });
        }

        // The grid starts with the first category of the strip; with no category on disk yet it
        // stays empty and only "More" is offered.
        txt_Category_List_new = getImageOfCategory(allImageList.toArray(new String[allImageList.size()]), directoryName.isEmpty() ? "" : directoryName.get(0));

        stickerGridAdapter.addAll(txt_Category_List_new);

        // Runs after the sort, so the labels follow the sorted folder order.
        setTextforCategory();

        // This reads the value saved by CheckForNextDownloadLink on an earlier launch, because
        // CheckDownloandBUtton runs only after initTab returns.
        boolean noMoreDownloads = AppUtils.getPrefBoolean(getActivity(), "noMoreDown", false);
        Log.e(TAG, "initTab: ret-----" + noMoreDownloads);
        if (noMoreDownloads) {
            if (txt_Category_List.get(txt_Category_List.size() - 1).equals("More")) {
                thumbList.remove("img_more_download");
                txt_Category_List.remove("More");
                stickerAdapter.notifyDataSetChanged();
            }
        } else {
            if (noMoreDownloads == false) {
                // Appends the download entry as the last strip item. The "img_more_download"
                // marker is passed to the adapter in place of a thumbnail path.
                thumbList.add("img_more_download");
                txt_Category_List.add("More");
            }
        }
        Log.e(TAG, "initTab: thumb list:::" + thumbList.toString());
        stickerAdapter.addAll(thumbList, txt_Category_List);
        rvCat.setAdapter(stickerAdapter);
        stickerAdapter.notifyDataSetChanged();
        stickerGridAdapter.addAll(txt_Category_List_new);

        for (int i = 0; i < txt_Category_List.size(); i++) {
            Log.e(TAG, "initTab: category list" + txt_Category_List.get(i));
        }

        if (directoryName.size() > 2) {
            Log.e(TAG, "initTab: >2--");
            Log.e(TAG, "initTab: last item " + thumbList.get(thumbList.size() - 1));
        }

        // row_index is static on StickerAdapter. Resetting it here makes the first category the
        // selected one on each new instance.
        StickerAdapter.row_index = 0;

        stickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Each category tap goes through the ad helpers before the grid changes.
                processAd();
                rotateAd();
                changeGridItem(position);
            }
        });

        stickerGridAdapter.setOnItemClickListener(new StickerGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showImageDetails(position);
            }
        });
    }

    /**
     * Opens the editor for the tapped grid sticker. The sticker path comes from
     * txt_Category_List_new, the same list the grid shows. The editor is started only from the
     * ad-dismissed callback, and the finish() right after it closes this screen once the editor is
     * launched.
     */
    private void showImageDetails(int position) {
        processAd();
        rotateAd();
        try {
            Intent intent = new Intent(this, StickerEditActivity.class);
            Log.e(TAG, "showImageDetails: -------img path" + image_path);
            intent.putExtra("sticker_path", txt_Category_List_new.get(position));
            intent.putExtra(AppConstants.imagePathExtra, image_path);
            processDirectAd(getActivity(), new OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(intent, 555);
                    finish();
                }
            });
        } catch (Exception e) {
            // Any failure while building or launching the intent is only logged.
            Logger.logException(e);
        }
    }

    /**
     * Updates the arrow tints for the new position, then either starts the download flow (when
     * More is chosen) or moves the highlight and reloads the grid. With a trailing More, the last
     * real category is itemCount - 2. For example, with four folders plus More (5 items), position
     * 3 greys Next and position 4 is More.
     */
    private void changeGridItem(int position) {
        Log.e(TAG, "changeGridItem: " + stickerAdapter.row_index + " " + position + " " + stickerAdapter.getItemCount());
        if (txt_Category_List.get(txt_Category_List.size() - 1).equals("More")) {
            if (position >= stickerAdapter.getItemCount() - 2) {
                sticker_img_next.setColorFilter(Color.parseColor("#c6c6c6"), PorterDuff.Mode.MULTIPLY);
                // setColorFilter replaces the previous filter, so gray1 is the tint left after
                // these two calls.
                sticker_img_next.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
            } else {
                sticker_img_next.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            }
        } else {
            // Without More, the last category is at itemCount - 1.
            if (position >= stickerAdapter.getItemCount() - 1) {
                sticker_img_next.setColorFilter(Color.parseColor("#c6c6c6"), PorterDuff.Mode.MULTIPLY);
                sticker_img_next.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
            } else {
                sticker_img_next.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            }
        }
        // Previous is greyed only on the first category.
        if (position < 1) {
            sticker_img_previous.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
        } else {
            sticker_img_previous.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        }
        // Reached only for the trailing More entry. Without a connection, the dialog opens with no
        // size line.
        if (position == stickerAdapter.getItemCount() - 1 && txt_Category_List.get(txt_Category_List.size() - 1).equals("More")) {
            Log.e(TAG, "changeGridItem: position:::::::" + AppUtils.getPrefString(getActivity(), ShareHelper.PREF_STICKER_SIZE_MB[pos], ""));
            flagMB = 1;
            if (AppUtils.isNetworkAvailable(getActivity())) {
                retrieveFeedTask = new RetrieveFeedTask();
                retrieveFeedTask.execute();
            } else {
                DownloadStickDialog("");
            }
        } else {
            try {
                Log.e(TAG, "changeGridItem: row_index::::" + stickerAdapter.row_index);
                // findViewHolderForAdapterPosition returns null for rows not currently laid out,
                // so only a bound row can be recoloured directly.
                if (rvCat.findViewHolderForAdapterPosition(stickerAdapter.row_index) != null) {
                    Log.e(TAG, "changeGridItem: not null prev");
                    View previousView = rvCat.findViewHolderForAdapterPosition(stickerAdapter.row_index).itemView;
                    ImageView imageView = previousView.findViewById(R.id.sticker_img_category);
                    ImageView back_img = previousView.findViewById(R.id.sticker_img_category_back);
                    back_img.setVisibility(View.GONE);
                    imageView.setColorFilter(getResources().getColor(R.color.clr_white), PorterDuff.Mode.MULTIPLY);
                }

                // A bound target row is highlighted here; one that the scroll has not laid out yet
                // is highlighted from row_index when it is bound.
                stickerAdapter.row_index = position;
                if (rvCat.findViewHolderForAdapterPosition(position) != null) {
                    Log.e(TAG, "changeGridItem: not null current item" + position);
                    View v = rvCat.findViewHolderForAdapterPosition(position).itemView;
                    ImageView imageView = v.findViewById(R.id.sticker_img_category);
                    ImageView back_img = v.findViewById(R.id.sticker_img_category_back);
                    back_img.setVisibility(View.VISIBLE);
                    imageView.setColorFilter(getResources().getColor(R.color.theme_layout_light), PorterDuff.Mode.MULTIPLY);
                } else {
                    stickerAdapter.notifydata();
                }

                // position indexes directoryName directly, so strip order has to match the sorted
                // folder order. The grid is then scrolled back to its first sticker.
                txt_Category_List_new = getImageOfCategory(allImageList.toArray(new String[allImageList.size()]), directoryName.get(position));
                stickerGridAdapter.addAll(txt_Category_List_new);
                rv_grid_sticker.scrollToPosition(0);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts the category folders once, then starts the link check at index 0. Setting pos and the
     * noMoreDown preference is the result.
     */
    private void CheckDownloandBUtton() {
        rootPath = AppConstants.basePath + Rootfolder; //default path of stickers folder
        File file = new File(rootPath);

        fileListsticker.clear();
        DirectorySize = getDirectorySize(file);
        CheckForNextDownloadLink(0);
    }

    /**
     * Walks the download links from i upward. Let c be the stored folder count for link i (0 if
     * never downloaded). If DirectorySize >= c and c != 0, the link is done and the walk moves to
     * i+1. If DirectorySize < c and DirectorySize <= c / 2 + 1, all counts are cleared and pos
     * returns to 0; if DirectorySize < c but above that threshold, pos = i and the walk continues.
     * If c == 0, the walk stops with pos = i. Example with counts [5, 9]: 10 folders pass both
     * links; 5 folders pass link 0, then 5 <= 9 / 2 + 1 = 5 clears everything.
     */
    private void CheckForNextDownloadLink(int i) {
        Log.e(TAG, "CheckForNextDownloadLink: " + i + "pos " + pos);
        // Check If No More Link Exist
        if (i >= ShareHelper.PREF_STICKER_COUNT.length) {
            if (thumbList.get(thumbList.size() - 1).equals("img_more_download")) {
                thumbList.remove(thumbList.size() - 1);
                txt_Category_List.remove(txt_Category_List.size() - 1);
                stickerAdapter.notifyDataSetChanged();
            }
            noMoreDown = true;
            AppUtils.savePrefBoolean(getActivity(), "noMoreDown", true);
        } else {
            // Each level below the end stores false before it recurses. So true survives only when
            // the walk reaches past the last link; a walk that stops earlier leaves false stored.
            AppUtils.savePrefBoolean(getActivity(), "noMoreDown", false);
        }

        if (i < ShareHelper.PREF_STICKER_COUNT.length) {
            Logger.log(TAG, "Link Number ==>> " + i);
            Logger.log(TAG, "FileCount==>" + i + " - " + AppUtils.getPrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[i], 0));
            Logger.log(TAG, "--==SizeArray==--count:" + stickerAdapter.getItemCount());
            // A stored count of 0 never counts as downloaded, so a link that was never fetched is
            // not skipped.
            if (DirectorySize >= AppUtils.getPrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[i], 0) && AppUtils.getPrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[i], 0) != 0) {
                Logger.log(TAG, "--==stickerSizeINN==--" + DirectorySize);
                Logger.log(TAG, "--==PrefDirSize==--" + AppUtils.getPrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[i], 0));
                CheckForNextDownloadLink(i + 1);
            } else if (DirectorySize < AppUtils.getPrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[i], 0)) {
                Logger.log(TAG, "--==PrefDirSize==--" + AppUtils.getPrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[i], 0));
                Logger.log(TAG, "--==stickerSizeOUT=<<<=--" + DirectorySize);

                // Integer division: with c = 9 the threshold is 5, so 5 or fewer folders resets
                // every stored count.
                if (DirectorySize <= ((AppUtils.getPrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[i], 0) / 2) + 1)) {
                    pos = 0;
                    // Resets every link's stored count to 0, so the next check finds link 0 not
                    // downloaded and offers it.
                    for (int j = 0; j < ShareHelper.PREF_STICKER_COUNT.length; j++) { // clear all pref
                        AppUtils.savePrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[j], 0);
                    }
                } else {
                    pos = i;
                    CheckForNextDownloadLink(i + 1);
                }
            } else {
                // Link i has no recorded download (c == 0), so it becomes the link offered next
                // and the walk stops.
                pos = i;
                Logger.log(TAG, "--==stickerSizeOUT==--" + DirectorySize);
                Logger.log(TAG, "--==PrefDirSize==--" + AppUtils.getPrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[i], 0));
            }
        }
    }

    /**
     * Recursive scan. Every folder name at any depth is appended to directoryName and its contents
     * are scanned. Only names ending in .data are kept: thumb.data files go to thumbList and the
     * rest to fileList. The fields accumulate and are never cleared here, so each call adds to
     * what earlier scans found; the return value is always fileList.
     */
    public ArrayList<String> getfile(File dir) { // directories and files

        File listFile[] = dir.listFiles();
        // listFiles returns null when the path is missing or is not a folder, and that leaves all
        // lists unchanged.
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    directoryName.add(listFile[i].getName());
                    getfile(listFile[i]);
                } else if (listFile[i].getName().endsWith(".data")) {
                    if (listFile[i].getName().endsWith("thumb.data")) {
                        thumbList.add("file://" + listFile[i].getAbsolutePath());
                        // Re-sorted after each insertion, so thumbList stays in case-insensitive
                        // path order throughout the scan.
                        Collections.sort(thumbList, new Comparator<String>() {
                            @Override
                            public int compare(String s, String t1) {
                                return s.compareToIgnoreCase(t1);
                            }
                        });

                    } else {
                        fileList.add("file://" + listFile[i].getAbsolutePath());
                    }
                }
            }
        }
        return fileList;
    }

    // method for display image of particular category
    public ArrayList<String> getImageOfCategory(String allImageList[], String categoryText) {
        // Clears and refills txt_Category_List_new in place, so the list previously given to the
        // grid adapter changes as well. Matching is by substring: a path is kept when it contains
        // categoryText anywhere. The kept paths stay in fileList order.
        txt_Category_List_new.clear();
        Logger.log(TAG, "txt_cat :" + txt_Category_List.size());
        int count = 0;
        String categoryWiseFile[] = new String[allImageList.length];
        for (int i = 0; i < allImageList.length; i++) {
            if (allImageList[i].contains(categoryText)) {
                Logger.log(TAG, "content :: " + allImageList[i]);
                txt_Category_List_new.add(allImageList[i]);
                Logger.log(TAG, "count :" + count);
                categoryWiseFile[count] = allImageList[i];
                count++;
            }
        }
        return txt_Category_List_new;
    }

    // method for display category text
    private void setTextforCategory() {
        // Labels are rebuilt from scratch, one per folder name among the first 50 that contain an
        // underscore. Each label is the text after the first underscore with its first letter
        // capitalised, e.g. 02_love_quotes becomes Love_quotes. Names without an underscore, and
        // any beyond the fiftieth, get no label.
        txt_Category_List.clear();
        for (int i = 0; i < 50; i++) {
            if (directoryName.size() > i) {
                if (directoryName.get(i).contains("_")) {
                    String text = directoryName.get(i).substring(directoryName.get(i).indexOf("_") + 1);
                    String label = text.substring(0, 1).toUpperCase() + text.substring(1);
                    txt_Category_List.add(label);
                    Log.e(TAG, "setTextforCategory: text:::" + label);
                }
            }
        }
    }

    /**
     * Both arrows step the strip selection by one through changeGridItem, which also resets the
     * arrow tints. A step happens only when the currently selected row is bound.
     */
    @Override
    public void onClick(View v) {
        processAd();
        rotateAd();
        switch (v.getId()) {
            case R.id.sticker_img_previous:
                // Previous is greyed when the step will land on position 0 (row_index 1), or when
                // already at position 0.
                if (stickerAdapter.row_index <= 1) {
                    sticker_img_previous.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
                } else {
                    sticker_img_previous.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                }
                // No step is taken from position 0.
                if (stickerAdapter.row_index - 1 >= 0) {
                    Log.e(TAG, "onClick: " + (rvCat.findViewHolderForAdapterPosition(stickerAdapter.row_index) == null));
                    if (rvCat.findViewHolderForAdapterPosition(stickerAdapter.row_index) != null) {
                        ImageView img = rvCat.findViewHolderForAdapterPosition(stickerAdapter.row_index).itemView.findViewById(R.id.sticker_img_category);
                        img.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
                        rvCat.scrollToPosition(stickerAdapter.row_index - 2);
                        if (item >= 0) {
                            changeGridItem(stickerAdapter.row_index - 1);
                        }
                    }
                }
                break;
            case R.id.sticker_img_next:
                Log.e(TAG, "onClick: more download::::: SIZE" + stickerAdapter.getItemCount() + " " + stickerAdapter.row_index);

                if (!txt_Category_List.get(txt_Category_List.size() - 1).equals("More")) {
                    Log.e(TAG, "onClick: more download:::::inside more" + (stickerAdapter.getItemCount() - 2) + " " + stickerAdapter.row_index);
                    // Without More, Next greys when the step lands on the last item. For example,
                    // with 4 items and row_index 2, 3 >= 3.
                    if (stickerAdapter.row_index + 1 >= stickerAdapter.getItemCount() - 1) {
                        sticker_img_next.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
                    } else {
                        sticker_img_next.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                    }
                } else {
                    // With More, the last real category is itemCount - 2, so Next greys once
                    // row_index reaches itemCount - 3. For example, with four folders plus More (5
                    // items), row_index 2 steps to 3, the last folder.
                    if (stickerAdapter.row_index >= stickerAdapter.getItemCount() - 3) {
                        sticker_img_next.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
                    } else {
                        sticker_img_next.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                    }
                }
                Log.e(TAG, "onClick:----next ");
                if (!txt_Category_List.get(txt_Category_List.size() - 1).equals("More")) {
                    Log.e(TAG, "onClick:----next more ");
                    if (stickerAdapter.row_index + 1 < stickerAdapter.getItemCount()) {
                        if (rvCat.findViewHolderForAdapterPosition(stickerAdapter.row_index) != null) {
                            ImageView img = rvCat.findViewHolderForAdapterPosition(stickerAdapter.row_index).itemView.findViewById(R.id.sticker_img_category);
                            TextView txt = rvCat.findViewHolderForAdapterPosition(stickerAdapter.row_index).itemView.findViewById(R.id.sticker_txt_category_1);
                            img.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
                            rvCat.scrollToPosition(stickerAdapter.row_index + 2);
                            changeGridItem(stickerAdapter.row_index + 1);
                        }
                    }
                } else {
                    // The guard stops one item early so Next never selects More. For example, with
                    // 5 items and row_index 3, 4 < 4 is false and no step happens.
                    if (stickerAdapter.row_index + 1 < stickerAdapter.getItemCount() - 1) {
                        if (rvCat.findViewHolderForAdapterPosition(stickerAdapter.row_index) != null) {
                            ImageView img = rvCat.findViewHolderForAdapterPosition(stickerAdapter.row_index).itemView.findViewById(R.id.sticker_img_category);
                            TextView txt = rvCat.findViewHolderForAdapterPosition(stickerAdapter.row_index).itemView.findViewById(R.id.sticker_txt_category_1);
                            img.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
                            rvCat.scrollToPosition(stickerAdapter.row_index + 2);
                            changeGridItem(stickerAdapter.row_index + 1);
                        }
                    }
                }
                break;

        }
    }

    /**
     * Variant of changeGridItem that leaves the arrow tints and the old row alone. It changes
     * row_index and the grid only when the target row is bound; a target scrolled out of view is
     * ignored.
     */
    private void changeGridItemnextprev(int position) {
        Log.e(TAG, "changeGridItem: " + stickerAdapter.row_index + " " + position);

        if (position == stickerAdapter.getItemCount() - 1 && txt_Category_List.get(txt_Category_List.size() - 1).equals("More")) {
            Log.e(TAG, "changeGridItem: position:::::::" + AppUtils.getPrefString(getActivity(), ShareHelper.PREF_STICKER_SIZE_MB[pos], ""));
            flagMB = 1;
            if (AppUtils.isNetworkAvailable(getActivity())) {
                retrieveFeedTask = new RetrieveFeedTask();
                retrieveFeedTask.execute();
            } else {
                DownloadStickDialog("");
            }
        } else {
            try {
                Log.e(TAG, "changeGridItem: row_index::::" + stickerAdapter.row_index + " " + position);
                if (rvCat.findViewHolderForAdapterPosition(position) != null) {
                    Log.e(TAG, "changeGridItem: not null current item" + position);
                    stickerAdapter.row_index = position;
                    View v = rvCat.findViewHolderForAdapterPosition(position).itemView;
                    ImageView imageView = v.findViewById(R.id.sticker_img_category);
                    ImageView back_img = v.findViewById(R.id.sticker_img_category_back);
                    back_img.setVisibility(View.VISIBLE);
                    imageView.setColorFilter(getResources().getColor(R.color.theme_layout_light), PorterDuff.Mode.MULTIPLY);

                    txt_Category_List_new = getImageOfCategory(allImageList.toArray(new String[allImageList.size()]), directoryName.get(position));
                    stickerGridAdapter.addAll(txt_Category_List_new);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Measures the download for link pos without fetching it. The background step opens a
     * connection and returns its Content-Length, and onPostExecute converts that to MB. The
     * progress indicator is shown before and hidden after, on the UI thread.
     */
    class RetrieveFeedTask extends AsyncTask<Void, Void, Float> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected Float doInBackground(Void... urls) {
            URL url = null;
            try {
                url = new URL(ShareHelper.getStickerUrl(getActivity(), pos));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            URLConnection urlConnection = null;
            try {
                urlConnection = url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                urlConnection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // getContentLength returns -1 when the length is unknown, and this reaches
            // onPostExecute as -1.0.
            return (float) urlConnection.getContentLength();
        }

        @Override
        protected void onPostExecute(Float fileSizeInBytes) {
            // Bytes are converted to MB and rounded to two decimals. Example: 3,670,016 bytes /
            // 1024 / 1024 = 3.5. An unknown length (-1, also when the server cannot be reached)
            // opens the dialog without a size.
            float fileSizeInKB = fileSizeInBytes / 1024;

            float fileSizeInMB = fileSizeInKB / 1024;
            fileSizeInMB = Redondear(fileSizeInMB, 2);
            Logger.log(TAG, "fileSizeInMB ::" + fileSizeInMB);

            // Only the strip's More path sets flagMB. Otherwise the stored size for link pos is
            // compared with the new value and the result is only logged.
            if (flagMB == 1) {
                DownloadStickDialog(fileSizeInBytes < 0 ? "" : "" + fileSizeInMB);
            } else {
                if (!AppUtils.getPrefString(getActivity(), ShareHelper.PREF_STICKER_SIZE_MB[pos], "0").equals("" + fileSizeInMB)) {
                    Logger.log(TAG, "MMMMBBBB" + fileSizeInMB);
                } else {
                    Logger.log(TAG, "ELSE MMMMBBBB" + fileSizeInMB);
                }
            }
            setProgress(false);
        }
    }

    /**
     * Rounds through BigDecimal with HALF_EVEN, so an exact tie goes to the even digit: 0.125
     * gives 0.12 and 0.375 gives 0.38. new BigDecimal(float) uses the float's exact binary value,
     * so a value that only looks like a tie rounds by its true value.
     */
    public static float Redondear(float valor, int precision) {
        BigDecimal bd = new BigDecimal(valor);
        bd = bd.setScale(precision, RoundingMode.HALF_EVEN);
        return bd.floatValue();
    }

    /**
     * Bottom-aligned, transparent, untitled dialog that confirms downloading link pos. An empty mb
     * hides the size line; otherwise the line reads e.g. "3.5 MB " followed by the
     * download_sub_mb_msg string. Nothing is built or shown when the dialog has no window, and
     * show is skipped while the activity is finishing.
     */
    private void DownloadStickDialog(String mb) { // download files dialog
        final Dialog dialogspinner = new Dialog(getActivity(), R.style.DialogTheme);
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialogspinner.getWindow() != null) {
            dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            Window window = dialogspinner.getWindow();
            dialogspinner.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Starts from the window's current attributes so only the gravity changes.
            wmlp.copyFrom(window.getAttributes());
            wmlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wmlp);

            @SuppressLint("InflateParams")
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_download_sticker, null);
            TextView tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);

            tvTitleText.setTypeface(AppUtils.loadMediumFont(getActivity()));

            ImageView iv_close_dialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
            TextView txt_now = (TextView) view.findViewById(R.id.txt_now);
            TextView txt_later = (TextView) view.findViewById(R.id.txt_later);
            TextView txt_msg_mb = (TextView) view.findViewById(R.id.txt_msg_mb);
            if (mb.isEmpty()) {
                txt_msg_mb.setVisibility(View.GONE);
            } else {
                txt_msg_mb.setText(mb + " MB " + getString(R.string.download_sub_mb_msg));
            }
            dialogspinner.setContentView(view);
            if (!getActivity().isFinishing()) {
                dialogspinner.show();
            }
            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogspinner.dismiss();
                }
            });
            // Now dismisses the dialog first and then starts the download; Close and Later only
            // dismiss.
            txt_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogspinner.dismiss();
                    DownloadSticker();
                }
            });
            txt_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogspinner.dismiss();
                }
            });
        }
    }

    /**
     * Runs the download task for link pos, or shows an alert when there is no connection. pos is
     * read when the task is created, so the link chosen by CheckForNextDownloadLink is the one
     * fetched.
     */
    private void DownloadSticker() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            Log.e(TAG, "DownloadSticker:------------------ " + pos);
            downloadStickerFronServerAsync = new DownloadStickerFromServerAsync(getActivity(), true, pos, new DownloadStickerFromServerAsync.OnTaskStateListner() {
                @Override
                public void onTaskStarted() {
                }

                @Override
                public void onTaskRunning() {
                }

                @Override
                public void onTaskCompleted() {
                    // On completion, the new folder count is stored under this link's count key.
                    // CheckForNextDownloadLink then treats the link as done while at least that
                    // many category folders exist; e.g. 6 folders after the download stores 6.
                    rootPath = AppConstants.basePath + Rootfolder;
                    File file = new File(rootPath);
                    fileListsticker.clear();
                    try {
                        File deletedir = new File(AppConstants.basePath + Rootfolder + ShareHelper.STICKER_FILE_NAMES[pos]);
                        // File.delete removes only a file or an empty folder and returns false
                        // otherwise; the result is not checked.
                        deletedir.delete();
                        final int stickerSizeAfterDownload = getDirectorySize(file);
                        Logger.log(TAG, "--==stickerSizeAfterDownload==--" + stickerSizeAfterDownload);
                        AppUtils.savePrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[pos], stickerSizeAfterDownload);
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();
                        // recreate rebuilds the activity, so onCreate rescans the folder and picks
                        // the next link.
                        getActivity().recreate();
                    } catch (Exception e) {
                        // A failure in this block is only logged, and if it happens before
                        // recreate, the activity is not rebuilt.
                        Logger.logException(e);
                    }
                }

                @Override
                public void onTaskFail() {
                }

            });
            downloadStickerFronServerAsync.execute();

        } else {
            alert.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }

    /**
     * Counts only immediate subfolders of file, ignoring plain files and deeper levels. A missing
     * folder gives 0.
     */
    public int getDirectorySize(File file) {
        TempDirList.clear();
        File listFile[] = file.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    TempDirList.add(listFile[i].getName());
                }
            }
        }
        return TempDirList.size();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unregisters the finish receiver before the base class tears the activity down.
     */
    @Override
    public void onDestroy() {
        destroyBC();
        Log.e(TAG, "ONDESTROYYY FRAGMENT");
        Logger.log(TAG, "onDestroy ::");
        super.onDestroy();
    }

    /**
     * Another component can close this screen by broadcasting ACTION_STICKER_FINISH. The action
     * check repeats the filter's own condition.
     */
    BroadcastReceiver stickerFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_STICKER_FINISH")) {
                Logger.log(TAG, "ACTION_STICKER_FINISH");
                getActivity().finish();
            }
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy, so the receiver is active for the whole
     * lifetime of the activity. Exceptions are printed and ignored.
     */
    private void initBC() {
        try {
            registerReceiver(stickerFinishReceiver, new IntentFilter("ACTION_STICKER_FINISH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * caught here.
     */
    private void destroyBC() {
        try {
            unregisterReceiver(stickerFinishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
