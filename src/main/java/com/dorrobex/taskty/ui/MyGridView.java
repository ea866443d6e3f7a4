package com.dorrobex.taskty.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class MyGridView extends GridView {

    private int oldCount = 0;
    private ViewGroup.LayoutParams params;

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The grid is resized only when the item count changes, so setLayoutParams does not run on
        // every draw.
        if (getCount() != oldCount) {
            int itemHeight = getCount() == 0 ? 0 : getChildAt(0).getHeight()+50;
            oldCount = getCount();

            params = getLayoutParams();
            // This assumes two columns, and a last row with one item counts as a row. For example,
            // 7 items with 100px children give 4 rows of 150px, which is 600px.
            params.height = ((getCount() + 1) /2) * itemHeight;

            setLayoutParams(params);
        }

        super.onDraw(canvas);
    }
}
