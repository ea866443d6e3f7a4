/*
 * Whichever constructor inflation or code calls, the face is applied after the superclass has read
 * its attributes, so it replaces any typeface set in XML.
 */
package com.dorrobex.taskty.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that uses the light Frutiger asset face. Each constructor loads the font file again
 * rather than going through FontCache.
 */
public class CustomEditText extends AppCompatEditText {

	public CustomEditText(Context context) {
		super(context);

		// createFromAsset throws if fonts/frutigerlight.ttf is missing from the assets, so the
		// view cannot be built without it.
		Typeface myTypeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/frutigerlight.ttf");
		setTypeface(myTypeFace);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		Typeface myTypeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/frutigerlight.ttf");
		setTypeface(myTypeFace);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		Typeface myTypeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/frutigerlight.ttf");
		setTypeface(myTypeFace);
	}

	/**
	 * Only delegates, so the view draws exactly like a stock EditText.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
