package com.dorrobex.taskty.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the light Frutiger asset face. Unlike its siblings it takes the face from FontCache,
 * so the font file is read once for all instances.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontCache.get("fonts/frutigerlight.ttf", context));
    }
}
