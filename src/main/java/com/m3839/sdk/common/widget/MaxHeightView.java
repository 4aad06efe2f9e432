package com.m3839.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Caps its own height at 340dp whatever the parent offers; width is passed through unchanged.
 */
public class MaxHeightView extends FrameLayout {

    public float maxHeight = 0;

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        computeMaxHeight(context);
    }

    public MaxHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        computeMaxHeight(context);
    }

    // 340dp, rounded to whole pixels
    public final void computeMaxHeight(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. density 2.75 gives
        // 935.5 + 0.5 = 936.
        maxHeight = (int) (340 * density + 0.5f);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The same cap is applied in all three modes. An EXACTLY parent still gets an exact,
        // clamped height, and an UNSPECIFIED one is measured as at most the cap.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            if (height > maxHeight) {
                height = (int) maxHeight;
            }
        }
        if (mode == MeasureSpec.UNSPECIFIED) {
            height = (int) maxHeight;
            mode = MeasureSpec.AT_MOST;
        }
        if (mode == MeasureSpec.AT_MOST) {
            if (height > maxHeight) {
                height = (int) maxHeight;
            }
        }
        int measureSpec = MeasureSpec.makeMeasureSpec(height, mode);
        super.onMeasure(widthMeasureSpec, measureSpec);
    }
}
