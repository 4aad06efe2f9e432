package app.core;

import android.view.View;

/**
 * Overrides the clicking listener for a view.<br>
 *
 * @param <V> View class type.
 */
public interface ClickListener<V extends View> {

    /**
     * Invoked when clicked the view.<br>
     *
     * @param current    Current {@link FloatWindow} instance.
     * @param clickedView The clicked view.
     */
    void accept(FloatWindow current, V clickedView);
}
