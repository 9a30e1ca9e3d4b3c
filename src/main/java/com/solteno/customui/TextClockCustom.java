/*
 * A TextClock that always draws its time in the OpenSansLight font, loaded from the app assets on
 * each construction.
 */
package com.solteno.customui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextClock;

import com.solteno.assistivetouch.R;

/**
 * TextClock exists from API 17 on, so this class can only be created on that level or later.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class TextClockCustom extends TextClock {

	public TextClockCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (context != null && attrs != null) {
	        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextClockCustom);
	        a.getInt(0, 0);
			a.recycle();
		}
		
		// createFromAsset throws when the file is missing, so the font must exist under
		// assets/fonts.
		Typeface mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSansLight.ttf");
		setTypeface(mTypeface);
	}	
}
