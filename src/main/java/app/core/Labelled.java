/*
 * Interface with one method, label, which returns a String.
 */
package app.core;

public interface Labelled {
    String label();
}
