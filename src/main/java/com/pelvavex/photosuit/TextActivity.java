/*
 * Lets the user type one text sticker onto an image whose path arrives in the launching intent,
 * style it, and return a capture of the image with the text as a result. onCreate loads the image,
 * fits the frame to the image's aspect ratio after a delay, builds the font and color galleries
 * and creates the first sticker. Every control then edits the single shared textSticker and passes
 * it back to stickerView. Those controls are the hidden EditText's TextWatcher, the galleries, the
 * seek bars, the gradient checkbox and the style dialog. Styling lives in shared fields:
 * baseTypeface with currentStyle, singleColor, multiColor and shadowColor, and shadowRadius with
 * shadowOffset. stickerView and shadowColor must be set before addSticker runs. Saving captures
 * layout_main_frame to a temp file and returns its path as the "text_path" extra.
 */
package com.pelvavex.photosuit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.stickerview.StickerView;
import com.android.stickerview.Sticker;
import com.android.stickerview.TextSticker;
import com.pelvavex.Object.ColorModel;
import com.pelvavex.Object.FontModel;
import com.pelvavex.adapter.ColorAdapter;
import com.pelvavex.adapter.FontAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.util.AppConstants;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Extends LocalBaseActivity, which supplies the ad, permission, progress and image-list helpers
 * called below (processAd, rotateAd, processDirectAd, setProgress, canReadWritePermission,
 * imageArray).
 */
public class TextActivity extends LocalBaseActivity {

    /**
     * Maximum text size handed to the sticker. The size seek bar sets it to progress + 5, so
     * progress 25 gives 30.
     */
    private int textSize = 30;

    /**
     * One value serves as both the x and y shadow offset. The offset seek bar sets it to progress
     * / 5 - 10.
     */
    private int shadowOffset = 0;
    /**
     * Shadow blur radius, set to progress / 5 by its seek bar. onCreate sets it to 10 before the
     * first sticker is built.
     */
    private int shadowRadius = 0;

    /**
     * Picks which color slot a color-gallery tap writes: true writes singleColor, false writes
     * multiColor. It can only become false through the multi-color icon, and only while the
     * gradient checkbox is checked.
     */
    private boolean singleColorSelected = true;
    /**
     * True gives the sticker one flat singleColor. False gives it a gradient from singleColor to
     * multiColor. Only the gradient checkbox flips it.
     */
    private boolean useSingleColor = true;

    private ImageView img_sticker;
    private ImageLoader imageLoader;
    private StickerView stickerView;

    /**
     * Image location read from the AppConstants.EXTRA_IMAGE_PATH extra and handed to
     * ImageLoader.loadImage.
     */
    private String image_path;
    File file;
    ColorAdapter shadowcolorAdapter, colorAdapter;
    FontAdapter fontAdapter;
    /**
     * Built from R.array.FontFamily. The adapter items are looked up by the same position as this
     * list, so both must keep the same order.
     */
    ArrayList<FontModel> font_data = new ArrayList<FontModel>();
    /**
     * color_data and shadow_color_data are filled from the same R.array.colorArray, one ColorModel
     * per entry each. Each list keeps its own isSelected flags.
     */
    ArrayList<ColorModel> color_data = new ArrayList<ColorModel>();
    ArrayList<ColorModel> shadow_color_data = new ArrayList<ColorModel>();

    Gallery fontGallery, colorGallery, shadowcolorGallery;
    CheckBox colorCheckBox;
    private EditText edtext_change;
    private LinearLayout lyEditText;
    private FrameLayout layout_main_frame;
    private String TAG = getClass().getSimpleName();
    ImageView img_singleColor, img_singleColor_seleted, img_multiColor, img_multiColor_seleted;
    ImageView img_save, img_font, img_textColor, img_textStyle, img_normal_bold_font,
            img_addText, img_addText_back, img_font_back, img_textColor_back, img_textStyle_back, img_normal_bold_font_back;
    LinearLayout ll_img_font, ll_img_textColor, ll_img_textStyle,
            ll_img_normal_bold_font;
    private LinearLayout ll_Add_text, ll_img_save;
    SeekBar seekBar, textOpacitySeekBar, shadwoXYSeekBar, shadowRadiosSeekBar;

    private AlertDialog materialDialog;

    /**
     * baseTypeface is the font family loaded from assets for the chosen font item. textTypeface is
     * the last style variant built from it by the style dialog or the edit dialog.
     */
    private Typeface baseTypeface, textTypeface;


    /**
     * Colors are kept as strings and parsed with Color.parseColor at each use. A string parseColor
     * cannot read throws IllegalArgumentException at that point.
     */
    private String singleColor, multiColor, shadowColor;
    /**
     * The one sticker every control edits. addSticker replaces it with a new instance, and all
     * later edits go to that instance.
     */
    private TextSticker textSticker;
    String textString;
    private boolean isFirstTime = true;
    /**
     * While true, a back press opens the save-changes dialog instead of finishing. Deleting the
     * sticker or leaving the edit dialog clears it, and Add Text sets it again when it rebuilds a
     * deleted sticker.
     */
    private boolean isEditChange = true;

    LinearLayout fontLayout, colorLayout, textStyleLayout, allLayout;
    /**
     * False once the sticker has been deleted. Add Text then builds a new sticker instead of only
     * refocusing the text field.
     */
    boolean isAvailTextStic = true;
    /**
     * Static, so it is visible to other classes without an instance. It is true from onCreate
     * until onDestroy of the most recent instance.
     */
    public static boolean FromTextAct = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        FromTextAct = true;

        edtext_change = (EditText) findViewById(R.id.edtext_change);
        lyEditText = (LinearLayout) findViewById(R.id.lyEditText);

        imageLoader = ImageLoader.getInstance();
        img_sticker = (ImageView) findViewById(R.id.img_sticker);

        Intent intent = getIntent();
        // All view lookup, listener wiring and sticker setup below happen inside this check.
        // Without the extra, the layout is shown with none of them set up.
        if (intent.hasExtra(AppConstants.EXTRA_IMAGE_PATH)) {
            image_path = intent.getStringExtra(AppConstants.EXTRA_IMAGE_PATH);

            // onLoadingComplete shows the decoded bitmap in img_sticker and then schedules the
            // frame sizing. The failed, cancelled and started callbacks do nothing, so a load
            // failure leaves the frame at its layout size.
            imageLoader.loadImage(image_path, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    img_sticker.setImageBitmap(loadedImage);
                    // The Handler is created on the thread running this callback. Its posted
                    // Runnable runs getBitmapSize one second later, by which time the ImageView
                    // holding the new bitmap has had a chance to be measured. getBitmapSize
                    // depends on those measured sizes being nonzero.
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            getBitmapSize(img_sticker);
                        }
                    };
                    handler.postDelayed(r, 1000);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            edtext_change.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // A hardware Enter key or the keyboard's Done action both go through the same
                    // save path as the save button, by simulating a click on ll_img_save.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        Log.i(TAG, "Enter pressed");
                        ll_img_save.performClick();
                    }
                    // handled is never set to true, so the editor still runs its own handling for
                    // the action after the save starts.
                    return handled;
                }
            });
            // Whenever the hidden field gains focus the soft keyboard is hidden. The delayed
            // showSoftInput calls in onCreate and in the edit-click callback run 200 ms later, so
            // they still bring the keyboard up afterwards.
            edtext_change.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    switch (v.getId()) {
                        case R.id.edtext_change:
                            if (hasFocus) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                            break;
                    }
                }
            });
            // Each keystroke in the hidden field is copied onto the sticker, so the field's text
            // and the sticker's text stay the same.
            edtext_change.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    Log.e(TAG, "beforeTextChanged: " + s.toString());
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.e(TAG, "onTextChanged: " + s.toString());
                    try {
                        // When the field is emptied the sticker shows the "Type Here" placeholder
                        // instead of blank text. textString then holds the placeholder, not an
                        // empty string.
                        if (s.toString().equals("")) {
                            Log.e(TAG, "onTextChanged: null " + s);
                            textString = "Type Here";
                            textSticker.resizeText();
                            textSticker.setText("" + textString);
                            stickerView.replace(textSticker);
                            textString = "Type Here";
                            textSticker.resizeText();
                            textSticker.setText("" + textString);
                            stickerView.replace(textSticker);
                        } else {
                            Log.e(TAG, "onTextChanged: (((((((((");
                            // The text is copied by concatenation onto "" so textString is a new
                            // String. The sticker is handed back to stickerView with replace so
                            // the view redraws it.
                            textString = "" + s.toString();
                            // The style chosen in the style dialog is kept on every keystroke.
                            textSticker.setTypeface(Typeface.create(baseTypeface, currentStyle));
                            textSticker.resizeText();
                            textSticker.setText("" + textString);
                            Log.e(TAG, "onTextChanged: ^^^^^^^^^^^^^" + textSticker.getText());
                            stickerView.replace(textSticker);
                            textString = "" + s.toString();
                            textSticker.setTypeface(Typeface.create(baseTypeface, currentStyle));
                            textSticker.resizeText();
                            textSticker.setText("" + textString);
                            stickerView.replace(textSticker);
                        }
                        Log.e(TAG, "onTextChanged: " + textString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    Log.e(TAG, "afterTextChanged: " + s.toString());
                }
            });
            // stickerView has to be assigned here, before addSticker at the end of onCreate. Every
            // listener below also dereferences it.
            stickerView = (StickerView) findViewById(R.id.sticker_view);
            stickerView.setOnStickerOperationListener(mStickerOperationListener);
            layout_main_frame = (FrameLayout) findViewById(R.id.layout_main_frame);
            allLayout = (LinearLayout) findViewById(R.id.allLayout);
            img_save = (ImageView) findViewById(R.id.img_save);
            ll_img_save = (LinearLayout) findViewById(R.id.ll_img_save);
            img_font = (ImageView) findViewById(R.id.img_font);
            img_textColor = (ImageView) findViewById(R.id.img_textColor);
            img_textStyle = (ImageView) findViewById(R.id.img_textStyle);
            img_normal_bold_font = (ImageView) findViewById(R.id.img_normal_bold_font);
            img_addText = (ImageView) findViewById(R.id.img_addText);
            img_font_back = (ImageView) findViewById(R.id.img_font_back);
            img_textColor_back = (ImageView) findViewById(R.id.img_textColor_back);
            img_textStyle_back = (ImageView) findViewById(R.id.img_textStyle_back);
            img_normal_bold_font_back = (ImageView) findViewById(R.id.img_normal_bold_font_back);
            img_addText_back = (ImageView) findViewById(R.id.img_addText_back);
            fontLayout = (LinearLayout) findViewById(R.id.fontLayout);
            colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
            textStyleLayout = (LinearLayout) findViewById(R.id.textStyleLayout);
            ll_img_font = (LinearLayout) findViewById(R.id.ll_img_font);
            ll_img_textColor = (LinearLayout) findViewById(R.id.ll_img_textColor);
            ll_img_textStyle = (LinearLayout) findViewById(R.id.ll_img_textStyle);
            ll_img_normal_bold_font = (LinearLayout) findViewById(R.id.ll_img_normal_bold_font);
            ll_Add_text = (LinearLayout) findViewById(R.id.ll_Add_text);
            img_singleColor = (ImageView) findViewById(R.id.img_singleColor);
            img_singleColor_seleted = (ImageView) findViewById(R.id.img_singleColor_seleted);
            img_multiColor = (ImageView) findViewById(R.id.img_multiColor);
            img_multiColor_seleted = (ImageView) findViewById(R.id.img_multiColor_seleted);


            ll_img_save.setOnClickListener(mOnClickListener);
            ll_Add_text.setOnClickListener(mOnClickListener);
            ll_img_font.setOnClickListener(mOnClickListener);
            ll_img_textColor.setOnClickListener(mOnClickListener);
            ll_img_textStyle.setOnClickListener(mOnClickListener);
            ll_img_normal_bold_font.setOnClickListener(mOnClickListener);
            img_singleColor.setOnClickListener(mOnClickListener);
            img_multiColor.setOnClickListener(mOnClickListener);

            // Each font name from the resource array becomes an unselected FontModel. The list is
            // then replaced by what AppUtils.shuffleFonts returns, so the first entry after that
            // call is the one marked selected and loaded as the starting typeface.
            font_data.clear();
            String[] font_style_list = getResources().getStringArray(R.array.FontFamily);
            for (int index = 0; index < font_style_list.length; index++) {
                font_data.add(new FontModel(font_style_list[index], false));
                Logger.log(TAG, "font_style_list:- " + font_style_list[index]);
            }
            font_data = AppUtils.shuffleFonts(font_data);

            color_data.clear();
            String[] color_style_list = getResources().getStringArray(R.array.colorArray);
            for (int index = 0; index < color_style_list.length; index++) {
                color_data.add(new ColorModel(color_style_list[index], false));
                shadow_color_data.add(new ColorModel(color_style_list[index], false));
            }


            fontAdapter = new FontAdapter(getActivity());
            fontGallery = (Gallery) findViewById(R.id.fontGallery);
            fontGallery.setAdapter(fontAdapter);
            // The first font is highlighted to match baseTypeface, which is loaded from
            // fontAdapter.getItem(0) further down.
            if (font_data.size() > 0) {
                font_data.get(0).isSelected = true;
            }
            fontAdapter.addAll(font_data);
            fontGallery.setOnItemClickListener(mOnFontItemClickListener);

            colorAdapter = new ColorAdapter(getActivity());
            colorGallery = (Gallery) findViewById(R.id.colorGallery);
            colorGallery.setAdapter(colorAdapter);
            if (color_data.size() > 0) {
                color_data.get(0).isSelected = true;
            }
            for (int i = 0; i < color_data.size(); i++) {
                Log.e(TAG, "onCreate: color data:::" + String.valueOf(color_data.get(i)));
            }
            colorAdapter.addAll(color_data);
            colorGallery.setOnItemClickListener(mOnColorItemClickListener);
            // The starting slots are the first two palette colors, so R.array.colorArray needs at
            // least two entries or getItem(1) fails.
            singleColor = colorAdapter.getItem(0).color;
            multiColor = colorAdapter.getItem(1).color;
            try {
                // The two slot icons are tinted with the slot colors. A parse failure is logged
                // and the icons keep their previous tint.
                img_singleColor.setColorFilter(Color.parseColor(singleColor));
                img_multiColor.setColorFilter(Color.parseColor(multiColor));
            } catch (Exception e) {
                Logger.logException(e);
            }

            // This adapter has its own ColorModel objects, so each gallery marks its own choice.
            shadowcolorAdapter = new ColorAdapter(getActivity());
            shadowcolorGallery = (Gallery) findViewById(R.id.shadowcolorGallery);
            shadowcolorGallery.setAdapter(shadowcolorAdapter);
            if (shadow_color_data.size() > 0) {
                shadow_color_data.get(0).isSelected = true;
            }
            shadowcolorAdapter.addAll(shadow_color_data);
            shadowcolorGallery.setOnItemClickListener(mOnShadowColorItemClickListener);
            // The starting shadow color is the first palette entry. This matches the entry marked
            // selected in the shadow gallery, because both lists come from the same array.
            shadowColor = color_data.get(0).color;

            // All four seek bars share one listener, which switches on the seek bar's id to decide
            // what to change.
            seekBar = (SeekBar) findViewById(R.id.seekBar);
            seekBar.setOnSeekBarChangeListener(monSeekBarChangeListener);
            textOpacitySeekBar = (SeekBar) findViewById(R.id.textOpacitySeekBar);
            textOpacitySeekBar.setOnSeekBarChangeListener(monSeekBarChangeListener);
            shadwoXYSeekBar = (SeekBar) findViewById(R.id.shadwoXYSeekBar);
            shadwoXYSeekBar.setOnSeekBarChangeListener(monSeekBarChangeListener);
            shadowRadiosSeekBar = (SeekBar) findViewById(R.id.shadowRadiosSeekBar);
            shadowRadiosSeekBar.setOnSeekBarChangeListener(monSeekBarChangeListener);

            colorCheckBox = (CheckBox) findViewById(R.id.colorCheckBox);
            colorCheckBox.setOnClickListener(mOnColorCheckBoxClickListener);
            // With the offset still 0, the first sticker gets a centred shadow of radius 10 in
            // shadowColor.
            shadowRadius = 10;

            try {

                // The font name string is used as an asset path. If loading throws, baseTypeface
                // stays null, and Typeface.create(null, style) then falls back to the default
                // family.
                baseTypeface = Typeface.createFromAsset(getActivity().getAssets(),
                        fontAdapter.getItem(0).font);
                // useSingleColor still holds its initial true at this point, so the single-color
                // branch is the one taken.
                if (useSingleColor) {
                    applyTextColors(singleColor, singleColor);
                } else {
                    applyTextColors(singleColor, multiColor);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Creates the first sticker with the placeholder text. firstTime true makes addSticker
            // use addStickerAt instead of replace.
            addSticker(true, "Type Here");


            // Focus is requested first so the delayed showSoftInput call has a focused field to
            // open the keyboard for.
            edtext_change.requestFocus();
            edtext_change.postDelayed(new Runnable() {
                public void run() {
                    ((InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE)).showSoftInput(edtext_change, 0);
                }

            }, 200);

            // Ads load into R.id.adLayout only when AppUtils reports a network connection.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                startLoadAdd(R.id.adLayout);
            }
        }
    }

    /**
     * Checking the box switches the sticker to a gradient between the two slot colors. Unchecking
     * it returns to flat singleColor. If the multi slot was marked at that moment, the marker
     * moves back to the single slot so later gallery taps write singleColor again.
     */
    View.OnClickListener mOnColorCheckBoxClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            if (checkBox.isChecked()) {
                useSingleColor = false;
                textSticker.setGradientColors(Color.parseColor(singleColor), Color.parseColor(multiColor));
            } else {
                useSingleColor = true;
                textSticker.setTextColor(Color.parseColor(singleColor));
                if (img_multiColor_seleted.getVisibility() == View.VISIBLE) {
                    img_multiColor_seleted.setVisibility(View.GONE);
                    img_singleColor_seleted.setVisibility(View.VISIBLE);
                    singleColorSelected = true;
                }
            }
            textSticker.resizeText();
            stickerView.replace(textSticker);
            stickerView.invalidate();
        }
    };


    /**
     * Moves the selection flag to the tapped font and re-adds the list to the adapter so the
     * highlight follows. It then loads that font from assets and combines it with currentStyle, so
     * a bold or italic choice survives a font change. position must be a valid index in both
     * font_data and the adapter.
     */
    AdapterView.OnItemClickListener mOnFontItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            for (int x = 0; x < font_data.size(); x++) {
                font_data.get(x).isSelected = false;
            }
            font_data.get(position).isSelected = true;
            fontAdapter.addAll(font_data);

            baseTypeface = Typeface.createFromAsset(getActivity().getAssets(),
                    fontAdapter.getItem(position).font);
            textSticker.setTypeface(Typeface.create(baseTypeface, currentStyle));

            textSticker.resizeText();
            stickerView.replace(textSticker);
            stickerView.invalidate();
        }
    };

    /**
     * Writes the tapped color into whichever slot is active. It then repaints the sticker as flat
     * or gradient depending on useSingleColor and re-tints both slot icons. For example, with the
     * multi slot active and the box checked, tapping position 3 sets multiColor to item 3 and
     * draws a gradient from singleColor to that color.
     */
    AdapterView.OnItemClickListener mOnColorItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            Log.i("check", "in textcolor text" + position);

            for (int x = 0; x < color_data.size(); x++) {
                color_data.get(x).isSelected = false;
            }
            color_data.get(position).isSelected = true;
            colorAdapter.addAll(color_data);
            if (singleColorSelected) {
                singleColor = colorAdapter.getItem(position).color;
            } else {
                multiColor = colorAdapter.getItem(position).color;
            }
            if (useSingleColor) {
                textSticker.setTextColor(Color.parseColor(singleColor));
            } else {
                textSticker.setGradientColors(Color.parseColor(singleColor), Color.parseColor(multiColor));
            }

            textSticker.resizeText();
            stickerView.replace(textSticker);
            stickerView.invalidate();
            // Opacity is set again from the opacity seek bar's current progress after the color
            // change.
            textSticker.setAlpha(textOpacitySeekBar.getProgress());
            try {
                img_singleColor.setColorFilter(Color.parseColor(singleColor));
                img_multiColor.setColorFilter(Color.parseColor(multiColor));
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    };

    /**
     * Handles a tap on a shadow color. Only the shadow gallery's own selection flag moves.
     */
    AdapterView.OnItemClickListener mOnShadowColorItemClickListener = new AdapterView.OnItemClickListener() {

        // Besides the flag, tapping a shadow color only changes shadowColor. The current
        // shadowRadius and shadowOffset are reused unchanged.
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            for (int x = 0; x < shadow_color_data.size(); x++) {
                shadow_color_data.get(x).isSelected = false;
            }
            shadow_color_data.get(position).isSelected = true;
            shadowcolorAdapter.addAll(shadow_color_data);
            shadowColor = shadowcolorAdapter.getItem(position).color;
            textSticker.setShadow(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
            textSticker.resizeText();

            stickerView.replace(textSticker);
            stickerView.invalidate();
        }
    };

    SeekBar.OnSeekBarChangeListener monSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Android also calls this for programmatic setProgress calls, with fromUser false. For
        // example, addSticker's setProgress(140) reaches the opacity case and sets the new
        // sticker's alpha to 140.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.seekBar:
                    // The minimum size is fixed at 20 while the maximum follows the bar. Progress
                    // 45 gives a maximum of 50 and a minimum of 20.
                    textSize = progress + 5;
                    textSticker.setMaxTextSize((float) textSize);
                    textSticker.setMinTextSize(20f);
                    textSticker.resizeText();
                    stickerView.replace(textSticker);
                    stickerView.invalidate();
                    break;
                case R.id.shadwoXYSeekBar:
                    // Integer division maps the bar to offsets around zero. Progress 0 gives -10,
                    // progress 50 gives 0, and progress 73 gives 14 - 10 = 4, applied to both x
                    // and y.
                    shadowOffset = (progress / 5) - 10;
                    textSticker.setShadow(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    textSticker.resizeText();
                    stickerView.replace(textSticker);
                    stickerView.invalidate();
                    break;
                case R.id.shadowRadiosSeekBar:
                    // Progress 50 gives radius 10, and any progress below 5 gives radius 0.
                    shadowRadius = progress / 5;
                    textSticker.setShadow(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    textSticker.resizeText();
                    stickerView.replace(textSticker);
                    stickerView.invalidate();
                    break;
                case R.id.textOpacitySeekBar:
                    try {
                        // Progress is used directly as the alpha value. addSticker sets this bar's
                        // maximum to 255 and its progress to 140, so alpha stays within 0–255.
                        textSticker.setAlpha(progress);
                        textSticker.resizeText();
                        stickerView.replace(textSticker);
                        stickerView.invalidate();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    break;
            }
        }
    };

    /**
     * Shared click handler for the toolbar buttons and the two color-slot icons. It runs the same
     * preamble for every click before branching on which view was clicked.
     */
    OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // On every click the "Common_Counter" preference is first written as 0 and then
                // passed to incrementCommonCounter. Any failure is logged and the click continues.
                AppUtils.savePrefInt(getActivity(), "Common_Counter", 0);
                AppUtils.incrementCommonCounter(getActivity());
            } catch (Exception e) {
                Logger.logException(e);
            }
            processAd();
            rotateAd();
            // Without read/write permission the permission dialog opens and the click is dropped.
            // This applies to every button here, not only save.
            if (!canReadWritePermission()) {
                openReadWritePermissionDialog(AppConstants.READ_WRITE_PERMISSION_REQUEST);
                return;
            }
            // Locks the sticker view and captures layout_main_frame, which resizeAllImageView fits
            // to the image with the sticker over it. The capture is saved under a name built from
            // imageArray.size(). The result and finish happen only inside onAdsDismissed, so the
            // activity stays open until processDirectAd calls it back.
            if (v == ll_img_save) {
                setProgress(true);
                stickerView.setLocked(true);
                final Bitmap bitmap = AppUtils.captureLayout(layout_main_frame);
                final String path = AppUtils.saveTempImageUri(getActivity(), bitmap, String.valueOf(imageArray.size()));
                final Intent intent = new Intent();
                intent.putExtra("text_path", path);
                processDirectAd(getActivity(), new OnAdsListner() {
                    @Override
                    public void onAdsDismissed() {
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            } else if (v == ll_img_font) {
                // Each tool button first clears the Add Text highlight. The toggled panel method
                // then takes care of the other panels.
                setUnSelected(img_addText, img_addText_back);
                ApplyFont();

            } else if (v == ll_img_textColor) {
                setUnSelected(img_addText, img_addText_back);
                ApplyTextColor();
            } else if (v == ll_img_textStyle) {
                setUnSelected(img_addText, img_addText_back);
                ApplyTextStyle();
            } else if (v == ll_img_normal_bold_font) {
                setUnSelected(img_addText, img_addText_back);
                ApplyFontStyle();

            } else if (v == img_singleColor) {
                img_singleColor_seleted.setVisibility(View.VISIBLE);
                img_multiColor_seleted.setVisibility(View.GONE);
                singleColorSelected = true;
            } else if (v == img_multiColor) {
                Logger.log("22", "22222222--");
                if (colorCheckBox.isChecked()) {
                    img_multiColor_seleted.setVisibility(View.VISIBLE);
                    img_singleColor_seleted.setVisibility(View.GONE);
                    singleColorSelected = false;
                }
            } else if (v == ll_Add_text) {
                // Highlights Add Text and clears the other four tool icons. If the sticker was
                // deleted, it rebuilds one with the placeholder and turns the save prompt back on.
                // Otherwise it refocuses the hidden field and forces the keyboard open.
                img_addText.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.theme_layout), PorterDuff.Mode.SRC_IN);
                img_addText_back.setVisibility(View.VISIBLE);
                setUnSelected(img_font, img_font_back);
                setUnSelected(img_textColor, img_textColor_back);
                setUnSelected(img_textStyle, img_textStyle_back);
                setUnSelected(img_normal_bold_font, img_normal_bold_font_back);
                if (!isAvailTextStic) {
                    isAvailTextStic = true;
                    isEditChange = true;
                    addSticker(true, "Type Here");
                } else {
                    Log.e(TAG, "onClick: isshow border-" + stickerView.isShowBorder() + " is show icon-" + stickerView.isShowIcons() + " " + stickerView.isConstrained());
                    Log.e(TAG, "onClick: isloacked...." + stickerView.isLocked());
                    edtext_change.requestFocus();
                    edtext_change.setFocusableInTouchMode(true);
                    ((InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE)).showSoftInput(edtext_change, InputMethodManager.SHOW_FORCED);
                }
            }
        }
    };

    /**
     * A Typeface style constant that is combined with baseTypeface wherever the sticker's typeface
     * is rebuilt. Only the style dialog's radio buttons change it.
     */
    private int currentStyle = Typeface.NORMAL;
    /**
     * These flags only decide which radio is pre-checked when the style dialog opens. When both
     * are true, bold wins.
     */
    boolean bold = false, italic = false;


    public void applyTextColors(String singleColor, String multiColor) {

    }


    /**
     * Of these callbacks, only delete, touch-down and edit-click do anything.
     */
    StickerView.OnStickerOperationListener mStickerOperationListener = new StickerView.OnStickerOperationListener() {
        @Override
        public void onStickerAdded(@NonNull Sticker sticker) {

        }

        @Override
        public void onStickerClicked(@NonNull Sticker sticker) {

        }

        // After a delete the back press finishes without the save prompt, and Add Text builds a
        // new sticker. When nothing has focus a new unattached View is used, so
        // hideSoftInputFromWindow still has a view to take a window token from.
        @Override
        public void onStickerDeleted(@NonNull Sticker sticker) {
            isEditChange = false;
            isAvailTextStic = false;
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = TextActivity.this.getCurrentFocus();
            if (view == null) {
                view = new View(TextActivity.this);
            }
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        @Override
        public void onStickerDragFinished(@NonNull Sticker sticker) {
        }

        @Override
        public boolean onStickerTouchedDown(@NonNull Sticker sticker) {
            Log.e(TAG, "onStickerTouchedDown: " + textSticker.getText());
            return false;
        }

        @Override
        public void onStickerZoomFinished(@NonNull Sticker sticker) {

        }

        @Override
        public void onStickerFlipped(@NonNull Sticker sticker) {
        }

        @Override
        public void onStickerDoubleTapped(@NonNull Sticker sticker) {

        }

        // Gives the hidden field focus and opens the keyboard 200 ms later. The delay lets it open
        // after the focus listener has hidden it.
        @Override
        public void onStickerEditClick(@NonNull Sticker sticker) {
            edtext_change.requestFocus();
            edtext_change.setFocusableInTouchMode(true);
            edtext_change.requestFocus();
            edtext_change.postDelayed(new Runnable() {
                public void run() {
                    ((InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE)).showSoftInput(edtext_change, 0);
                }

            }, 200);
        }
    };

    /**
     * Builds a new sticker from the current typeface, style and shadow and makes it the only
     * sticker shown. firstTime chooses addStickerAt for the first placement and replace otherwise.
     */
    private void addSticker(boolean firstTime, String text) {
        Log.e(TAG, "addSticker: addddddddddddddddddddd");
        textSticker = new TextSticker(TextActivity.this);

        // A transparent background drawable is set on the sticker before its text.
        textSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
        textSticker
                .setText(text);
        // The new sticker always starts black. The galleries' current colors only reach it on the
        // next color tap or checkbox change.
        textSticker.setTextColor(Color.BLACK);
        textSticker.setTypeface(Typeface.create(baseTypeface, currentStyle));
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        // shadowColor must already be set here. Color.parseColor throws on a null or unreadable
        // string.
        textSticker.setShadow(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
        textSticker.resizeText();
        // Removing everything first keeps exactly one sticker in the view.
        stickerView.removeAllStickers();
        if (firstTime) {
            stickerView.addStickerAt(textSticker, 7);
        } else {
            stickerView.replace(textSticker);
        }
        stickerView.selectSticker(textSticker);
        stickerView.setConstrained(true);
        stickerView.invalidate();
        // textSticker already points at the new sticker at this point. So the seek bar listener
        // that fires on setProgress(140) applies alpha 140 to the new sticker rather than the old
        // one.
        textOpacitySeekBar.setMax(255);
        textOpacitySeekBar.setProgress(140);
        stickerView.setVisibility(View.VISIBLE);
    }


    /**
     * Ad view cleanup errors are logged so super.onDestroy still runs. The static flag is cleared
     * afterwards.
     */
    @Override
    public void onDestroy() {
        try {
            clearAdView(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
        FromTextAct = false;
    }

    /**
     * Dismisses the dialog only if it is showing, always cancels it, and drops the reference so a
     * second call does nothing. Any exception is logged.
     */
    private void dismissAlertDialog() {
        try {
            if (materialDialog != null) {

                if (materialDialog.isShowing())
                    materialDialog.dismiss();

                materialDialog.cancel();
                materialDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens a bottom-anchored, transparent-background dialog with normal, bold and italic radios,
     * and highlights the style icon while the dialog is open. Each radio closes the dialog, sets
     * the flags and currentStyle, and rebuilds the sticker typeface from baseTypeface. Any failure
     * while building the dialog is logged.
     */
    private void showFontStyleDialog() {
        try {
            img_normal_bold_font.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.theme_layout), PorterDuff.Mode.SRC_IN);
            img_normal_bold_font_back.setVisibility(View.VISIBLE);
            final Dialog dialogspinner = new Dialog(AppUtils.createDialogThemeWrapper(getActivity()), R.style.DialogTheme);
            dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialogspinner.getWindow() != null) {
                dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window window = dialogspinner.getWindow();
                dialogspinner.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.gravity = Gravity.BOTTOM;
                window.setAttributes(layoutParams);
                final View viewDialogSpinner = getLayoutInflater().inflate(
                        R.layout.dialog_text_style, null);
                ImageView iv_close_dialog = (ImageView) viewDialogSpinner
                        .findViewById(R.id.iv_close_dialog);
                RadioButton radio_normal = (RadioButton) viewDialogSpinner
                        .findViewById(R.id.radio_normal);
                RadioButton radio_bold = (RadioButton) viewDialogSpinner
                        .findViewById(R.id.radio_bold);
                RadioButton radio_italic = (RadioButton) viewDialogSpinner
                        .findViewById(R.id.radio_italic);

                // All radios are cleared and then exactly one is checked from the flags, so the
                // dialog always opens with the current style marked.
                radio_normal.setChecked(false);
                radio_bold.setChecked(false);
                radio_italic.setChecked(false);

                if (bold)
                    radio_bold.setChecked(true);
                else if (italic)
                    radio_italic.setChecked(true);
                else
                    radio_normal.setChecked(true);

                dialogspinner.setContentView(viewDialogSpinner);
                dialogspinner.show();
                iv_close_dialog.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogspinner != null)
                            dialogspinner.dismiss();
                    }
                });

                //Dialog item selection listener
                radio_normal.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogspinner.dismiss();
                        bold = false;
                        italic = false;

                        currentStyle = Typeface.NORMAL;
                        textTypeface = Typeface.create(baseTypeface, currentStyle);
                        textSticker.setTypeface(textTypeface);
                        textSticker.resizeText();
                        stickerView.replace(textSticker);
                        stickerView.invalidate();
                    }
                });

                //Dialog item selection listener
                radio_bold.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogspinner.dismiss();
                        bold = true;
                        italic = false;
                        currentStyle = Typeface.BOLD;
                        textTypeface = Typeface.create(baseTypeface, currentStyle);
                        textSticker.setTypeface(textTypeface);
                        textSticker.resizeText();
                        stickerView.replace(textSticker);
                        stickerView.invalidate();

                    }
                });

                //Dialog item selection listener
                radio_italic.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogspinner.dismiss();
                        italic = true;
                        bold = false;
                        currentStyle = Typeface.ITALIC;
                        textTypeface = Typeface.create(baseTypeface, currentStyle);
                        textSticker.setTypeface(textTypeface);
                        textSticker.resizeText();
                        stickerView.replace(textSticker);
                        stickerView.invalidate();
                    }
                });
            }
            // The dismiss listener is set after show. It still catches every later dismiss,
            // whether from the close icon, a radio or an outside touch, and it restores the icon.
            dialogspinner.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    img_normal_bold_font.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
                    img_normal_bold_font_back.setVisibility(View.GONE);
                }
            });


        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Closes all three bottom panels before opening the style dialog, so no panel stays open
     * behind it.
     */
    private void ApplyFontStyle() {
        resetFontLayout();
        resetColorLayout();
        resetTextStyleLayout();
        showFontStyleDialog();
    }

    /**
     * Toggles the text style panel and closes the font and color panels. The shadow color gallery
     * is hidden while the gradient checkbox is checked.
     */
    private void ApplyTextStyle() {
        resetFontLayout();
        resetColorLayout();

        if (colorCheckBox.isChecked()) {
            shadowcolorGallery.setVisibility(View.GONE);
        } else {
            shadowcolorGallery.setVisibility(View.VISIBLE);
        }

        if (textStyleLayout.getVisibility() == View.VISIBLE) {
            hideView(textStyleLayout);
            try {
                img_textStyle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
                img_textStyle_back.setVisibility(View.GONE);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            showView(textStyleLayout);
            try {
                img_textStyle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.theme_layout), PorterDuff.Mode.SRC_IN);
                img_textStyle_back.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Logger.logException(e);
            }


            // When the panel is opened with the radius bar at 0, the bar is moved to 50. That
            // change fires the seek bar listener, which sets shadowRadius to 50 / 5 = 10. The
            // shadow is then applied again with that radius.
            if (shadowRadiosSeekBar.getProgress() == 0) {
                shadowRadiosSeekBar.setProgress(50);
                textSticker.setShadow(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                textSticker.resizeText();
                stickerView.replace(textSticker);
                stickerView.invalidate();
            }
        }
    }


    /**
     * Toggles the color panel and closes the font and style panels. When opening, exactly one slot
     * marker is shown: the multi marker if it was already visible, otherwise the single one.
     * singleColorSelected is not changed here.
     */
    private void ApplyTextColor() {
        resetFontLayout();
        resetTextStyleLayout();

        if (colorLayout.getVisibility() == View.VISIBLE) {
            hideView(colorLayout);
            try {
                img_textColor.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
                img_textColor_back.setVisibility(View.GONE);
            } catch (Exception e) {
                Logger.logException(e);
            }

        } else {
            if (img_multiColor_seleted.getVisibility() == View.VISIBLE) {
                img_singleColor_seleted.setVisibility(View.GONE);
                img_multiColor_seleted.setVisibility(View.VISIBLE);
            } else {
                img_singleColor_seleted.setVisibility(View.VISIBLE);
                img_multiColor_seleted.setVisibility(View.GONE);
            }

            showView(colorLayout);
            try {
                img_textColor.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.theme_layout), PorterDuff.Mode.SRC_IN);
                img_textColor_back.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Toggles the font panel and closes the color and style panels. The font icon is highlighted
     * only while the panel is open.
     */
    private void ApplyFont() {
        resetColorLayout();
        resetTextStyleLayout();

        if (fontLayout.getVisibility() == View.VISIBLE) {
            hideView(fontLayout);
            try {
                img_font.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
                img_font_back.setVisibility(View.GONE);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            showView(fontLayout);
            try {
                img_font.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.theme_layout), PorterDuff.Mode.SRC_IN);
                img_font_back.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * The three reset methods hide their panel at once, without the fade that hideView uses, and
     * return the icon to white. Tint errors are logged.
     */
    private void resetFontLayout() {
        fontLayout.setVisibility(View.GONE);
        try {
            img_font.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
            img_font_back.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void resetColorLayout() {
        colorLayout.setVisibility(View.GONE);
        try {
            img_textColor.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
            img_textColor_back.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void resetTextStyleLayout() {
        textStyleLayout.setVisibility(View.GONE);
        try {
            img_textStyle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
            img_textStyle_back.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns a tool icon to white and hides its highlight background.
     */
    private void setUnSelected(ImageView img, ImageView back) {
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
        back.setVisibility(View.GONE);
    }

    /**
     * On Jelly Bean and later the view fades to alpha 0 over 100 ms and becomes GONE only when the
     * fade ends. Earlier versions hide it at once.
     */
    public void hideView(final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.animate().alpha(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    v.setVisibility(View.GONE);
                }
            });
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * The fade up to alpha 1 restores the alpha that hideView left at 0. The visibility becomes
     * VISIBLE only when the animation ends.
     */
    public void showView(final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.animate().alpha(1f).setDuration(100).setListener(new AnimatorListenerAdapter() {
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


    private Dialog dialog;
    /**
     * openEditTextFonts builds its typeface from this value, not from currentStyle.
     */
    private int textStyle = Typeface.NORMAL;

    /**
     * Opens a full-screen, non-cancelable dialog with its own text field, kept above the keyboard.
     * On first use it shows a hint; otherwise the field is filled with the given text. Done from
     * the keyboard or the done button with non-empty text writes it to the sticker, resets color
     * to black and alpha to 140, and shows only that sticker. Empty text shows a toast and leaves
     * the dialog open.
     */
    private void openEditTextFonts(StickerView stickerView, final boolean firstTime, String text) {
        dismissEditTextDialog();
        final StickerView finalStickerView = stickerView;
        try {
            // This local variable hides the dialog field, so dismissEditTextDialog never sees the
            // dialog made here.
            final Dialog dialog = new Dialog(stickerView.getContext(), R.style.MyAlertDialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.edit_text_dialog);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
            dialog.setCancelable(false);
            ImageView img_cancel = (ImageView) dialog.findViewById(R.id.cancel);
            ImageView img_done = (ImageView) dialog.findViewById(R.id.done);
            final EditText editText = (EditText) dialog.findViewById(R.id.text);
            if (firstTime) {
                editText.setHint("Start Typing");
            } else {
                editText.setText(text);
                // Puts the cursor after the last character. text must be non-null here.
                editText.setSelection(text.length(), text.length());
            }
            editText.setHintTextColor(Color.WHITE);
            editText.setTextColor(Color.WHITE);
            // Single-line text input that capitalises the start of each sentence.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        try {
                            if (!editText.getText().toString().equals("")) {
                                try {
                                    textString = editText.getText().toString();
                                    textSticker.setText(textString);

                                    textSticker.setTextColor(Color.BLACK);

                                    textTypeface = Typeface.create(baseTypeface, textStyle);
                                    textSticker.setTypeface(textTypeface);

                                    textSticker.setAlpha(140);
                                    textSticker.resizeText();
                                    finalStickerView.setConstrained(true);
                                    finalStickerView.removeAllStickers();
                                    // The keyboard path follows firstTime as addSticker does,
                                    // while the done button below always uses addStickerAt.
                                    if (firstTime) {
                                        finalStickerView.addSticker(textSticker);
                                    } else {
                                        finalStickerView.replace(textSticker);
                                    }
                                    finalStickerView.selectSticker(textSticker);
                                    finalStickerView.invalidate();
                                    textOpacitySeekBar.setMax(255);
                                    textOpacitySeekBar.setProgress(140);
                                    finalStickerView.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (dialog != null)
                                    dialog.dismiss();
                            } else {
                                Toast.makeText(getActivity(), "Please Enter Text", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returning true for Done, even when the text was empty and the dialog
                        // stays open, stops the editor's default Done handling.
                        return true;
                    }
                    return false;
                }
            });
            img_done.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View view) {
                    processAd();
                    rotateAd();
                    try {
                        if (!editText.getText().toString().equals("")) {
                            try {
                                textString = editText.getText().toString();
                                textSticker.setText(textString);

                                textSticker.setTextColor(Color.BLACK);

                                textTypeface = Typeface.create(baseTypeface, textStyle);
                                textSticker.setTypeface(textTypeface);

                                textSticker.setAlpha(140);
                                textSticker.resizeText();
                                finalStickerView.removeAllStickers();
                                finalStickerView.addStickerAt(textSticker, 7);
                                finalStickerView.selectSticker(textSticker);
                                finalStickerView.setConstrained(true);
                                finalStickerView.invalidate();
                                textOpacitySeekBar.setMax(255);
                                textOpacitySeekBar.setProgress(140);
                                finalStickerView.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (dialog != null)
                                dialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), "Please Enter Text", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            img_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processAd();
                    rotateAd();
                    try {
                        if (dialog != null)
                            dialog.dismiss();
                        // Cancelling the first-time dialog clears isEditChange before
                        // onBackPressed, so the activity finishes instead of asking to save.
                        // Cancelling a later edit only closes the dialog.
                        if (firstTime) {
                            isEditChange = false;
                            getActivity().onBackPressed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the key-up half of the back press acts, so one press runs this once
                    // instead of twice. isEditChange is cleared first so onBackPressed finishes
                    // directly.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                        Log.i("Check", "onKey Back listener is working!!!");
                        dialog.dismiss();
                        isEditChange = false;
                        getActivity().onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses if showing, always cancels, and nulls the field so repeated calls do nothing.
     * Exceptions are printed.
     */
    private void dismissEditTextDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes the largest size with the bitmap's aspect ratio that fits in the ImageView's
     * measured size. For a 1080x1600 view and a 2000x1000 image, the height ratio 1.6 exceeds the
     * width ratio 0.54, so height becomes 1000 * 1080 / 2000 = 540. For a 1000x3000 image, width
     * becomes 1000 * 1600 / 3000 = 533 after integer division.
     */
    public void getBitmapSize(ImageView imageView) {
        // Needs a prior layout pass for nonzero measured sizes and a drawable already set on the
        // view, which is why it runs from the delayed Runnable after setImageBitmap.
        int height = imageView.getMeasuredHeight();
        int width = imageView.getMeasuredWidth();

        int imageHeight = imageView.getDrawable().getIntrinsicHeight();
        int imageWidth = imageView.getDrawable().getIntrinsicWidth();

        // Fit the drawable into the view while keeping its aspect ratio
        if ((float) height / imageHeight <= (float) width / imageWidth) {
            width = imageWidth * height / imageHeight;
        } else {
            height = imageHeight * width / imageWidth;
        }

        Logger.log(TAG, "New Width => " + width + " Height => " + height);

        // After the three views are resized, setProgress(false) is called.
        resizeAllImageView(width, height);
        setProgress(false);

    }

    /**
     * One LayoutParams instance with centre gravity is set on the frame, the image and the sticker
     * view. All three then share the fitted size, so the saved capture covers just the image area
     * with the sticker over it.
     */
    public void resizeAllImageView(int widthFinal, int heightFinal) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthFinal, heightFinal);
        layoutParams.gravity = Gravity.CENTER;
        layout_main_frame.setLayoutParams(layoutParams);

        img_sticker.setLayoutParams(layoutParams);
        stickerView.setLayoutParams(layoutParams);

    }

    /**
     * Hides the whole toolbar container. The View parameter is not read.
     */
    public void hideAllView(View v) {
        allLayout.setVisibility(View.GONE);
    }

    /**
     * Acts only when the touched view is stickerView. It first passes the event to stickerView's
     * own onTouchEvent, then hides the toolbars on down and move and shows them again on up. It
     * always returns true, consuming every event it receives.
     */
    View.OnTouchListener hideAllViewTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == stickerView) {
                v.onTouchEvent(event);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e(TAG, "onTouch: ********** outside..");
                        hideAllView(v);
                        break;
                    case MotionEvent.ACTION_UP:
                        showAllView(v);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.e(TAG, "onTouch: ********** outside..");
                        hideAllView(v);
                        break;
                }
            }
            return true;
        }
    };

    /**
     * Shows the whole toolbar container again. The View parameter is not read.
     */
    public void showAllView(View v) {
        allLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        processAd();
        rotateAd();
        // With unsaved text the save-or-exit dialog opens. After a delete or a left edit dialog
        // the activity finishes at once, without a result.
        if (isEditChange) {
            ShowSaveChangesDialog();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Bottom-anchored dialog offering close, save and exit. Save repeats the toolbar save path:
     * lock, capture, write a temp file, then set the result and finish inside the ad callback.
     * Exit finishes inside the ad callback without setting a result. Close only dismisses the
     * dialog and leaves the editor open.
     */
    public void ShowSaveChangesDialog() {

        final Dialog dialogspinner = new Dialog(AppUtils.createDialogThemeWrapper(getActivity()), R.style.DialogTheme);
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialogspinner.getWindow() != null) {
            dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = dialogspinner.getWindow();
            dialogspinner.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
            View viewDialogSpinner = getLayoutInflater().inflate(
                    R.layout.dialog_save_change_2, null);

            TextView txtTitle = (TextView) viewDialogSpinner.findViewById(
                    R.id.tvTitleText);
            txtTitle.setTypeface(AppUtils.loadMediumFont(getActivity()));
            ImageView iv_close_dialog = (ImageView) viewDialogSpinner
                    .findViewById(R.id.iv_close_dialog);
            TextView txt_save = (TextView) viewDialogSpinner
                    .findViewById(R.id.txt_save);
            TextView txt_exit = (TextView) viewDialogSpinner
                    .findViewById(R.id.txt_exit);

            dialogspinner.setContentView(viewDialogSpinner);
            dialogspinner.show();
            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processAd();
                    rotateAd();
                    dialogspinner.dismiss();
                }
            });
            txt_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processAd();
                    rotateAd();
                    dialogspinner.dismiss();
                    setProgress(true);
                    stickerView.setLocked(true);
                    final Bitmap bitmap = AppUtils.captureLayout(layout_main_frame);
                    final String path = AppUtils.saveTempImageUri(getActivity(), bitmap, String.valueOf(imageArray.size()));
                    final Intent intent = new Intent();
                    intent.putExtra("text_path", path);
                    processDirectAd(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            setResult(RESULT_OK, intent);
                            getActivity().finish();
                        }
                    });
                }
            });
            txt_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processAd();
                    rotateAd();
                    dialogspinner.dismiss();
                    processDirectAd(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            getActivity().finish();
                        }
                    });
                }
            });
        }
    }

}
