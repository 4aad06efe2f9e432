package app.core;

/**
 * How field names map to JSON keys.
 */
public enum NamingStrategy {
    /**
     * The only constant; fields are looked up by the exact key name.
     */
    CamelCase
}
