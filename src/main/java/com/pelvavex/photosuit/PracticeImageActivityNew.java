/*
 * Shows picture packs stored under the app's storage folder as a horizontal strip of categories
 * above a three-column grid of that category's images, and opens DashActivity with the chosen
 * image path or with a photo taken by the camera or picked from the gallery. getfile scans the
 * folder once and fills directoryName, thumbList and fileList, setTextforCategory turns folder
 * names into strip labels, and getImageOfCategory filters fileList into the grid.
 * stickerAdapter.row_index is the shared selection that changeGridItem and the arrow buttons move.
 * A last strip entry labelled "More" starts the download flow: RetrieveFeedTask reads the pack
 * size, DownloadStickDialog asks the user, and DownloadSticker fetches pack pos, records the new
 * folder count and recreates the activity. The receiver registered in onCreate and removed in
 * onDestroy closes the screen when "ACTION_STICKER_FINISH" is broadcast.
 */
package com.pelvavex.photosuit;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvavex.adapter.StickerAdapter;
import com.pelvavex.adapter.StickerGridAdapter;
import com.pelvavex.async.DownloadStickerFromServerAsync;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.ShareHelper;
import com.pelvavex.photosuit.util.UriPathResolver;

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
 * Acts as the click listener for the next and previous arrow buttons, which step the strip
 * selection and wrap around at both ends.
 */
public class PracticeImageActivityNew extends LocalBaseActivity implements View.OnClickListener {


    /**
     * Button that opens the camera or gallery chooser; its touch listener swaps its background and
     * title colour while it is pressed.
     */
    private FrameLayout ll_sel_pic;
    private TextView tv_title;
    private RecyclerView rvCat;
    private ImageView sticker_img_next, sticker_img_previous;
    private StickerAdapter stickerAdapter;
    private StickerGridAdapter stickerGridAdapter;
    private LinearLayoutManager reLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView rv_grid_sticker;
    /**
     * Subfolder appended to AppConstants.STORAGE_PATH. Each direct subdirectory of it counts as
     * one category, both for the strip and for the folder count used to choose the next pack.
     */
    private String Rootfolder = "practice/";
    View v;
    private ArrayList<String> category_1_list;
    /**
     * After initTab this is the same list object as fileList, because getfile returns that field.
     */
    private ArrayList<String> allImageList = new ArrayList<>();
    /**
     * Display labels built from the sorted folder names. They are handed to stickerAdapter
     * together with thumbList, and the last label is checked for "More".
     */
    private ArrayList<String> txt_Category_List = new ArrayList<>();
    /**
     * Paths shown in the grid. getImageOfCategory clears and refills this same list and returns
     * it, so every assignment from that method leaves this field pointing at the same object.
     */
    private ArrayList<String> txt_Category_List_new = new ArrayList<>();

    File fileUri;
    /**
     * Set to 1 before RetrieveFeedTask runs so that onPostExecute opens the download dialog
     * instead of only logging the size.
     */
    int flagMB = 0;
    /**
     * Index of the pack to download next, chosen by CheckForNextDownloadLink and read by
     * DownloadSticker and RetrieveFeedTask. It is separate from the position parameters that
     * several methods also call pos.
     */
    private int pos = 0;
    /**
     * Number of category folders counted when the screen opens, compared against the saved
     * per-pack counts.
     */
    int DirectorySize;
    RetrieveFeedTask retrieveFeedTask;
    DownloadStickerFromServerAsync downloadStickerFronServerAsync;
    /**
     * directoryName, fileList and thumbList are only ever appended to by getfile. They rely on the
     * activity being recreated after a download to start out empty again.
     */
    ArrayList<String> directoryName = new ArrayList<>();
    ArrayList<String> fileList = new ArrayList<>();
    ArrayList<String> thumbList = new ArrayList<>();

    private ArrayList<File> fileListsticker = new ArrayList<>();
    /**
     * Scratch list that getDirectorySize clears and refills on each call. Only its size is used.
     */
    private ArrayList<String> TempDirList = new ArrayList<>();
    private String rootPath;
    private File rootPathDirectory;
    int item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_sticker_new);

        ll_sel_pic = findViewById(R.id.ll_sel_pic);
        tv_title = findViewById(R.id.tv_title);

        Logger.log(TAG, "onCreate ::");

        // The receiver is registered first so that a finish broadcast sent while this screen is
        // open always reaches it.
        initBC();
        getIntent().hasExtra(AppConstants.EXTRA_PATH);
        initImageLoader();
        // initTab must run before CheckDownloandBUtton, because CheckForNextDownloadLink reads
        // stickerAdapter.getItemCount() and the adapter is created in initTab.
        initTab();
        CheckDownloandBUtton();
        if (AppUtils.isNetworkAvailable(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
        ll_sel_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processAd();
                rotateAd();
            }
        });
        // Returns false so the event is not consumed and the click listener still fires. Only the
        // pressed look is changed here.
        ll_sel_pic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ll_sel_pic.setBackgroundResource(R.drawable.border_with_radius_selcted);
                    tv_title.setTextColor(getResources().getColor(R.color.white));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ll_sel_pic.setBackgroundResource(R.drawable.border_with_radius);
                    tv_title.setTextColor(getResources().getColor(R.color.black));
                }
                return false;
            }
        });
        ll_sel_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                processAd();
                rotateAd();


                // Bottom-anchored chooser with a transparent window background. Its two rows start
                // the camera or the gallery flow.
                Dialog dialog = new Dialog(AppUtils.createDialogThemeWrapper(getActivity()), R.style.DialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                    Window window = dialog.getWindow();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    // Copies the window's current attributes first, so that only the gravity
                    // changes when they are written back.
                    wmlp.copyFrom(window.getAttributes());
                    wmlp.gravity = Gravity.BOTTOM;
                    window.setAttributes(wmlp);
                    View view = getLayoutInflater().inflate(R.layout.dialog_select_pic, null);
                    LinearLayout llImage_Gallery = (LinearLayout) view.findViewById(R.id.ll_gallery);
                    LinearLayout llImage_Camera = (LinearLayout) view.findViewById(R.id.ll_camera);
                    llImage_Camera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            Logger.log(TAG, "***** Process Ad 1 ***** ");
                            processAd();
                            rotateAd();

                            // Devices without a camera get an alert instead of the capture intent.
                            if (!AppUtils.hasCamera(getActivity())) {
                                alert.showAlert(getActivity(), getString(R.string.camera_not_found));
                            } else {
                                OnClickCamera();
                            }
                        }
                    });
                    llImage_Gallery.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.log(TAG, "***** Process Ad 2 ***** ");
                            processAd();
                            rotateAd();
                            OnClickGallery();

                        }
                    });
                    dialog.setContentView(view);
                    dialog.show();
                }
            }
        });
    }


    /**
     * Builds the category strip and the image grid from the files on disk, then wires their item
     * clicks: a strip tap switches category and a grid tap opens the image.
     */
    private void initTab() {


        rvCat = (RecyclerView) findViewById(R.id.rvCat);
        sticker_img_next = (ImageView) findViewById(R.id.sticker_img_next);
        sticker_img_next.setOnClickListener(this);
        sticker_img_previous = (ImageView) findViewById(R.id.sticker_img_previous);
        sticker_img_previous.setOnClickListener(this);
        stickerAdapter = new StickerAdapter(getActivity());

        reLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvCat.setLayoutManager(reLayoutManager);
        rvCat.setItemAnimator(new DefaultItemAnimator());
        rvCat.setAdapter(stickerAdapter);


        rv_grid_sticker = (RecyclerView) findViewById(R.id.rv_grid_sticker);

        stickerGridAdapter = new StickerGridAdapter(getActivity());
        gridLayoutManager = new GridLayoutManager(this, 3);
        rv_grid_sticker.setLayoutManager(gridLayoutManager);
        rv_grid_sticker.setItemAnimator(new DefaultItemAnimator());
        rv_grid_sticker.setAdapter(stickerGridAdapter);


        rootPath = AppConstants.STORAGE_PATH + Rootfolder;
        rootPathDirectory = new File(rootPath);
        // Fills directoryName and thumbList as side effects and returns the list of non-thumbnail
        // ".data" paths.
        allImageList = getfile(rootPathDirectory);


        // Sorting the names case-insensitively keeps folder index i in step with the sorted
        // thumbList, whose paths start with the same folder names. For example, folders
        // "2_animals" and "1_birds" become "1_birds", "2_animals", and their thumbnails sort in
        // the same order. This holds only while each folder holds one thumbnail.
        if (directoryName != null) {

            Collections.sort(directoryName, new Comparator<String>() {
                @Override
                public int compare(final String object1, final String object2) {
                    return object1.compareToIgnoreCase(object2);
                }
            });
        }

        // The grid starts with the first category of the strip; with no category on disk yet it
        // stays empty.
        txt_Category_List_new = getImageOfCategory(allImageList.toArray(new String[allImageList.size()]), directoryName.isEmpty() ? "" : directoryName.get(0));

        stickerGridAdapter.addAll(txt_Category_List_new);
        // Labels come from the already sorted directoryName. A folder without an underscore adds
        // no label, which moves every later label one place against its thumbnail.
        setTextforCategory();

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
            Log.e(TAG, "initTab: last item " + thumbList.get((thumbList.size()) - 1));
        }

        // A strip tap goes through changeGridItem, which either switches the grid or, on a final
        // "More" entry, starts the download flow.
        stickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                processAd();
                rotateAd();
                changeGridItem(position);

            }
        });
        // The grid position indexes txt_Category_List_new, which is the list most recently
        // produced by getImageOfCategory.
        stickerGridAdapter.setOnItemClickListener(new StickerGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                processAd();
                rotateAd();
                Log.e(TAG, "onItemClick: path :" + txt_Category_List_new.get(position));

                if (position <= txt_Category_List_new.size()) {
                    Logger.log(TAG, "stickerData.get(position)" + txt_Category_List_new.get(position));
                    try {
                        Start_Dashboard(txt_Category_List_new.get(position));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        });

        // Marks the first chip as selected to match the grid, which was filled from the first
        // folder.
        stickerAdapter.row_index = 0;

    }

    /**
     * Opens DashActivity with the path in the "image_uri" extra, but only after processDirectAd
     * reports the ad as dismissed. This activity then finishes. A null or empty path shows the
     * missing-picture alert instead.
     */
    private void Start_Dashboard(String cropp_path) {


        if (cropp_path != null && cropp_path.length() != 0) {
            Logger.log(TAG, "cropp_path::" + cropp_path);
            final Intent intent = new Intent(getActivity(), DashActivity.class);
            intent.putExtra("image_uri", cropp_path);

            processDirectAd(getActivity(), new OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(intent, 9824);
                    finish();
                }
            });
        } else {
            alert.showAlert(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }


    /**
     * Switches the selected strip entry to pos and reloads the grid. If pos is the last entry and
     * its label is "More", it instead looks up the pack size when online, or opens the download
     * dialog without a size when offline.
     */
    private void changeGridItem(int pos) {
        Log.e(TAG, "changeGridItem: " + stickerAdapter.row_index + " " + pos);
        if (pos == stickerAdapter.getItemCount() - 1 && txt_Category_List.get(txt_Category_List.size() - 1).equals("More")) {
            // This reads the field pos, the index of the pack to download, not the tapped
            // position.
            Log.e(TAG, "changeGridItem: position:::::::" + AppUtils.getPrefString(getActivity(), ShareHelper.PREF_STICKER_SIZE_MB[this.pos], ""));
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
                // The old chip is reset only if its view is currently laid out: its highlight
                // background is hidden and it gets a white multiply tint.
                if (rvCat.findViewHolderForAdapterPosition(stickerAdapter.row_index) != null) {
                    Log.e(TAG, "changeGridItem: not null prev");
                    View view = rvCat.findViewHolderForAdapterPosition(stickerAdapter.row_index).itemView;
                    ImageView imageView = (ImageView) view.findViewById(R.id.sticker_img_category);
                    ImageView imageView_back = (ImageView) view.findViewById(R.id.sticker_img_category_back);
                    imageView_back.setVisibility(View.GONE);
                    imageView.setColorFilter(getResources().getColor(R.color.clr_white), PorterDuff.Mode.MULTIPLY);

                }

                // A visible chip is highlighted here; one that the scroll has not laid out yet is
                // highlighted from row_index when it is bound.
                stickerAdapter.row_index = pos;
                if (rvCat.findViewHolderForAdapterPosition(pos) != null) {
                    Log.e(TAG, "changeGridItem: not null current item");
                    View view = rvCat.findViewHolderForAdapterPosition(pos).itemView;
                    ImageView imageView = (ImageView) view.findViewById(R.id.sticker_img_category);
                    ImageView imageView_back = (ImageView) view.findViewById(R.id.sticker_img_category_back);
                    imageView_back.setVisibility(View.VISIBLE);
                    imageView.setColorFilter(getResources().getColor(R.color.theme_layout_light), PorterDuff.Mode.MULTIPLY);
                } else {
                    stickerAdapter.notifydata();
                }

                // The folder name at the same index as the strip position picks the grid files,
                // which relies on the matching sort orders set up in initTab.
                txt_Category_List_new = getImageOfCategory(allImageList.toArray(new String[allImageList.size()]), directoryName.get(pos));
                for (int i = 0; i < txt_Category_List_new.size(); i++) {

                    Log.e(TAG, "changeGridItem: " + txt_Category_List_new.get(i));

                }
                stickerGridAdapter.addAll(txt_Category_List_new);


            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Counts the category folders now on disk and picks the pack to download next, starting the
     * check from index 0.
     */
    private void CheckDownloandBUtton() {
        rootPath = AppConstants.STORAGE_PATH + Rootfolder;
        File rootPathDirectory = new File(rootPath);
        fileListsticker.clear();
        DirectorySize = getDirectorySize(rootPathDirectory);
        CheckForNextDownloadLink(0);
    }

    // Walks the download links and picks the first sticker pack whose saved folder count is not yet reached.
    private void CheckForNextDownloadLink(int j) {
        // PREF_STICKER_COUNT[j] holds the folder count saved after pack j finished downloading, or
        // 0. If the folder count has reached a non-zero saved value, pack j is treated as done and
        // the next pack is checked. If the count is at or below half the saved value plus one,
        // folders are treated as lost, every saved count is reset and pos becomes 0. For example,
        // saved counts [5, 9, 0] with 9 folders give pos 2, while a saved 5 with 3 folders (3 <=
        // 5/2+1) resets everything.
        if (j < ShareHelper.PREF_STICKER_COUNT.length) {
            Logger.log(TAG, "Link Number ==>> " + j);
            Logger.log(TAG, "FileCount==>" + j + " - " + AppUtils.getPrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[j], 0));
            Logger.log(TAG, "--==SizeArray==--" + "count:" + stickerAdapter.getItemCount());


            if ((DirectorySize >= AppUtils.getPrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[j], 0)) && (AppUtils.getPrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[j], 0) != 0)) {
                Logger.log(TAG, "--==stickerSizeINN==--" + DirectorySize);
                Logger.log(TAG, "--==PrefDirSize==--" + AppUtils.getPrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[j], 0));


                CheckForNextDownloadLink(j + 1);
            } else if ((DirectorySize < AppUtils.getPrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[j], 0))) {
                Logger.log(TAG, "--==PrefDirSize==--" + AppUtils.getPrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[j], 0));
                Logger.log(TAG, "--==stickerSizeOUT=<<<=--" + DirectorySize);

                if (DirectorySize <= ((AppUtils.getPrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[j], 0) / 2) + 1)) {
                    pos = 0;
                    for (int k = 0; k < ShareHelper.PREF_STICKER_COUNT.length; k++) {

                        AppUtils.savePrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[k], 0);
                    }
                } else {
                    pos = j;
                    CheckForNextDownloadLink(j + 1);
                }
            } else {
                // Reached when the saved count for j is 0, so pack j has not been downloaded and
                // becomes the next pack.
                pos = j;
                Logger.log(TAG, "--==stickerSizeOUT==--" + DirectorySize);
                Logger.log(TAG, "--==PrefDirSize==--" + AppUtils.getPrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[j], 0));
            }
        }
    }


    public ArrayList<String> getfile(File dir) {

        File listFile[] = dir.listFiles();

        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {
                    directoryName.add(listFile[i].getName());
                    getfile(listFile[i]);

                } else {
                    if (listFile[i].getName().endsWith(".data")) {
                        if (listFile[i].getName().endsWith("thumb.data")) {
                            thumbList.add("file://" + listFile[i].getAbsolutePath());
                            // Re-sorted after every insert, so the list stays in case-insensitive
                            // path order as it grows.
                            Collections.sort(thumbList, new Comparator<String>() {
                                @Override
                                public int compare(String o1, String o2) {
                                    return o1.compareToIgnoreCase(o2);
                                }
                            });
                        } else {
                            fileList.add("file://" + listFile[i].getAbsolutePath());
                        }
                    }

                }

            }
        }
        return fileList;
    }

    /**
     * Keeps every path that contains text anywhere in it. This is a plain substring test, so "cat"
     * also matches a folder named "cats". An empty text matches every path. The working array and
     * counter are only logged; the returned value is the shared field.
     */
    public ArrayList<String> getImageOfCategory(String[] txt_list, String text) {
        txt_Category_List_new.clear();
        Logger.log(TAG, "txt_cat :" + txt_Category_List.size());
        String[] categoryWiseFile = new String[txt_list.length];
        int index = 0;
        for (int y = 0; y < txt_list.length; y++) {
            if (txt_list[y].contains(text)) {
                Logger.log(TAG, "content :: " + txt_list[y]);
                txt_Category_List_new.add(txt_list[y]);
                Logger.log(TAG, "count :" + index);
                categoryWiseFile[index] = txt_list[y];
                index++;
            }
        }

        Log.e(TAG, "initTab: --------inside" + txt_Category_List_new.size() + " " + categoryWiseFile.length);
        return txt_Category_List_new;


    }

    /**
     * Turns up to the first 50 folder names into labels by taking the text after the first
     * underscore and capitalising its first letter, so "03_animals" becomes "Animals". Labels are
     * appended, never cleared.
     */
    private void setTextforCategory() {
        int i = 0;
        for (i = 0; i < 50; i++) {

            if (directoryName.size() > i)
                if (directoryName.get(i).contains("_")) {
                    String text = directoryName.get(i).substring(directoryName.get(i).indexOf("_") + 1);

                    String category_name = text.substring(0, 1).toUpperCase() + text.substring(1);

                    txt_Category_List.add(category_name);
                    Log.e(TAG, "setTextforCategory: text:::" + category_name);
                }
        }
    }

    @Override
    public void onClick(View v) {
        processAd();
        rotateAd();
        // The next arrow moves to the following entry and wraps to 0 after the last. The previous
        // arrow moves back and wraps to the last entry, which may be the "More" entry that starts
        // the download flow.
        switch (v.getId()) {
            case R.id.sticker_img_next:
                if ((stickerAdapter.row_index + 1) <= stickerAdapter.getItemCount() - 1) {

                    // The step only happens while the selected chip's view is laid out. Otherwise
                    // the tap does nothing beyond the ad calls.
                    if (rvCat.findViewHolderForAdapterPosition(stickerAdapter.row_index) != null) {


                        ImageView imageView = (ImageView) rvCat.findViewHolderForAdapterPosition(stickerAdapter.row_index).itemView.findViewById(R.id.sticker_img_category);
                        imageView.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);

                        Log.e(TAG, "onClick next: " + item + " " + stickerAdapter.getItemCount());
                        rvCat.scrollToPosition(stickerAdapter.row_index + 1);
                        changeGridItem(stickerAdapter.row_index + 1);
                    }
                } else if ((stickerAdapter.row_index + 1) == stickerAdapter.getItemCount()) {

                    rvCat.scrollToPosition(0);
                    changeGridItem(0);
                }


                break;

            case R.id.sticker_img_previous:

                if ((stickerAdapter.row_index - 1) >= 0) {
                    if (rvCat.findViewHolderForAdapterPosition(stickerAdapter.row_index) != null) {


                        View view = rvCat.findViewHolderForAdapterPosition(stickerAdapter.row_index).itemView;
                        ImageView imageView = (ImageView) view.findViewById(R.id.sticker_img_category);
                        imageView.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
                        rvCat.scrollToPosition(stickerAdapter.row_index - 1);
                        if (item >= 0) {
                            changeGridItem(stickerAdapter.row_index - 1);
                        }
                    }


                } else if ((stickerAdapter.row_index - 1) == -1 && stickerAdapter.getItemCount() > 0) {

                    rvCat.scrollToPosition(stickerAdapter.getItemCount() - 1);
                    changeGridItem(stickerAdapter.getItemCount() - 1);
                }

                break;


        }
    }

    /**
     * Rounds through BigDecimal with half-even rounding to the given number of decimals, so
     * 1.23456f with 2 becomes 1.23. BigDecimal takes the float's exact binary value, so values
     * close to a half may round either way.
     */
    public static float Redondear(float numero, int decimales) {
        return new BigDecimal(numero).setScale(decimales, RoundingMode.HALF_EVEN).floatValue();
    }

    /**
     * Bottom sheet asking whether to download the next pack. An empty MB hides the size line. The
     * dialog is only shown while the activity is not finishing, and only "now" starts
     * DownloadSticker; the close and "later" buttons just dismiss it.
     */
    private void DownloadStickDialog(String MB) {

        final Dialog dialogspinner = new Dialog(getActivity(), R.style.DialogTheme);
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialogspinner.getWindow() != null) {
            dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            Window window = dialogspinner.getWindow();
            dialogspinner.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            wmlp.copyFrom(window.getAttributes());
            wmlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wmlp);
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_download_sticker, null);

            TextView tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);
            tvTitleText.setTypeface(AppUtils.loadMediumFont(getActivity()));

            ImageView iv_close_dialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
            TextView txt_now = (TextView) view.findViewById(R.id.txt_now);
            TextView txt_later = (TextView) view.findViewById(R.id.txt_later);

            TextView txt_msg_mb = (TextView) view.findViewById(R.id.txt_msg_mb);

            if (MB.isEmpty()) {
                txt_msg_mb.setVisibility(View.GONE);
            } else {
                txt_msg_mb.setText(MB + " MB " + getString(R.string.download_sub_mb_msg));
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
     * Downloads pack pos when online, otherwise shows the connection alert. When the task
     * completes, the file named for this pack is deleted from the root folder and the folder count
     * is recounted and saved as this pack's count, so CheckForNextDownloadLink treats the pack as
     * done. The image caches are then cleared and the activity is recreated, which rescans the
     * disk.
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

                    rootPath = AppConstants.STORAGE_PATH + Rootfolder;
                    File rootPathDirectory = new File(rootPath);
                    fileListsticker.clear();

                    try {
                        File del = new File(AppConstants.STORAGE_PATH + Rootfolder + ShareHelper.STICKER_FILE_NAMES[pos]);
                        del.delete();

                        int stickerSizeAfterDownload = getDirectorySize(rootPathDirectory);

                        Logger.log(TAG, "--==stickerSizeAfterDownload==--" + stickerSizeAfterDownload);

                        AppUtils.savePrefInt(getActivity(), ShareHelper.PREF_STICKER_COUNT[pos], stickerSizeAfterDownload);

                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();
                        getActivity().recreate();

                    } catch (Exception e) {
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
     * Counts only the direct subdirectories of dir, without recursing. It returns 0 when listFiles
     * yields null or an empty array.
     */
    public int getDirectorySize(File dir) {

        TempDirList.clear();
        File listFile[] = dir.listFiles();

        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    TempDirList.add(listFile[i].getName());
                }
            }
        }
        return TempDirList.size();
    }

    /**
     * Exceptions from registering are printed, not rethrown, so onCreate always continues.
     */
    private void initBC() {

        try {
            registerReceiver(stickerFinishReceiver, new IntentFilter("ACTION_STICKER_FINISH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void destroyBC() {

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is caught here.
            unregisterReceiver(stickerFinishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        destroyBC();
        Log.e(TAG, "ONDESTROYYY FRAGMENT");
        Logger.log(TAG, "onDestroy ::");
        super.onDestroy();
    }

    /**
     * Without read/write permission, the permission dialog opens with the camera request code;
     * otherwise the capture starts.
     */
    public void OnClickCamera() {

        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(AppConstants.REQUEST_CAMERA_PERMISSION);
        } else {
            try {
                Image_From_Camera();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Same check as the camera path, using the gallery request code.
     */
    public void OnClickGallery() {

        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(AppConstants.REQUEST_GALLERY_PERMISSION);
        } else {
            try {
                Image_From_Gallery();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Creates the target file, hands its URI to the camera app and starts the capture with request
     * 191 once the ad is dismissed. The progress indicator turned on here is turned off in
     * onActivityResult.
     */
    public void Image_From_Camera() {

        try {
            setProgress(true);
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);

            fileUri = AppUtils.newPhotoFile();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log(TAG, "SDK >= N 24");
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(
                                getApplicationContext(),
                                getApplicationContext().getPackageName() + ".provider",
                                fileUri));
            } else {
                Logger.log(TAG, "SDK: " + Build.VERSION.SDK_INT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileUri));
            }

            processDirectAd(getActivity(), new OnAdsListner() {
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
     * Asks for any image through GET_CONTENT and starts it with request 292 after the ad is
     * dismissed.
     */
    public void Image_From_Gallery() {

        try {
            setProgress(true);
            final Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.GET_CONTENT");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs for every result, including cancelled ones, and clears the progress indicator
        // turned on by the picker methods.
        setProgress(false);
        try {
            // 9824 is the DashActivity request, 191 the camera capture and 292 the gallery pick.
            if (requestCode == 9824) {
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().finish();
                } else {


                    Logger.log(TAG, "***** Process Ad 6 ***** ");
                    processAd();
                    rotateAd();
                }
            } else if (requestCode == 191) {

                if (resultCode == Activity.RESULT_OK) {
                    // If the camera did not write the prepared file, the path is taken from the
                    // returned data URI when it can be resolved to a file.
                    if (fileUri == null || !fileUri.exists()) {
                        if (intent != null && intent.getData() != null) {
                            Uri tmp_fileUri = intent.getData();
                            Logger.log(TAG, "fileUri Temp : " + tmp_fileUri.getPath());
                            String selectedImagePath = UriPathResolver.getPath(getActivity(), tmp_fileUri);
                            if (selectedImagePath != null && selectedImagePath.length()!=0) {
                                fileUri = new File(selectedImagePath);
                                Logger.log(TAG, "fileUri : " + fileUri.getAbsolutePath());
                            }
                        }
                    }
                    Crop_Image();
                }
            } else if (requestCode == 292) {
                if (resultCode == Activity.RESULT_OK) {
                    // A picture from an earlier pick or shot must not stand in for this one.
                    fileUri = null;
                    if (intent != null && intent.getData() != null) {
                        Uri tmp_fileUri = intent.getData();
                        Logger.log(TAG, "tmp_fileUri : " + tmp_fileUri.getPath());
                        String selectedImagePath = UriPathResolver.getPath(getActivity(), tmp_fileUri);
                        if (selectedImagePath != null && selectedImagePath.length()!=0) {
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
     * Forwards the chosen file's absolute path to Start_Dashboard if the file exists; otherwise
     * shows the missing-picture alert.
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


    // Reads the size of the current sticker pack so it can be shown in the download dialog.
    class RetrieveFeedTask extends AsyncTask<Void, Void, Float> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator shown here is cleared at the end of onPostExecute.
            setProgress(true);
        }

        @Override
        protected Float doInBackground(Void... urls) {
            int lenghtOFile = 0;
            URL url = null;
            try {
                url = new URL(ShareHelper.getStickerUrl(getActivity(), pos));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            URLConnection conection = null;
            try {
                conection = url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                conection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // getContentLength returns an int, and -1 when the server sends no length.
            lenghtOFile = conection.getContentLength();
            return (float) lenghtOFile;
        }

        @Override
        protected void onPostExecute(Float fileSize) {
            // Bytes are turned into MB by dividing by 1024 twice; for example 3,145,728 bytes
            // gives 3.0. When the server sends no length or cannot be reached, getContentLength
            // returns -1 and the dialog opens without a size.
            float fileSizeInKb = fileSize / 1024;
            float fileSizeInMB = fileSizeInKb / 1024;
            fileSizeInMB = PracticeImageActivityNew.Redondear(fileSizeInMB, 2);

            Logger.log(TAG, "fileSizeInMB ::" + fileSizeInMB);
            // Only the "More" flow sets flagMB. The other branches only log whether the size
            // differs from the saved string for this pack.
            if (flagMB == 1) {
                DownloadStickDialog(fileSize < 0 ? "" : "" + fileSizeInMB);
            } else if (!AppUtils.getPrefString(getActivity(), ShareHelper.PREF_STICKER_SIZE_MB[pos], "0").equals("" + fileSizeInMB)) {
                Logger.log(TAG, "MMMMBBBB" + fileSizeInMB);
            } else {
                Logger.log(TAG, "ELSE MMMMBBBB" + fileSizeInMB);
            }

            setProgress(false);
        }
    }


    /**
     * Closes this screen when the "ACTION_STICKER_FINISH" broadcast arrives. Registration happens
     * in onCreate and removal in onDestroy.
     */
    private BroadcastReceiver stickerFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_STICKER_FINISH")) {
                Logger.log(TAG, "ACTION_STICKER_FINISH");
                getActivity().finish();
            }
        }
    };
}
