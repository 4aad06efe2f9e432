/*
 * Interface with no methods. AppSession casts its Tagged listeners to FcmLoginListener.
 */
package app.core;

public interface Tagged {
}
