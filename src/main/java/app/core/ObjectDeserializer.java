package app.core;

import java.lang.reflect.Type;

/**
 * Reads the parser's current value as the given type.
 */
public interface ObjectDeserializer {
    <T> T deserialize(DefaultJsonParser parser, Type type, Object fieldName);
}
