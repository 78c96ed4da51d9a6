/*
 * Shows FilterModel thumbnails in a RecyclerView. Each item's Filter string is looked up as a
 * drawable resource name in the app package, and a check image appears when the model is marked
 * selected. Taps are passed to the registered OnItemClickListener with the position captured at
 * bind time. A separate selected index is stored by setSelected and returned by getSelection, but
 * binding draws the check mark only from each model's isSelected flag.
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

import com.pelvavex.Object.FilterModel;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.util.Logger;

import java.util.ArrayList;

public class EffectAdpater extends RecyclerView.Adapter<EffectAdpater.Myholder> {
    private String TAG = getClass().getSimpleName();
    private ArrayList<FilterModel> data = new ArrayList<>();
    private Activity mContext;
    /**
     * Read at bind time, so it must be set before items are bound to reach their click handlers.
     */
    public OnItemClickListener onItemClickListener;
    /**
     * Starts at 0 until setSelected is called.
     */
    private int selected;
    private LayoutInflater infalter;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public EffectAdpater(Activity activity) {
        this.mContext = activity;
        this.infalter = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Replaces the whole list, then redraws every item. A null list leaves it empty after the
     * clear, and the exception is logged.
     */
    public void addAll(ArrayList<FilterModel> list) {
        try {
            this.data.clear();
            this.data.addAll(list);
        } catch (Exception e) {
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    /**
     * Only stores the index and redraws. It does not change any model's isSelected, which is what
     * shows or hides the check mark.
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
     * A ListView-style binding path with its own ViewHolder. RecyclerView itself creates and binds
     * items through onCreateViewHolder and onBindViewHolder.
     */
    @SuppressLint("InflateParams")
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.infalter.inflate(R.layout.row_item_effect, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.iv_main_gallery);
            viewHolder.iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        try {
            viewHolder.image.setImageResource(0);
            viewHolder.image.setImageBitmap(null);
            // getIdentifier returns 0 when no drawable has that name. The clearing calls above
            // keep a recycled view from showing the previous item's image in that case.
            viewHolder.image.setImageResource(this.mContext.getResources().getIdentifier(this.data.get(i).Filter, "drawable", this.mContext.getPackageName()));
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

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.onItemClickListener = clickListener;
    }

    @Override
    public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row's layout parameters from the XML root are not
        // applied against the RecyclerView.
        return new Myholder(LayoutInflater.from(this.mContext).inflate(R.layout.row_item_effect, null));
    }

    @Override
    public void onBindViewHolder(Myholder myholder, int i) {
        try {
            // Clearing first stops a recycled holder from showing the previous item's picture.
            myholder.image.setImageResource(0);
            myholder.image.setImageBitmap(null);
            myholder.image.setImageResource(this.mContext.getResources().getIdentifier(this.data.get(i).Filter, "drawable", this.mContext.getPackageName()));
            if (this.data.get(i).isSelected) {
                myholder.iv_selected.setVisibility(View.VISIBLE);
            } else {
                myholder.iv_selected.setVisibility(View.GONE);
            }
            // The click handler is replaced on every bind. The position and listener it fires with
            // are the values at that bind, so a listener set later reaches an item only after it
            // is rebound.
            myholder.bind(i, this.onItemClickListener);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    class Myholder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView iv_selected;

        public Myholder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.iv_main_gallery);
            this.iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
        }

        /**
         * Skips the call when no listener was registered at bind time.
         */
        public void bind(final int item, final OnItemClickListener listener) {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }
    }

    public class ViewHolder {
        ImageView image;
        ImageView iv_selected;
    }
}
