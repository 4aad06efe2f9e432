/*
 * Callback that receives an event as a type string and an untyped message.
 */
package app.core;

public interface EventListener {

    void onEvent(String type, Object message);
}
