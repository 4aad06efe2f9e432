/*
 * Serializes and deserializes BigInteger and BigDecimal values through a single shared INSTANCE;
 * the private constructor keeps it the only one. deserialize looks at the lexer's current token:
 * integer and float literals are read directly and the lexer is moved past them, while any other
 * token goes through the generic parser and a TypeUtils conversion. write prints the number's
 * toString text and handles null and the WriteClassName feature.
 */
package app.core;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;

public class BigNumberCodec implements ObjectDeserializer, ObjectSerializer {
    public final static BigNumberCodec INSTANCE = new BigNumberCodec();

    private BigNumberCodec() {

    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T deserialize(DefaultJsonParser parser, Type clazz, Object fieldName) {
        final JsonLexer lexer = parser.lexer;
        final int token = lexer.token();

        // Only an exact BigInteger.class target takes the digit text in base 10; every other
        // target, such as Number or Object, receives the lexer's BigDecimal.
        if (token == JSONToken.LITERAL_INT) {
            if (clazz == BigInteger.class) {
                String val = lexer.stringVal();
                // The lexer is advanced past the literal before returning, with COMMA passed as
                // the expected next token.
                lexer.nextToken(JSONToken.COMMA);
                return (T) new BigInteger(val, 10);
            } else {
                BigDecimal bigDecimalVal = lexer.decimalValue();

                lexer.nextToken(JSONToken.COMMA);

                return (T) bigDecimalVal;
            }
        }

        if (token == JSONToken.LITERAL_FLOAT) {
            BigDecimal bigDecimalVal = lexer.decimalValue();
            lexer.nextToken(JSONToken.COMMA);

            if (clazz == BigInteger.class) {
                // toBigInteger drops the fraction, so 12.9 gives 12. A scale outside -100..100 is
                // rejected; 1E+1000 has scale -1000 and would otherwise expand to a 1001-digit
                // integer.
                int scale = bigDecimalVal.scale();
                if (scale < -100 || scale > 100) {
                    throw new NumberFormatException();
                }

                return (T) bigDecimalVal.toBigInteger();
            }

            return (T) bigDecimalVal;
        }

        // Strings, null and other tokens are parsed generically; a null result is returned as null
        // before any cast.
        Object value = parser.parse();

        if (value == null) {
            return null;
        }
        if (clazz == BigInteger.class) {
            return (T) TypeUtils.castToBigInteger(value);
        }

        return (T) TypeUtils.castToBigDecimal(value);
    }

    @Override
    public void write(SerializeContext ctx, Object object, Object fieldName, Type fieldType) throws IOException {
        SerializeWriter out = ctx.writer;
        // A null number becomes 0 when WriteNullNumberAsZero is set in the writer's features, and
        // the null literal otherwise.
        if (object == null) {
            if ((out.features & SerializerFeature.WriteNullNumberAsZero.mask) != 0) {
                out.write('0');
            } else {
                out.writeNull();
            }
            return;
        }

        if (object instanceof BigInteger) {
            out.write(((BigInteger) object).toString());
        } else {
            // Any object that is not a BigInteger is cast to BigDecimal, so other types raise
            // ClassCastException.
            BigDecimal decimal = (BigDecimal) object;
            String text = decimal.toString();
            out.write(text);
            // With WriteClassName set and a declared type other than BigDecimal, a zero-scale
            // value gets a trailing dot: 12 is written as "12.". A value of 12.00 (scale 2) is
            // written unchanged.
            if (((out.features & SerializerFeature.WriteClassName.mask) != 0)
                    && fieldType != java.math.BigDecimal.class && decimal.scale() == 0) {
                out.write('.');
            }
        }
    }
}
