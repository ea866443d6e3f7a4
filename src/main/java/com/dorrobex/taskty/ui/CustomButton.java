package com.dorrobex.taskty.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that draws its text in the light Frutiger asset face. Each constructor loads the font file
 * again rather than going through FontCache.
 */
public class CustomButton extends AppCompatButton {

	public CustomButton(Context context) {
		super(context);

		Typeface myTypeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/frutigerlight.ttf");
		setTypeface(myTypeFace);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		Typeface myTypeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/frutigerlight.ttf");
		setTypeface(myTypeFace);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		Typeface myTypeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/frutigerlight.ttf");
		setTypeface(myTypeFace);
	}

	/**
	 * Only delegates, so drawing is the same as AppCompatButton.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
