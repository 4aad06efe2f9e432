/*
 * Integer codes for the token kinds JsonLexer stores in its token field; callers compare against
 * them, and EOF means the whole text has been read.
 */
package app.core;

/**
 * Token codes of JsonLexer.
 */
public class JSONToken {
    public static final int LITERAL_INT = 2;
    public static final int LITERAL_FLOAT = 3;
    public static final int LITERAL_STRING = 4;
    public static final int TRUE = 5;
    public static final int FALSE = 6;
    public static final int NULL = 8;
    public static final int LBRACE = 10;
    public static final int RBRACE = 11;
    public static final int LBRACKET = 12;
    public static final int RBRACKET = 13;
    public static final int COMMA = 16;
    public static final int COLON = 17;
    public static final int EOF = 20;
}
