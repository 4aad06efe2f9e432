package app.core;

/**
 * Marker interface that declares no methods of its own.
 */
public interface ResultCallback {
}
