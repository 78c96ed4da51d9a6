/*
 * Turns a list of AddData ads into item_ads rows that show each ad's name and load its image into
 * an ImageView through the shared ImageLoader singleton. The constructor keeps a reference to the
 * caller's list, so getCount and getView read that list as it stands.
 */
package com.android.flipViewAds;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.AddData;
import com.pelvavex.photosuit.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.util.Logger;

import java.util.ArrayList;

public class FlipViewAdapter extends BaseAdapter 
{
   
    private ArrayList<AddData> ads;
    private LayoutInflater inflater;
    private ImageLoader imageLoader; 
    /**
     * Overwritten on every getView call, so it holds only the position most recently rendered.
     */
    int position;
    @Override
	public boolean hasStableIds() {
		return false;
	}
    
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
    	this.position=position;
    	ViewHolder holder = new ViewHolder();	
		// a new row is inflated for every call; the convert view is not reused
		view = inflater.inflate(R.layout.item_ads, viewGroup, false);
		    holder.mainLayout=(LinearLayout)view.findViewById(R.id.ll_main);
			holder.moreAppsImage=(ImageView)view.findViewById(R.id.img_moreapps);
	   		holder.moreAppsText=(TextView)view.findViewById(R.id.txt_moreapps);
	   		Logger.debug("FlipAdapter", "pos:- "+position);
     		holder.moreAppsText.setText(ads.get(position).name);
     		imageLoader.displayImage(ads.get(position).image,holder.moreAppsImage);
     		
			return view;
	}

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed index itself, not the AddData at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, which matches hasStableIds returning false.
        return 0;
    }


	public FlipViewAdapter(Application app,ArrayList<AddData> ads) {
		// The inflater comes from the Application context, so rows are inflated with the
		// application's theme rather than an activity's.
		inflater = (LayoutInflater) app.getSystemService(app.LAYOUT_INFLATER_SERVICE);
		this.ads=ads;
		 imageLoader=ImageLoader.getInstance();
	}    
	
  /**
   * Holds one row's views during a single getView call; it is never attached to the row as a tag.
   */
  static class ViewHolder{
	  LinearLayout mainLayout;
	  ImageView moreAppsImage;
  	  TextView moreAppsText;
  }	
}
