package app.core;

public abstract class SerializerBase2 implements BaseFormatter {
    private static final ThreadLocal<SerializeContext> serial2Context = new ThreadLocal<SerializeContext>();
    private static final ThreadLocal<Character> serial2Sep = new ThreadLocal<Character>();
    private static final Character DEFAULT_SEP = ',';

    abstract public void writeValue(Object value);

    // 在当前线程的上下文中写出值, 返回写出后的分隔符
    final char writeWithContext(SerializeContext context, Object value, char sep) {
        // Context and separator are per-thread so writeValue can reach them; the context is
        // cleared afterwards, the separator is not.
        serial2Context.set(context);
        serial2Sep.set(sep);

        writeValue(value);

        serial2Context.set(null);
        return serial2Sep.get();
    }
}
