package app.core;

/**
 * Reader options; none are defined.
 */
public enum Feature {
}
