/*
 * Backs a list of font choices from FontModel entries. Each row shows the sample "Aa" in a
 * Typeface loaded from the model's asset path, on a background tinted white, with a check image
 * for the selected entry. addAll replaces the contents and redraws, and rows are recycled through
 * a ViewHolder kept in the view tag.
 */
package com.pelvavex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavex.Object.FontModel;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.util.Logger;

import java.util.ArrayList;

public final class FontAdapter extends BaseAdapter {
    private String TAG = getClass().getSimpleName();
    private ArrayList<FontModel> data = new ArrayList<>();
    private Activity mContext;
    private LayoutInflater infalter;

    public FontAdapter(Activity activity) {
        this.mContext = activity;
        this.infalter = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public FontModel getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and change whenever addAll replaces the list.
        return position;
    }

    /**
     * Clears before copying. A null list therefore leaves the adapter empty, with the exception
     * logged and the redraw still issued.
     */
    public void addAll(ArrayList<FontModel> list) {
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
        // Inflation and view lookups happen once per new row. Reused rows fetch the holder from
        // the tag.
        if (view == null) {
            view = this.infalter.inflate(R.layout.row_item_text, null);
            viewHolder = new ViewHolder();
            viewHolder.txt_font_style = (TextView) view.findViewById(R.id.txt_font_style);
            viewHolder.iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Typeface.createFromAsset runs on every bind and throws when the asset path is missing.
        // The background must be a GradientDrawable. Any failure is logged and skips the remaining
        // steps, including the check-mark update.
        try {
            viewHolder.txt_font_style.setText("Aa");
            viewHolder.txt_font_style.setTypeface(Typeface.createFromAsset(this.mContext.getAssets(), this.data.get(i).font));
            ((GradientDrawable) viewHolder.txt_font_style.getBackground()).setColor(Color.parseColor("#ffffff"));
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
        ImageView iv_selected;
        TextView txt_font_style;
    }
}
