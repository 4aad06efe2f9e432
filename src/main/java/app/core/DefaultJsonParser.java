package app.core;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

/**
 * Reads JSON values from a lexer, untyped through parse() or as a given type through the reader
 * the config picks for it.
 */
public class DefaultJsonParser {
    public final JsonLexer lexer;
    public final ParserConfig config;

    public DefaultJsonParser(String text) {
        lexer = new JsonLexer(text);
        config = ParserConfig.global;
    }

    public <T> T parseObject(Type type) {
        return config.getDeserializer(type).deserialize(this, type, null);
    }

    /**
     * Reads one value: an object as a JSONObject, an array as a TypedList, a string, a number
     * (Integer, Long, BigInteger or BigDecimal), a Boolean or null.
     */
    public Object parse() {
        Object value;
        switch (lexer.token()) {
            case JSONToken.LBRACE:
                JSONObject object = new JSONObject();
                parseFields(object);
                return object;
            case JSONToken.LBRACKET:
                TypedList list = new TypedList();
                parseArray(null, list, null);
                return list;
            case JSONToken.LITERAL_STRING:
                value = lexer.stringVal();
                break;
            case JSONToken.LITERAL_INT:
            case JSONToken.LITERAL_FLOAT:
                value = lexer.numberValue();
                break;
            case JSONToken.TRUE:
                value = Boolean.TRUE;
                break;
            case JSONToken.FALSE:
                value = Boolean.FALSE;
                break;
            case JSONToken.NULL:
                value = null;
                break;
            default:
                throw lexer.syntaxError();
        }
        // Scalars advance here. Objects and arrays have already moved past their closing bracket
        // in accept.
        lexer.nextToken(JSONToken.COMMA);
        return value;
    }

    /**
     * Reads a JSON array into list, each item as itemType, or untyped when itemType is null.
     */
    public void parseArray(Type itemType, Collection<Object> list, Object fieldName) {
        accept(JSONToken.LBRACKET);
        // "[]" adds nothing. For untyped items a trailing comma, as in "[1,]", fails because parse
        // meets the closing bracket.
        if (lexer.token() != JSONToken.RBRACKET) {
            for (;;) {
                list.add(itemType == null ? parse() : parseObject(itemType));
                if (lexer.token() != JSONToken.COMMA) {
                    break;
                }
                lexer.nextToken();
            }
        }
        accept(JSONToken.RBRACKET);
    }

    /**
     * Reads a JSON object's members: a map takes all of them untyped; a bean takes each into the
     * public field of the same name, read as that field's type, and skips the other keys. A null
     * leaves a primitive field at its default.
     */
    @SuppressWarnings("unchecked")
    void parseFields(Object target) {
        accept(JSONToken.LBRACE);
        if (lexer.token() != JSONToken.RBRACE) {
            for (;;) {
                // Keys must be strings. This also rejects a trailing comma before the closing
                // brace.
                if (lexer.token() != JSONToken.LITERAL_STRING) {
                    throw lexer.syntaxError();
                }
                String key = lexer.stringVal();
                // accept still checks the colon, whatever nextToken was told to expect.
                lexer.nextToken(JSONToken.COLON);
                accept(JSONToken.COLON);
                // A repeated key keeps its last value, in a map and in a field alike.
                if (target instanceof Map) {
                    ((Map<Object, Object>) target).put(key, parse());
                } else {
                    Field field = ParserConfig.getField(target.getClass(), key);
                    if (field == null) {
                        // The value is still read, to move past it.
                        parse();
                    } else {
                        Object value = parseObject(field.getGenericType());
                        // Field.set with null on a primitive field would throw, so such a value is
                        // dropped.
                        if (value != null || !field.getType().isPrimitive()) {
                            try {
                                field.set(target, value);
                            } catch (IllegalAccessException e) {
                                // Access errors become the SDK's unchecked exception, naming the
                                // key.
                                throw new SdkException("set field " + key + " error", e);
                            }
                        }
                    }
                }
                if (lexer.token() != JSONToken.COMMA) {
                    break;
                }
                lexer.nextToken();
            }
        }
        accept(JSONToken.RBRACE);
    }

    private void accept(int token) {
        if (lexer.token() != token) {
            throw lexer.syntaxError();
        }
        lexer.nextToken();
    }
}
