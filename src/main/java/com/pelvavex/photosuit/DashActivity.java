/*
 * Edits one photo on a single screen. The path from the "image_uri" extra is loaded, fitted to the
 * view, saved as a temp copy and becomes the first history entry, and each tool then works on the
 * last entry of imageArray. The tools are panels that the same buttons open and close: frame
 * overlays listed from files unzipped from a bundled archive, six seekbar colour adjustments
 * applied as view colour filters, and twenty GPUImage lookup filters. Text edits return through
 * onActivityResult, and image paths also arrive through the "ACTION_DASH" broadcast. A panel's
 * result exists only in the view until loadPrevBitmap captures it as a new history entry, mainly
 * when another tool opens or Save/Done is pressed; undo and redo move entries between imageArray
 * and imageArrayRedo, and Save writes a capture of the whole frame layout, overlay included, from
 * a background task.
 */
package com.pelvavex.photosuit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.ResponceData;
import com.android.stickerview.StickerView;
import com.google.gson.Gson;
import com.pelvavex.Object.FilterModel;
import com.pelvavex.Object.PixelModel;
import com.pelvavex.adapter.EffectAdpater;
import com.pelvavex.adapter.PixelAdapter;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.pelvavex.photosuit.color.ColorFilterHelper;
import com.pelvavex.photosuit.dialog.AlertHelper;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.ShareHelper;
import com.pelvavex.photosuit.util.UriPathResolver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DashActivity extends LocalBaseActivity{
	private String TAG = getClass().getSimpleName();
	private AlertHelper alert = new AlertHelper();
	FrameLayout layout_main_frame;
	ImageView img_main_background, img_effect, img_reset, img_crop,
			img_add_photo, img_emoji, img_textplus, img_effect_back,
			img_reset_back, img_crop_back, img_save, img_redo, img_undo,
			img_add_photo_back, img_emoji_back, img_textplus_back,
			img_save_back, img_redo_back, img_brightness, img_contrast,
			img_saturation, img_exposure, img_hue, img_temp,
			img_brightness_back, img_saturation_back, img_exposure_back,
			img_hue_back, img_temp_back, img_reset_adjustment;
	private ImageView frame;
	private TextView tvsave;
	private RecyclerView effects_layout,pixel_layout;
	ImageView img_contrast_back;
	boolean lock_Status = true;
	RelativeLayout mContentRootView;
	/**
	 * These flags choose which adjustment the shared seekbar drives. Each is set true only right
	 * after resetMainIndicatorView clears all six, so at most one holds at a time, and both
	 * adjustSeekbarMaxAndProgress and the seekbar listener branch on them.
	 */
	private boolean FromBrightness = false;
	private boolean FromContrast = false;
	private boolean FromExposure = false;
	private boolean FromHue = false;
	private boolean FromSaturation = false;
	private boolean FromTemp = false;
	/**
	 * Makes showSnows build pixel_res from the listed frame files only once per activity; later
	 * openings of the frames panel reuse that list.
	 */
	private boolean pixelLoaded = false;


	private ArrayList<String> allImageList = new ArrayList<String>();
	private ArrayList<String> thumbList = new ArrayList<String>();
	LinearLayout lnsaveshare;
	private LinearLayout pixel_hor;
	/**
	 * The frames folder under AppConstants.ROOT_PATH, created in initPathForFrames; its file count
	 * decides whether the bundled zip gets copied and extracted.
	 */
	private File frameRootDir;
	private LinearLayout ll_adjustSeekbar;
	/**
	 * Guards showFilters, so the twenty filter entries are built and handed to the adapter only on
	 * the first opening of the effects panel.
	 */
	private boolean filters_loaded = false;
	/**
	 * One lookup filter and one GPUImage are shared by every ApplayFilterFilesTask; each pick
	 * replaces the filter's lookup bitmap and the input image before rendering.
	 */
	private jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter filter;
	private jp.co.cyberagent.android.gpuimage.GPUImage gpuImage;
    private EffectAdpater effectAdpater;
	private PixelAdapter pixelAdapter;
	boolean isFirstTime = true;
	private LinearLayout effects_hor;
	private LinearLayoutManager reLayoutManager;
	/**
	 * Drives whichever adjustment flag is set. Five adjustments map progress 0..200 to an offset
	 * of progress minus 100, so the centre value 100 is neutral; temperature passes its raw
	 * progress on a 0..510 scale, whose centre 255 is neutral. Each change replaces the image
	 * view's single colour filter, so only the active adjustment shows; earlier ones survive
	 * because switching tabs bakes them into the bitmap first. Example: brightness at 130 calls
	 * adjustBrightness(30), and at 40 calls adjustBrightness(-60).
	 */
	SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Logger.info(TAG, "Adjust Seekbar:- " + progress);
			// Marks an adjustment that is not yet baked, so the next tool switch or Save/Done
			// captures the filtered view into history through loadPrevBitmap.
			isFromAdjustMent = true;
			if (FromBrightness) {
				Logger.debug(TAG, "Brightness Adjust Seekbar");
				BrightnessValue = progress;
				int tempBrightnessValue = 0;
				if (BrightnessValue != 100) {

					tempBrightnessValue = BrightnessValue - 100;
				}
				// Enables the reset-adjustment button once progress leaves 100 and disables it
				// again at 100.
				checkForAdjustmentResetImage();
				img_main_background.setColorFilter(ColorFilterHelper
						.adjustBrightness(tempBrightnessValue));

			} else if (FromContrast) {
				Logger.debug(TAG, "Contrast Adjust Seekbar");
				ContrastValue = progress;
				float tempContrastValue = 0.0f;
				if (ContrastValue != 100) {
					tempContrastValue = ContrastValue - 100;
				}
				checkForAdjustmentResetImage();
				img_main_background.setColorFilter(ColorFilterHelper
						.adjustContrast(tempContrastValue));

			} else if (FromSaturation) {
				Logger.debug(TAG, "Saturation Adjust Seekbar");
				SaturationValue = progress;
				int tempSaturationValue = 0;
				if (SaturationValue != 100) {
					tempSaturationValue = SaturationValue - 100;
				}
				checkForAdjustmentResetImage();
				img_main_background.setColorFilter(ColorFilterHelper
						.adjustSaturation(tempSaturationValue));

			} else if (FromExposure) {
				Logger.debug(TAG, "Exposure Adjust Seekbar");
				ExposureValue = progress;
				float tempExposureValue = 0.0f;
				if (ExposureValue != 100) {
					tempExposureValue = ExposureValue - 100;
				}
				checkForAdjustmentResetImage();
				img_main_background.setColorFilter(ColorFilterHelper
						.adjustExposure(tempExposureValue));

			} else if (FromHue) {
				Logger.debug(TAG, "Hue Adjust Seekbar");
				HueValue = progress;
				float tempHueValue = 0.0f;
				if (HueValue != 100) {
					tempHueValue = HueValue - 100;
				}
				checkForAdjustmentResetImage();
				img_main_background.setColorFilter(ColorFilterHelper
						.adjustHue(tempHueValue));

			} else if (FromTemp) {
				Logger.debug(TAG, "Temp Adjust Seekbar");
				TempValue = progress;
				// Temperature gets the raw progress rather than an offset; 255 on its 0..510 scale
				// is neutral.
				img_main_background.setColorFilter(ColorFilterHelper
						.adjustTemperature(progress));
				// Temperature checks its own midpoint 255 here because
				// checkForAdjustmentResetImage compares against 100, the midpoint of the other
				// five scales.
				if (seekbar_adjust_color.getProgress() == 255) {
					img_reset_adjustment
							.setImageResource(R.drawable.ic_reset_disable);
					ll_reset_adjustment.setOnClickListener(null);
				} else {
					img_reset_adjustment.setImageResource(R.drawable.ic_reset);
					ll_reset_adjustment.setOnClickListener(mOnClickListener);
				}

			}
		}
	};
	/**
	 * Set for the adjustment tab that is open, so a second tap on the same tab is ignored and does
	 * not reset its seekbar; resetRetap clears all six before one is set.
	 */
	private boolean retapBrightness = false;
	private boolean retapContrast = false;
	private boolean retapSaturation = false;
	private boolean retapExposure = false;
	private boolean retapHue = false;
	private boolean retapTemp = false;
	LinearLayout ll_bottom_view_color, ll_reset_adjustment;
	private SeekBar seekbar_adjust_color;
	/**
	 * One listener serves every toolbar and adjustment button and dispatches on view identity.
	 * Buttons are disabled elsewhere by setting their listener to null (checkForUndoRedoImage,
	 * checkForAdjustmentResetImage), so a click reaching this listener means the button is
	 * enabled.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			boolean is_return = false;
			// Every button first needs storage read/write permission; without it the permission
			// dialog opens and the click does nothing else.
			if (!canReadWritePermission()) {
				openReadWritePermissionDialog(AppConstants.READ_WRITE_PERMISSION);
				is_return = true;
			}
			if(is_return){
				return;
			}

			// ll_img_crop opens the frame overlay panel and ll_img_add_photo opens the colour
			// adjustment panel.
			if (view == ll_img_crop) {
				ApplySnowEffect();
			}else if (view == ll_img_add_photo) {
				ApplyAdjustMent();
				checkForAdjustmentResetImage();
			}else if (view == ll_img_emoji) {
				ApplySticker();
			}else if (view == ll_img_textplus) {
				ApplyText();
			}else if(view == ll_img_effect){
				ApplyEffectFilter();
			}else if (view == ll_img_save) {
				// While a panel is open this button reads "Done": it restores the toolbar, bakes
				// any pending filter, frame or adjustment into history and just closes the panel.
				// Only when no panel is open does it save the image to a file.
				ll_img_undo.setVisibility(View.VISIBLE);
				ll_img_redo.setVisibility(View.VISIBLE);
				ll_img_reset.setVisibility(View.VISIBLE);
				tvsave.setText("Save");
				// A filter or adjustment lives only in img_main_background, so that view is
				// captured; a frame overlay is a separate view in the layout, so the whole layout
				// is captured instead.
				if (isFromFilter)
					loadPrevBitmap(img_main_background);
				if (isFromFrames)
					loadPrevBitmap(layout_main_frame);
				if (isFromAdjustMent)
					loadPrevBitmap(img_main_background);
				setProgress(true);
				try
				{
					processAd();
					rotateAd();
					if (effects_hor.getVisibility() == View.VISIBLE) {
						hideView(effects_hor);
						setProgress(false);
						checkForUndoRedoImage();
					}else if (pixel_hor.getVisibility() == View.VISIBLE) {
						hideView(pixel_hor);
						setProgress(false);
						checkForUndoRedoImage();
					}
					else if (ll_bottom_view_color.getVisibility() == View.VISIBLE) {
						hideView(ll_bottom_view_color);
						hideView(ll_adjustSeekbar);
						setProgress(false);
						checkForUndoRedoImage();
					}
					else {
						// Saving starts 500 ms later and only after the ad callback;
						// SaveFilesTask(true, false) captures layout_main_frame and then opens the
						// save/share panel.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								processDirectAd(getActivity(), new OnAdsListner() {
									@Override
									public void onAdsDismissed() {
										new SaveFilesTask(true, false).execute(layout_main_frame);
									}
								});
							}
						},500);

					}
				}
				catch (Exception e)
				{
					Logger.logException(e);
				}

			} else if (view == ll_img_reset) {
				processAd();
				rotateAd();
				openResetDialog();
			} else if (view == ll_img_brightness) {
				// Switching to brightness first bakes the current colour filter into the bitmap
				// when any other adjustment was left off its neutral value, so brightness then
				// works on top of that result instead of replacing it.
				if (!retapBrightness) {
					resetRetap();
					retapBrightness = true;
					// Example: after contrast was left at 130, ContrastValue is 130, so tapping
					// brightness captures the contrast-adjusted view before the seekbar returns to
					// 100. The stored values are not reset after a bake, so later tab switches
					// bake again.
					if (ContrastValue != 100 || SaturationValue != 100
							|| ExposureValue != 100 || HueValue != 100
							|| TempValue != 255) {
						loadNewBitmaptoImageView(img_main_background);
					}
					try
					{
						processAd();
						rotateAd();
						resetMainIndicatorView();
						AdjustmentSelected(img_brightness, img_brightness_back);
						AdjustmentUnselect(img_saturation, img_saturation_back);
						AdjustmentUnselect(img_exposure, img_exposure_back);
						AdjustmentUnselect(img_hue, img_hue_back);
						AdjustmentUnselect(img_temp, img_temp_back);
						if (ll_adjustSeekbar.getVisibility() != View.VISIBLE)
							ll_adjustSeekbar.setVisibility(View.VISIBLE);
						// The flag must be set before adjustSeekbarMaxAndProgress, which reads it
						// to pick the range; if setProgress changes the value, the listener runs
						// and applies the neutral filter for this adjustment.
						FromBrightness = true;
						adjustSeekbarMaxAndProgress();
						seekbar_adjust_color.setVisibility(View.VISIBLE);
					}
					catch (Exception e)
					{
						Logger.logException(e);
					}

				}
			} else if (view == ll_img_contrast) {
				if (!retapContrast) {
					resetRetap();
					retapContrast = true;
					if (BrightnessValue != 100 || SaturationValue != 100
							|| ExposureValue != 100 || HueValue != 100
							|| TempValue != 255) {
						loadNewBitmaptoImageView(img_main_background);
					}
					try
					{
						processAd();
						rotateAd();
						resetMainIndicatorView();
						if (ll_adjustSeekbar.getVisibility() != View.VISIBLE)
							ll_adjustSeekbar.setVisibility(View.VISIBLE);
						FromContrast = true;
						adjustSeekbarMaxAndProgress();
						seekbar_adjust_color.setVisibility(View.VISIBLE);
					}
					catch (Exception e)
					{
						Logger.logException(e);
					}
				}

			} else if (view == ll_img_saturation) {
				if (!retapSaturation) {
					// Same bake-then-switch steps as brightness; here the bake comes before
					// resetRetap, which does not change the outcome.
					if (BrightnessValue != 100 || ContrastValue != 100
							|| ExposureValue != 100 || HueValue != 100
							|| TempValue != 255) {
						loadNewBitmaptoImageView(img_main_background);
					}
					resetRetap();
					retapSaturation = true;
					// Saturation changes
					try
					{
						processAd();
						rotateAd();
						resetMainIndicatorView();
						AdjustmentSelected(img_saturation, img_saturation_back);
						AdjustmentUnselect(img_brightness, img_brightness_back);
						AdjustmentUnselect(img_exposure, img_exposure_back);
						AdjustmentUnselect(img_hue, img_hue_back);
						AdjustmentUnselect(img_temp, img_temp_back);
						if (ll_adjustSeekbar.getVisibility() != View.VISIBLE)
							ll_adjustSeekbar.setVisibility(View.VISIBLE);
						FromSaturation = true;
						adjustSeekbarMaxAndProgress();
						seekbar_adjust_color.setVisibility(View.VISIBLE);
					}
					catch (Exception e)
					{
						Logger.logException(e);
					}


				}
			} else if (view == ll_img_exposure) {
				if (!retapExposure) {
					resetRetap();
					retapExposure = true;
					if (BrightnessValue != 100 || ContrastValue != 100
							|| SaturationValue != 100 || HueValue != 100
							|| TempValue != 255) {
						loadNewBitmaptoImageView(img_main_background);
					}
					// Exposure changes
					try
					{
						processAd();
						rotateAd();
						resetMainIndicatorView();
						AdjustmentSelected(img_exposure, img_exposure_back);
						AdjustmentUnselect(img_brightness, img_brightness_back);
						AdjustmentUnselect(img_saturation, img_saturation_back);
						AdjustmentUnselect(img_hue, img_hue_back);
						AdjustmentUnselect(img_temp, img_temp_back);
						if (ll_adjustSeekbar.getVisibility() != View.VISIBLE)
							ll_adjustSeekbar.setVisibility(View.VISIBLE);
						FromExposure = true;
						adjustSeekbarMaxAndProgress();
						seekbar_adjust_color.setVisibility(View.VISIBLE);
					}
					catch (Exception e)
					{
						Logger.logException(e);
					}

				}
			} else if (view == ll_img_hue) {
				if (!retapHue) {
					resetRetap();
					retapHue = true;
					// Hue changes
					if (BrightnessValue != 100 || ContrastValue != 100
							|| SaturationValue != 100 || ExposureValue != 100
							|| TempValue != 255) {
						loadNewBitmaptoImageView(img_main_background);
					}
					try
					{
						processAd();
						rotateAd();
						resetMainIndicatorView();
						AdjustmentSelected(img_hue, img_hue_back);
						AdjustmentUnselect(img_brightness, img_brightness_back);
						AdjustmentUnselect(img_saturation, img_saturation_back);
						AdjustmentUnselect(img_exposure, img_exposure_back);
						AdjustmentUnselect(img_temp, img_temp_back);
						if (ll_adjustSeekbar.getVisibility() != View.VISIBLE)
							ll_adjustSeekbar.setVisibility(View.VISIBLE);
						FromHue = true;
						adjustSeekbarMaxAndProgress();
						seekbar_adjust_color.setVisibility(View.VISIBLE);
					}
					catch (Exception e)
					{
						Logger.logException(e);
					}

				}
			} else if (view == ll_img_temp) {
				if (!retapTemp) {
					if (BrightnessValue != 100 || ContrastValue != 100
							|| SaturationValue != 100 || ExposureValue != 100
							|| HueValue != 100) {
						loadNewBitmaptoImageView(img_main_background);
					}
					resetRetap();
					retapTemp = true;
					try
					{
						// Temp changes
						processAd();
						rotateAd();
						resetMainIndicatorView();
						AdjustmentSelected(img_temp, img_temp_back);
						AdjustmentUnselect(img_brightness, img_brightness_back);
						AdjustmentUnselect(img_saturation, img_saturation_back);
						AdjustmentUnselect(img_exposure, img_exposure_back);
						AdjustmentUnselect(img_hue, img_hue_back);
						FromTemp = true;
						adjustSeekbarMaxAndProgress();
					}
					catch (Exception e)
					{
						Logger.logException(e);
					}

				}
			} else if (view == ll_img_undo) {
				try
				{
					processAd();
					rotateAd();
					// Empties the loader's caches before switching the shown entry, so it is read
					// from its file again.
					imageLoader.clearMemoryCache();
					imageLoader.clearDiskCache();
					// Undo needs at least two entries, so entry 0, the first fitted photo, is
					// never popped by undo. Example: with [orig, a, b], b moves to the redo list
					// and a is loaded and shown.
					if (imageArray.size() > 1) {
						imageArrayRedo.add(imageArray.remove(imageArray.size() - 1));
						Logger.log(TAG, "imageArray: " + imageArray.size() + " imageArrayRedo: " + imageArrayRedo.size());
						imageLoader.loadImage(imageArray.get(imageArray.size() - 1),
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String s, View view) {
										setProgress(true);
									}

									@Override
									public void onLoadingFailed(String s, View view, FailReason failReason) {
										setProgress(false);
									}

									@Override
									public void onLoadingComplete(String s, View view, Bitmap bitmap) {
										setProgress(false);
										img_main_background.setImageBitmap(bitmap);
									}

									@Override
									public void onLoadingCancelled(String s, View view) {
										setProgress(false);
									}
								});

					} else {
						img_undo.setImageResource(R.drawable.ic_undo_disable);
					}
					// Refreshes the undo, redo and reset buttons from the new list sizes.
					checkForUndoRedoImage();
				}
				catch (Exception e)
				{
					Logger.logException(e);
				}

			} else if (view == ll_img_redo) {
				try
				{
					processAd();
					rotateAd();
					imageLoader.clearMemoryCache();
					imageLoader.clearDiskCache();
					if (imageArrayRedo.size() > 0) {
						// Redo pops the last undone entry back onto the undo stack; only a new
						// edit (addImageArray) empties the redo stack.
						imageArray.add(imageArrayRedo.remove(imageArrayRedo.size() - 1));
						Logger.log(TAG, "imageArray: " + imageArray.size() + " imageArrayRedo: " + imageArrayRedo.size());
						// Shows the entry just moved back, which is now the last entry of
						// imageArray.
						imageLoader.loadImage(imageArray.get(imageArray.size() - 1),
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String s, View view) {
										setProgress(true);
									}

									@Override
									public void onLoadingFailed(String s, View view, FailReason failReason) {

									}

									@Override
									public void onLoadingComplete(String s, View view, Bitmap bitmap) {
										setProgress(false);
										img_main_background.setImageBitmap(bitmap);
									}

									@Override
									public void onLoadingCancelled(String s, View view) {

									}
								});
					} else {
						img_redo.setImageResource(R.drawable.ic_redo_disable);
					}
					checkForUndoRedoImage();
				}
				catch (Exception e)
				{
					Logger.logException(e);
				}

			} else if (view == ll_reset_adjustment) {
				// At max/2 the seekbar is already neutral (100 of 200, or 255 of 510 for
				// temperature) and nothing happens; otherwise the range and centre are set again
				// and the colour filter is removed, which drops the unbaked adjustment.
				if (seekbar_adjust_color.getMax() / 2 == seekbar_adjust_color
						.getProgress()) {
				} else {
					adjustSeekbarMaxAndProgress();
					img_main_background.setColorFilter(null);
				}
			}

		}
	};
	private AlertDialog materialDialog, materialDialog2;
	private StickerView mCurrentView;
	private Bitmap filtered_img;
	private Bitmap original_img;
	private String file_name;
	private String file_path;
	Runnable Dummy = new Runnable() {
		@Override
		public void run() {
			setProgress(false);
		}
	};
	LinearLayout ll_img_undo, ll_img_reset, ll_img_redo, ll_img_crop,
			ll_img_add_photo, ll_img_emoji, ll_img_textplus, ll_img_effect,
			ll_img_save, ll_img_brightness, ll_img_contrast,
			ll_img_saturation, ll_img_exposure, ll_img_hue, ll_img_temp;
	/**
	 * These hold the last seekbar position for each adjustment: 100 is neutral on the 0..200
	 * scales and 255 on temperature's 0..510. The tab handlers compare them with neutral to decide
	 * whether to bake before switching.
	 */
	private int BrightnessValue = 100;
	private int ContrastValue = 100;
	private int ExposureValue = 100;
	private int HueValue = 100;
	private int SaturationValue = 100;
	private int TempValue = 255;
	/**
	 * Count of frame paths found by the last listing in ApplySnowEffect.
	 */
	private int snowEffect = 0;
	/**
	 * Frame entries shown in the pixel panel, built once from snowEffectArray by addSnow.
	 */
	private ArrayList<PixelModel> pixel_res = new ArrayList<>();
	private ArrayList<String> snowEffectArray = new ArrayList<String>();
	/**
	 * Shared accumulator that getfile appends to and returns.
	 */
	ArrayList<String> fileSnowList = new ArrayList<String>();
	/**
	 * These flags mark edits that so far exist only in the view: a filtered bitmap, a colour
	 * filter, or a frame overlay. Both loadPrevBitmap versions clear the first two after
	 * capturing; only the layout version also clears isFromFrames.
	 */
	private boolean isFromFilter = false;
	private boolean isFromAdjustMent = false;
	private boolean isFromFrames = false;
	private ArrayList<View> mViews = new ArrayList<>();

	/**
	 * True after any edit since the last successful save; with no panel open, pressing back then
	 * asks whether to save.
	 */
	boolean isEditChange = false;

	/**
	 * Quality and format passed to AppUtils.saveBitmap when the final image is written.
	 */
	private int image_quality = 100;
	private String photo_type = "jpg";
/**
 * Twenty FilterModel entries; list position p selects the lookup filter used by
 * ApplayFilterFilesTask.
 */
private ArrayList<FilterModel> filters_res=new ArrayList<>();

	/**
	 * Registered on the activity in initBC for "ACTION_DASH". A "sticker_path" extra is added to
	 * history, shown at once and counted as an unsaved edit; other extras are ignored.
	 */
	BroadcastReceiver bc = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_DASH")) {
				Bundle extras = intent.getExtras();
				if (extras != null && extras.containsKey("sticker_path")) {
					initImageLoader();
					String sticker_path = extras.getString("sticker_path");
					Logger.log(TAG, "sticker_path:--NEW " + sticker_path);
					addImageArray(sticker_path);
					isEditChange = true;
					Logger.info(TAG, "imageArray ==> " + imageArray.size());
					imageLoader.displayImage(sticker_path, img_main_background);
					checkForUndoRedoImage();
				}
			}
		}
	};

	/**
	 * Colours the touched view on press and restores it on release; returning true consumes every
	 * event, so a view using this listener receives no click callbacks.
	 */
	View.OnTouchListener onTouchHover = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					view.setBackgroundColor(getResources().getColor(R.color.back_bottom_menu_selected));
					break;
				case MotionEvent.ACTION_UP:
					view.setBackgroundColor(getResources().getColor(R.color.back_bottom_menu_unselected));
					break;
				default:
					break;
			}
			return true;
		}
	};

	UpdateAppStatusReciever updateAppStatusReciever;
	/**
	 * Needs an "image_uri" extra; without it the activity is finished. Setup then clears the
	 * history and the loader caches, registers both receivers, creates the GPUImage objects,
	 * prepares the frames folder and builds the views, and the last step of building them starts
	 * loading the photo.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash);
		lnsaveshare = (LinearLayout) findViewById(R.id.lnsaveshare);
		initBC();
			if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras()
				.containsKey("image_uri")) {
			file_path = getIntent().getExtras().getString("image_uri");

			Logger.info(TAG, "file_path==> " + file_path);

			if (!file_path.startsWith("file://")) {
				file_path = "file://" + file_path;
			}
		} else {
			finish();
		}
		// History starts empty so that the fitted copy saved by SaveImageBitmapFromBitmapTask
		// becomes entry 0.
		imageArray.clear();
		imageArrayRedo.clear();
			initImageLoader();
		// Emptied so that a file rewritten at the same path is read again rather than served from
		// a cache.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
		initBroadcastReceiver();
		filter = new jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter();
		gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(getActivity());
		// May start copying and unzipping the frame assets in the background.
		initPathForFrames();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log(TAG, "onResume");
		setUnSelected(img_textplus, img_textplus_back);


		setUnSelected(img_emoji, img_emoji_back);

	}

	private void initView() {

		tvsave = (TextView) findViewById(R.id.tvsave);
		layout_main_frame = (FrameLayout) findViewById(R.id.layout_main_frame);
		// The photo keeps the size it was fitted to (and is saved at); while a tool panel makes its
		// area smaller, it is shown scaled down to fit in it.
		layout_main_frame.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				View area = (View) v.getParent();
				// Example: an area of 1080x1500 and a frame of 1080x1800 give fit = min(1.0,
				// 0.833) = 0.833, so both axes scale to 0.833; a fit above 1 is capped at 1, so
				// the photo is never enlarged.
				float fit = Math.min(area.getWidth() / (float) v.getWidth(), area.getHeight() / (float) v.getHeight());
				v.setScaleX(fit < 1f ? fit : 1f);
				v.setScaleY(v.getScaleX());
			}
		});
		img_main_background = (ImageView) findViewById(R.id.img_main_background);
		mContentRootView = (RelativeLayout) findViewById(R.id.canvasView);

		frame = (ImageView) findViewById(R.id.frame);
		ll_bottom_view_color = (LinearLayout) findViewById(R.id.ll_bottom_view_color);
		ll_reset_adjustment = (LinearLayout) findViewById(R.id.ll_reset_adjustment);
		ll_reset_adjustment.setOnClickListener(mOnClickListener);
		img_reset_adjustment = (ImageView) findViewById(R.id.img_reset_adjustment);
		img_crop = (ImageView) findViewById(R.id.img_crop);
		img_crop_back = (ImageView) findViewById(R.id.img_crop_back);
		img_add_photo = (ImageView) findViewById(R.id.img_add_photo);
		img_add_photo_back = (ImageView) findViewById(R.id.img_add_photo_back);
		img_emoji = (ImageView) findViewById(R.id.img_emoji);
		img_emoji_back = (ImageView) findViewById(R.id.img_emoji_back);
		img_textplus = (ImageView) findViewById(R.id.img_textplus);
		img_textplus_back = (ImageView) findViewById(R.id.img_textplus_back);
		img_effect = (ImageView) findViewById(R.id.img_effect);
		img_effect_back = (ImageView) findViewById(R.id.img_effect_back);
		img_save = (ImageView) findViewById(R.id.img_save);
		img_save_back = (ImageView) findViewById(R.id.img_save_back);
		img_redo = (ImageView) findViewById(R.id.img_redo);
		img_redo_back = (ImageView) findViewById(R.id.img_redo_back);
		img_undo = (ImageView) findViewById(R.id.img_undo);

		img_reset = (ImageView) findViewById(R.id.img_reset);
		img_reset_back = (ImageView) findViewById(R.id.img_reset_back);

		ll_img_undo = (LinearLayout) findViewById(R.id.ll_img_undo);
		ll_img_reset = (LinearLayout) findViewById(R.id.ll_img_reset);
		ll_img_redo = (LinearLayout) findViewById(R.id.ll_img_redo);
		ll_img_save = (LinearLayout) findViewById(R.id.ll_img_save);

		ll_img_redo.setOnClickListener(mOnClickListener);
		ll_img_undo.setOnClickListener(mOnClickListener);
		ll_img_reset.setOnClickListener(mOnClickListener);
		ll_img_save.setOnClickListener(mOnClickListener);

		ll_img_crop = (LinearLayout) findViewById(R.id.ll_img_crop);
		ll_img_crop.setOnClickListener(mOnClickListener);
		ll_img_add_photo = (LinearLayout) findViewById(R.id.ll_img_add_photo);
		ll_img_add_photo.setOnClickListener(mOnClickListener);
		ll_img_emoji = (LinearLayout) findViewById(R.id.ll_img_emoji);
		ll_img_emoji.setOnClickListener(mOnClickListener);
		ll_img_textplus = (LinearLayout) findViewById(R.id.ll_img_textplus);
		ll_img_textplus.setOnClickListener(mOnClickListener);
		ll_img_effect = (LinearLayout) findViewById(R.id.ll_img_effect);
		ll_img_effect.setOnClickListener(mOnClickListener);

		ll_img_brightness = (LinearLayout) findViewById(R.id.ll_img_brightness);
		ll_img_contrast = (LinearLayout) findViewById(R.id.ll_img_contrast);
		ll_img_saturation = (LinearLayout) findViewById(R.id.ll_img_saturation);
		ll_img_exposure = (LinearLayout) findViewById(R.id.ll_img_exposure);
		ll_img_hue = (LinearLayout) findViewById(R.id.ll_img_hue);
		ll_img_temp = (LinearLayout) findViewById(R.id.ll_img_temp);

		img_brightness = (ImageView) findViewById(R.id.img_brightness);
		img_contrast = (ImageView) findViewById(R.id.img_contrast);
		img_saturation = (ImageView) findViewById(R.id.img_saturation);
		img_exposure = (ImageView) findViewById(R.id.img_exposure);
		img_hue = (ImageView) findViewById(R.id.img_hue);
		img_temp = (ImageView) findViewById(R.id.img_temp);

		img_brightness_back = (ImageView) findViewById(R.id.img_brightness_back);
		img_saturation_back = (ImageView) findViewById(R.id.img_saturation_back);
		img_exposure_back = (ImageView) findViewById(R.id.img_exposure_back);
		img_hue_back = (ImageView) findViewById(R.id.img_hue_back);
		img_temp_back = (ImageView) findViewById(R.id.img_temp_back);

		pixel_hor = (LinearLayout) findViewById(R.id.pixel_hor);
		pixel_layout = (RecyclerView) findViewById(R.id.pixel_layout);
		pixelAdapter = new PixelAdapter(getActivity());
		// Five columns per row for the frame grid; the effects grid below uses the same count.
		reLayoutManager = new GridLayoutManager(this, 5);
		pixel_layout.setLayoutManager(reLayoutManager);
		pixel_layout.setItemAnimator(new DefaultItemAnimator());
		pixel_layout.setAdapter(pixelAdapter);

		ll_img_brightness.setOnClickListener(mOnClickListener);
		ll_img_contrast.setOnClickListener(mOnClickListener);
		ll_img_saturation.setOnClickListener(mOnClickListener);
		ll_img_exposure.setOnClickListener(mOnClickListener);
		ll_img_hue.setOnClickListener(mOnClickListener);
		ll_img_temp.setOnClickListener(mOnClickListener);

		ll_adjustSeekbar = (LinearLayout) findViewById(R.id.ll_adjustSeekbar);

		seekbar_adjust_color = (SeekBar) findViewById(R.id.seekbar_adjust);
		seekbar_adjust_color.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

		try {
			// White tint with MULTIPLY; on failure the exception is only logged and setup
			// continues.
			int color = getResources().getColor(R.color.white);
			img_reset.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			img_crop.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			img_add_photo.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			img_emoji.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			img_brightness.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			img_contrast.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			img_saturation.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			img_exposure.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			img_hue.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			img_temp.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			img_reset_adjustment.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			img_textplus.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			img_effect.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			img_save.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			img_undo.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			img_redo.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			img_main_background.setOnTouchListener(null);
		} catch (Exception e) {
			Logger.logException(e);
		}


		resetMainIndicatorView();

		effects_hor = (LinearLayout) findViewById(R.id.effects_hor);
		effects_layout = (RecyclerView) findViewById(R.id.effects_layout);
		effectAdpater=new EffectAdpater(getActivity());
		// Each RecyclerView needs its own layout manager, so a new one is made here; the field
		// ends up holding the effects grid's manager.
		reLayoutManager = new GridLayoutManager(this, 5);
		effects_layout.setLayoutManager(reLayoutManager);
		effects_layout.setItemAnimator(new DefaultItemAnimator());
		effects_layout.setAdapter(effectAdpater);

		effectAdpater.setOnItemClickListener(new EffectAdpater.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Keeps exactly one filter selected and hands the whole list to the adapter again
				// so the highlight redraws.
				for (int i = 0; i < filters_res.size(); i++) {
					filters_res.get(i).isSelected = false;
				}
				filters_res.get(position).isSelected = true;
				effectAdpater.addAll(filters_res);
				isEditChange = true;
				// The filter runs on filtered_img, the image loaded when the panel opened, so
				// picks replace each other instead of stacking.
				new ApplayFilterFilesTask(position).execute();
				// The result stays only in the view until a later loadPrevBitmap captures it.
				isFromFilter = true;
			}
		});




		pixelAdapter.setOnItemClickListener(new PixelAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Log.e(TAG, "onItemClick: row_index::" + PixelAdapter.row_index + " position :" + position);
				// PixelAdapter.row_index holds the previous selection; only the old row and the
				// new row are marked and redrawn.
				pixel_res.get(PixelAdapter.row_index).isSelected = false;
				pixelAdapter.notifyItemChanged(PixelAdapter.row_index);
				PixelAdapter.row_index = position;
				pixel_res.get(position).isSelected = true;
				pixelAdapter.notifyItemChanged(position);
				isEditChange = true;

				pixel_layout.smoothScrollToPosition(position);

				Logger.debug(TAG, "pixel_res.get(position).Pixel==> " + pixel_res.get(position).Pixel);
				// The entry whose path contains this name removes the overlay and clears
				// isFromFrames, so nothing is baked for it.
				if (pixel_res.get(position).Pixel.contains("texture_00.9.data")) {
					frame.setBackgroundDrawable(null);
					isFromFrames = false;
				} else {
					// Any other entry loads asynchronously into the overlay's background;
					// isFromFrames is set at once, before the load completes.
					imageLoader.loadImage(pixel_res.get(position).Pixel,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String s, View view) {

								}

								@Override
								public void onLoadingFailed(String s, View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String s, View view, Bitmap bitmap) {
									BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
									frame.setBackgroundDrawable(drawable);
								}

								@Override
								public void onLoadingCancelled(String s, View view) {

								}
							});

					isFromFrames = true;
				}
			}
		});

		// Starts the load, fit and temp-save chain (displayImage, updateUiheight, getBitmapSize,
		// SaveImageBitmapFromBitmapTask) that puts the first entry into history.
		displayImage(file_path, false);
		if (AppUtils.isNetworkAvailable(getActivity())) {
			startLoadAdd(R.id.adLayout);
		}
		checkForUndoRedoImage();

	}



	/**
	 * Clears every tab's retap flag, so the next tap on any adjustment tab is handled.
	 */
	private void resetRetap() {
		retapBrightness = false;
		retapContrast = false;
		retapSaturation = false;
		retapExposure = false;
		retapHue = false;
		retapTemp = false;
	}

	/**
	 * Makes the current colour filter permanent in the view: the rendered view, filter included,
	 * becomes the new bitmap and the filter is cleared. Nothing is added to history, and any other
	 * view passed in is ignored.
	 */
	public void loadNewBitmaptoImageView(ImageView img) {
		Bitmap bm = null;
		if (img == img_main_background) {
			bm = AppUtils.captureView(img_main_background);
			img.setColorFilter(null);
			img.setImageBitmap(bm);
		}
	}

	/**
	 * Brightness, contrast, exposure, hue and saturation use 0..200 centred on 100; temperature
	 * uses 0..510 centred on 255. With no flag set, the seekbar is left as it is.
	 */
	private void adjustSeekbarMaxAndProgress() {

		if (FromBrightness) {

			seekbar_adjust_color.setMax(200);
			seekbar_adjust_color.setProgress(100);
		} else if (FromContrast) {

			seekbar_adjust_color.setMax(200);
			seekbar_adjust_color.setProgress(100);
		} else if (FromExposure) {

			seekbar_adjust_color.setMax(200);
			seekbar_adjust_color.setProgress(100);
		} else if (FromHue) {

			seekbar_adjust_color.setMax(200);
			seekbar_adjust_color.setProgress(100);
		} else if (FromSaturation) {

			seekbar_adjust_color.setMax(200);
			seekbar_adjust_color.setProgress(100);
		} else if (FromTemp) {

			seekbar_adjust_color.setMax(510);
			seekbar_adjust_color.setProgress(255);
		}
	}

	/**
	 * Clears all six flags; callers then set exactly one.
	 */
	public void resetMainIndicatorView() {
		FromBrightness = false;
		FromContrast = false;
		FromExposure = false;
		FromHue = false;
		FromSaturation = false;
		FromTemp = false;
	}

	/**
	 * Tints the icon with the theme colour (SRC_IN keeps only its shape) and shows its companion
	 * back view; AdjustmentUnselect reverses both using white.
	 */
	public void AdjustmentSelected(ImageView imgview, ImageView v) {
		imgview.setColorFilter((ContextCompat.getColor(getApplicationContext(),
				R.color.theme_layout)), android.graphics.PorterDuff.Mode.SRC_IN);
		v.setVisibility(View.VISIBLE);

	}

	public void AdjustmentUnselect(ImageView imgview, ImageView v) {
		imgview.setColorFilter((ContextCompat.getColor(getApplicationContext(),
				R.color.clr_white)), android.graphics.PorterDuff.Mode.SRC_IN);
		v.setVisibility(View.GONE);

	}

	/**
	 * Toggles the colour adjustment panel. Pending filter or frame edits are baked first and the
	 * other panels are hidden; opening always starts on brightness with the seekbar at 100 of 200.
	 * Closing through this button leaves any unbaked adjustment on the view.
	 */
	private void ApplyAdjustMent() {
		if (isFromFilter)
			loadPrevBitmap(img_main_background);
		if (isFromFrames)
			loadPrevBitmap(layout_main_frame);
		processAd();
		rotateAd();
		resetFilterIcon();
		resetAdjustmentIcon();
		resetFramesIcon();

		// The panel is open, so this click closes it and restores the toolbar.
		if (ll_bottom_view_color.getVisibility() == View.VISIBLE) {
			hideView(ll_bottom_view_color);
			hideView(ll_adjustSeekbar);

			ll_img_undo.setVisibility(View.VISIBLE);
			ll_img_redo.setVisibility(View.VISIBLE);
			ll_img_reset.setVisibility(View.VISIBLE);
			tvsave.setText("Save");
			checkForAdjustmentResetImage();
			try {
			img_add_photo.setColorFilter(
					(ContextCompat.getColor(getApplicationContext(),
							R.color.clr_white)),
					android.graphics.PorterDuff.Mode.SRC_IN);
			img_add_photo_back.setVisibility(View.GONE);
			}
			catch (Exception e){
				Logger.logException(e);
			}
		} else {
			try {
				img_add_photo.setColorFilter(
						(ContextCompat.getColor(getApplicationContext(),
								R.color.theme_layout)),
						android.graphics.PorterDuff.Mode.SRC_IN);
				img_add_photo_back.setVisibility(View.VISIBLE);
				setUnSelected(img_effect, img_effect_back);
				setUnSelected(img_crop, img_crop_back);

				setUnSelected(img_textplus, img_textplus_back);
				setUnSelected(img_emoji, img_emoji_back);
				if (ll_adjustSeekbar.getVisibility() != View.VISIBLE)
					ll_adjustSeekbar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Logger.logException(e);
			}
			showView(ll_bottom_view_color);
			showView(ll_adjustSeekbar);

			// INVISIBLE keeps the toolbar's layout space while undo, redo and reset cannot be
			// used; the save button reads "Done" until the panel closes.
			ll_img_undo.setVisibility(View.INVISIBLE);
			ll_img_redo.setVisibility(View.INVISIBLE);
			ll_img_reset.setVisibility(View.INVISIBLE);
			tvsave.setText("Done");
			try {
				resetRetap();
				resetMainIndicatorView();
				AdjustmentSelected(img_brightness, img_brightness_back);
				AdjustmentUnselect(img_saturation, img_saturation_back);
				AdjustmentUnselect(img_exposure, img_exposure_back);
				AdjustmentUnselect(img_hue, img_hue_back);
				AdjustmentUnselect(img_temp, img_temp_back);
				FromBrightness = true;
				adjustSeekbarMaxAndProgress();
				seekbar_adjust_color.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		checkForUndoRedoImage();
	}

	/**
	 * Toggles the frames panel. Opening lists the frame files, selects the second entry and shows
	 * it as an overlay; closing only hides the panel and leaves the overlay to be baked by the
	 * next tool switch or save.
	 */
	private void ApplySnowEffect() {

		processAd();
		rotateAd();
		resetFilterIcon();
		resetAdjustmentIcon();
		// A pending filter or adjustment is baked before frames open, so the overlay lies over the
		// adjusted photo.
		if (isFromFilter) {
			loadPrevBitmap(img_main_background);
		}
		if (isFromAdjustMent)
			loadPrevBitmap(img_main_background);

		// Set when the panel opens, so the next tool switch captures the frame layout even if no
		// frame was picked; closing it keeps what the last pick left.
		if (pixel_hor.getVisibility() != View.VISIBLE)
			isFromFrames = true;
		try {
			// The panel is open: this click closes it and restores the toolbar, and the chosen
			// overlay stays in place for later baking.
			if (pixel_hor.getVisibility() == View.VISIBLE) {
				hideView(pixel_hor);

				ll_img_undo.setVisibility(View.VISIBLE);
				ll_img_redo.setVisibility(View.VISIBLE);
				ll_img_reset.setVisibility(View.VISIBLE);
				tvsave.setText("Save");
				try {
					img_crop.setColorFilter(
							(ContextCompat.getColor(getApplicationContext(),
									R.color.white)),
							android.graphics.PorterDuff.Mode.SRC_IN);
					img_crop_back.setVisibility(View.GONE);
				} catch (Exception e) {
					Logger.logException(e);
				}
			} else {
				try {

					img_crop.setColorFilter(
							(ContextCompat.getColor(getApplicationContext(),
									R.color.theme_layout)),
							android.graphics.PorterDuff.Mode.SRC_IN);
					img_crop_back.setVisibility(View.VISIBLE);
					setUnSelected(img_effect, img_effect_back);
					setUnSelected(img_textplus, img_textplus_back);
					setUnSelected(img_emoji, img_emoji_back);
					setUnSelected(img_add_photo, img_add_photo_back);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// showView fades the panel in; the overlay view is shown at once so a chosen frame
				// is visible.
				showView(pixel_hor);
                frame.setVisibility(View.VISIBLE);
				ll_img_undo.setVisibility(View.INVISIBLE);
				ll_img_redo.setVisibility(View.INVISIBLE);
				ll_img_reset.setVisibility(View.INVISIBLE);
				tvsave.setText("Done");

				try {
                    // After the first opening, snowEffectArray is the same list object as
                    // fileSnowList, so this clear also empties getfile's accumulator before
                    // getfile refills it; without it every opening would add the paths again.
                    snowEffectArray.clear();
                    // Lists the frames folder that extractFolder fills from the bundled zip.
                    snowEffectArray = getfile(new File(AppConstants.ROOT_PATH+ "frames/"));
                    snowEffect = snowEffectArray.size();
                    for (int i = 0; i < snowEffectArray.size(); i++) {
                        Logger.log(TAG, "snowEffectArray " + i + " ==> "
                                + snowEffectArray.get(i));
                    }
                    try {
                        showSnows();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

			}
			checkForUndoRedoImage();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Builds pixel_res on a background thread the first time only. Then, on the UI thread, it
	 * clears every selection, marks index 1 and loads that frame as the overlay. Example: with
	 * three frames, the second in name order is selected and shown; with one frame or none,
	 * nothing is selected or loaded.
	 */
	private void showSnows() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Runs off the UI thread; pixel_res is read afterwards on the UI thread in
					// onPostExecute.
					if (!pixelLoaded) {
						addSnow();
						pixelLoaded = true;
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				Log.e("b", "clickedpost");
				super.onPostExecute(aVoid);
				for (int i = 0; i < pixel_res.size(); i++) {
					pixel_res.get(i).isSelected = false;
				}
				if (pixel_res.size() > 1) {
					pixel_res.get(1).isSelected = true;
				}
				pixelAdapter.addAll(pixel_res);

				// There are too few entries for a default at index 1; the adapter already has the
				// list.
				if (pixel_res.isEmpty() || pixel_res.size() <= 1) {
					return;
				}
				pixel_layout.smoothScrollToPosition(1);
				imageLoader.loadImage(pixel_res.get(1).Pixel,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String s, View view) {

							}

							@Override
							public void onLoadingFailed(String s, View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String s, View view, Bitmap bitmap) {
								BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
								frame.setBackgroundDrawable(drawable);
							}

							@Override
							public void onLoadingCancelled(String s, View view) {

							}
						});
			}
		}.execute();
	}

	/**
	 * Adds one unselected PixelModel per listed path, in listing order.
	 */
	private void addSnow() {
		pixel_res.clear();
		Log.e(TAG, "addSnow: -------frame array :" + snowEffectArray.toString());
		for (int i = 0; i < snowEffectArray.size(); i++) {
			pixel_res.add(new PixelModel(snowEffectArray.get(i), false));
            Log.e("b","clicked"+pixel_res);
		}
	}

	public ArrayList<String> getfile(File dir) {
		File listFile[] = dir.listFiles();

		if (listFile != null && listFile.length > 0) {
			// by name, so the "no frame" entry and the preselected index 1 are the same each time
			Arrays.sort(listFile);
			for (int i = 0; i < listFile.length; i++) {

				if (listFile[i].isDirectory()) {
						getfile(listFile[i]);
				} else if (listFile[i].getName().endsWith(".data")
						&& !listFile[i].getName().endsWith("down.data")
						&& !listFile[i].getName().endsWith("thumb.data")) {
					fileSnowList.add("file://" + listFile[i].getAbsolutePath());
				}

			}
		}
		return fileSnowList;
	}

	public void getfilesticker(File dir) {
		File listFile[] = dir.listFiles();

		if (listFile != null && listFile.length > 0) {
			for (int i = 0; i < listFile.length; i++) {

				if (listFile[i].isDirectory()) {
					getfile(listFile[i]);
				} else if (listFile[i].getName().endsWith(".data")
						&& listFile[i].getName().endsWith("thumb.data")) {
					thumbList.add("file://" + listFile[i].getAbsolutePath());
					Collections.sort(thumbList, new Comparator<String>() {

						@Override
						public int compare(String text1, String text2) {
							return text1.compareToIgnoreCase(text2);
						}
					});
				}
			}
		}
	}

	/**
	 * Opens the sticker editor on the last history entry under request code 333, after the ad
	 * callback. The other panels are closed and the toolbar is restored.
	 */
	private void ApplySticker() {
		img_emoji.setColorFilter(
				(ContextCompat.getColor(getApplicationContext(),
						R.color.theme_layout)),
				android.graphics.PorterDuff.Mode.SRC_IN);
		img_emoji_back.setVisibility(View.VISIBLE);

		setUnSelected(img_crop, img_crop_back);
		setUnSelected(img_add_photo, img_add_photo_back);
		setUnSelected(img_effect, img_effect_back);
		setUnSelected(img_textplus, img_textplus_back);

		// Pending filter, adjustment and frame edits are baked first, so the editor receives them
		// in the last history entry.
		if (isFromFilter)
			loadPrevBitmap(img_main_background);
		if (isFromAdjustMent)
			loadPrevBitmap(img_main_background);
		if (isFromFrames)
			loadPrevBitmap(layout_main_frame);
		processAd();
		rotateAd();
		resetFramesIcon();
		resetFilterIcon();
		resetAdjustmentIcon();
		ll_img_undo.setVisibility(View.VISIBLE);
		ll_img_redo.setVisibility(View.VISIBLE);
		ll_img_reset.setVisibility(View.VISIBLE);

		tvsave.setText("Save");
		try {

			if (effects_hor.getVisibility() == View.VISIBLE) {
				hideView(effects_hor);
			}
			clearAdView(false);

			final Intent StickerActivitynew = new Intent(getActivity(),
					StickerActivityNew.class);
			// Reading the last entry throws when history is empty; the catch below only logs it,
			// and the editor is not opened.
			Log.e(TAG, "ApplySticker: in intent :"+imageArray.get(imageArray.size() - 1));

			StickerActivitynew.putExtra(AppConstants.EXTRA_IMAGE_PATH,
					imageArray.get(imageArray.size() - 1));

			processDirectAd(getActivity(), new OnAdsListner() {
				@Override
				public void onAdsDismissed() {
					// The editor starts only once the ad callback fires.
					startActivityForResult(StickerActivitynew, 333);
				}
			});
			checkForUndoRedoImage();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Opens the text editor on the last history entry under request code 444; onActivityResult
	 * adds the returned "text_path" to history. Baking and panel reset follow the sticker flow.
	 */
	private void ApplyText() {

		img_textplus.setColorFilter(
				(ContextCompat.getColor(getApplicationContext(),
						R.color.theme_layout)),
				android.graphics.PorterDuff.Mode.SRC_IN);
		img_textplus_back.setVisibility(View.VISIBLE);
		setUnSelected(img_crop, img_crop_back);
		setUnSelected(img_add_photo, img_add_photo_back);
		setUnSelected(img_effect, img_effect_back);
		setUnSelected(img_emoji, img_emoji_back);
		if (isFromFilter)
			loadPrevBitmap(img_main_background);
		if (isFromAdjustMent)
			loadPrevBitmap(img_main_background);
		if (isFromFrames)
			loadPrevBitmap(layout_main_frame);
		ll_img_undo.setVisibility(View.VISIBLE);
		ll_img_redo.setVisibility(View.VISIBLE);
		ll_img_reset.setVisibility(View.VISIBLE);
		tvsave.setText("Save");
		processAd();
		rotateAd();
		resetFilterIcon();
		resetAdjustmentIcon();
		resetFramesIcon();
		try {
			if (effects_hor.getVisibility() == View.VISIBLE) {
				hideView(effects_hor);
			}
			clearAdView(false);

			final Intent intent = new Intent(getActivity(),TextActivity.class);
			Log.e(TAG, "ApplyText:************ "+imageArray.get(imageArray.size() - 1));

			intent.putExtra(AppConstants.EXTRA_IMAGE_PATH, imageArray.get(imageArray.size() - 1));
			processDirectAd(getActivity(), new OnAdsListner() {
				@Override
				public void onAdsDismissed() {
					startActivityForResult(intent, 444);
				}
			});
			checkForUndoRedoImage();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Toggles the effects panel. Opening loads the last history entry into filtered_img, the base
	 * every filter pick works from; closing captures the view into history.
	 */
	private void ApplyEffectFilter() {
		if (isFromAdjustMent)
			loadPrevBitmap(img_main_background);
		if (isFromFrames)
			loadPrevBitmap(layout_main_frame);

		try {
			processAd();
			rotateAd();

			resetAdjustmentIcon();
			resetFramesIcon();
			try {
				// The twenty entries are built once; later openings reuse them along with their
				// last selection.
				if (!filters_loaded) {
					showFilters();
					filters_loaded = true;
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
			if (effects_hor.getVisibility() == View.VISIBLE) {
				hideView(effects_hor);

				ll_img_undo.setVisibility(View.VISIBLE);
				ll_img_redo.setVisibility(View.VISIBLE);
				ll_img_reset.setVisibility(View.VISIBLE);
				tvsave.setText("Save");
				try {
					img_effect.setColorFilter(
							(ContextCompat.getColor(getApplicationContext(),
									R.color.white)),
							android.graphics.PorterDuff.Mode.SRC_IN);
					img_effect_back.setVisibility(View.GONE);
					// Captures the view whether or not a filter was picked, so each close through
					// this button adds a history entry.
					loadPrevBitmap(img_main_background);
				} catch (Exception e) {
					Logger.logException(e);
				}
			} else {
				try {
					img_effect.setColorFilter(
							(ContextCompat.getColor(getApplicationContext(),
									R.color.theme_layout)),
							android.graphics.PorterDuff.Mode.SRC_IN);
					img_effect_back.setVisibility(View.VISIBLE);
					setUnSelected(img_crop, img_crop_back);
					setUnSelected(img_add_photo, img_add_photo_back);
					setUnSelected(img_textplus, img_textplus_back);
					setUnSelected(img_emoji, img_emoji_back);

				} catch (Exception e) {
					Logger.logException(e);
				}
				// Loaded asynchronously; a pick made before this load completes works on the
				// previous filtered_img.
				imageLoader.loadImage(imageArray.get(imageArray.size() - 1),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String s, View view) {
								setProgress(true);
							}

							@Override
							public void onLoadingFailed(String s, View view,
									FailReason failReason) {
								setProgress(false);
							}

							@Override
							public void onLoadingComplete(String s, View view,
									Bitmap bitmap) {

								// Becomes the base for every filter pick until the panel is opened
								// again.
								filtered_img = bitmap;
								setProgress(false);
							}

							@Override
							public void onLoadingCancelled(String s, View view) {
								setProgress(false);
							}
						});

				showView(effects_hor);

				ll_img_undo.setVisibility(View.INVISIBLE);
				ll_img_redo.setVisibility(View.INVISIBLE);
				ll_img_reset.setVisibility(View.INVISIBLE);
				tvsave.setText("Done");

			}
			checkForUndoRedoImage();
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Returns a tool icon to white and hides its companion back view.
	 */
	private void setUnSelected(ImageView img, ImageView imgback) {
		img.setColorFilter((ContextCompat.getColor(getApplicationContext(),
				R.color.clr_white)), android.graphics.PorterDuff.Mode.SRC_IN);
		imgback.setVisibility(View.GONE);

	}

	/**
	 * Each of these three helpers fades out one panel (effects, frames, or adjustments with their
	 * seekbar) and logs any failure.
	 */
	private void resetFilterIcon() {

		try {
			hideView(effects_hor);
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	private void resetFramesIcon() {
		try {
			hideView(pixel_hor);
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	private void resetAdjustmentIcon() {
		try {
			hideView(ll_bottom_view_color);
			hideView(ll_adjustSeekbar);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Captures the view with its colour filter, stores it as a temp image named after the current
	 * history size, and adds the path to history; then the new entry is displayed and the colour
	 * filter removed. Example: with 3 entries, the temp image is named "3". Both filter flags are
	 * cleared first; isFromFrames stays set, and only the overlay view is hidden.
	 */
	public void loadPrevBitmap(ImageView img) {
		isFromFilter = false;
		isFromAdjustMent = false;

		Bitmap bm = AppUtils.captureView(img);
		addImageArray(AppUtils.saveTempImageUri(getActivity(), bm,
				String.valueOf(imageArray.size())));
		// runOnUiThread runs the block at once when called on the UI thread, as it is from the
		// click handlers.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				imageLoader.displayImage(imageArray.get(imageArray.size() - 1), img_main_background);
				img_main_background.setColorFilter(null);
				if (isFromFrames){
					frame.setVisibility(View.GONE);
				}

			}
		});
		Logger.info(TAG, "ImageArrayUndo Size ==> " + String.valueOf(imageArray.size()));
	}


	/**
	 * Same as the ImageView version but captures the whole frame layout, so an overlaid frame gets
	 * baked into the image; a baked frame is then done with (isFromFrames cleared).
	 */
	public void loadPrevBitmap(FrameLayout layout) {
		isFromFilter = false;
		isFromAdjustMent = false;

		// The layout holds both the photo and the frame overlay, so the capture includes the
		// frame; after display the overlay view is hidden so the frame does not show twice.
		Bitmap bm = AppUtils.captureLayout(layout);
		addImageArray(AppUtils.saveTempImageUri(getActivity(), bm, String.valueOf(imageArray.size())));

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				imageLoader.displayImage(imageArray.get(imageArray.size() - 1),img_main_background);
				img_main_background.setColorFilter(null);
				if (isFromFrames){
					frame.setVisibility(View.GONE);
					isFromFrames = false;
				}

			}
		});
		Logger.info(TAG, "ImageArrayUndo Size ==> "
				+ String.valueOf(imageArray.size()));
	}

	/**
	 * Listens on the local broadcast manager for "<package>.UPDATE_ACTION";
	 * UpdateAppStatusReciever handles the payload, and onDestroy unregisters it.
	 */
	private void initBroadcastReceiver() {
		try {
			updateAppStatusReciever = new UpdateAppStatusReciever();
			IntentFilter filter = new IntentFilter();
			filter.addAction(getActivity().getPackageName() + ".UPDATE_ACTION");

			LocalBroadcastManager.getInstance(getActivity())
					.registerReceiver(updateAppStatusReciever, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void destoryBroadcastReceiver() {
		try {
			if (updateAppStatusReciever != null) {
				LocalBroadcastManager.getInstance(getActivity())
						.unregisterReceiver(updateAppStatusReciever);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	/**
	 * Unregisters both receivers and clears the temp folder and the ad view inside one try, then
	 * calls super; a failure in one step skips the steps after it.
	 */
	@Override
	public void onDestroy() {
		try {
			destroyBC();
			AppUtils.clearTempDir();
			clearAdView(true);
			destoryBroadcastReceiver();

		} catch (Exception e) {
			Logger.logException(e);
		}
		super.onDestroy();
	}

	/**
	 * Shows a dialog anchored to the bottom when back is pressed with unsaved edits. Save records
	 * one more save in the "save_image_count" preference and saves with isFinish set, so the
	 * activity closes once the file is written. Exit returns to SplashActivity after the ad
	 * callback, and the close icon just dismisses.
	 */
	public void ShowSaveChangesDialog() {
		final Dialog dialogspinner = new Dialog(
				AppUtils.createDialogThemeWrapper(getActivity()), R.style.DialogTheme);
		dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (dialogspinner.getWindow() != null) {
			dialogspinner.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialogspinner.getWindow();
			dialogspinner.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

			lp.copyFrom(window.getAttributes());
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);

			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_save_change, null);

			((TextView) layout.findViewById(R.id.tvTitleText))
					.setTypeface(AppUtils
							.loadMediumFont(getActivity()));

			ImageView iv_close_dialog = (ImageView) layout
					.findViewById(R.id.iv_close_dialog);
			TextView txt_save = (TextView) layout.findViewById(R.id.txt_save);
			TextView txt_exit = (TextView) layout.findViewById(R.id.txt_exit);

			dialogspinner.setContentView(layout);
			dialogspinner.show();

			iv_close_dialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					processAd();
					rotateAd();
					dialogspinner.dismiss();
				}
			});
			txt_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					processAd();
					rotateAd();
					// Reads, increments and writes the stored counter, so 4 becomes 5; a missing
					// value counts as 0.
					AppUtils.savePrefInt(getActivity(), "save_image_count", AppUtils.getPrefInt(getActivity(), "save_image_count", 0) + 1);
					dialogspinner.dismiss();
					new SaveFilesTask(true, true).execute(layout_main_frame);
				}
			});
			txt_exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					processAd();
					rotateAd();
					dialogspinner.dismiss();
					// Returns to SplashActivity without saving, once the ad callback fires.
					final Intent intent = new Intent(DashActivity.this, SplashActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					processDirectAd(getActivity(), new OnAdsListner() {
						@Override
						public void onAdsDismissed() {
							startActivity(intent);
							getActivity().finish();
						}
					});

				}
			});
		}
	}

	/**
	 * Checks in order: an open panel is closed; otherwise unsaved edits open the save dialog;
	 * otherwise the save/share panel is hidden; otherwise the activity finishes. The toolbar is
	 * restored first in every case.
	 */
	@Override
	public void onBackPressed() {
		processAd();
		rotateAd();
		ll_img_undo.setVisibility(View.VISIBLE);
		ll_img_redo.setVisibility(View.VISIBLE);
		ll_img_reset.setVisibility(View.VISIBLE);
		tvsave.setText("Save");
		// Closing a panel here does not bake it; its edit stays in the view with its flag still
		// set.
		if (effects_hor.getVisibility() == View.VISIBLE) {
			hideView(effects_hor);
			setProgress(false);
			checkForUndoRedoImage();
		} else if (pixel_hor.getVisibility() == View.VISIBLE) {
			hideView(pixel_hor);
			setProgress(false);
			checkForUndoRedoImage();
		}else if (ll_bottom_view_color.getVisibility() == View.VISIBLE) {
			hideView(ll_bottom_view_color);
			hideView(ll_adjustSeekbar);
			setProgress(false);
			checkForUndoRedoImage();
		}
		else if(isEditChange){
			// isEditChange is cleared only by a successful save, so with no panel open, unsaved
			// edits always lead to this dialog.
			ShowSaveChangesDialog();
		}else if (lnsaveshare.getVisibility() == View.VISIBLE) {

			lnsaveshare.setVisibility(View.GONE);
			startAndStopAnimationOfView(false, R.anim.fadeout, lnsaveshare);

		} else {
			getActivity().finish();
		}

	}

	/**
	 * Handles results from the text editor (444) and the gallery (292). Progress is turned off
	 * first because Image_From_Gallery turned it on before launching the picker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setProgress(false);
        Logger.log(TAG, "requestCode: " + requestCode);
        Logger.log(TAG, "resultCode : " + resultCode);
        if (requestCode == 444) {
			if (AppUtils.isNetworkAvailable(getActivity())) {
				startLoadAdd(R.id.adLayout);
			}
			if (resultCode == Activity.RESULT_OK && data != null
					&& data.getExtras() != null
					&& data.getExtras().containsKey("text_path")) {
                String sticker_path = data.getStringExtra("text_path");

				// An empty or missing path ends handling without changing history.
				if (sticker_path == null || sticker_path.length() == 0) {
                    return;
                }
				try {
					imageLoader.clearDiskCache();
					imageLoader.clearMemoryCache();
					// The path is added to history before the asynchronous load, so undo and the
					// button state see it even if loading fails.
					addImageArray(sticker_path);
					Logger.info(TAG, "imageArray ==> " + imageArray.size());

					imageLoader.loadImage(sticker_path, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String s, View view) {
							setProgress(true);
						}

						@Override
						public void onLoadingFailed(String s, View view,
								FailReason failReason) {

							setProgress(false);
						}

						@Override
						public void onLoadingComplete(String s, View view,
								Bitmap bitmap) {
							img_main_background.setImageBitmap(bitmap);
							isEditChange = true;
							setProgress(false);
						}

						@Override
						public void onLoadingCancelled(String s, View view) {
							setProgress(false);

						}
					});

					checkForUndoRedoImage();
				} catch (Exception e) {
					Logger.logException(e);
				}
			}

		} else if (requestCode == 292) {
			if (AppUtils.isNetworkAvailable(getActivity())) {
				startLoadAdd(R.id.adLayout);
			}
			// A picked image is resolved from its content URI to a file path; when the file
			// exists, displayImage restarts the fit and temp-save chain, which adds the fitted
			// copy to history.
			if (resultCode == Activity.RESULT_OK) {

				processAd();
				rotateAd();

				String selectedImagePath = null;
				if (data != null && data.getData() != null) {

					Uri selectedImageUri = data.getData();
					Logger.log(TAG, "tmp_fileUri : " + selectedImageUri.getPath());

					selectedImagePath = UriPathResolver.getPath(getActivity(),
							selectedImageUri);

					if (selectedImagePath != null
							&& selectedImagePath.length() != 0) {
						Logger.log(TAG, "selectedImagePath : "
								+ selectedImagePath);
						fileUri = new File(selectedImagePath);
						Logger.log(TAG, "fileUri : " + fileUri.getAbsolutePath());
					}

				}

				// When no existing file was resolved, an alert is shown and nothing is loaded.
				if (fileUri != null && fileUri.exists()) {
					file_path = fileUri.getAbsolutePath();
					Logger.log(TAG, "file_path::" + file_path);
					displayImage(file_path, false);
				} else {

					alert.showAlert(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
				}
				checkForUndoRedoImage();
			}
		}
	}

	/**
	 * Both sides are truncated: 1001x801 at scale 0.5 gives 500x400.
	 */
	public Bitmap ScaleBitmap(Bitmap bitmap, float scale) {
		int newHeight = (int) (bitmap.getHeight() * scale);
		int newWidth = (int) (bitmap.getWidth() * scale);

		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth,
				newHeight, true);
		return resizedBitmap;
	}

	/**
	 * Returns the usable screen width (minus the image view's left and right margins) divided by
	 * the bitmap width. Example: a 1080 screen with margins of 20 and 20 and a bitmap 2080 wide
	 * gives 1040/2080 = 0.5. The image view's layout params must be FrameLayout params, or the
	 * cast fails.
	 */
	private float getBitmapScalingFactor(Bitmap bitmap) {
		int deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) img_main_background
				.getLayoutParams();
		int paddingLeftRightOfView = (lp.leftMargin + lp.rightMargin);
		float scaleFactor = (float) (deviceWidth - paddingLeftRightOfView)
				/ bitmap.getWidth();
		return scaleFactor;
	}

	private void displayImage(final String imageUri, final boolean isCrop) {
		Logger.log(TAG, "file_path:" + imageUri);
		// The URI is removed from both caches so that a file rewritten at the same path is decoded
		// again.
		MemoryCacheUtils.removeFromCache(imageUri, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(imageUri, imageLoader.getDiskCache());


		imageLoader.loadImage(imageUri, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String s, View view) {
					Logger.log(TAG, "onLoadingStarted");
				setProgress(true);
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
					Logger.log(TAG, "onLoadingFailed");
				setProgress(false);
			}

			@Override
			public void onLoadingComplete(String s, View view,
					Bitmap loadedImage) {
				Logger.log(TAG, "Image Loaded");

				// With isCrop, the bitmap is first scaled to the usable screen width; both paths
				// end in updateUiheight.
				if (isCrop) {
					float scale = getBitmapScalingFactor(loadedImage);
					Bitmap scaleBm = ScaleBitmap(loadedImage, scale);
					updateUiheight(scaleBm);
				} else {
					updateUiheight(loadedImage);
				}
				setProgress(false);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
					Logger.log(TAG, "onLoadingCancelled");
				setProgress(false);
			}
		});
	}

	public void loadBitmapofStickerPhoto(final String photo_path) {

		Logger.log(TAG, "sticker_path OLD:" + photo_path);
		MemoryCacheUtils.removeFromCache("file://" + photo_path, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache("file://" + photo_path, imageLoader.getDiskCache());

		imageLoader.loadImage("file://" + photo_path, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String s, View view) {
				setProgress(true);
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				setProgress(false);
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				setProgress(false);

				if (bitmap != null) {
					Logger.log(TAG, " photoImg.getHeight():" + bitmap.getHeight());
					Logger.log(TAG, "photoImg.getWidth():" + bitmap.getWidth());
				}
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
				setProgress(false);
			}
		});
	}

	/**
	 * A null bitmap changes nothing. Otherwise the bitmap becomes both original_img and
	 * filtered_img, is shown, and getBitmapSize fits and saves it.
	 */
	private void updateUiheight(final Bitmap loadedImage) {
		if (loadedImage != null) {
			isEditChange = true;
			original_img = loadedImage;
			filtered_img = original_img;

			img_main_background.setImageBitmap(original_img);

			getBitmapSize(img_main_background);
		}
	}

	/**
	 * Fits the drawable inside the measured view while keeping its aspect ratio, sizes the frame
	 * layout to the result, scales original_img to exactly that size and saves it in the
	 * background as a history entry. The view must already be measured.
	 */
	public void getBitmapSize(ImageView iv) {
		int ivHeight = iv.getMeasuredHeight();
		int ivWidth = iv.getMeasuredWidth();

		int currentBmHeight = iv.getDrawable().getIntrinsicHeight();
		int currentBmWidth = iv.getDrawable().getIntrinsicWidth();

		int expectedBmHeight = currentBmHeight;
		int expectedBmWidth = currentBmWidth;

		float hToH = (float) ivHeight / (float) currentBmHeight;
		float wToW = (float) ivWidth / (float) currentBmWidth;

		// The smaller ratio wins. Example: a 1080x1500 view and a 2000x1000 bitmap give hToH 1.5
		// and wToW 0.54, so the width becomes 1080 and the height 1080*1000/2000 = 540.
		// Multiplying before dividing keeps integer precision.
		if (hToH <= wToW) {
			expectedBmHeight = ivHeight;
			expectedBmWidth = expectedBmHeight * currentBmWidth / currentBmHeight;
		} else {
			expectedBmWidth = ivWidth;
			expectedBmHeight = expectedBmWidth * currentBmHeight / currentBmWidth;
		}
		Logger.log(TAG, "New Width => " + expectedBmWidth + " Height => " + expectedBmHeight);
		resizeAllImageView(expectedBmWidth, expectedBmHeight);

		// The scaled bitmap matches the frame layout in pixels, so later captures of the layout
		// line up with it.
		original_img = scaleBitmap(original_img, expectedBmWidth, expectedBmHeight);

		new SaveImageBitmapFromBitmapTask().execute(original_img);
	}

	/**
	 * The frame layout gets the fitted size in pixels, centred; its layout-change listener then
	 * shrinks it visually when a panel takes up space.
	 */
	public void resizeAllImageView(int width, int height) {

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		layoutParams.gravity = Gravity.CENTER;
		layout_main_frame.setLayoutParams(layoutParams);
	}

	/**
	 * Draws the source, scaled to fit and centred, on a black canvas of exactly maxWidth x
	 * maxHeight. A non-positive size or a null source returns the source unchanged.
	 */
	public Bitmap scaleBitmap(Bitmap source, int maxWidth, int maxHeight) {

		Logger.debug(TAG, "MaxWidth and MaxHeight are " + maxWidth + "--" + maxHeight);

		if (maxWidth <= 0 || maxHeight <= 0 || source == null) {
			return source;
		}

		int curWidth = source.getWidth();
		int curHeight = source.getHeight();

		float wScale = (float) maxWidth / curWidth;
		float hScale = (float) maxHeight / curHeight;

		int scaleWidth = maxWidth;
		int scaleHeight = maxHeight;

		// The width-based scale is tried first; if either side then overflows, the height-based
		// scale is used. Example: 1000x1000 into 1080x540 gives 1080x1080 at 1.08, which is too
		// tall, so 0.54 gives 540x540.
		scaleWidth = (int) Math.floor(curWidth * wScale);
		scaleHeight = (int) Math.floor(curHeight * wScale);

		if (scaleWidth > maxWidth || scaleHeight > maxHeight) {
			scaleWidth = (int) Math.floor(curWidth * hScale);
			scaleHeight = (int) Math.floor(curHeight * hScale);
		}
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, scaleWidth, scaleHeight, true);

		// The canvas has the target size; any area the scaled image does not cover stays black.
		Bitmap bitmapWithBackground = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapWithBackground);

		// Black background
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

		float newScale = (float) scaleWidth / scaleHeight;
		float maxScale = (float) maxWidth / maxHeight;

		float centredWidth = 0;
		float centredHeight = 0;

		// Compares aspect ratios to pick the axis with room to spare. Continuing the example, 1.0
		// < 2.0, so the image is offset (1080-540)/2 = 270 px horizontally; an exact fit gets an
		// offset of 0.
		if (newScale >= maxScale) {
			// width fill
			centredHeight = (maxHeight - scaleHeight) / 2.0f;
		} else {
			centredWidth = (maxWidth - scaleWidth) / 2.0f;
		}

		canvas.drawBitmap(scaledBitmap, centredWidth, centredHeight, null);
		return bitmapWithBackground;
	}

	/**
	 * Nulls the field afterwards, so a repeated call does nothing.
	 */
	private void dismissAlertDialog() {
		try {
			if (materialDialog != null) {
				// dismiss first only if the dialog is showing!
				if (materialDialog.isShowing()) {
					materialDialog.dismiss();
				}
				materialDialog.cancel();
				materialDialog = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void dismissAlertDialog2() {
		try {
			if (materialDialog2 != null) {
				// dismiss first only if the dialog is showing!
				if (materialDialog2.isShowing()) {
					materialDialog2.dismiss();
				}
				materialDialog2.cancel();
				materialDialog2 = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Shows the lnsaveshare panel inside the layout, not a dialog, with the saved file loaded
	 * fresh. Share passes image_path to ShareHelper with empty text. Back reloads the last history
	 * entry, which is the file just saved, resets original_img and filtered_img to it and fades
	 * the panel out. tvgoDash returns to SplashActivity after the ad callback.
	 */
	public void showSaveSharePhotoDialog(final Activity activity,
	final String image_path) {
		try {
			// Any AlertDialog held in materialDialog is closed first.
			dismissAlertDialog();

			// The panel is made visible before its fade-in so the animation is drawn.
			lnsaveshare.setVisibility(View.VISIBLE);
			startAndStopAnimationOfView(true, R.anim.fadein, lnsaveshare);

			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
			ImageView cropped_photo = (ImageView) findViewById(R.id.crop_photo);

			if (image_path.startsWith("file://")) {
				MemoryCacheUtils.removeFromCache("file://" + image_path,
						imageLoader.getMemoryCache());
				DiskCacheUtils.removeFromCache("file://" + image_path,
						imageLoader.getDiskCache());
				imageLoader.displayImage("file://" + image_path, cropped_photo);
			} else {

				MemoryCacheUtils.removeFromCache("file://" + image_path,
						imageLoader.getMemoryCache());
				DiskCacheUtils.removeFromCache("file://" + image_path,
						imageLoader.getDiskCache());

				imageLoader.displayImage("file://" + image_path, cropped_photo);
			}

			ImageView iv_close_dialog_ss = (ImageView) findViewById(R.id.iv_close_dialog_ss);
			ImageView iv_back_dialog_ss = (ImageView) findViewById(R.id.iv_back_dialog_ss);

			iv_close_dialog_ss.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareHelper.shareImage(activity, image_path,
							"");
				}
			});

			// Back reloads the last history entry into the main view and makes it the base for
			// further edits.
			iv_back_dialog_ss.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageLoader
							.loadImage(imageArray.get(imageArray.size() - 1),
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String s, View view) {
											setProgress(true);
										}

										@Override
										public void onLoadingFailed(String s, View view, FailReason failReason) {
											setProgress(false);
										}

										@Override
										public void onLoadingComplete(String s, View view, Bitmap bitmap) {
											img_main_background.setImageBitmap(bitmap);
											original_img = bitmap;
											filtered_img = bitmap;
											setProgress(false);
										}

										@Override
										public void onLoadingCancelled(String s, View view) {
											setProgress(false);
										}
									});

					lnsaveshare.setVisibility(View.GONE);
					startAndStopAnimationOfView(false, R.anim.fadeout,
							lnsaveshare);
				}
			});

			TextView tvgoDash = (TextView) findViewById(R.id.tvgoDash);
			tvgoDash.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final Intent Splash = new Intent(DashActivity.this, SplashActivity.class);
					processDirectAd(getActivity(), new OnAdsListner() {
						@Override
						public void onAdsDismissed() {
							startActivity(Splash);
							getActivity().finish();
						}
					});
				}
			});

		} catch (Exception e) {
			Logger.logException(e);
		}
	}


	/**
	 * Loads the last history entry into the main view and makes it the base for both original_img
	 * and filtered_img.
	 */
	public void reloadLastImage() {

		imageLoader.loadImage(imageArray.get(imageArray.size() - 1),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String s, View view) {
						setProgress(true);
					}

					@Override
					public void onLoadingFailed(String s, View view,
							FailReason failReason) {
						setProgress(false);
					}

					@Override
					public void onLoadingComplete(String s, View view,
							Bitmap bitmap) {
						img_main_background.setImageBitmap(bitmap);
						original_img = bitmap;
						filtered_img = bitmap;
						setProgress(false);
					}

					@Override
					public void onLoadingCancelled(String s,
							View view) {
						setProgress(false);
					}
				});
	}

	/**
	 * Fades alpha to 0 over 100 ms and sets GONE only when the animation ends, so getVisibility
	 * still reports VISIBLE during the fade; below Jelly Bean it hides at once. A panel hidden
	 * this way keeps alpha 0, which showView restores.
	 */
	public void hideView(final View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animator) {
					super.onAnimationEnd(animator);
					v.setVisibility(View.GONE);
				}
			});
		} else {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Fades alpha to 1 over 100 ms and sets VISIBLE only when the animation ends; a GONE view is
	 * not drawn, so it appears at the end rather than fading in.
	 */
	public void showView(final View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					v.setVisibility(View.VISIBLE);
				}
			});
		} else {
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens a picker for any image type under request code 292 after the ad callback; progress is
	 * turned on here and off in onActivityResult.
	 */
	public void Image_From_Gallery() {
		try {
			clearAdView(false);
			setProgress(true);
			processAd();
			rotateAd();
			final Intent intent = new Intent();
			// Show only images, no videos or anything else
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			processDirectAd(getActivity(), new OnAdsListner() {
				@Override
				public void onAdsDismissed() {
					startActivityForResult(intent, 292);
				}
			});
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Sends the last history entry to CropActivity under "image_path" with request code 393; empty
	 * history shows the missing-picture alert instead.
	 */
	public void Crop_Image() {
		String file_path = null;
		if (imageArray.size() > 0 && imageArray != null) {
			file_path = (imageArray.get(imageArray.size() - 1));
			Logger.log(TAG, "file_path:: " + file_path);
			Normal_Crop_Image(file_path);
		} else {
			alert.showAlert(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
		}
	}

	private void Normal_Crop_Image(final String file_path) {
		clearAdView(false);
		processAd();
		rotateAd();
		final Intent cropIntent = new Intent(this, CropActivity.class);
		cropIntent.putExtra("image_path", file_path);
		processDirectAd(getActivity(), new OnAdsListner() {
			@Override
			public void onAdsDismissed() {
				startActivityForResult(cropIntent, 393);
			}
		});
	}

	/**
	 * Creates twenty entries named filter_0 to filter_19, none selected.
	 */
	private void addFilters() {
        filters_res.clear();
		for (int i = 0; i < 20; i++) {
            filters_res.add(new FilterModel("filter_" + i, false));
		}
	}

	// Filter

	private void showFilters() {
		// Builds the entries off the UI thread, then selects entry 0, the no-filter choice, and
		// hands the list to the adapter.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				setProgress(true);
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					addFilters();
				} catch (Exception e) {
					Logger.logException(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				if(filters_res.size() > 0) {
					filters_res.get(0).isSelected = true;
				}

				effectAdpater.addAll(filters_res);
				setProgress(false);

			}
		}.execute();
	}

	/**
	 * Registered on the activity context rather than the local broadcast manager used for
	 * UPDATE_ACTION; destroyBC unregisters it, and either failure is only printed.
	 */
	private void initBC() {
		try {
			registerReceiver(bc, new IntentFilter("ACTION_DASH"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void destroyBC() {
		try {
			unregisterReceiver(bc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders one filter choice off the UI thread. Position 0 returns filtered_img unchanged,
	 * which removes an earlier filter from the view; position p decodes the drawable named
	 * "lookup" + (p - 1) as the lookup table, so position 5 uses lookup4. The result is only
	 * shown; isFromFilter makes the next tool switch bake it.
	 */
	private class ApplayFilterFilesTask extends AsyncTask<Void, Void, Bitmap> {

		Bitmap bm;
		int filterPosition = 1;

		public ApplayFilterFilesTask(int filterPosition) {
			this.filterPosition = filterPosition;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgress(true);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				bm = filtered_img;
				// Position 0 is the unfiltered choice.
				if (filterPosition == 0) {

					bm = filtered_img;
				} else {

					filter.setBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(
							"lookup" + (filterPosition - 1), "drawable", getPackageName())));
					// The shared gpuImage receives the base image and the filter each time before
					// rendering.
					gpuImage.setImage(bm);
				gpuImage.setFilter(filter);
					bm = gpuImage.getBitmapWithFilterApplied();
				}

			} catch (Exception e) {
				Logger.logException(e);
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			super.onPostExecute(bm);
			setProgress(false);
			// A null result, from an exception above or a null base, leaves the view unchanged.
			if(bm != null) {
				img_main_background.setImageBitmap(bm);

			}

		}
	}



	/**
	 * Counts the frames folder and compares the count with "FRAME_FILE_TOTAL_COUNT". That
	 * preference defaults to the current count, so with nothing stored the two match and only an
	 * empty folder (both 0) triggers a copy. Copying and extraction run when the counts differ or
	 * are both 0, and only if no "stickers" subfolder exists. Example: a fresh install gives 0 and
	 * 0, so the zip is copied unless that subfolder is there.
	 */
	private void initPathForFrames() {
		frameRootFolder = AppConstants.ROOT_PATH + filename;
		UnZiproot = AppConstants.ROOT_PATH;
		Ziproot = AppConstants.ROOT_PATH + filename + ".zip";
		frameRootDir = new File(frameRootFolder);
		if (!frameRootDir.exists()) {
			frameRootDir.mkdirs();
		}
		// getfileSize counts subfolders as well as ".data" files.
		TotalFileCount = getfileSize(frameRootDir);
		TotalFileCountFromPref = AppUtils.getPrefInt(this, "FRAME_FILE_TOTAL_COUNT", TotalFileCount);
		Logger.debug(TAG, "TotalFileCount==>" + TotalFileCount);

		if (TotalFileCountFromPref != TotalFileCount
				|| (TotalFileCount == 0 && TotalFileCountFromPref == 0)) {

			File stickerFile = new File(frameRootDir + "/stickers");
			if (!stickerFile.exists()) {
				COPYAZIP();
			}

		}

	}
	/**
	 * Paths derived from filename: frameRootFolder is ROOT_PATH + "frames", UnZiproot is ROOT_PATH
	 * itself, and Ziproot is ROOT_PATH + "frames.zip".
	 */
	String frameRootFolder;
	String UnZiproot;
	String Ziproot;

	int TotalFileCount = -1;
	int TotalFileCountFromPref = 0;

	/**
	 * Recursively adds every subfolder and every file ending in ".data" to fileList and returns
	 * the list size. Example: a folder holding subfolder a, which holds x.data and y.data, counts
	 * 3.
	 */
	public int getfileSize(File dir) {
		File listFile[] = dir.listFiles();

		if (listFile != null && listFile.length > 0) {
			for (int i = 0; i < listFile.length; i++) {

				if (listFile[i].isDirectory()) {
					fileList.add(listFile[i]);
					getfileSize(listFile[i]);
				} else if (listFile[i].getName().endsWith(".data")) {
					fileList.add(listFile[i]);
				}
			}
		}
		return fileList.size();
	}

	/**
	 * Chains the setup: the copy runs on a background thread, and onPostExecute starts extractZIP
	 * only after the copy returns.
	 */
	private void COPYAZIP() {
		new AsyncTask<Void, String, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// Removes the frames folder before copying; File.delete only succeeds on an empty
				// folder.
				frameRootDir.delete();

			}

			@Override
			protected Void doInBackground(Void... params) {

				try {
					CopyAssets();
				} catch (Exception e) {

					Logger.logException(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// Extraction starts only after the copy has finished.
				extractZIP();
			}

			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);

			}
		}.execute();
	}

	/**
	 * Names the asset folder read by CopyAssets as well as the folder and the zip under ROOT_PATH.
	 */
	private String filename = "frames";
	File fileUri;

	/**
	 * Copies each file in the "frames" asset folder to ROOT_PATH under its own name; extractZIP
	 * then reads ROOT_PATH + "frames.zip". A file that fails to copy is logged, and the rest
	 * continue.
	 */
	private void CopyAssets() {

		AssetManager assetManager = getAssets();

		String[] files = null;
		try {
			files = assetManager.list(filename);
		} catch (IOException e) {
			Logger.log("tag", e.getMessage());
		}
		for (String filename : files) {
			System.out.println("File name => " + filename);
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open(this.filename + "/" + filename);

				Logger.log(TAG, "assets Path : " + this.filename + "/" + filename);

				// The loop variable shadows the field: this.filename is the asset folder, while
				// plain filename is the entry's name.
				out = new FileOutputStream(AppConstants.ROOT_PATH + filename);
				Logger.log(TAG, "Storage Path: " + AppConstants.ROOT_PATH + filename);
				copyFile(in, out);
				copyFile(in, out);
				in.close();
				in = null;
				out.flush();
				out.close();
				out = null;
			} catch (Exception e) {
				Logger.log(TAG, e.getMessage());
			}
		}

	}

	/**
	 * Collects the entries counted by getfileSize.
	 */
	ArrayList<File> fileList = new ArrayList<>();

	/**
	 * Copies in 1 KB chunks until read returns -1; the caller closes both streams.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Extracts Ziproot into ROOT_PATH on a background thread, then stores the folder count under
	 * "FRAME_FILE_TOTAL_COUNT" for initPathForFrames to compare against on the next start, and
	 * deletes the zip.
	 */
	public void extractZIP() {


		new AsyncTask<Void, String, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Void doInBackground(Void... params) {

				try {
					extractFolder(Ziproot, UnZiproot);
				} catch (Exception e) {

					Logger.logException(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// The count is taken after extraction, so it includes the unzipped frames.
				AppUtils.savePrefInt(getActivity(), "FRAME_FILE_TOTAL_COUNT",
						getfileSize(frameRootDir));
				// If the plain delete leaves the zip in place, deletion through the canonical path
				// is tried, then deletion by name among the app's private files.
				File zipFile = new File(Ziproot);
				zipFile.delete();
				if (zipFile.exists()) {
					try {
						zipFile.getCanonicalFile().delete();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (zipFile.exists()) {
						getApplicationContext()
								.deleteFile(zipFile.getName());
					}
				}

			}

			@Override
			protected void onProgressUpdate(String... values) {

			}
		}.execute();
	}

	/**
	 * Writes each entry under extractFolder, creating parent folders as needed; any exception is
	 * logged and stops the remaining entries.
	 */
	public void extractFolder(String zipFile, String extractFolder) {
		try {
			// Each file is read and written in 2 KB chunks through buffered streams.
			int BUFFER = 2048;
			File file = new File(zipFile);

			ZipFile zip = new ZipFile(file);


			new File(extractFolder).mkdir();
			// The trailing separator makes the prefix test match whole folder names, so "/root2/x"
			// is not taken to be inside "/root".
			String extractRoot = new File(extractFolder).getCanonicalPath() + File.separator;
			Enumeration zipFileEntries = zip.entries();

			// Process each entry
			while (zipFileEntries.hasMoreElements()) {
				// grab a zip file entry
				ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
				String currentEntry = entry.getName();
				File destinationParent = new File(extractFolder, currentEntry);
				// skip entries that would land outside the extraction folder
				if (destinationParent.getCanonicalPath().startsWith(extractRoot)) {

					destinationParent.getParentFile().mkdirs();

					// Directory entries write no file; only their parent folders are created
					// above.
					if (!entry.isDirectory()) {
						BufferedInputStream is = new BufferedInputStream(
								zip.getInputStream(entry));
						int currentByte;
						// establish buffer for writing file
						byte data[] = new byte[BUFFER];

						// write the current file to disk
						FileOutputStream fos = new FileOutputStream(
								destinationParent);
						BufferedOutputStream dest = new BufferedOutputStream(fos,
								BUFFER);

						// read and write until last byte is encountered
						while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
							dest.write(data, 0, currentByte);
						}
						dest.flush();
						dest.close();
						is.close();
					}
				}

			}
		} catch (Exception e) {
			Logger.log(TAG, "ERROR: " + e.getMessage());
		}
	}

	/**
	 * Scans the file into the media store to obtain a content URI, then offers ACTION_ATTACH_DATA
	 * through a chooser; if building or starting that fails, ACTION_VIEW on the same URI is tried.
	 * A path that is not a regular file does nothing.
	 */
	public void setAsWallPaper(String path) {
		try {
			File file = new File(path);
			if (file.isFile()) {
				MediaScannerConnection.scanFile(getActivity(),
						new String[]{file.toString()}, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, final Uri picUri) {
								try {
									// The scan callback is moved to the UI thread before any
									// activity is started.
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Logger.log(TAG, "picUri : "
													+ String.valueOf(picUri));

											try {
												final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
												intent.addCategory(Intent.CATEGORY_DEFAULT);
												intent.setDataAndType(picUri, "image/*");
												intent.putExtra("mimeType", "image/*");

												processDirectAd(getActivity(), new OnAdsListner() {
													@Override
													public void onAdsDismissed() {
														startActivity(Intent.createChooser(intent, "Set as:"));
													}
												});
											} catch (Exception e) {
												Logger.logException(e);
												try {
                                                    final Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(picUri, "image/*");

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
									alert.showAlert(getActivity(),
											getString(R.string.Fail_to_load_image));
								}
							}
						});
			}
		} catch (Exception e) {
			Logger.logException(e);
			alert.showAlert(getActivity(), getString(R.string.Fail_to_load_image));
		}
	}


	/**
	 * Undo needs at least two entries, redo at least one, and reset either condition; a disabled
	 * button gets the disabled icon and a null listener. Example: [orig] with an empty redo list
	 * disables all three, and [orig, a] enables undo and reset.
	 */
	public void checkForUndoRedoImage() {
		if (imageArray.size() > 1) {
			img_undo.setImageResource(R.drawable.ic_undo);
			ll_img_undo.setOnClickListener(mOnClickListener);
		} else {
			img_undo.setImageResource(R.drawable.ic_undo_disable);
			ll_img_undo.setOnClickListener(null);
		}
		if (imageArrayRedo.size() > 0) {
			img_redo.setImageResource(R.drawable.ic_redo);
			ll_img_redo.setOnClickListener(mOnClickListener);
		} else {
			img_redo.setImageResource(R.drawable.ic_redo_disable);
			ll_img_redo.setOnClickListener(null);
		}

		if (imageArray.size() > 1 || imageArrayRedo.size() > 0) {
			img_reset.setImageResource(R.drawable.ic_reset);
			ll_img_reset.setOnClickListener(mOnClickListener);
		} else {
			img_reset.setImageResource(R.drawable.ic_reset_disable);
			ll_img_reset.setOnClickListener(null);
		}
		Logger.info(TAG, "imageArray.size()==> " + imageArray.size());
		Logger.info(TAG, "imageArrayRedo.size()==> " + imageArrayRedo.size());
	}

	/**
	 * 100 is neutral on the 0..200 scales; temperature uses its own check in the seekbar listener.
	 */
	public void checkForAdjustmentResetImage() {

		if (seekbar_adjust_color.getProgress() == 100) {

			img_reset_adjustment.setImageResource(R.drawable.ic_reset_disable);
			ll_reset_adjustment.setOnClickListener(null);
		} else {
			img_reset_adjustment.setImageResource(R.drawable.ic_reset);
			ll_reset_adjustment.setOnClickListener(mOnClickListener);
		}
	}

	/**
	 * Opens a dialog at the bottom that confirms a reset. Confirming shows entry 0, removes every
	 * later entry and the whole redo list, hides the frame overlay and disables undo, redo and
	 * reset directly; the other two choices only dismiss the dialog.
	 */
	private void openResetDialog() {
		final Dialog dialogspinner = new Dialog(
				AppUtils.createDialogThemeWrapper(getActivity()), R.style.DialogTheme);
		dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (dialogspinner.getWindow() != null) {
			dialogspinner.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialogspinner.getWindow();
			dialogspinner.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

			lp.copyFrom(window.getAttributes());
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);

			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_reset_change, null);

			((TextView) layout.findViewById(R.id.tvTitleText))
					.setTypeface(AppUtils
							.loadMediumFont(getActivity()));

			ImageView iv_close_dialog = (ImageView) layout
					.findViewById(R.id.iv_close_dialog);
			TextView txt_save = (TextView) layout.findViewById(R.id.txt_save);
			TextView txt_exit = (TextView) layout.findViewById(R.id.txt_exit);

			dialogspinner.setContentView(layout);
			dialogspinner.show();

			iv_close_dialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					processAd();
					rotateAd();
					dialogspinner.dismiss();
				}
			});
			txt_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					processAd();
					rotateAd();
					imageLoader
							.displayImage(imageArray.get(0),
									img_main_background);
					// Clears indices 1 to the end in place: [orig, a, b] becomes [orig].
					imageArray.subList(1, imageArray.size()).clear();
					imageArrayRedo.clear();
					imageArrayRedo = new ArrayList<>();

					frame.setVisibility(View.GONE);
					img_undo.setImageResource(R.drawable.ic_undo_disable);
					ll_img_undo.setOnClickListener(null);
					img_redo.setImageResource(R.drawable.ic_redo_disable);
					ll_img_redo.setOnClickListener(null);
					img_reset.setImageResource(R.drawable.ic_reset_disable);
					ll_img_reset.setOnClickListener(null);
					dialogspinner.dismiss();

				}
			});
			txt_exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					processAd();
					rotateAd();
					dialogspinner.dismiss();

				}
			});
		}
	}

	/**
	 * Plays the animation and sets the final visibility when it starts: VISIBLE when bToDo is
	 * true, GONE otherwise. The listener is attached after startAnimation, which still works
	 * because the animation begins on the next draw.
	 */
	public void startAndStopAnimationOfView(boolean bToDo, int Id,
			final View view) {
		Animation anim = AnimationUtils.loadAnimation(this, Id);

		view.startAnimation(anim);
		final boolean lastVisibility = bToDo;
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

				if (lastVisibility) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);

				}
			}
			@Override
			public void onAnimationEnd(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

	}

			/**
			 * Captures layout_main_frame, photo and overlay together, to a bitmap and saves it
			 * with image_quality and photo_type. On success the saved path joins history and
			 * isEditChange is cleared; then isFinish closes the activity after the ad callback, or
			 * else isShare opens the save/share panel. A null or empty result does nothing.
			 */
			private class SaveFilesTask extends
					AsyncTask<FrameLayout, Void, String> {

				final boolean isShare;
				final boolean isFinish;

				public SaveFilesTask(boolean isShare, boolean isFinish) {
					this.isShare = isShare;
					this.isFinish = isFinish;
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					setProgress(true);
				}

				@Override
				protected String doInBackground(FrameLayout... params) {

					String result = null;
					try {
						// The name is a fixed prefix plus the current time in whole seconds.
						file_name = "Girls Tattoo Maker_" + System.currentTimeMillis() / 1000;

						// Captured on the background thread; a null capture leaves the result
						// null.
						Bitmap mMainbitmap = AppUtils.captureLayout(params[0]);

						if (mMainbitmap != null) {
							result = AppUtils.saveBitmap(getActivity(),
									mMainbitmap, file_name, image_quality,
									photo_type);
						}

					} catch (Exception e) {
						Logger.reportException(getActivity(), "SaveFilesTask", e);
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					Log.e(TAG, "onPostExecute: result" + result);
					try {
						setProgress(false);
						if (result != null && result.length() != 0) {
							isEditChange = false;
							addImageArray("file://" + result);
							// isFinish is checked first, so a task with both flags set finishes
							// without showing the panel.
							if (isFinish) {
								processDirectAd(getActivity(), new OnAdsListner() {
									@Override
									public void onAdsDismissed() {
										getActivity().finish();
									}
								});
							} else if (isShare){
								showSaveSharePhotoDialog(getActivity(), result);

							}

						}

					} catch (Exception e) {
						Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
					Logger.logException(e);
					}
				}
			}

			/**
			 * Saves a bitmap as a temp image named after the current history size, adds the path
			 * to history and shows the last entry. On the first load history is empty, so the file
			 * is named "0" and becomes entry 0.
			 */
			private class SaveImageBitmapFromBitmapTask extends
					AsyncTask<Bitmap, Void, String> {

				ImageView view;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					setProgress(true);
				}

				@Override
				protected String doInBackground(Bitmap... params) {

					String result = null;
					try {
						// The name uses the history size before this entry is added.
						String file_name = String.valueOf(imageArray.size());
						if (params[0] != null) {
							Logger.log(TAG, "file_name --> " + file_name);

							result = AppUtils.saveTempImageUri(getActivity(),
									params[0], file_name);
						}

					} catch (Exception e) {
						Logger.reportException(getActivity(), "SaveFilesTask", e);
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					setProgress(false);

					addImageArray(result);
					Logger.info(TAG, "imageArrayU ==> " + imageArray.size());
					imageLoader.displayImage(imageArray.get(imageArray.size() - 1), img_main_background);

					setProgress(false);
				}
			}


	// receiver
	private class UpdateAppStatusReciever extends BroadcastReceiver {

		/**
		 * Handles "<package>.UPDATE_ACTION" with a JSON payload in "<package>.SPLASH_DATA", parsed
		 * into ResponceData. Status 1 or 2 clears the service-unavailable flag, stores the
		 * ad-disabled flag and may offer an update; status 3 sets that flag and shows a no-service
		 * alert. Other codes, a null parse result or an empty string change nothing.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.log(TAG,
					"UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
			if (intent.getAction().equals(
					getActivity().getPackageName() + ".UPDATE_ACTION")) {
				Logger.log(TAG, "UpdateAppData UPDATE_ACTION Call:");
				final Bundle bundle = intent.getExtras();
				if (bundle != null
						&& bundle.containsKey(getActivity().getPackageName()
								+ ".SPLASH_DATA")) {
					String json_str = bundle.getString(getActivity()
							.getPackageName() + ".SPLASH_DATA");

					if (json_str != null && json_str.length() > 0) {

						Logger.log(TAG, "UpdateAppData response:" + json_str);
						Type mType = new TypeToken<ResponceData>() {
						}.getType();
						final Gson gson = new Gson();
						final ResponceData splash = gson.fromJson(json_str,
								mType);

						if (splash != null
								&& (splash.statuscode == 1 || splash.statuscode == 2)) {
							AppUtils.savePrefBoolean(getActivity(),
									AppConstants.PREF_SERVICE_UNAVAILABLE, false);

							// disabled_ad 1 also removes the ad right away; any other value stores
							// ads as enabled.
							if (splash.disabled_ad == 1) {
								AppUtils.savePrefBoolean(getActivity(),
										AppConstants.PREF_AD_DISABLED, true);
								removeAd();
							} else {
								AppUtils.savePrefBoolean(getActivity(),
										AppConstants.PREF_AD_DISABLED, false);
							}

							// An update dialog appears only for update_app 1 or 2 and a server
							// version code above the installed one, for example 12 against 10.
							if (splash.meta_values != null
									&& (splash.meta_values.update_app == 1 || splash.meta_values.update_app == 2)
									&& splash.meta_values.current_version_code > AppUtils
											.getAppVersionCode(getActivity())) {

								alert.showUpdateDialog(
										getActivity(),
										splash.meta_values.update_app,
										splash.meta_values.update_url);
							}
						} else if (splash != null && splash.statuscode == 3) {
							// Status 3 marks the service unavailable and shows the alert.
							AppUtils.savePrefBoolean(getActivity(),
									AppConstants.PREF_SERVICE_UNAVAILABLE, true);

							alert.showAlert(getActivity(),
									getString(R.string.no_service_available),
									false, true);
						}
					}
				}
			}
		}

	}
}
