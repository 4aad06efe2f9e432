package app.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Picks the reader for each type: arrays, enums and big numbers get their codecs, classes of the
 * app are filled field by field, and everything else is read untyped and cast.
 */
public class ParserConfig {
    public static final ParserConfig global = new ParserConfig();

    /**
     * Cached per type after the first lookup; concurrent first lookups may each resolve it.
     */
    private final Map<Type, ObjectDeserializer> readers = new ConcurrentHashMap<Type, ObjectDeserializer>();

    /** Reads a JSON object into a new instance of the class by its public fields; null gives null. */
    private final ObjectDeserializer beanReader = new ObjectDeserializer() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T deserialize(DefaultJsonParser parser, Type type, Object fieldName) {
            // A JSON null is consumed and gives null, with no instance made.
            if (parser.lexer.token() == JSONToken.NULL) {
                parser.lexer.nextToken(JSONToken.COMMA);
                return null;
            }
            Object bean;
            try {
                // Needs a no-arg constructor it can call; otherwise the reflection error is
                // wrapped in SdkException.
                bean = ((Class<?>) type).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new SdkException("create instance error, class " + ((Class<?>) type).getName(), e);
            }
            parser.parseFields(bean);
            return (T) bean;
        }
    };

    private final ObjectDeserializer valueReader = new ObjectDeserializer() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T deserialize(DefaultJsonParser parser, Type type, Object fieldName) {
            return (T) TypeUtils.cast(parser.parse(), type, parser.config);
        }
    };

    public ObjectDeserializer getDeserializer(Type type) {
        ObjectDeserializer reader = readers.get(type);
        if (reader != null) {
            return reader;
        }
        // Generic types, such as a parameterized List, are not a Class, so they are read untyped
        // and then cast.
        Class<?> clazz = type instanceof Class ? (Class<?>) type : null;
        if (clazz == null) {
            reader = valueReader;
        } else if (clazz.isArray()) {
            reader = ObjectArrayCodec.INSTANCE;
        } else if (clazz.isEnum()) {
            // Enums and BigInteger/BigDecimal are checked before the java. prefix rule, so the
            // ones from java packages still get their codecs.
            reader = new EnumDeserializer(clazz);
        } else if (clazz == BigInteger.class || clazz == BigDecimal.class) {
            reader = BigNumberCodec.INSTANCE;
        } else if (clazz.isPrimitive() || clazz.isInterface() || clazz.getName().startsWith("java.")) {
            reader = valueReader;
        } else {
            reader = beanReader;
        }
        readers.put(type, reader);
        return reader;
    }

    /** The public instance field named key, or null. */
    static Field getField(Class<?> clazz, String key) {
        try {
            Field field = clazz.getField(key);
            // Statics are skipped, so JSON keys never set class-wide state; inherited public
            // fields still count.
            return Modifier.isStatic(field.getModifiers()) ? null : field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
