/*
 * Shows PixelModel images in a RecyclerView, each loaded from the model's Pixel string by the
 * shared ImageLoader instance, with a check image for the entry marked selected. addAll empties
 * ImageLoader's disk and memory caches before replacing the list. Taps reach the
 * OnItemClickListener with the position captured at bind time, and setSelected stores an index
 * that only getSelection reads back.
 */
package com.pelvavex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvavex.Object.PixelModel;
import com.pelvavex.photosuit.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.util.Logger;

import java.util.ArrayList;

public class PixelAdapter extends RecyclerView.Adapter<PixelAdapter.Myholder> {
    /**
     * Static, so one value starting at 1 is shared by every PixelAdapter and any other code that
     * touches it.
     */
    public static int row_index = 1;
    private String TAG = getClass().getSimpleName();
    private ArrayList<PixelModel> data = new ArrayList<>();
    private Activity mContext;
    public OnItemClickListener onItemClickListener;
    private int selected;
    private LayoutInflater infalter;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public PixelAdapter(Activity activity) {
        this.mContext = activity;
        this.infalter = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Both loader calls run before the list is replaced, so if either throws the old data stays.
     */
    public void addAll(ArrayList<PixelModel> list) {
        try {
            // The loader is a process-wide instance, so this wipes cached images for every user of
            // it, not only this adapter.
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            this.data.clear();
            this.data.addAll(list);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Runs even when the block above failed, redrawing with whichever list is in place.
        notifyDataSetChanged();
    }

    /**
     * Stores the index and redraws all items. It leaves each model's isSelected, which drives the
     * check mark, untouched.
     */
    public void setSelected(int position) {
        Logger.log("Selected Position", position + "");
        this.selected = position;
        notifyDataSetChanged();
    }

    public int getSelection() {
        return this.selected;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The ListView-style path, using the nested ViewHolder. RecyclerView binds through
     * onCreateViewHolder and onBindViewHolder.
     */
    @SuppressLint("InflateParams")
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.infalter.inflate(R.layout.row_item_frames, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.iv_main_gallery);
            viewHolder.iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        try {
            // Clearing before displayImage keeps a reused view from showing the previous image
            // while the new one loads.
            viewHolder.image.setImageResource(0);
            viewHolder.image.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(this.data.get(i).Pixel, viewHolder.image);
            if (this.data.get(i).isSelected) {
                viewHolder.iv_selected.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_selected.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return view;
    }

    @Override
    public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent view, so the XML root's layout parameters are not resolved
        // against the list.
        return new Myholder(LayoutInflater.from(this.mContext).inflate(R.layout.row_item_frames, null));
    }

    @Override
    public void onBindViewHolder(Myholder myholder, int i) {
        try {
            myholder.image.setImageResource(0);
            myholder.image.setImageBitmap(null);
            // Every bind asks the shared loader for the image again. After addAll, those requests
            // start with empty caches.
            ImageLoader.getInstance().displayImage(this.data.get(i).Pixel, myholder.image);
            if (this.data.get(i).isSelected) {
                myholder.iv_selected.setVisibility(View.VISIBLE);
            } else {
                myholder.iv_selected.setVisibility(View.GONE);
            }
            // Each bind installs a new click handler that holds this position and the listener set
            // at the time.
            myholder.bind(i, this.onItemClickListener);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public class ViewHolder {
        ImageView image;
        ImageView iv_selected;
    }

    class Myholder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView iv_selected;

        public Myholder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.iv_main_gallery);
            this.iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
        }

        public void bind(final int item, final OnItemClickListener listener) {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No call is made when no listener was set before this item was bound.
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }
    }

    /**
     * Affects only items bound after this call, since each handler keeps the listener it was bound
     * with.
     */
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.onItemClickListener = clickListener;
    }
}
