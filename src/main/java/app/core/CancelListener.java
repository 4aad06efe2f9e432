/*
 * Callback interface with a single no-argument method, onCancel.
 */
package app.core;

public interface CancelListener {
    void onCancel();
}
