/*
 * A FrameLayout that wraps one inner FrameLayout holding the ad view, and moves or resizes itself
 * by editing the margins and size on the shared layoutParams object and reapplying it. The
 * content, visibility and alignment calls act on the inner container, while the position calls act
 * on this outer view.
 */
package com.xh.base;

import app.core.AppHelper;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class AdContainer extends FrameLayout {
    private Activity activity;
    private FrameLayout container;

    /**
     * The constructor does not assign this. setBottomMargin, setPosition and the size getters
     * dereference it, so it has to hold this view's params before they run.
     */
    FrameLayout.LayoutParams layoutParams;

    public void replaceContent(View view) {
        // Clearing first means the container never holds more than one child through this method.
        container.removeAllViews();
        container.addView(view);
    }
    public void setBottomMargin(int value){
        FrameLayout.LayoutParams params = layoutParams;
        params.bottomMargin =value;
        // Places the top so the bottom edge sits value pixels above the screen bottom. For
        // example, a screen height of 1920, a laid-out height of 150 and a value of 100 give a top
        // margin of 1670. getHeight is 0 until the first layout pass.
        params.topMargin = AppHelper.getScreenHeight(activity)-this.getHeight()-value;
        Log.d("xhapp","screen"+AppHelper.getScreenHeight(activity)+" "+this.getHeight()+" "+value);
        this.setLayoutParams(params);
    }
    public void setPosition(int x, int y, int width, int height) {
        FrameLayout.LayoutParams params = layoutParams;
        Log.d("xhapp","移动到"+x+" "+y+" "+width+" "+height);
        params.leftMargin = x;
        params.topMargin = y;
        params.width = width;
        params.height = height;
        this.setLayoutParams(params);
    }

    /**
     * A non-positive height means MATCH_PARENT, WRAP_CONTENT or unset, so the laid-out size is
     * reported instead.
     */
    public int getHeightInPixels() {
        if (layoutParams.height > 0)
            return layoutParams.height;
        return getHeight();
    }
    public int getWidthInPixels() {
        if (layoutParams.width > 0)
            return layoutParams.width;
        return getWidth();
    }
    public void setAlign(int align)
    {
        // The cast holds because the constructor added the container with
        // FrameLayout.LayoutParams. Gravity then positions the container inside this view.
        FrameLayout.LayoutParams layout=(FrameLayout.LayoutParams)container.getLayoutParams();

        layout.gravity =align;
        container.setLayoutParams(layout);
    }
    public void clearContent() {
        container.removeAllViews();
    }

    public void hide() {
        // INVISIBLE keeps the container's space in the layout, which GONE would not.
        container.setVisibility(View.INVISIBLE);
    }

    public void show(Activity activity) {
        container.setVisibility(View.VISIBLE);
    }

    public FrameLayout getContainerView() {
        return container;
    }

    public void setAdBackgroundColor(int color) {
        // The requested color is ignored; the container is always white
        container.setBackgroundColor(Color.WHITE);
    }

    protected AdContainer(Activity activity) {
        super(activity);
        this.activity = activity;
        container = new FrameLayout(activity);
        // The inner container wraps its content, so its size follows the ad view put into it.
        addView(container, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

}
