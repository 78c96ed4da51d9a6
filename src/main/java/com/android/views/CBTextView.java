package com.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvavex.photosuit.util.AppUtils;

/**
 * A TextView in the app's bold font (assets fonts/Roboto-Medium.ttf).
 */
public class CBTextView extends TextView {

    public CBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it replaces any typeface given in the XML attributes.
        setTypeface(AppUtils.loadMediumFont(context));
    }
}
