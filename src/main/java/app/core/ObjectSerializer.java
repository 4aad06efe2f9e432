package app.core;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Writes one value as JSON text to the context's writer.
 */
public interface ObjectSerializer {
    /**
     * fieldName is the key or index of the value; fieldType may be null.
     */
    void write(SerializeContext context, Object object, Object fieldName, Type fieldType) throws IOException;
}
