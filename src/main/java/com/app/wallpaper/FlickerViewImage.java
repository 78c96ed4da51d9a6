/*
 * Shows photos one at a time from a list of image URLs that the launching screen passes in. The
 * viewer has pinch zoom and previous/next buttons, plus actions to save, set as wallpaper, share,
 * or delete the saved copy. Navigation moves imagePosition through imageUrls, loads that URL with
 * the image loader, and lets updateNavigation choose which arrow views show; stepping forward onto
 * index 5 requests the next page of a Flickr photoset, whose handler replaces the list. Save,
 * wallpaper and share all run the same background download to a timestamped file, and
 * downloadAction, set in onClick, tells onPostExecute what to do with the finished file. When the
 * network is up, an ad is shown before the activity finishes and before the "Set as" chooser
 * opens.
 */
package com.app.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.objects.ImageListResponse;
import com.android.progressview.AVLoadingIndicatorView;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import cz.msebera.android.httpclient.Header;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.ShareHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.android.pinchzoom.PinchZoomAttacher;

public class FlickerViewImage extends LocalBaseActivity implements View.OnClickListener {

	/**
	 * The arrows come in two pairs, previousButton/prevArrow and nextButton/nextArrow; in each
	 * pair one view is shown and the other is GONE. Only previousButton and nextButton get click
	 * listeners, so they are the tappable ones.
	 */
	ImageView fullPhotoView, setWallpaperButton, downloadButton, shareButton,previousButton,nextButton,prevArrow,nextArrow,actionBarIconDownload;
	private PinchZoomAttacher photoViewAttacher;
	/**
	 * Raw list of URL strings, so entries are cast back to String when read. It is replaced by the
	 * intent's list and later cleared and refilled page by page in PhotoSetHandler.
	 */
	ArrayList imageUrls = new ArrayList();
	/**
	 * imagePosition indexes imageUrls and can sit at -1 or one past the end after a tap.
	 * downloadAction is 0 for save only, 1 for set as wallpaper and 2 for share. pagePosition is
	 * the photoset page the list came from. navDirection is 0 after a next tap and 1 after a
	 * previous tap.
	 */
	int  imagePosition=0,downloadAction=0, pagePosition=1, totalCount=5,navDirection=0, lastPhotoIndex=0;
	/**
	 * currentUrl is the photo on screen and the one downloaded; currentFilePath is the target of
	 * the latest download, used by delete and the post-download actions.
	 */
	String fileName,currentUrl,currentFilePath, folderPath;
	LinearLayout setWallpaperLayout, downloadLayout, deleteLayout,shareLayout;
	File imageFile;
	AVLoadingIndicatorView loadingIndicator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flicker_imageview);
		initImageLoader();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// imgposition must be a valid index into imgarray, because onCreate reads that entry
			// straight away.
			imageUrls=bundle.getStringArrayList("imgarray");
			imagePosition=bundle.getInt("imgposition", 0);
			// Defaults to 0 when absent, replacing the field's initial 1; fetchPhotoSet asks for
			// the page after this one.
			pagePosition=bundle.getInt("pageposition", 0);
			lastPhotoIndex = bundle.getInt("lastphoto", 0);
		}
		int dilogColor = android.graphics.Color.parseColor("#212121");
		int navColor = android.graphics.Color.parseColor("#c6c6c6");

		fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
		photoViewAttacher = new PinchZoomAttacher(fullPhotoView);
		photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setWallpaperButton = (ImageView) findViewById(R.id.imgSetAsWallpaper);
		downloadButton = (ImageView) findViewById(R.id.imgDownload);
		shareButton = (ImageView) findViewById(R.id.imgShare);
		previousButton = (ImageView) findViewById(R.id.img_previous);
		prevArrow = (ImageView) findViewById(R.id.img_prev);
		nextButton = (ImageView) findViewById(R.id.img_next);
		nextArrow = (ImageView) findViewById(R.id.img_nex);

		actionBarIconDownload = (ImageView) findViewById(R.id.action_bar_icon_downloand);
		
		setWallpaperLayout = (LinearLayout) findViewById(R.id.frmSetAsWallpaper);
		downloadLayout = (LinearLayout) findViewById(R.id.frmDownload);
		deleteLayout = (LinearLayout) findViewById(R.id.frmdelete);
		shareLayout = (LinearLayout) findViewById(R.id.frmshare);
		
		shareLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		// Delete stays hidden until a download finishes, when the save and delete layouts swap.
		deleteLayout.setVisibility(View.GONE);
		nextButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		setWallpaperLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);

		setWallpaperButton.setColorFilter(dilogColor);
		downloadButton.setColorFilter(dilogColor);
		shareButton.setColorFilter(dilogColor);
		previousButton.setColorFilter(dilogColor);
		prevArrow.setColorFilter(navColor);
		actionBarIconDownload.setColorFilter(dilogColor);
		nextButton.setColorFilter(dilogColor);
		nextArrow.setColorFilter(navColor);
		

		loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progress00);
		currentUrl = (String) imageUrls.get(imagePosition);
		// Without network the photo is not loaded, but the arrows are still set up below.
		if (AppUtils.isNetworkAvailable(getActivity())) {
			showImage(currentUrl);
		}else{
			alert.showAlert(getActivity(), getString(R.string.connection_title),getString(R.string.connection_not_available));
		}
		updateNavigation(imagePosition);
		// No file is saved yet, so the delete action does nothing until startDownload sets this
		// path.
		currentFilePath=null;
		
		if (AppUtils.isNetworkAvailable(getActivity())) {
			startLoadAdd(R.id.adLayout);
		}
	
	}

	public void updateNavigation(int selectedPos){
		
		// The if-chain below runs regardless and sets the same four views, so its branch decides
		// the final visibility.
		if(selectedPos==lastPhotoIndex){
			Logger.log("imgposition", "-----157-----"+lastPhotoIndex);
			previousButton.setVisibility(View.VISIBLE);
			prevArrow.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			nextArrow.setVisibility(View.VISIBLE);
		}
			
		
		if(selectedPos==0){
			Logger.log("imgposition", "-----0---or 5--"+selectedPos);
			previousButton.setVisibility(View.GONE);
			prevArrow.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			nextArrow.setVisibility(View.GONE);
		
		}else if(selectedPos==5){
			// Index 5 is the last slot of a six-photo page (per_page is 6). Reaching it going
			// forward shows both buttons and fetches the next page; reaching it with navDirection
			// 1 sets the buttons the same way as for index 0.
			if(navDirection==0){
				Logger.log("minpos", "-----minpos-----"+selectedPos);
				// moving forward onto the sixth photo requests the next page of the photo set
				fetchPhotoSet(selectedPos+1);
				previousButton.setVisibility(View.VISIBLE);
				prevArrow.setVisibility(View.GONE);
				nextButton.setVisibility(View.VISIBLE);
				nextArrow.setVisibility(View.GONE);
				
			}else if(navDirection==1){
				Logger.log("minpos", "-----0-----"+selectedPos);
				previousButton.setVisibility(View.GONE);
				prevArrow.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
				nextArrow.setVisibility(View.GONE);
			}
			
		}else{
			// Any other index shows both tappable buttons.
			Logger.log("imgposition", "-----ELSE-----"+selectedPos);
			previousButton.setVisibility(View.VISIBLE);
			prevArrow.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
			nextArrow.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Both loader caches are cleared on every back press, including the one PhotoSetHandler
		// triggers for an empty page.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();

		// With network, finishing waits until the ad is dismissed; otherwise the activity closes
		// at once.
		if (AppUtils.isNetworkAvailable(getActivity())) {
			processDirectAd(getActivity(), new OnAdsListner() {

				@Override
				public void onAdsDismissed() {
					getActivity().finish();
				}
			});
		} else {
			getActivity().finish();
		}	

	}

	@Override
	protected void onResume() {
		super.onResume();

	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frmDownload:
			if (AppUtils.isNetworkAvailable(getActivity())) {
				// downloadAction is assigned after execute but is still in time, because
				// onPostExecute is posted to the main thread and cannot run until this click
				// handler returns.
				startDownload(imagePosition);
				downloadAction=0;
			}else{
				alert.showAlert(getActivity(), getString(R.string.connection_title),getString(R.string.connection_not_available));
			}
			break;
		case R.id.frmSetAsWallpaper:
			if (AppUtils.isNetworkAvailable(getActivity())) {
			startDownload(imagePosition);
			downloadAction=1;
			}else{
				alert.showAlert(getActivity(), getString(R.string.connection_title),getString(R.string.connection_not_available));
			}
			break;
			
		case R.id.frmshare:			
			if (AppUtils.isNetworkAvailable(getActivity())) {
			startDownload(imagePosition);
			downloadAction=2;
			}else{
				alert.showAlert(getActivity(), getString(R.string.connection_title),getString(R.string.connection_not_available));
			}
			break;
			
		case R.id.frmdelete:
			// Deletes the file from the last download, then swaps the save button back in.
			if(currentFilePath!=null){
			File file = new File(currentFilePath);
               file.delete();
               downloadLayout.setVisibility(View.VISIBLE);
       		deleteLayout.setVisibility(View.GONE);
             alert.showMessage(getActivity(),getString(R.string.Deleted_successfully));
          
			}
			break;		

			
		case R.id.img_next:
			
			if(imageUrls.size()>0){
				navDirection=0;
				// The position is advanced before the bounds check. With 6 URLs at index 5, it
				// becomes 6, fails the check, and the photo stays while only the next-arrow state
				// changes.
				imagePosition=imagePosition+1;
				if(currentUrl!=null && imagePosition<imageUrls.size()){
					currentUrl = (String) imageUrls.get(imagePosition);
							showImage(currentUrl);
							updateNavigation(imagePosition);
							// Each newly shown photo counts as unsaved, so save returns and delete
							// hides.
							downloadLayout.setVisibility(View.VISIBLE);
					       	deleteLayout.setVisibility(View.GONE);
				}else{

					previousButton.setVisibility(View.VISIBLE);
					prevArrow.setVisibility(View.GONE);
					nextButton.setVisibility(View.GONE);
					nextArrow.setVisibility(View.VISIBLE);
				}
			}
			
			
			break;
		case R.id.img_previous:
			if(imageUrls.size()>0){
				navDirection=1;
				// At index 0 a tap makes this -1, which fails the range check below; the photo
				// stays and the previous button is hidden.
				imagePosition=imagePosition-1;
				if(currentUrl!=null && imagePosition>=0 && imagePosition<imageUrls.size()){
					currentUrl = (String) imageUrls.get(imagePosition);
							showImage(currentUrl);
							updateNavigation(imagePosition);
							downloadLayout.setVisibility(View.VISIBLE);
					       	deleteLayout.setVisibility(View.GONE);
				}else{

					previousButton.setVisibility(View.GONE);
					prevArrow.setVisibility(View.VISIBLE);
					nextButton.setVisibility(View.VISIBLE);
					nextArrow.setVisibility(View.GONE);
				}
				Logger.log("imgposition", "imgposition-------"+imagePosition);
			}
			break;

		
		
		
	
		}
	}
	
	/**
	 * The position only shapes the name suffix: position 3 gives "_03.jpg" and position 12 gives
	 * "_012.jpg". The bytes come from currentUrl, not from the position. imageFile and
	 * currentFilePath are set before the task starts, and DownloadTask writes to imageFile.
	 */
	private void startDownload(int position) {

		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		folderPath = AppUtils.prepareSdCardDirectory(getActivity(), true);
		fileName = "Girls Tattoo Maker" + "_" + timeStamp + "_0" +position + ".jpg";
		imageFile = new File(folderPath + "/" + fileName);
		currentFilePath=folderPath + "/" + fileName;
		new DownloadTask().execute(currentUrl);

	}

	private void showImage(final String imageUrl) {
		// The guard tests currentUrl rather than the argument; every caller passes currentUrl, so
		// the two match.
		if(currentUrl!=null){

		imageLoader.displayImage(imageUrl, fullPhotoView,new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				loadingIndicator.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				// On failure the URL is requested once more without a listener, so a second
				// failure is silent and the indicator is already hidden.
				imageLoader.displayImage(imageUrl, fullPhotoView);
				loadingIndicator.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				// The zoom attacher is refreshed once the bitmap is in the view.
				photoViewAttacher.update();
				loadingIndicator.setVisibility(View.GONE);

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				loadingIndicator.setVisibility(View.GONE);
			}

		});
		
		}else {
			AppUtils.showToastViaApp(getActivity(), "Image Fetching Error");
		}
	}
	
	
	public void scanAndOpen(String path) {
		try {
			File file = new File(path);
			// Only an existing regular file is scanned; otherwise nothing happens and no message
			// appears.
			if (file.isFile()) {
				MediaScannerConnection.scanFile(getActivity(), new String[] { file.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, final Uri uri) {
						try {		
							
							// The scan callback is not tied to the main thread, so the ad and the
							// activity start are posted to it.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
																			
									Logger.log(TAG, "picUri : " + String.valueOf(uri));

									try {
										// ACTION_ATTACH_DATA with an image type asks for apps that
										// can take the image, such as a wallpaper setter, behind a
										// "Set as:" chooser.
										final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
										intent.addCategory(Intent.CATEGORY_DEFAULT);
										intent.setDataAndType(uri, "image/*");
										intent.putExtra("mimeType", "image/*");
										if (AppUtils.isNetworkAvailable(getActivity())) {
											processDirectAd(getActivity(), new OnAdsListner() {

												@Override
												public void onAdsDismissed() {
													
													startActivity(Intent.createChooser(intent, "Set as:"));
												}
											});
										} else {
											startActivity(Intent.createChooser(intent, "Set as:"));
										}
									} catch (Exception e) {
										Logger.logException(e);

										try {
											// If building or starting the chooser throws, the
											// image is opened in a plain viewer instead.
											final Intent intent = new Intent();
											intent.setAction(android.content.Intent.ACTION_VIEW);
											intent.setDataAndType(uri, "image/*");
											if (AppUtils.isNetworkAvailable(getActivity())) {
												processDirectAd(getActivity(), new OnAdsListner() {

													@Override
													public void onAdsDismissed() {
														
														startActivity(intent);

													}
												});
											} else {
												startActivity(intent);
											}

										} catch (Exception exx) {
											Logger.logException(exx);
										}
									}
									
								}
							});
							
						} catch (Exception e) {
							Logger.logException(e);
							alert.showMessage(getActivity(),getString(R.string.Fail_to_load_image));
						}
					}
				});
			}
		} catch (Exception e) {
			Logger.logException(e);
			alert.showMessage(getActivity(),getString(R.string.Fail_to_load_image));
		}
	}

	/**
	 * Requests six photos from the Flickr photoset page after pagePosition, asking for url_o on
	 * each entry. Without network nothing is sent.
	 */
	private void fetchPhotoSet(int nextPos) {
		if (AppUtils.isNetworkAvailable(FlickerViewImage.this)) {
			try {
				RequestParams params = new RequestParams();
				params.put("photoset_id", "72157684297090981");
				params.put("user_id", "YOUR_FLICKR_USER_ID");
				params.put("extras", "url_o");
				params.put("per_page", 6);
				params.put("page", pagePosition + 1);
				params.put("api_key", "YOUR_FLICKR_API_KEY");
				params.put("nojsoncallback", "1");
				params.put("format", "json");
				AsyncHttpClient client = new AsyncHttpClient();
				// Waits up to 60 seconds and follows redirects.
				client.setTimeout(60 * 1000);
				client.setEnableRedirects(true);
				// The base URL comes from ImageUrlBuilder; PhotoSetHandler handles the reply.
				client.get(FlickerViewImage.this, ImageUrlBuilder.getFlickrUrl(FlickerViewImage.this), params, new PhotoSetHandler());
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

	private class PhotoSetHandler extends AsyncHttpResponseHandler {


		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {

				String responseString = new String(responseBody, "UTF-8");
				Log.e("responseBody:", "OUT SIDE" + responseString);
				if (responseString.length() > 0) {
					Log.e("responseBody:", "INSIDE");

					com.google.gson.Gson gson = new com.google.gson.Gson();
					// Gson maps the JSON onto ImageListResponse; photoset.photoList and
					// photoset.total are read below.
					ImageListResponse json = gson.fromJson(responseString, ImageListResponse.class);

					if (json != null) {
						if (json.photoset != null) {
							
							if(json.photoset.photoList!=null && json.photoset.photoList.size()>0){
								
								// The old page is dropped only when the new one has photos. A
								// missing photoset changes nothing; an empty list closes the
								// viewer.
								imageUrls.clear();
							for (int i = 0; i < json.photoset.photoList.size(); i++) {

								String imgUrl = "";
								// Prefers url_o and falls back to url_m. An entry with neither is
								// skipped, so the list can be shorter than six.
								if (json.photoset.photoList.get(i).url_o != null) {
									imgUrl = json.photoset.photoList.get(i).url_o;
									imageUrls.add(imgUrl);
								}else if (json.photoset.photoList.get(i).url_m != null) {
									imgUrl = json.photoset.photoList.get(i).url_m;
									imageUrls.add(imgUrl);
								}


							}
							Logger.log("imgList:","LLLLIIIISSSSTTT--"+ imageUrls);
							totalCount=json.photoset.total;
							pagePosition=pagePosition+1;
							// The index restarts before 0 so that the next tap shows the new page's
							// first photo; there is no going back to the old page. currentUrl still
							// holds the old image until then.
							imagePosition=-1;
							updateNavigation(0);
							}else{
								// An empty page leaves through the same path as the back button.
								onBackPressed();
							}
							

						}
					}

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFinish() {
			super.onFinish();

		}

		/**
		 * A failed request leaves the list, the page and the index as they were.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
		

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Releases the zoom attacher after the base teardown; any error is only logged.
		try {
			Logger.log(TAG, "onDestroyView::");
			if (photoViewAttacher != null)
				photoViewAttacher.cleanup();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}


	/**
	 * Copies the URL's bytes into imageFile off the main thread and returns the file path, or null
	 * after any error.
	 */
	class DownloadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... url) {
			int count;
			InputStream input = null;
			OutputStream output = null;

			try {
				URL downUrl = new URL(url[0]);
				URLConnection conection = downUrl.openConnection();
				// This first connection only supplies the content length; the bytes are read
				// through a second stream opened by openStream.
				conection.connect();

				// getting file length
				int lenghtOfFile = conection.getContentLength();

				// input stream to read file - with 8k buffer
				input = new BufferedInputStream(downUrl.openStream(), 8192);

				// Output stream to write file
				output = new FileOutputStream(imageFile);

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));

					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();
				return imageFile.getPath();

			} catch (Exception e) {
				// On any failure the streams are closed and the partial file is deleted, so no
				// half-written image stays in the folder.
				Logger.logException(e);
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (Exception closeError) {
					Logger.logException(closeError);
				}
				imageFile.delete();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingIndicator.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String file_url) {
			// The indicator shown in onPreExecute is hidden whether or not the download worked.
			loadingIndicator.setVisibility(View.GONE);
			// doInBackground returns the path only once the whole file is written.
			if(file_url==null){
				alert.showMessage(getActivity(),getString(R.string.Fail_to_load_image));
				return;
			}
			alert.showMessage(getActivity(),getString(R.string.Downloaded_successfully));
			// The saved file can now be deleted, so the save and delete layouts swap.
			downloadLayout.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.VISIBLE);
			
			// The interstitial is requested for every successful download, before any follow-up
			// action.
			onDownloadInterstitalAD(getActivity());
			if(currentFilePath!=null){
				// 1 sends the file through a media scan to the "Set as" chooser, 2 shares it, and
				// 0 stops after the save message. Resetting to 0 keeps a later plain save from
				// repeating the action.
				if(downloadAction==1){
					downloadAction=0;
					scanAndOpen(currentFilePath);	
				}
					
				if(downloadAction==2){
					downloadAction=0;
				ShareHelper.shareImage(getActivity(), currentFilePath, fileName);
				}
			}
			
			
			
		}

	}

	
}
