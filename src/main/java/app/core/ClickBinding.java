package app.core;

import android.view.View;

/**
 * 绑定click事件
 */
public final class ClickBinding implements View.OnClickListener {
    public final ClickListener clickCallback;
    public final FloatWindow mFloatWindow;

    /**
     * Registers itself on view at construction, replacing that view's earlier click listener.
     * Each click is forwarded together with the float window.
     */
    public ClickBinding(FloatWindow floatWindow, View view, ClickListener callback) {
        mFloatWindow = floatWindow;
        clickCallback = callback;
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        clickCallback.accept(mFloatWindow, v);
    }
}
