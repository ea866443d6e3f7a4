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
            int itemHeight = getChildAt(0).getHeight()+50;
            oldCount = getCount();

            params = getLayoutParams();
            // This assumes two columns and uses integer division. For example, 7 items with 100px
            // children give 3 rows of 150px, which is 450px.
            params.height = (getCount() /2) * itemHeight;

            setLayoutParams(params);
        }

        super.onDraw(canvas);
    }
}
