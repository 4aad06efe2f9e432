/*
 * Extends BaseFormatter with one operation that builds a string from two objects around a string.
 */
package app.core;

public interface StringCombiner extends BaseFormatter {

    String combine(Object a,String b,Object c);
}
