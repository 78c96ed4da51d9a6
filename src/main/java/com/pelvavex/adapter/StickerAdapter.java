/*
 * Feeds a RecyclerView of sticker categories for one of two host activities, which it finds by
 * casting the context. Callers pass parallel lists of thumbnail sources and names through addAll,
 * and the names list sets the row count. Each bind sets the row's text, loads its image through
 * the host's imageLoader, and tints the row by comparing its position with the static row_index.
 * Rows report taps by position to one OnItemClickListener. The tag on each image view keeps
 * asynchronous loads from landing on recycled rows.
 */
package com.pelvavex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavex.photosuit.PracticeImageActivityNew;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.StickerActivityNew;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.Myholder> {

    /**
     * Only one listener is held, and a later set replaces it. With none set, row taps do nothing.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Thumbnail sources are image-loader URIs, or a drawable resource name for the "More" row.
     * Index i pairs with strickerthumbname at i.
     */
    ArrayList<String> strickerthumb = new ArrayList<>();
    ArrayList<String> strickerthumbname = new ArrayList<>();
    String TAG = "StickerAdapter";
    // Position of the currently highlighted category
    public static int row_index = 0;
    public Context mContext;
    /**
     * Whichever of these is non-null picks the branch in onBindViewHolder and
     * setThumbImageforCategory, with the sticker activity checked first. If the context is
     * neither, both stay null and rows get only their text and tag.
     */
    StickerActivityNew stickerActivityNew;
    PracticeImageActivityNew practiceActivityNew;

    public StickerAdapter(Context context) {
        mContext = context;
        Log.e(TAG, "StickerAdapter:-------on create ");

        notifyDataSetChanged();
        if (mContext instanceof StickerActivityNew)
            stickerActivityNew = (StickerActivityNew) mContext;
        if (mContext instanceof PracticeImageActivityNew)
            practiceActivityNew = (PracticeImageActivityNew) mContext;

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Takes the caller's lists by reference rather than copying, so later changes the caller makes
     * show up here. The clear() empties the list being replaced, and is skipped when the caller
     * passes that same list again.
     */
    public void addAll(ArrayList<String> arrayList, ArrayList<String> strickerthumbnames) {
        if (strickerthumb != arrayList)
            strickerthumb.clear();
        this.strickerthumb = arrayList;
        // The names list is also kept by reference, and it alone decides getItemCount. The
        // thumbnail list may be shorter; rows past its end get a null tag and no image load.
        strickerthumbname = strickerthumbnames;
        Log.e(TAG, "###############StickerAdapter:-------on addall " + strickerthumbname.size());
        Log.e(TAG, "###############addAll: " + strickerthumbname.toString());
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public Myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_item_sticker, null);
        return new Myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Myholder myholder, final int i) {

        Log.e(TAG, "###############onBindViewHolder size----------: " + strickerthumbname.size());
        Log.e(TAG, "###############onBindViewHolder position----------: " + strickerthumbname.get(i));

        myholder.sticker_txt_category_1.setText(strickerthumbname.get(i));
        // Marks the thumbnail this row now shows, so a load started for an earlier row is dropped.
        myholder.sticker_img_category.setTag(strickerthumb.size() > i ? strickerthumb.get(i) : null);

        // Both host branches bind the same way, except that only the sticker activity has the
        // "More" row. In the practice branch every row goes through the image loader.
        if (stickerActivityNew != null) {

            // The match is exact and case-sensitive. For this row the thumbnail entry at i is read
            // without the size check used elsewhere, and it is looked up as a drawable name in the
            // app's package.
            if (strickerthumbname.get(i).equals("More")) {

                // The "More" entry uses a bundled drawable instead of a loaded thumbnail
                int resID = mContext.getResources().getIdentifier(strickerthumb.get(i), "drawable", mContext.getPackageName());
                Bitmap myBitmap = BitmapFactory.decodeResource(mContext.getResources(), resID);
                myholder.sticker_img_category.setImageBitmap(myBitmap);

            } else {
                setThumbImageforCategory(i, myholder.sticker_img_category);
            }


            // row_index is static, so every StickerAdapter instance shares one selected position,
            // and it is not changed here. Every row gets a MULTIPLY filter: white leaves pixel
            // colors unchanged, while the selected row takes the theme tint and shows its backing
            // view. Resetting both on each bind stops a recycled holder from keeping an old
            // highlight.
            if (row_index != i) {
                myholder.sticker_img_category_back.setVisibility(View.GONE);
                myholder.sticker_img_category.setColorFilter(mContext.getResources().getColor(R.color.clr_white), PorterDuff.Mode.MULTIPLY);

            } else {
                myholder.sticker_img_category_back.setVisibility(View.VISIBLE);
                myholder.sticker_img_category.setColorFilter(mContext.getResources().getColor(R.color.theme_layout_light), PorterDuff.Mode.MULTIPLY);
            }

            // The click handler is rebound on each bind, so it reports the position from this
            // bind.
            myholder.bind(i, onItemClickListener);
        } else if (practiceActivityNew != null) {

            setThumbImageforCategory(i, myholder.sticker_img_category);


            if (row_index != i) {
                myholder.sticker_img_category_back.setVisibility(View.GONE);
                myholder.sticker_img_category.setColorFilter(mContext.getResources().getColor(R.color.clr_white), PorterDuff.Mode.MULTIPLY);

            } else {
                myholder.sticker_img_category_back.setVisibility(View.VISIBLE);
                myholder.sticker_img_category.setColorFilter(mContext.getResources().getColor(R.color.theme_layout_light), PorterDuff.Mode.MULTIPLY);
            }

            myholder.bind(i, onItemClickListener);
        }
    }

    @Override
    public int getItemCount() {
        Log.e(TAG, "getItemCount: size::" + strickerthumbname.size());
        return strickerthumbname.size();
    }

    class Myholder extends RecyclerView.ViewHolder {

        TextView sticker_txt_category_1;
        ImageView sticker_img_category, sticker_img_category_back;
        FrameLayout sticker_frm_category_1;

        public Myholder(@NonNull View itemView) {
            super(itemView);
            sticker_txt_category_1 = itemView.findViewById(R.id.sticker_txt_category_1);
            sticker_img_category = itemView.findViewById(R.id.sticker_img_category);
            sticker_frm_category_1 = itemView.findViewById(R.id.sticker_frm_category_1);
            sticker_img_category_back = itemView.findViewById(R.id.sticker_img_category_back);
        }

        /**
         * This replaces any earlier click handler on the row. Because the listener is captured
         * now, a later setOnItemClickListener reaches only rows bound after it.
         */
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
     * Loads the thumbnail asynchronously. A result is set only while the view's tag still holds
     * its source, so a recycled holder does not receive a bitmap meant for an earlier position.
     */
    private void setThumbImageforCategory(final int position, final ImageView img){

        // Both caches of the host's loader are emptied before every request, so each bind fetches
        // the thumbnail from its source again.
        if (stickerActivityNew != null) {
            stickerActivityNew.imageLoader.clearDiskCache();
            stickerActivityNew.imageLoader.clearMemoryCache();
            // Positions past the end of the thumbnail list start no load, so the recycled view
            // keeps whatever image it already held.
            if(strickerthumb.size() > position)
                stickerActivityNew.imageLoader.loadImage(strickerthumb.get(position), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason l) {

                        // Retry by displaying straight into the view
                        if (s.equals(img.getTag()))
                            stickerActivityNew.imageLoader.displayImage(strickerthumb.get(position), img);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        if (s.equals(img.getTag()))
                            img.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
        } else if (practiceActivityNew != null) {

            // Same flow as the sticker branch above, run against the practice activity's loader.
            practiceActivityNew.imageLoader.clearDiskCache();
            practiceActivityNew.imageLoader.clearMemoryCache();
            if(strickerthumb.size() > position)
                practiceActivityNew.imageLoader.loadImage(strickerthumb.get(position), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason l) {

                        if (s.equals(img.getTag()))
                            practiceActivityNew.imageLoader.displayImage(strickerthumb.get(position), img);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        if (s.equals(img.getTag()))
                            img.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
        }
    }

    /**
     * Lets callers refresh after changing the lists they passed to addAll, which are held by
     * reference, or after moving row_index.
     */
    public void notifydata() {
        notifyDataSetChanged();
    }
}
