/*
 * Abstract formatter whose writeValue runs after writeWithContext has stored a serialization
 * context and a separator for the current thread.
 */
package app.core;

public abstract class SerializerBase2 implements BaseFormatter {
    private static final ThreadLocal<SerializeContext> contextHolder = new ThreadLocal<SerializeContext>();
    private static final ThreadLocal<Character> separatorHolder = new ThreadLocal<Character>();
    private static final Character DEFAULT_SEP = ',';

    abstract public void writeValue(Object value);

    // 在当前线程的上下文中写出值, 返回写出后的分隔符
    final char writeWithContext(SerializeContext context, Object value, char sep) {
        contextHolder.set(context);
        separatorHolder.set(sep);

        writeValue(value);

        // Only the context is cleared after writing. The separator is read back and returned, and
        // it stays set on the thread.
        contextHolder.set(null);
        return separatorHolder.get();
    }
}
