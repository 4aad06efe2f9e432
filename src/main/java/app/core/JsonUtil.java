package app.core;

/**
 * Entry point of the JSON reader.
 */
public class JsonUtil {

    /**
     * Reads the whole text as one value of clazz; an object fills the public fields whose names
     * equal its keys. Malformed text throws SdkException.
     */
    public static <T> T parseObject(String text, Class<T> clazz) {
        DefaultJsonParser parser = new DefaultJsonParser(text);
        T value = parser.parseObject(clazz);
        // The value must end the text: trailing content such as "{} x" throws a syntax error.
        if (parser.lexer.token() != JSONToken.EOF) {
            throw parser.lexer.syntaxError();
        }
        return value;
    }
}
