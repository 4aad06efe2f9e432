/*
 * Converts parsed values into a requested Class or generic Type. The Type overload rebuilds
 * parameterized maps entry by entry through itself and passes other types to the Class overload.
 * That overload keeps matching values, makes text through toString, and routes numbers through
 * castToBigDecimal or castToBigInteger. Text that fails to parse as a number comes out as
 * SdkException.
 */
package app.core;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Converts parsed values to the types fields and arrays ask for.
 */
public class TypeUtils {

    public static String castToString(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * Map keys follow the same rule, so a null key stays null.
     */
    public static String toKeyString(Object key) {
        return castToString(key);
    }

    public static BigDecimal castToBigDecimal(Object value) {
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        }
        // Other values parse their trimmed text, so " 12.5 " works, while "abc" or a Boolean
        // throws NumberFormatException.
        return new BigDecimal(value.toString().trim());
    }

    public static BigInteger castToBigInteger(Object value) {
        if (value == null || value instanceof BigInteger) {
            return (BigInteger) value;
        }
        if (value instanceof BigDecimal) {
            // The fraction is dropped, so 3.9 gives 3.
            return ((BigDecimal) value).toBigInteger();
        }
        // Text with a fraction, such as "3.5", throws NumberFormatException here.
        return new BigInteger(value.toString().trim());
    }

    /**
     * Converts value to clazz: the value itself if it already is one, else a string, a number
     * (from a number or numeric text) or a boolean. Null stays null, also for primitives.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object value, Class<T> clazz, ParserConfig config) {
        // isInstance is false for primitive classes, so an Integer asked for as int.class goes on
        // to the numeric branch and is rebuilt there.
        if (value == null || clazz.isInstance(value)) {
            return (T) value;
        }
        if (clazz == String.class) {
            return (T) castToString(value);
        }
        if (clazz == boolean.class || clazz == Boolean.class) {
            // Only the text "true", in any case, gives true; 1 or "yes" give false.
            return (T) Boolean.valueOf(castToString(value));
        }
        try {
            if (clazz == int.class || clazz == Integer.class) {
                // Going through BigDecimal drops any fraction, so "3.7" gives 3.
                return (T) Integer.valueOf(castToBigDecimal(value).intValue());
            }
            if (clazz == long.class || clazz == Long.class) {
                return (T) Long.valueOf(castToBigDecimal(value).longValue());
            }
            if (clazz == float.class || clazz == Float.class) {
                return (T) Float.valueOf(castToBigDecimal(value).floatValue());
            }
            if (clazz == double.class || clazz == Double.class) {
                return (T) Double.valueOf(castToBigDecimal(value).doubleValue());
            }
            if (clazz == BigDecimal.class) {
                return (T) castToBigDecimal(value);
            }
            if (clazz == BigInteger.class) {
                return (T) castToBigInteger(value);
            }
        } catch (NumberFormatException e) {
            // A parse failure from the branches above is wrapped with the target class and the
            // value, and the original is kept as the cause.
            throw new SdkException("can not cast to " + clazz.getName() + ", value : " + value, e);
        }
        // Reached for any class not handled above, such as Date, when the value is not already
        // one.
        throw new SdkException("can not cast to " + clazz.getName() + ", value : " + value);
    }

    /**
     * As cast(Object, Class, ParserConfig); a map type also converts the keys and values, so
     * Map<String, String> gets text values. Other generic types are cast to their raw class.
     */
    public static Object cast(Object value, Type type, ParserConfig config) {
        if (type instanceof Class) {
            return cast(value, (Class<?>) type, config);
        }
        // Type variables, wildcards and generic array types are returned unconverted.
        if (!(type instanceof ParameterizedType)) {
            return value;
        }
        ParameterizedType parameterized = (ParameterizedType) type;
        Class<?> raw = (Class<?>) parameterized.getRawType();
        if (value instanceof Map && Map.class.isAssignableFrom(raw)) {
            Type[] args = parameterized.getActualTypeArguments();
            // LinkedHashMap keeps the source iteration order. Keys that convert to the same value,
            // such as 1 and "1" for String keys, collapse into one entry and the later one wins.
            Map<Object, Object> map = new LinkedHashMap<Object, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys and values recurse, so Map<String, Integer> turns {1: "2"} into {"1": 2}.
                map.put(cast(entry.getKey(), args[0], config), cast(entry.getValue(), args[1], config));
            }
            return map;
        }
        // Other generic types fall back to their raw class, so a List value asked for as
        // List<String> comes back unchanged through isInstance.
        return cast(value, raw, config);
    }
}
