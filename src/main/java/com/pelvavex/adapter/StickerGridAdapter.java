/*
 * Feeds a RecyclerView grid of sticker images for one of two host activities, which it finds by
 * casting the context. addAll copies the caller's list of image sources, and that list's size is
 * the cell count. Each bind sizes the cell's frame for the host, tags the image with its source,
 * and starts an asynchronous load through the host's imageLoader while toggling a loading
 * indicator. Cell taps go to one OnItemClickListener by position.
 */
package com.pelvavex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvavex.photosuit.PracticeImageActivityNew;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.StickerActivityNew;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.android.progressview.AVLoadingIndicatorView;

import java.util.ArrayList;

public class StickerGridAdapter extends RecyclerView.Adapter<StickerGridAdapter.Myholder> {

    private OnItemClickListener onItemClickListener;
    ArrayList<String> strickerthumb = new ArrayList<>();
    ArrayList<String> strickerthumbname = new ArrayList<>();
    String TAG = "Sticker Grid Adapter";
    public Context mContext;
    StickerActivityNew stickerActivityNew;
    PracticeImageActivityNew practiceImageActivityNew;

    public StickerGridAdapter(Context context) {
        mContext = context;

        notifyDataSetChanged();
        if (mContext instanceof StickerActivityNew)
            stickerActivityNew = (StickerActivityNew) mContext;
        if (mContext instanceof PracticeImageActivityNew)
            practiceImageActivityNew = (PracticeImageActivityNew) mContext;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Copies the contents instead of keeping the caller's list, so later changes to that list are
     * not seen until addAll runs again. An empty list gives an empty grid.
     */
    public void addAll(ArrayList<String> arrayList) {
        strickerthumb.clear();
        strickerthumb.addAll(arrayList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_item_grid_sticker, null);
        return new Myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Myholder myholder, final int i) {
        Log.e("StickerAdapter", "onBindViewHolder: " + strickerthumb.get(i));
        // Cell height follows the whole device display, not the RecyclerView. For the sticker
        // activity it is a quarter of the screen height (1920 px tall gives 480 px); for the
        // practice activity it is a third of the screen width (1080 px wide gives 360 px).
        if (stickerActivityNew != null) {
            myholder.frmImage01.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().heightPixels / 4;
            myholder.frmImage01.requestLayout();
        }

        if (practiceImageActivityNew != null) {
            myholder.frmImage01.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().widthPixels / 3;
            myholder.frmImage01.requestLayout();
        }
        // Marks the sticker this cell now shows, so a load started for an earlier cell is dropped.
        myholder.sticker_img_category.setTag(strickerthumb.get(i));
        setThumbImageforCategory(i, myholder.sticker_img_category, myholder.progressBar01);
        myholder.bind(i, onItemClickListener);

    }

    @Override
    public int getItemCount() {
        return strickerthumb.size();
    }

    class Myholder extends RecyclerView.ViewHolder {

        TextView sticker_txt_category_1;
        ImageView sticker_img_category;
        LinearLayout lnSoundLayout;
        FrameLayout frmImage01;
        View viewfocus;
        AVLoadingIndicatorView progressBar01;

        public Myholder(@NonNull View itemView) {
            super(itemView);
            sticker_txt_category_1 = itemView.findViewById(R.id.sticker_txt_category_1);
            sticker_img_category = itemView.findViewById(R.id.image01);
            frmImage01 = itemView.findViewById(R.id.frmImage01);
            progressBar01 = itemView.findViewById(R.id.progressBar01);

            // Cells start with the indicator hidden, and only a load's callbacks can change it.
            progressStatus01(false, progressBar01);
        }

        public void bind(final int item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * A bitmap is set, or a failed load retried with displayImage, only while the view's tag still
     * equals the source that was loaded. This way a recycled cell keeps only the image for its
     * current position.
     */
    private void setThumbImageforCategory(final int position, final ImageView img, final AVLoadingIndicatorView progressBar01) {

        if (stickerActivityNew != null) {
            // Both caches are emptied before each request, so every bind fetches the sticker from
            // its source again.
            stickerActivityNew.imageLoader.clearDiskCache();
            stickerActivityNew.imageLoader.clearMemoryCache();
            // Positions bound by onBindViewHolder are below this list's size, since getItemCount
            // returns it.
            if (strickerthumb.size() > position)
                stickerActivityNew.imageLoader.loadImage(strickerthumb.get(position), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // Here the indicator shows when loading starts, and each callback that
                        // ends the load hides it again.
                        progressStatus01(true, progressBar01);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason l) {
                        progressStatus01(false, progressBar01);
                        Log.e(TAG, "--------------------onLoadingComplete: " + " failed");
                        // Retry by displaying straight into the view
                        if (s.equals(img.getTag()))
                            stickerActivityNew.imageLoader.displayImage(strickerthumb.get(position), img);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        Log.e(TAG, "--------------------onLoadingComplete: ");
                        progressStatus01(false, progressBar01);
                        if (s.equals(img.getTag()))
                            img.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        progressStatus01(false, progressBar01);
                    }
                });
        } else if (practiceImageActivityNew != null) {

            practiceImageActivityNew.imageLoader.clearDiskCache();
            practiceImageActivityNew.imageLoader.clearMemoryCache();
            if (strickerthumb.size() > position)
                practiceImageActivityNew.imageLoader.loadImage(strickerthumb.get(position), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // In this branch the indicator is hidden on start too, so it never shows
                        // while a practice cell loads.
                        progressStatus01(false, progressBar01);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason l) {
                        progressStatus01(false, progressBar01);
                        // An exception from the retry is printed and dropped, leaving the view as
                        // it was.
                        try {

                            if (s.equals(img.getTag()))
                                practiceImageActivityNew.imageLoader.displayImage(strickerthumb.get(position), img);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        progressStatus01(false, progressBar01);
                        if (s.equals(img.getTag()))
                            img.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        progressStatus01(false, progressBar01);
                    }
                });
        }
    }

    /**
     * GONE removes the indicator from layout, not just from sight. The holder's constructor also
     * calls this method to start each cell hidden.
     */
    public void progressStatus01(boolean status01, AVLoadingIndicatorView progressBar01) {
        if (status01) {
            Log.e(TAG, "--------------------progressStatus01: visibility visible");
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            Log.e(TAG, "--------------------progressStatus01: visibility gone");
            progressBar01.setVisibility(View.GONE);
        }
    }
}
