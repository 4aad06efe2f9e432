/*
 * Writes a Map as a JSON object through a serialization context, following the writer's feature
 * flags for sorting, class names, null values, pretty printing and non-string keys. A map already
 * in the context's reference table is written as a reference instead. Otherwise it opens a new
 * scope and writes each entry that passes the name and property filters, with the key transformed
 * by the context. Each value goes to the serializer the config returns for its class, and the
 * parent scope is restored at the end.
 */
package app.core;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class MapSerializer implements ObjectSerializer {

    @Override
    @SuppressWarnings("unchecked")
    public void write(SerializeContext context, Object object, Object fieldName, Type fieldType) throws IOException {
        SerializeWriter out = context.writer;

        if (object == null) {
            out.writeNull();
            return;
        }

        Map<Object, Object> map = (Map<Object, Object>) object;

        Class<?> clazz = map.getClass();
        // Only these three exact classes are checked. If such a map already holds its own "@type"
        // entry, the extra class-name field is left out so the key is not written twice.
        boolean hasTypeKey = (clazz == JSONObject.class || clazz == HashMap.class || clazz == LinkedHashMap.class) //
                && map.containsKey("@type");

        // With SortField, a map that is neither sorted nor insertion-ordered is copied into a
        // TreeMap. If its keys cannot be compared, for example String and Integer keys mixed, the
        // constructor throws and the original order is kept.
        if ((out.features & SerializerFeature.SortField.mask) != 0) {
            if (map instanceof JSONObject) {
                map = ((JSONObject) map).getInnerMap();
            }

            if (!(map instanceof SortedMap)) {
                if (!(map instanceof LinkedHashMap)) {
                    try {
                        map = new TreeMap<Object, Object>(map);
                    } catch (Exception e) {
                    }
                }
            }
        }

        IdentityHashMap<Object, JsonPath> references = context.references;

        // The check uses the original object, not the possibly sorted copy, so identity matches
        // the object that was registered.
        if (references != null && references.containsKey(object)) {
            context.writeReference(object);
            return;
        }

        JsonPath parent = context.scope;
        // This comes after the reference check so that a referenced map never pushes a scope; the
        // finally block restores parent even if a value writer throws.
        context.setContext(parent, object, fieldName, 0);

        try {
            ObjectSerializer valueWriter = null;
            Class<?> preClazz = null;
            boolean first = true;

            out.write('{');
            context.incrementIndent();

            if ((out.features & SerializerFeature.WriteClassName.mask) != 0 && !hasTypeKey) {
                out.writeFieldName(context.config.typeKey, false);
                out.writeString(object.getClass().getName());
                first = false;
            }

            for (Iterator<Map.Entry<Object, Object>> it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry<Object, Object> entry = it.next();
                Object entryValue = entry.getValue();

                Object entryKey = entry.getKey();
                if (!context.applyName(object, entryKey) //
                        || !context.applyPropertyFilter(object, entryKey, entryValue)) {
                    continue;
                }

                Object key = context.processKey(object, entryKey, entryValue);
                Object value = SerializeContext.getPropertyValue(context, object, key, entryValue);

                // A null value skips the whole entry, key included, unless WriteMapNullValue is
                // set, in which case the key is written followed by null.
                if (value == null) {
                    if ((out.features & SerializerFeature.WriteMapNullValue.mask) == 0) {
                        continue;
                    }
                }

                if (key instanceof String) {
                    String keyString = (String) key;
                    // first decides whether a comma comes before the entry; it is already false
                    // when a class-name field was written.
                    if (first) {
                        first = false;
                    } else {
                        out.write(',');
                    }

                    if ((out.features & SerializerFeature.PrettyFormat.mask) != 0) {
                        context.println();
                    }

                    out.writeFieldName(keyString, true);
                } else {
                    if (first) {
                        first = false;
                    } else {
                        out.write(',');
                    }

                    // Non-string keys are written as quoted strings only with this feature. Enums
                    // always go through writeItem.
                    if ((out.features & SerializerFeature.WriteNonStringKeyAsString.mask) != 0
                            && !(key instanceof Enum)) {
                        context.writeString(TypeUtils.toKeyString(key));
                    } else {
                        context.writeItem(key);
                    }

                    out.write(':');
                }

                if (value == null) {
                    out.writeNull();
                    continue;
                }

                Class<?> valueClass = value.getClass();

                // Caches the writer of the previous value's class, so 1000 Integer values need
                // only one lookup. valueWriter is set whenever preClazz matches, because preClazz
                // only gets a class when a writer is fetched.
                if (valueClass == preClazz) {
                    valueWriter.write(context, value, key, null);
                } else {
                    preClazz = valueClass;
                    valueWriter = context.config.getObjectWriter(valueClass);
                    valueWriter.write(context, value, key, null);
                }
            }
        } finally {
            context.scope = parent;
        }
        context.decrementIndent();
        // map.size() counts entries before filtering, so with pretty format a map whose entries
        // were all skipped still gets the newline.
        if ((out.features & SerializerFeature.PrettyFormat.mask) != 0 && map.size() > 0) {
            context.println();
        }
        out.write('}');
    }

}
