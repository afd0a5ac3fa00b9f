/*
 * RelativeLayout whose height is forced to equal its measured width, giving square grid cells
 * whatever height the parent offers.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.appmarket.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GridRelativeLayout extends RelativeLayout {
    public GridRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GridRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize(0, spec) returns the spec's size for EXACTLY or AT_MOST and 0 for
        // UNSPECIFIED. For example, an AT_MOST 300px width becomes a measured width of 300.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();

        // Square cell: the measured width is used for both dimensions
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // The original height spec is discarded, so a 300px width makes children measure against
        // 300x300 EXACTLY, and the layout ends up 300 by 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
