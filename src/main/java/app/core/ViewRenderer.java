/*
 * Contract for drawing a view of type V for a FloatWindow.
 */
package app.core;

import android.view.View;

public interface ViewRenderer<V extends View> {
    void render(FloatWindow floatingView, V view);
}
