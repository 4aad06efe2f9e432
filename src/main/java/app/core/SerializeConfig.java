package app.core;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

/**
 * Picks the writer for each class: maps, enums, big numbers and arrays get their writers;
 * numbers and booleans are written as they are, anything else as a string of its toString().
 */
public class SerializeConfig {
    public static final SerializeConfig global = new SerializeConfig();

    /** Key of the class name entry that WriteClassName adds. */
    public String typeKey = "@type";

    private final ObjectSerializer mapWriter = new MapSerializer();
    private final ObjectSerializer enumWriter = new EnumSerializer();
    private final ObjectSerializer plainWriter = new ObjectSerializer() {
        @Override
        public void write(SerializeContext context, Object object, Object fieldName, Type fieldType) throws IOException {
            // Numbers and booleans go out bare, e.g. 1.5 and true; anything else is quoted.
            if (object instanceof Number || object instanceof Boolean) {
                context.writer.write(object.toString());
            } else {
                context.writer.writeString(object.toString());
            }
        }
    };

    public ObjectSerializer getObjectWriter(Class<?> clazz) {
        if (Map.class.isAssignableFrom(clazz)) {
            return mapWriter;
        }
        if (Enum.class.isAssignableFrom(clazz)) {
            return enumWriter;
        }
        if (clazz == BigInteger.class || clazz == BigDecimal.class) {
            return BigNumberCodec.INSTANCE;
        }
        // Only exactly Object[] uses the shared codec; String[] and the like get a writer for
        // their element class.
        if (clazz == Object[].class) {
            return ObjectArrayCodec.INSTANCE;
        }
        if (clazz.isArray()) {
            Class<?> componentType = clazz.getComponentType();
            // Primitive elements get no element writer (null); nested arrays recurse, so int[][]
            // gets a writer for int[].
            return new ObjectArrayWriter(componentType,
                    componentType.isPrimitive() ? null : getObjectWriter(componentType));
        }
        return plainWriter;
    }
}
