package app.core;

public abstract class SerializerBase implements BaseFormatter {

    private static final ThreadLocal<SerializeContext> serializerHolder = new ThreadLocal();

    private static final ThreadLocal<Character> charHolder = new ThreadLocal();

    private static final Character separator = Character.valueOf(',');

    /**
     * Exposes the context and separator to writeObject through thread locals
     * and returns the separator as left by writeObject.
     */
    final char serializeWith(SerializeContext serializer, Object object, char seperator) {
        serializerHolder.set(serializer);
        charHolder.set(Character.valueOf(seperator));
        writeObject(object);
        // Only the context is cleared; the separator stays set on the thread until the next call.
        serializerHolder.set((SerializeContext) null);
        return charHolder.get().charValue();
    }

    public abstract void writeObject(Object obj);
}
