/*
 * A ListView that grows to the full height of all its rows.
 */
package com.app.weike.journal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 按全部行的高度测量的 ListView，可放在 ScrollView 中完整显示
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, so in AT_MOST mode
        // every row is measured.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
