package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small window over the given activity (its own window type, not focusable, so the game keeps
 * the input and no overlay permission is needed). With a duration it closes itself.
 */
public class FloatWindow {

    /** Runs the timed tasks of all float windows; each window's tasks carry the window as token. */
    public static Handler handler = new Handler(Looper.getMainLooper());

    public Context context;
    public WindowManager windowManager;
    public View contentView;
    public WindowManager.LayoutParams layoutParams;
    /** Display time in ms; 0 keeps the window until dismiss(). */
    public int duration;
    public boolean shown;
    /** Told when the window closes itself. */
    public CancelListener cancelListener;

    public FloatWindow(Activity activity) {
        context = activity;
        windowManager = activity.getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Added through the activity's window manager, this window is tied to that activity.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // TRANSLUCENT lets rounded or see-through layouts show the game beneath.
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    /** Sets the content from a layout; its root size and gravity become the window's. */
    public FloatWindow inflate(int layoutId) {
        // A FrameLayout parent, left unattached, makes the root's layout attributes yield
        // FrameLayout params.
        contentView = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // Taken only when no size was set beforehand.
        if (params != null && layoutParams.width == WindowManager.LayoutParams.WRAP_CONTENT
                && layoutParams.height == WindowManager.LayoutParams.WRAP_CONTENT) {
            layoutParams.width = params.width;
            layoutParams.height = params.height;
        }
        if (layoutParams.gravity == Gravity.NO_GRAVITY) {
            int gravity = params instanceof FrameLayout.LayoutParams
                    ? ((FrameLayout.LayoutParams) params).gravity : Gravity.NO_GRAVITY;
            // An unset FrameLayout gravity is -1, so it falls back to CENTER, as NO_GRAVITY does.
            setGravity(gravity > 0 ? gravity : Gravity.CENTER);
        }
        return this;
    }

    public FloatWindow setGravity(int gravity) {
        layoutParams.gravity = gravity;
        return this;
    }

    public FloatWindow setText(int viewId, CharSequence text) {
        ((TextView) contentView.findViewById(viewId)).setText(text);
        return this;
    }

    public FloatWindow setClickListener(int viewId, ClickListener listener) {
        new ClickBinding(this, contentView.findViewById(viewId), listener);
        return this;
    }

    /** Adds the window once; with a duration, (re)starts its self-close. */
    public FloatWindow show() {
        if (!shown) {
            // addView needs the contentView from inflate first.
            windowManager.addView(contentView, layoutParams);
            shown = true;
        }
        if (duration > 0) {
            // Clears every task with this token, so tasks posted through postDelayed are dropped
            // too.
            handler.removeCallbacksAndMessages(this);
            handler.postAtTime(new AutoDismissTask(this, cancelListener), this,
                    SystemClock.uptimeMillis() + duration);
        }
        return this;
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(this);
        if (shown) {
            // Removed synchronously, so the view is detached when this returns.
            windowManager.removeViewImmediate(contentView);
            shown = false;
        }
    }

    /** Applies changed layoutParams to the shown window. */
    public void updateLayout() {
        // Call only while shown, since the view must be attached to this window manager.
        windowManager.updateViewLayout(contentView, layoutParams);
    }

    /** Runs the task after delayMillis; dismiss() cancels it. */
    public void postDelayed(Runnable runnable, long delayMillis) {
        // Tokened with this window, so dismiss() or a later show() with a duration cancels it.
        handler.postAtTime(runnable, this, SystemClock.uptimeMillis() + delayMillis);
    }
}
