/*
 * Sets the list's layout height so that every row fits. When the item count changes, onDraw sets
 * the height to count times (first child height + 1); for example, 5 rows of 80px give 405px.
 */
package com.dorrobex.taskty.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class MyListView extends ListView {

    private int oldCount = 0;
    private ViewGroup.LayoutParams params;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (getCount() != oldCount) {
            int itemHeight = getCount() == 0 ? 0 : getChildAt(0).getHeight()+1;
            oldCount = getCount();

            params = getLayoutParams();
            params.height = getCount() * itemHeight;

            setLayoutParams(params);
        }

        super.onDraw(canvas);
    }
}
