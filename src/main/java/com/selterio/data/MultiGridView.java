package com.selterio.data;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes the height of all its rows, so that it does not scroll on its own.
 */
public class MultiGridView extends GridView {

    public MultiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a spec holds lets every row be measured
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec is kept as given. Only the height is unbounded, so an enclosing view must
        // do the scrolling.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
