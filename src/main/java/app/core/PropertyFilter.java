/*
 * Filter callback that takes a source object, a property name and its value and returns a boolean.
 */
package app.core;

public interface PropertyFilter extends BaseFormatter
{
    public boolean apply(Object source, String name, Object value);
}
