/*
 * Reads and writes JSON arrays through one shared instance. deserialize turns a null token into
 * null and builds a char[] from a string, a number or any other parsed value. For any other array
 * type it returns the lexer's bytes for a string token; otherwise it parses elements of the
 * component type into a TypedList and copies them into a typed array, recursing for nested arrays.
 * write emits an Object[] as a JSON array, honours the null-as-empty and pretty-print features,
 * and writes references for items already seen. The context scope is saved before writing and
 * restored in a finally block.
 */
package app.core;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.IdentityHashMap;

public final class ObjectArrayCodec implements ObjectDeserializer, ObjectSerializer {
    /**
     * Holds no state, so the single instance can be shared; the constructor is private.
     */
    public final static ObjectArrayCodec INSTANCE = new ObjectArrayCodec();

    private ObjectArrayCodec() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T deserialize(DefaultJsonParser parser, Type type, Object fieldName) {
        JsonLexer lexer = parser.lexer;
        // A null token is consumed and yields null, whatever the requested array type.
        if (lexer.token() == JSONToken.NULL) {
            lexer.nextToken(JSONToken.COMMA);
            return null;
        }

        // A char[] accepts a string ("ab" gives 'a','b'), an integer (12 gives '1','2') or any
        // other value converted to its string form.
        if (type == char[].class) {
            char[] chars;

            if (lexer.token() == JSONToken.LITERAL_STRING) {
                String str = lexer.stringVal();
                lexer.nextToken(JSONToken.COMMA);
                chars = str.toCharArray();
            } else if (lexer.token() == JSONToken.LITERAL_INT) {
                Number value = lexer.numberValue();
                lexer.nextToken(JSONToken.COMMA);
                String str = value.toString();
                chars = str.toCharArray();
            } else {
                String str = TypeUtils.castToString(parser.parse());
                chars = str.toCharArray();
            }

            return (T) chars;
        }

        // For any other array type, a string token yields the byte[] from lexer.bytesValue.
        if (lexer.token() == JSONToken.LITERAL_STRING) {
            byte[] value = lexer.bytesValue();
            lexer.nextToken(JSONToken.COMMA);
            return (T) value;
        }

        // The type must be a Class here; a generic array Type would fail this cast.
        Class<?> componentType = ((Class<?>) type).getComponentType();

        TypedList arrayList = new TypedList();
        parser.parseArray(componentType, arrayList, fieldName);

        return (T) toArray(parser, componentType, arrayList);
    }

    @SuppressWarnings("unchecked")
    private <T> T toArray(DefaultJsonParser parser, Class<?> componentClass, TypedList array) {
        if (array == null) {
            return null;
        }

        int size = array.size();
        Object objArray = Array.newInstance(componentClass, size);
        for (int i = 0; i < size; ++i) {
            Object value = array.get(i);
            // An element that is the list itself marks a self-reference, so the new array is
            // stored inside itself.
            if (value == array) {
                Array.set(objArray, i, objArray);
            } else if (componentClass.isArray()) {
                if (componentClass.isInstance(value)) {
                    Array.set(objArray, i, value);
                } else {
                    Object element = toArray(parser, componentClass, (TypedList) value);
                    Array.set(objArray, i, element);
                }
            } else {
                Object element = TypeUtils.cast(value, componentClass, parser.config);
                Array.set(objArray, i, element);
            }
        }

        // Lets code holding the list reach the finished array and its component type.
        array.setCurrentValue(objArray);
        array.setCurrentType(componentClass);

        return (T) objArray;
    }

    @Override
    public final void write(SerializeContext context, Object object, Object fieldName, Type fieldType) throws IOException {
        final SerializeWriter out = context.writer;
        // Casting null is allowed, so the null check below still runs.
        Object[] array = (Object[]) object;

        if (object == null) {
            // Null writes [] when WriteNullListAsEmpty is on, and null otherwise.
            if ((out.features & SerializerFeature.WriteNullListAsEmpty.mask) != 0) {
                out.write("[]");
            } else {
                out.writeNull();
            }
            return;
        }
        int len = array.length;

        int max = len - 1;
        // An empty array writes [] without touching the context scope.
        if (max == -1) {
            out.append("[]");
            return;
        }

        JsonPath scopeBefore = context.scope;
        // The scope now points at this array. It is restored in finally even if an item writer
        // throws.
        context.setContext(scopeBefore, object, fieldName, 0);
        try {

            out.write('[');

            // Pretty mode writes each item on its own indented line through writeItem.
            if ((out.features & SerializerFeature.PrettyFormat.mask) != 0) {
                context.incrementIndent();
                context.println();
                for (int i = 0; i < len; ++i) {
                    if (i != 0) {
                        out.write(',');
                        context.println();
                    }
                    Object item = array[i];
                    context.writeItem(item);
                }
                context.decrementIndent();
                context.println();
                out.write(']');
            } else {
                // 性能优化:
                // 1. 数组元素大多同构 -> 懒加载元素 writer
                Class<?> preClazz = null;
                ObjectSerializer writer = null;

                // Every item but the last is followed by a comma. The last item is handled after
                // the loop so it can close with ].
                for (int i = 0; i < max; ++i) {
                    Object item = array[i];
                    if (item == null) {
                        out.append("null,");
                    } else {
                        IdentityHashMap<Object, JsonPath> references = context.references;
                        // An item already recorded in context.references is written as a reference
                        // instead of being serialized again.
                        if (references != null && references.containsKey(item)) {
                            context.writeReference(item);
                        } else {
                            Class<?> clazz = item.getClass();
                            // 懒加载 item writer
                            if (clazz == preClazz) {
                                // preClazz is non-null only after writer has been set, so writer
                                // is never null on this path.
                                writer.write(context, item, null, null);
                            } else {
                                writer = context.config.getObjectWriter(clazz);
                                writer.write(context, item, null, null);
                                preClazz = clazz;
                            }
                        }
                        out.write(',');
                    }
                }
                Object item = array[max];
                if (item == null) {
                    out.append("null]");
                } else {
                    IdentityHashMap<Object, JsonPath> references = context.references;
                    if (references != null && references.containsKey(item)) {
                        context.writeReference(item);
                    } else {
                        // The last item goes through writeWithIndex with its index, unlike the
                        // items written in the loop.
                        context.writeWithIndex(item, max);
                    }
                    out.write(']');
                }
            }
        } finally {
            context.scope = scopeBefore;
        }
    }
}
