/*
 * Supplies pages to a ViewPager, one per image file name in the list. Each page inflates
 * item_category_images and hands ImageLoader a URL made from ImageUrlBuilder's base URL, the main
 * category, the category and the file name, joined with slashes. The inflated layout is added to
 * the container and also serves as the page key, so destroyItem removes it and isViewFromObject
 * compares by identity.
 */
package com.pelvavex.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.collageviews.TouchCallback;
import com.android.collageviews.TouchListenerWrapper;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.util.Logger;

import java.util.ArrayList;

public class MyAdapter extends PagerAdapter {
    private String TAG = "MyAdapter";
    private ArrayList<String> data = new ArrayList<>();
    private Activity mContext;
    private String main_category_name;
    private String category_name;
    private ImageLoader imageLoader;
    TouchCallback myTouchListener = new TouchCallback() {
        @Override
        public void callback(View view, MotionEvent touchEvent) {
            touchEvent.getAction();
            touchEvent.getAction();
            touchEvent.getAction();
        }
    };

    /**
     * The names are copied into the adapter's own list, so later changes to the caller's list do
     * not change the pages. A null list throws here.
     */
    public MyAdapter(Activity activity, String main_category_name, String category_name, ImageLoader imageLoader, ArrayList<String> list) {
        this.mContext = activity;
        this.main_category_name = main_category_name;
        this.category_name = category_name;
        this.imageLoader = imageLoader;
        this.data.clear();
        this.data.addAll(list);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.item_category_images, container, false);
        ImageView imageView = (ImageView) layout.findViewById(R.id.img_category);
        imageView.setOnTouchListener(new TouchListenerWrapper(this.myTouchListener));
        imageView.setImageResource(0);
        // A null or empty file name still yields a page, left blank by the cleared image resource.
        if (this.data.get(position) != null && this.data.get(position).length() != 0) {
            // With names "main", "sub" and "x.jpg" the path appended to the base URL is
            // "main/sub/x.jpg".
            Logger.log(this.TAG, "url:" + ImageUrlBuilder.getImageBaseUrl(this.mContext) + this.main_category_name + "/" + this.category_name + "/" + this.data.get(position));
            this.imageLoader.displayImage(ImageUrlBuilder.getImageBaseUrl(this.mContext) + this.main_category_name + "/" + this.category_name + "/" + this.data.get(position), imageView);
        }
        // The layout is added before it is returned, because the pager only shows what
        // instantiateItem attached.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
