package app.core;

import java.io.IOException;
import java.util.IdentityHashMap;

/**
 * State of one write: the output, the writer lookup, the path of the value being written and the
 * containers already written, which later occurrences refer to by {"$ref":path}.
 */
public class SerializeContext {
    public final SerializeWriter writer;
    public final SerializeConfig config;
    /**
     * Keyed by identity, so equal but distinct objects are written out in full, not as references.
     */
    public IdentityHashMap<Object, JsonPath> references;
    public JsonPath scope;

    private int indent;

    public SerializeContext(SerializeWriter writer) {
        this.writer = writer;
        this.config = SerializeConfig.global;
    }

    /** Makes object, reached from parent by fieldName, the current scope and records it. */
    public void setContext(JsonPath parent, Object object, Object fieldName, int features) {
        scope = new JsonPath(parent, object, fieldName);
        if (references == null) {
            references = new IdentityHashMap<Object, JsonPath>();
        }
        // Recording the same object again replaces its path with the newest one.
        references.put(object, scope);
    }

    public void writeReference(Object object) {
        writer.write("{\"$ref\":");
        // object must already be recorded by setContext, or there is no path to write.
        writer.writeString(references.get(object).toString());
        writer.write('}');
    }

    public void incrementIndent() {
        indent++;
    }

    public void decrementIndent() {
        indent--;
    }

    /** A new line indented by one tab per level. */
    public void println() {
        writer.write('\n');
        // One tab per level: indent 2 gives a newline and two tabs.
        for (int i = 0; i < indent; i++) {
            writer.write('\t');
        }
    }

    // No filters are set on this writer, so every entry is kept under its own key and value.

    public boolean applyName(Object source, Object key) {
        return true;
    }

    public boolean applyPropertyFilter(Object source, Object key, Object value) {
        return true;
    }

    public Object processKey(Object source, Object key, Object value) {
        return key;
    }

    public static Object getPropertyValue(SerializeContext context, Object source, Object key, Object value) {
        return value;
    }

    public void writeString(String text) {
        writer.writeString(text);
    }

    public void writeItem(Object object) throws IOException {
        writeWithIndex(object, null);
    }

    /** Writes object as the item fieldName of the current scope. */
    public void writeWithIndex(Object object, Object fieldName) throws IOException {
        // A null item is written as null and needs no writer.
        if (object == null) {
            writer.writeNull();
        } else {
            // The writer is picked by runtime class, and fieldType is passed as null.
            config.getObjectWriter(object.getClass()).write(this, object, fieldName, null);
        }
    }
}
