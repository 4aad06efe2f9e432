package app.core;

public abstract class SerializerBase implements BaseFormatter {

    private static final ThreadLocal<SerializeContext> contextHolder = new ThreadLocal();

    private static final ThreadLocal<Character> separatorHolder = new ThreadLocal();

    private static final Character DEFAULT_SEPARATOR = Character.valueOf(',');

    /**
     * Exposes the context and separator to writeObject through thread locals
     * and returns the separator as left by writeObject.
     */
    final char serializeWith(SerializeContext context, Object object, char separator) {
        contextHolder.set(context);
        separatorHolder.set(Character.valueOf(separator));
        writeObject(object);
        // Only the context is cleared; the separator stays set on the thread until the next call.
        contextHolder.set(null);
        return separatorHolder.get().charValue();
    }

    public abstract void writeObject(Object obj);
}
