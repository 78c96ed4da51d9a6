/*
 * Backs a list or grid of colour swatches from ColorModel entries. Each row tints its background
 * GradientDrawable with the parsed colour string and shows a check image only when the entry is
 * marked selected. addAll swaps in a whole new list and triggers a redraw, and rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.pelvavex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavex.Object.ColorModel;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.util.Logger;

import java.util.ArrayList;

public final class ColorAdapter extends BaseAdapter {
    private String TAG = getClass().getSimpleName();
    private ArrayList<ColorModel> data = new ArrayList<>();
    private Activity mContext;
    private LayoutInflater infalter;

    public ColorAdapter(Activity activity) {
        this.mContext = activity;
        this.infalter = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public ColorModel getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when the list is replaced.
        return position;
    }

    /**
     * The current entries are cleared before copying. A null list therefore leaves the adapter
     * empty, the exception is logged, and notifyDataSetChanged still runs.
     */
    public void addAll(ArrayList<ColorModel> list) {
        try {
            this.data.clear();
            this.data.addAll(list);
        } catch (Exception e) {
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder viewHolder;
        // A new row is inflated only when no view is offered for reuse. Its holder is stored in
        // the tag, and later calls get it back from there.
        if (view == null) {
            view = this.infalter.inflate(R.layout.row_item_color, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_color = (TextView) view.findViewById(R.id.iv_color);
            viewHolder.iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The row background must be a GradientDrawable, and Color.parseColor throws on an
        // unparsable string. Either failure is logged and skips the selection update, so a
        // recycled row keeps its previous check state.
        try {
            ((GradientDrawable) viewHolder.iv_color.getBackground()).setColor(Color.parseColor(this.data.get(i).color));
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

    public class ViewHolder {
        TextView iv_color;
        ImageView iv_selected;
    }
}
