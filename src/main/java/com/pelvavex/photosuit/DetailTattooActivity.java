/*
 * Shows one image at a time full-screen with pinch zoom, lets the user step forward and back
 * through a paged image list, and saves the shown image to storage. The list and its total come
 * from the application object at creation, and startPos indexes into it. When a position isn't
 * cached yet, a page is fetched from the server, appended, written back to the application object
 * and reloaded. Display runs through the image loader, whose callbacks drive the progress
 * indicator, the download button and the arrow tints. A download runs as a DownloadTask with two
 * callbacks: one broadcasts and then shares, sets the wallpaper or alerts, and the other opens the
 * crop screen after an ad.
 */
package com.pelvavex.photosuit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import cz.msebera.android.httpclient.Header;
import com.pelvavex.photosuit.dialog.AlertHelper;
import com.pelvavex.photosuit.download.DownloadListener;
import com.pelvavex.photosuit.download.DownloadTask;
import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.ShareHelper;

import com.android.pinchzoom.PinchZoomAttacher;

import java.io.File;
import java.util.ArrayList;

/**
 * imageLoader, setProgress, getActivity, the permission checks and the ad calls used below are
 * inherited from the base activity.
 */
public class DetailTattooActivity extends LocalBaseActivity {

	/**
	 * Screen height taken in onCreate and passed to buildImageUrl, so each requested image is
	 * sized to this screen.
	 */
	private int required_height;
	private ImageView img_next, img_previous;
	private FrameLayout frm_next, frm_previous;
	private LinearLayout frmDownload;
	private ImageView imgDownload;
	private AlertHelper alert = new AlertHelper();
	private ImageView imgFullPhoto;
	private PinchZoomAttacher mAttacher;
	private boolean isLoadedImage = false;

	private String TAG = getClass().getSimpleName();

	private ImageData photo;

	/**
	 * Local copy of the shared list, indexed by absolute position, so imageData.get(startPos) is
	 * the item shown at that position.
	 */
	private ArrayList<ImageData> imageData = new ArrayList<ImageData>();
	DownloadTask downloadImageFile;
	private TextView imgNoMedia;
	/**
	 * When true, a finished download ends this activity with the saved file's path as its result.
	 */
	boolean isHandleimage = false;
	/**
	 * startPos is the shown position and total bounds forward steps. Both may come from extras,
	 * but onCreate reads the application object after the extras, so its total replaces the
	 * "total" extra.
	 */
	private int startPos = 0, total = 0;

	/**
	 * Downloads are gated on storage permission: without it the request dialog opens and the click
	 * is dropped, so the user has to tap again once permission is granted.
	 */
	View.OnClickListener imageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean isPermissionsRequired = false;
			if (!canReadWritePermission()) {
				isPermissionsRequired = true;
				openReadWritePermissionDialog(AppConstants.READ_WRITE_PERMISSION_REQUEST);
			}

			if (isPermissionsRequired) {
				return;
			}


			// Only frmDownload uses this listener; the ad rotation runs before the download is
			// queued.
			if (v == frmDownload) {
				processAd();
				rotateAd();
				onClickOfDownload();
			}
		}
	};

	/**
	 * "start" and "total" arrive as strings and go through Integer.parseInt, so a non-numeric
	 * value throws out of onCreate. "Category" holds one ImageData as JSON; when present, initTab
	 * shows it directly instead of fetching by position.
	 */
	private void getIntentData() {

		Logger.log(TAG, "getIntentData:1:");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Logger.log(TAG, "getIntentData:2:");

			if (extras.containsKey("start")) {
				startPos = Integer.parseInt(extras.getString("start"));
			}
			if (extras.containsKey("total")) {
				total = Integer.parseInt(extras.getString("total"));
			}

			if (extras.containsKey("Category")) {
				String categoryStr = extras.getString("Category");
				Logger.log(TAG, "Category Image Deatails::" + categoryStr);
	
				photo = new ImageData();
				photo = new Gson().fromJson(categoryStr, ImageData.class);
			}

			if (extras.containsKey("isHandleimage")) {
				isHandleimage = extras.getBoolean("isHandleimage", false);

			}
		}
	}

	/**
	 * The order matters: the extras are read before the shared list so photo and startPos are
	 * known, and initTab runs last because it either loads photo or fetches by startPos.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_detail_tattoo);
		Logger.log(TAG, "onCreate::");

		initImageLoader();
		required_height = AppUtils
				.getScreenHeight(getActivity());
		getIntentData();

		getImageData(getActivity());

		initTab();
		if (AppUtils.isNetworkAvailable(getActivity())) {
			startLoadAdd(R.id.adLayout);
			
		}
	}

	/**
	 * Binds the views and click listeners, sets up pinch zoom and tints, then shows the passed
	 * photo, or fetches by position when no photo was passed and the network is up.
	 */
	private void initTab() {

		imgNoMedia = (TextView) findViewById(R.id.imgNoMedia);
		imgNoMedia.setText(R.string.no_service_available);
		imgNoMedia.setVisibility(View.GONE);

		img_next = (ImageView) findViewById(R.id.img_next);
		frm_next = (FrameLayout) findViewById(R.id.frm_next);
		frm_next.setOnClickListener(nxtPrevClickListener);

		img_previous = (ImageView) findViewById(R.id.img_previous);
		frm_previous = (FrameLayout) findViewById(R.id.frm_previous);
		frm_previous.setOnClickListener(nxtPrevClickListener);

		imgDownload = (ImageView) findViewById(R.id.imgDownload);
		frmDownload = (LinearLayout) findViewById(R.id.frmDownload);
		frmDownload.setOnClickListener(imageClickListener);

		if (isHandleimage) {
			
			imgDownload.setImageResource(R.drawable.ic_save);
		} else {
imgDownload.setImageResource(R.drawable.ic_save);
		}

		imgFullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);

		// mAttacher.update() is called after each completed load so the zoom handling follows the
		// new bitmap.
		mAttacher = new PinchZoomAttacher(imgFullPhoto);
		mAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		updateColorTheme();

		if (photo != null) {
			loadImage();
		} else {

			if (AppUtils.isNetworkAvailable(getActivity())) {
				getImages();
			} else {
				alert.showAlert(getActivity(),
						getString(R.string.connection_title),
						getString(R.string.connection_not_available));
			}
		}
	}

	/**
	 * Reads APP_COLOR_THEME, defaulting to "#212121"; Color.parseColor throws
	 * IllegalArgumentException on a malformed stored value. MULTIPLY tints the three icons with
	 * that color.
	 */
	public void updateColorTheme() {

		String setSelectedStyle = AppUtils.getPrefString(getActivity(),
				"APP_COLOR_THEME", "#212121");
		int color = Color.parseColor(setSelectedStyle);

		img_next.setColorFilter(color, Mode.MULTIPLY);
		img_previous.setColorFilter(color, Mode.MULTIPLY);
		imgDownload.setColorFilter(color, Mode.MULTIPLY);
	}

	/**
	 * Runs the ad rotation and then shares the current photo; with photo null only the ads run.
	 */
	public void onClickSearch() {

		
		processAd();
		rotateAd();
		if (photo != null) {
			onClickShare();
		}
	}

	
	private void handleImageResult(String path) {
		// The caller reads the saved file from the "sdcardPath" extra together with RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("sdcardPath", path);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Greys the arrows at the ends of the range after a load. With total 10, startPos 9 greys next
	 * and startPos 0 greys previous; with total 1 both are greyed. Re-enabling happens only in
	 * goToNext and goToPrevious.
	 */
	private void initNextPrevious() {

		if (startPos == total - 1) {
			disableNext();
		}
		if (startPos == 0) {

			disablePrevious();
		}

	}

	/**
	 * The grey tint only marks the arrow; it stays clickable, and goToNext does its own bounds
	 * check.
	 */
	private void disableNext() {
		int color = Color.parseColor("#c6c6c6");

		img_next.setColorFilter(color, Mode.MULTIPLY);
	}

	/**
	 * Restores the theme tint the same way updateColorTheme computes it.
	 */
	private void enableNext() {
		String setSelectedStyle = AppUtils.getPrefString(getActivity(),
				"APP_COLOR_THEME", "#212121");
		int color = Color.parseColor(setSelectedStyle);

		img_next.setColorFilter(color, Mode.MULTIPLY);
	}

	private void disablePrevious() {

		int color = Color.parseColor("#c6c6c6");

		img_previous.setColorFilter(color, Mode.MULTIPLY);

	}

	private void enablePrevious() {
		String setSelectedStyle = AppUtils.getPrefString(getActivity(),
				"APP_COLOR_THEME", "#212121");
		int color = Color.parseColor(setSelectedStyle);

		img_previous.setColorFilter(color, Mode.MULTIPLY);

	}

	/**
	 * Moves forward only while startPos < total - 1. With total 10 and startPos 8, startPos
	 * becomes 9 and the item is shown or fetched; at 9 the arrow is just greyed. Both arrows are
	 * re-enabled here, and initNextPrevious greys the end one again once the image loads.
	 */
	private void goToNext() {

		if (startPos < total - 1) {
			startPos = startPos + 1;

			enableNext();
			enablePrevious();

			getImages();
			processAd();
			rotateAd();

		} else {
			disableNext();
		}

	}

	/**
	 * Mirror of goToNext: steps back while startPos > 0, otherwise only greys the previous arrow.
	 */
	private void goToPrevious() {

		if (startPos > 0) {
			startPos = startPos - 1;
			enableNext();
			enablePrevious();

			getImages();
			processAd();
			rotateAd();

		} else {

			disablePrevious();
		}
	}

	/**
	 * The network check comes before any step, so startPos never changes while offline.
	 */
	View.OnClickListener nxtPrevClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (!AppUtils.isNetworkAvailable(getActivity())) {
				alert.showAlert(getActivity(),
						getString(R.string.connection_title),
						getString(R.string.connection_not_available));
				return;
			}

			if (v == frm_next) {
				goToNext();
			} else if (v == frm_previous) {
				goToPrevious();
			}

		}

	};

	/**
	 * Page size sent with each list request.
	 */
	private int count = 6;

	/**
	 * Shows the cached item at startPos when the list reaches it, or asks the server for more. Any
	 * exception is logged and nothing is shown.
	 */
	private void getImages() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			try {

				// The cached list is indexed by absolute position. If the list already holds
				// startPos, show it; otherwise request the page that follows the list.
				if (imageData.size() > startPos) {
					photo = imageData.get(startPos);
					loadImage();
				} else {
					getImages(1);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}

		} else {

			alert.showAlert(getActivity(), getString(R.string.connection_title),
					getString(R.string.connection_not_available));
		}
	}

	/**
	 * Cancels an in-flight page request, with interruption allowed, so its handler doesn't touch
	 * views after the activity is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			if (clientPhotos != null) {
				clientPhotos.cancelRequests(getActivity(), true);
				clientPhotos = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * state tells the response handler how to undo the step if the page fails: 1 steps back one,
	 * -1 steps forward one, 0 resets to position 0. Every call in this class passes 1.
	 */
	private void getImages(int state) {

		if (AppUtils.isNetworkAvailable(getActivity())) {

			try {
				// The list's size is sent as the offset and count as the page size, so with 12
				// items cached and count 6 the request asks for items 12 to 17.
				RequestParams params = ImageUrlBuilder.buildParams(
						getActivity(), "" + String.valueOf(imageData.size()), ""
								+ String.valueOf(count));

				// Cancelling the previous request first means only the newest page response gets
				// appended, so list index keeps matching position.
				if (clientPhotos != null) {
					clientPhotos.cancelRequests(getActivity(), true);
				}

				clientPhotos = new AsyncHttpClient();
				// 60-second timeout; the user agent comes from the "User_Agent" preference and is
				// empty when unset.
				clientPhotos.setTimeout(60 * 1000);
				clientPhotos.setEnableRedirects(true);
				clientPhotos.setUserAgent(AppUtils.getPrefString(
						getActivity(), "User_Agent", ""));
				clientPhotos.get(getActivity(),
						ImageUrlBuilder.buildPhotosUrl(getActivity()), params,
						new MyPhotosResponseHandler(state));

			} catch (Exception e) {
				Logger.logException(e);

			}

		} else {

			alert.showAlert(getActivity(), getString(R.string.connection_title),
					getString(R.string.connection_not_available));
		}
	}

	/**
	 * Stores the list and total on MyApplication so other screens see pages fetched here; a
	 * failing cast or call is logged, not thrown.
	 */
	public void setImageData(Context context, ArrayList<ImageData> imageData,
			int total) {

		try {

			MyApplication applicationContext = (MyApplication) context
					.getApplicationContext();
			applicationContext.setTattooImageData(imageData);
			applicationContext.settotalTattooImages(total);

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Clears and refills the local list from MyApplication and takes its total; on an exception
	 * the list may be left empty.
	 */
	public void getImageData(Context context) {
		try {
			MyApplication applicationContext = (MyApplication) context
					.getApplicationContext();
			imageData.clear();
			imageData.addAll(applicationContext.getTattooImageData());
			total = applicationContext.gettotalTattooImages();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Clears the view first so the previous image isn't shown while the new one loads. The URL is
	 * built from photo, so photo must be set, with required_height as the size.
	 */
	private void loadImage() {
		imgFullPhoto.setImageBitmap(null);
		Logger.log(TAG, "required_height:" + required_height);

		String imgPath = ImageUrlBuilder.buildImageUrl(getActivity(), photo,required_height, false);
		Logger.log(TAG, "Image_Url: " + imgPath);
		
		imageLoader.displayImage(imgPath, imgFullPhoto, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				try {
					setProgress(false);
					initDownloadBtn();
				} catch (Exception e) {
					Logger.logException(e);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				try {

					setProgress(false);
					mAttacher.update();

					isLoadedImage = true;
					enableBottomBar();
					initDownloadBtn();
					initNextPrevious();

				} catch (Exception e) {
					Logger.logException(e);
				}

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				try {
					setProgress(false);
					alert.showAlert(getActivity(), getString(R.string.Fail_to_load_image));
				} catch (Exception e) {
					Logger.logException(e);
				}
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				setProgress(true);
				// The download button stays disabled while an image loads, so only a fully shown
				// image can be saved.
				disableBottomBar();
			}

		});
	}

	/**
	 * Needs photo to be set; the saved-file lookup by photo.id runs only when storage permission
	 * is granted.
	 */
	private void initDownloadBtn() {
		
		if(canReadWritePermission()){
			boolean hasFileContaining = AppUtils.hasFileContaining(getActivity(), photo.id);

			if (!hasFileContaining) {
				
				imgDownload.setImageResource(R.drawable.ic_save);
			} else {
				imgDownload.setImageResource(R.drawable.ic_save);
			}
		}

	}

	private void enableBottomBar() {

		frmDownload.setEnabled(true);
		
	}

	private void disableBottomBar() {
	
		frmDownload.setEnabled(false);
		
	}

	/**
	 * Called when a download ends. A false status, or no saved file matching the photo id, returns
	 * silently. Otherwise the gallery is notified, a local "image_downloaded" broadcast and an
	 * interstitial ad follow, then exactly one of wallpaper, share or success alert, chosen by the
	 * queue flags.
	 */
	DownloadListener mAsyncListener = new DownloadListener() {

		@Override
		public void responcedata(Boolean status, MyQueue queue) {

			if (!status) {
				return;
			}

			// Uses the queued photo's id, not the current one, because the user may have stepped
			// to another image while the download ran.
			String sdcardPath = AppUtils.findFileContaining(getActivity(), queue.photo.id);
			if (sdcardPath == null || sdcardPath.length() == 0) {
				return;
			}
			Logger.log("sdcardPath", sdcardPath);
			File file = new File(sdcardPath);

			AppUtils.notifyGalleryAdded(getActivity(), file);
			try {
				// Broadcast that the image was downloaded
				Intent mintent = new Intent("image_downloaded");
				LocalBroadcastManager.getInstance(getActivity())
				.sendBroadcast(mintent);

			} catch (Exception e) {
				Logger.logException(e);
			}

			initDownloadBtn();
			onDownloadInterstitalAD(getActivity());

			// setAsWallpaper is checked first, so a queue with both flags set goes to the
			// wallpaper.
			if (queue.setAsWallpaper) {
				setAsWallPaper(sdcardPath);
			} else if (queue.isShare) {
				ShareHelper.shareImage(getActivity(), sdcardPath, queue.photo.file);
			} else {
				alert.showAlert(getActivity(),
						getString(R.string.Downloaded_successfully));
				fireImageDownloand();
			}
			

			if (isHandleimage) {
				// if Single Image Handle
				handleImageResult(AppUtils.findFileContaining(getActivity(), photo.id));
			}

		}
	};

	/**
	 * Shares at once when a file for photo.id already exists; otherwise queues a download with
	 * isShare set, and mAsyncListener shares once it completes. Ads rotate only on the download
	 * path.
	 */
	public void onClickShare() {
		boolean hasFileContaining = AppUtils.hasFileContaining(getActivity(), photo.id);

		if (!hasFileContaining) {

			MyQueue queue = new MyQueue();
			queue.photo = photo;
			queue.setAsWallpaper = false;
			queue.isShare = true;
			DownloadFile(getActivity(), queue);

			processAd();
			rotateAd();

		} else {
			String sdcardPath = AppUtils.findFileContaining(getActivity(), photo.id);
			ShareHelper.shareImage(getActivity(), sdcardPath, photo.file);
		}

	}

	/**
	 * Same pattern as onClickShare, with setAsWallpaper set so mAsyncListener applies the
	 * wallpaper after downloading.
	 */
	private void onClickOfSetAsWallpaper() {

		boolean hasFileContaining = AppUtils.hasFileContaining(getActivity(), photo.id);

		if (!hasFileContaining) {

			MyQueue queue = new MyQueue();
			queue.photo = photo;
			queue.setAsWallpaper = true;
			queue.isShare = false;
			DownloadFile(getActivity(), queue);
			processAd();
			rotateAd();

		} else {

			String sdcardPath = AppUtils.findFileContaining(getActivity(), photo.id);
			setAsWallPaper(sdcardPath);
		}

	}

	/**
	 * Always downloads without checking for an existing file. Both flags are false, so
	 * mAsyncListener ends with the success alert and gallery broadcast.
	 */
	private void onClickOfDownload() {

			MyQueue queue = new MyQueue();
			queue.photo = photo;
			queue.setAsWallpaper = false;
			queue.isShare = false;
			DownloadFile(getActivity(), queue);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * A null or empty directory from prepareSdCardDirectory aborts silently. The task gets two
	 * listeners: mAsyncListener receives status and queue, while onTaskCompleted opens the crop
	 * screen.
	 */
	private void DownloadFile(Activity activity, MyQueue queue) {
		try {
			String sdcardPath = AppUtils.prepareSdCardDirectory(getActivity(), true);

			if (sdcardPath == null || sdcardPath.length() == 0) {
				return;
			}

			downloadImageFile = new DownloadTask(activity, queue, 1,
					mAsyncListener, new DownloadTask.TaskListener() {
				@Override
				public void onTaskStarted() {
				}

				@Override
				public void onTaskRunning() {

				}

				@Override
				public void onTaskCompleted() {
					// Looks up the file by the current photo's id and, after the direct ad is
					// dismissed, starts TattooCropActivity with the path in "tattoo_crop_path" and
					// finishes this screen.
					String sdcardPath = AppUtils.findFileContaining(getActivity(), photo.id);
					Logger.log(TAG, "sdcardPath:- " + sdcardPath);

					if (sdcardPath != null) {

						final Intent intent = new Intent(getActivity(),TattooCropActivity.class);
						intent.putExtra("tattoo_crop_path", sdcardPath);


                        processDirectAd(getActivity(), new OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {
                                startActivity(intent);
                                finish();
                            }

                        });

					}

				}

				public void onTaskFail() {

				}
			});
			downloadImageFile.execute();

		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Acts only on an existing regular file; any other path does nothing. The media scan supplies
	 * a content Uri, and its callback moves to the UI thread before hiding progress and starting
	 * activities.
	 */
	public void setAsWallPaper(String filePathCropped) {
		try {
			File file = new File(filePathCropped);
			if (file.isFile()) {
				MediaScannerConnection.scanFile(getActivity(),	new String[] { file.toString() }, null,	new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path,final Uri picUri) {

								try {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {

											setProgress(false);
											Logger.log(TAG, "picUri : "	+ String.valueOf(picUri));
											try {
												// The ATTACH_DATA chooser opens only after the
												// direct ad is dismissed; if building it throws, the
												// catch below opens a plain image viewer for the
												// same Uri instead.
												final Intent intent = new Intent(	Intent.ACTION_ATTACH_DATA);
												intent.addCategory(Intent.CATEGORY_DEFAULT);
												
												intent.setDataAndType(picUri, "image/*");
												intent.putExtra("mimeType",  "image/*");
												
												
												processDirectAd(getActivity(), new OnAdsListner() {
													@Override
													public void onAdsDismissed() {
														startActivity(Intent.createChooser(intent,"Set as:"));
														
													}

												});
											} catch (Exception e) {
												Logger.logException(e);

												// Fall back to simply viewing the image
												try {
													final Intent intent = new Intent();
													intent.setAction(Intent.ACTION_VIEW);
													intent.setDataAndType(
															picUri,
															"image/*");
													
													
													processDirectAd(getActivity(), new OnAdsListner() {
														@Override
														public void onAdsDismissed() {
														
															startActivity(intent);
														}

													});
													
												} catch (Exception e1) {
													Logger.logException(e1);
												}
											}

										}
									});
								} catch (Exception e) {
									Logger.logException(e);
									setProgress(false);
									alert.showAlert(getActivity(),	getString(R.string.Fail_to_load_image));
								}

							}
						});
			}

		} catch (Exception e) {
			Logger.logException(e);
			setProgress(false);
			alert.showAlert(getActivity(), getString(R.string.Fail_to_load_image));
		}

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}


	/**
	 * Unlike the local "image_downloaded" broadcast, this goes through the system-wide
	 * sendBroadcast with action ACTION_GALLERY_ACTIVITY and isDownload true.
	 */
	public void fireImageDownloand() {

		try {
			Logger.log(TAG, "---START BroadCast FOR IMAGE DOWNLOND-----***");


			Bundle bundle = new Bundle();
			bundle.putBoolean("isDownload", true);
			Intent intent = new Intent();
			intent.setAction("ACTION_GALLERY_ACTIVITY");
			intent.putExtras(bundle);
			getActivity().sendBroadcast(intent);
			Logger.log(TAG,"---THROW-- BroadCast FOR IMAGE DOWNLOND-----***");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the single in-flight page request; replaced on each fetch and cleared in onDestroy.
	 */
	private AsyncHttpClient clientPhotos;

	// ---------------Get Photo List---------------------

	private class MyPhotosResponseHandler extends AsyncHttpResponseHandler {

		/**
		 * Direction of the step that triggered this request, used by undoStep.
		 */
		private int state;

		public MyPhotosResponseHandler(int state) {
			this.state = state;
		}

		/** Undoes the position change that triggered this request. */
		private void undoStep() {
			if (state == 1) {
				startPos = startPos - 1;
			} else if (state == -1) {
				startPos = startPos + 1;
			} else if (state == 0) {
				startPos = 0;
			}
		}

		/**
		 * While a page loads, the image is cleared, progress shows and downloading is disabled.
		 */
		@Override
		public void onStart() {
			super.onStart();

			try {
				disableBottomBar();
				setProgress(true);
				imgFullPhoto.setImageResource(android.R.color.transparent);

			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		/**
		 * Decodes the body as UTF-8 and parses it as a Category. Status 2 or 1 with a non-empty
		 * list appends the page, with 2 also saving the ads-removed flag and removing the ad.
		 * Status 0 and 3 show the no-media view, 3 also sets the no-service flag, and every
		 * failing case undoes the step. An empty body only shows an alert and keeps startPos.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			try {
				String response = new String(bytes, "UTF-8");
				if (response.length() > 0) {
					Logger.log(TAG, "getImages response:" + response);
					// Parse JSON Object
					Category category = new Gson().fromJson(response,
							Category.class);

					if (category != null
							&& category.statuscode == 2
							&& category.imageData != null && !category.imageData.isEmpty()) {
						if (imgNoMedia.getVisibility() == View.VISIBLE) {

							imgNoMedia.setVisibility(View.GONE);
						}
						AppUtils.savePrefBoolean(getActivity(), AppConstants.PREF_NO_SERVICE_FLAG, false);
						// save Add Removed status
						AppUtils.savePrefBoolean(getActivity(), AppConstants.PREF_AD_REMOVED, true); 
						removeAd();

						parseData(category);
					} else if (category != null
							&& category.statuscode == 1
							&& category.imageData != null && !category.imageData.isEmpty()) {
						if (imgNoMedia.getVisibility() == View.VISIBLE) {

							imgNoMedia.setVisibility(View.GONE);
						}
						AppUtils.savePrefBoolean(getActivity(), AppConstants.PREF_NO_SERVICE_FLAG, false);
						// save Add Removed status
						AppUtils.savePrefBoolean(getActivity(), AppConstants.PREF_AD_REMOVED, false);
						parseData(category);
					} else if (category != null
							&& category.statuscode == 0) {

						if (imgNoMedia.getVisibility() == View.GONE) {
							imgNoMedia.setVisibility(View.VISIBLE);

						}

						// undo the position change that triggered this request
						undoStep();

						alert.showAlert(getActivity(),
								getString(R.string.No_images_found));

					} else if (category != null
							&& category.statuscode == 3) {

						if (imgNoMedia.getVisibility() == View.GONE) {
							imgNoMedia.setVisibility(View.VISIBLE);

						}

						undoStep();
						AppUtils.savePrefBoolean(getActivity(), AppConstants.PREF_NO_SERVICE_FLAG, true);
						alert.showAlert(getActivity(),
								getString(R.string.no_service_available), false,
								true);

					} else {

						if (imgNoMedia.getVisibility() == View.VISIBLE) {
							imgNoMedia.setVisibility(View.GONE);

						}
						// an unknown status or an empty list: undo the position change as well
						undoStep();
						alert.showAlert(getActivity(),
								getString(R.string.No_images_found));
					}
					// Write the merged list back to the application object and reload it, so the
					// shared copy and the local one stay in step. getImages() then runs with
					// startPos; after a successful page the item at that index is cached by now
					// and gets shown, or else the next page is asked for.
					setImageData(getActivity(), imageData, total);

					getImageData(getActivity());
					getImages();

				} else {
					alert.showAlert(getActivity(),
							getString(R.string.No_images_found));
				}
			} catch (Exception e) {
				Logger.logException(e);
			}

		}

		/**
		 * total is replaced on every page, so total_count "40" lets goToNext advance up to
		 * position 39.
		 */
		private void parseData(Category category) {

			// total_count must be numeric, or Integer.valueOf throws and the page is dropped.
			// Items are appended; each page is asked for from the list's end, so list index stays
			// equal to position.
			total = Integer.valueOf(category.total_count);
			for (int i = 0; i < category.imageData.size(); i++) {

				imageData.add(category.imageData.get(i));
			}

		}

		/**
		 * Runs after success or failure, so progress is hidden and downloading re-enabled even
		 * when a follow-up load is about to start.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			try {
				setProgress(false);
				enableBottomBar();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes,
				Throwable error) {
			try {
				// On failure the position change is undone and the image shown before is shown
				// again.
				Logger.log(TAG, "error:" + error.getMessage());
				setProgress(false);
				undoStep();
				// photo still holds the image from before the step, because it is only replaced
				// once the new item is cached.
				if (photo != null) {
					loadImage();
				}

			} catch (Exception e) {
				Logger.logException(e);
			}

		}

	}


}
