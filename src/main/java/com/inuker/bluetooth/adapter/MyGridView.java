/*
 * A GridView that measures to the full height of all its rows instead of a bounded, scrolling
 * height.
 */
package com.inuker.bluetooth.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(final Context context, final AttributeSet attrs,
                      final int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(final Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, and AT_MOST lets the
        // grid take as much height as its rows need.
        final int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
