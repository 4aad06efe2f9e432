/*
 * Serializes an array that may be any primitive array or an Object array, choosing the format by
 * instanceof checks. Primitive arrays are written inline: booleans, ints, longs and shorts as JSON
 * values, byte[] through writeBytes, char[] as one string, and float and double arrays with NaN
 * written as null. For Object arrays the context scope is set to the array while items are
 * written. Items whose class equals the element type use the writer given at construction; any
 * other item gets a writer looked up per item.
 */
package app.core;

import java.io.IOException;
import java.lang.reflect.Type;

final class ObjectArrayWriter implements ObjectSerializer {
    /**
     * Matched by exact class, so subclasses take the lookup path instead of elementWriter.
     */
    private final Class<?> elementType;
    private final ObjectSerializer elementWriter;

    ObjectArrayWriter(Class<?> componentType, ObjectSerializer componentWriter){
        elementType = componentType;
        elementWriter = componentWriter;
    }

    @Override
    public final void write(SerializeContext context, Object object, Object fieldName, Type fieldType) throws IOException {
        final SerializeWriter out = context.writer;

        // Null writes [] when WriteNullListAsEmpty is on, and null otherwise.
        if (object == null) {
            if ((out.features & SerializerFeature.WriteNullListAsEmpty.mask) != 0) {
                out.write("[]");
            } else {
                out.writeNull();
            }
            return;
        }

        // Each primitive branch returns, so only values matching none of them reach the Object[]
        // cast below.
        if (object instanceof boolean[]) {
            boolean[] array = (boolean[]) object;
            out.write('[');
            for (int i = 0; i < array.length; ++i) {
                if (i != 0) {
                    out.write(',');
                }
                out.writeBoolean(array[i]);
            }
            out.write(']');
            return;
        }

        if (object instanceof byte[]) {
            byte[] array = (byte[]) object;
            out.writeBytes(array);
            return;
        }

        // A char[] becomes one JSON string; for example 'h','i' gives "hi".
        if (object instanceof char[]) {
            char[] array = (char[]) object;
            out.writeString(new String(array));
            return;
        }

        if (object instanceof double[]) {
            double[] array = (double[]) object;
            // max is the last index and -1 means the array is empty. The last element is written
            // after the loop so it closes with ] instead of a comma.
            int max = array.length - 1;

            if (max == -1) {
                out.append("[]");
                return;
            }

            out.write('[');
            for (int i = 0; i < max; i++) {
                double value = array[i];

                // NaN is written as null; for example 1.5, NaN gives [1.5,null].
                if (Double.isNaN(value)) {
                    out.writeNull();
                } else {
                    out.append(Double.toString(value));
                }
                out.write(',');
            }
            double value = array[max];
            if (Double.isNaN(value)) {
                out.writeNull();
            } else {
                out.append(Double.toString(value));
            }
            out.write(']');
            return;
        }

        if (object instanceof float[]) {
            float[] array = (float[]) object;
            // Same layout as double[], using Float.isNaN and Float.toString.
            int max = array.length - 1;

            if (max == -1) {
                out.append("[]");
                return;
            }

            out.write('[');
            for (int i = 0; i < max; i++) {
                float value = array[i];

                if (Float.isNaN(value)) {
                    out.writeNull();
                } else {
                    out.append(Float.toString(value));
                }
                out.write(',');
            }
            float value = array[max];
            if (Float.isNaN(value)) {
                out.writeNull();
            } else {
                out.append(Float.toString(value));
            }
            out.write(']');
            return;
        }

        if (object instanceof int[]) {
            int[] array = (int[]) object;
            out.write('[');
            for (int i = 0; i < array.length; ++i) {
                if (i != 0) {
                    out.write(',');
                }
                out.writeInt(array[i]);
            }
            out.write(']');
            return;
        }

        if (object instanceof long[]) {
            long[] array = (long[]) object;
            out.write('[');
            for (int i = 0; i < array.length; ++i) {
                if (i != 0) {
                    out.write(',');
                }
                out.writeLong(array[i]);
            }
            out.write(']');
            return;
        }

        if (object instanceof short[]) {
            short[] array = (short[]) object;
            out.write('[');
            for (int i = 0; i < array.length; ++i) {
                if (i != 0) {
                    out.write(',');
                }
                // Short values widen to int for writeInt.
                out.writeInt(array[i]);
            }
            out.write(']');
            return;
        }

        Object[] array = (Object[]) object;

        int len = array.length;
        JsonPath scopeBefore = context.scope;
        context.setContext(scopeBefore, object, fieldName, 0);
        try {
            out.write('[');
            for (int i = 0; i < len; ++i) {
                if (i != 0) {
                    out.write(',');
                }
                Object item = array[i];
                if (item == null) {
                    // A null item in a String[] becomes "" when WriteNullStringAsEmpty is on.
                    // Nulls in other arrays are written as null.
                    if (out.isEnabled(SerializerFeature.WriteNullStringAsEmpty)
                            && object instanceof String[]
                            ) {
                        out.writeString("");
                    } else {
                        out.append("null");
                    }
                } else {
                    // An exact class match reuses the constructor's writer. Other items, including
                    // subclasses, get a writer from context.config. The index i is passed as the
                    // field name.
                    if (item.getClass() == elementType) {
                        elementWriter.write(context, item, i, null);
                    } else {
                        context.config.getObjectWriter(item.getClass()).write(context, item, i, null);
                    }
                }
            }
            out.write(']');
        } finally {
            // Restored even if an item writer throws.
            context.scope = scopeBefore;
        }
    }
}
