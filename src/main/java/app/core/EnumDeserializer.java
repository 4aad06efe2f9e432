/*
 * Turns a JSON token into a constant of one enum class. Integers are read as ordinals, strings are
 * matched by a 64-bit hash of the constant name, and a null token yields null. The constructor
 * precomputes a sorted hash array and a parallel array of constants, so a string lookup is one
 * binary search rather than a name comparison against every constant.
 */
package app.core;

import java.lang.reflect.Type;
import java.util.Arrays;

public class EnumDeserializer implements ObjectDeserializer {
    private final Class<?> enumClass;

    /**
     * Constants in declaration order, so each index equals the ordinal; the integer path indexes
     * into this array directly.
     */
    protected final Enum[] enumConstants;
    protected long[] sortedHashes;

    /**
     * Parallel to sortedHashes: enumsByHash[i] is the constant whose name hashes to
     * sortedHashes[i].
     */
    protected final Enum[] enumsByHash;

    public EnumDeserializer(Class<?> enumClass) {
        this.enumClass = enumClass;
        this.enumConstants = (Enum[]) enumClass.getEnumConstants();

        long[] enumNameHashCodes = new long[enumConstants.length];
        sortedHashes = new long[enumConstants.length];
        for (int i = 0; i < enumConstants.length; ++i) {
            String name = enumConstants[i].name();
            // FNV-1a 64-bit hash of the constant name
            long hash = -3750763034362895579L;
            for (int j = 0; j < name.length(); ++j) {
                hash ^= name.charAt(j);
                hash *= 1099511628211L;
            }
            enumNameHashCodes[i] = hash;
            sortedHashes[i] = hash;
        }
        // Sorting is required because deserialize looks names up with Arrays.binarySearch on this
        // array.
        Arrays.sort(sortedHashes);

        enumsByHash = new Enum[enumConstants.length];
        // Restores the pairing that sorting broke: for each sorted hash, find the constant that
        // produced it and store that constant at the same index.
        for (int i = 0; i < sortedHashes.length; ++i) {
            int index = -1;

            for (int j = 0; j < enumNameHashCodes.length; ++j) {
                if (sortedHashes[i] == enumNameHashCodes[j]) {
                    index = j;
                    break;
                }
            }

            enumsByHash[i] = enumConstants[index];
        }
    }

    // 自定义枚举解析
    @Override
    public <T> T deserialize(DefaultJsonParser parser, Type type, Object fieldName) {
        try {
            final JsonLexer lexer = parser.lexer;
            // integer literal token
            if (lexer.token == JSONToken.LITERAL_INT) {
                int intValue = lexer.intValue();
                // The token is consumed before the range check, so the lexer has already moved on
                // when the exception is thrown.
                lexer.nextToken(JSONToken.COMMA);

                // The valid range is 0 to length-1; with three constants, for example, 3 or -1
                // fails.
                if (intValue < 0 || intValue >= enumConstants.length) {
                    throw new SdkException("parse enum " + this.enumClass.getName() + " error, value : " + intValue);
                }

                return (T) enumConstants[intValue];
            }

            // string literal token
            if (lexer.token == JSONToken.LITERAL_STRING) {
                String name = lexer.stringVal();
                lexer.nextToken(JSONToken.COMMA);

                // An empty string maps to null instead of failing.
                if (name.length() == 0) {
                    return null;
                }

                // This must match the constructor's hashing exactly, or no name would ever be
                // found.
                long hash = -3750763034362895579L;
                for (int i = 0; i < name.length(); ++i) {
                    char ch = name.charAt(i);
                    hash ^= ch;
                    hash *= 1099511628211L;
                }

                int enumIndex = Arrays.binarySearch(sortedHashes, hash);
                // A negative result means no constant has this hash, so an unknown name yields
                // null instead of an exception.
                if (enumIndex < 0) {
                    return null;
                }
                return (T) enumsByHash[enumIndex];
            }

            // null token
            if (lexer.token == JSONToken.NULL) {
                lexer.nextToken(JSONToken.COMMA);
                return null;
            }

            // Any other token is parsed only so its value can appear in the error message.
            Object value = parser.parse();
            throw new SdkException("parse enum " + this.enumClass.getName() + " error, value : " + value);
        } catch (SdkException e) {
            throw e;
        } catch (Exception ex) {
            throw new SdkException(ex.getMessage(), ex);
        }
    }
}
