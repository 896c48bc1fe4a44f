/*
 * A ListView whose measuring ignores the height limit given by its parent, so it sizes itself to
 * fit every row; the three constructors only pass through to ListView.
 */
package com.weltefen.digital.vwt.stats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class StatListView extends ListView {
    public StatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatListView(Context context) {
        super(context);
    }

    public StatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    // Measure with an unbounded height so the list shows all of its rows
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by two keeps the size within the 30 bits a MeasureSpec has for size,
        // since its top two bits hold the mode.
        int hMeasureSpecHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, hMeasureSpecHeight);
    }
}
