/*
 * Same pattern as CustomEditText, but for a TextView in the bold face: each constructor applies
 * the face after super has read its attributes, so it replaces any typeface set in XML.
 */
package com.dorrobex.taskty.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that uses the bold Frutiger asset face. Each constructor loads the font file again
 * rather than going through FontCache.
 */
public class CustomTextViewBold extends AppCompatTextView {

	public CustomTextViewBold(Context context) {
		super(context);

		// If fonts/frutigerbold.ttf is missing, createFromAsset throws and inflating the view
		// fails.
		Typeface myTypeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/frutigerbold.ttf");
		setTypeface(myTypeFace);
	}

	public CustomTextViewBold(Context context, AttributeSet attrs) {
		super(context, attrs);

		Typeface myTypeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/frutigerbold.ttf");
		setTypeface(myTypeFace);
	}

	public CustomTextViewBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		Typeface myTypeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/frutigerbold.ttf");
		setTypeface(myTypeFace);
	}

	/**
	 * Only delegates, so drawing is the stock TextView drawing.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
