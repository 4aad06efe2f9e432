/*
 * Turns JSON text into tokens, one at a time, for the parser. The constructor reads the first
 * token. Each nextToken call skips blanks and then sets token, plus the value text for strings,
 * numbers and words. The number accessors parse that saved text when called, so they only make
 * sense while the current token is a number. Malformed input throws SdkException with the current
 * position and token code.
 */
package app.core;

import android.util.Base64;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Splits JSON text into tokens. The current token is in token; the text of a string or number
 * token is in stringVal().
 */
public class JsonLexer {
    /** The current token, one of the JSONToken codes. */
    public int token;

    /**
     * pos is the index of the next unread character; after every token it points just past that
     * token.
     */
    private final String text;
    private int pos;
    private String value;

    public JsonLexer(String text) {
        this.text = text;
        // Reading the first token here makes token valid at once; empty or all-blank text gives
        // EOF.
        nextToken();
    }

    public int token() {
        return token;
    }

    /**
     * Moves to the next token; expect names the token the caller looks for and is not checked.
     */
    public void nextToken(int expect) {
        nextToken();
    }

    public void nextToken() {
        // Every character at or below the space character counts as blank, so tabs, newlines and
        // other control characters are all skipped.
        while (pos < text.length() && text.charAt(pos) <= ' ') {
            pos++;
        }
        // Once the end is reached, every later call returns EOF again.
        if (pos >= text.length()) {
            token = JSONToken.EOF;
            return;
        }
        char c = text.charAt(pos);
        switch (c) {
            case '{': token = JSONToken.LBRACE; break;
            case '}': token = JSONToken.RBRACE; break;
            case '[': token = JSONToken.LBRACKET; break;
            case ']': token = JSONToken.RBRACKET; break;
            case ',': token = JSONToken.COMMA; break;
            case ':': token = JSONToken.COLON; break;
            case '"':
                scanString();
                return;
            case 't':
                scanWord("true", JSONToken.TRUE);
                return;
            case 'f':
                scanWord("false", JSONToken.FALSE);
                return;
            case 'n':
                scanWord("null", JSONToken.NULL);
                return;
            default:
                if (c == '-' || (c >= '0' && c <= '9')) {
                    scanNumber();
                    return;
                }
                throw syntaxError();
        }
        // Only the one-character punctuation tokens get here; the scanners move pos themselves and
        // return early.
        pos++;
    }

    /** Text of the current string token, or the literal text of a number token. */
    public String stringVal() {
        return value;
    }

    public int intValue() {
        // Parses the saved text, so a decimal token such as "1.5" throws NumberFormatException
        // here.
        return Integer.parseInt(value);
    }

    /** Integer, Long or BigInteger by size for an integer token; BigDecimal for a decimal one. */
    public Number numberValue() {
        if (token == JSONToken.LITERAL_FLOAT) {
            return decimalValue();
        }
        // "2147483647" has bitLength 31 and gives an Integer; "2147483648" has bitLength 32 and
        // gives a Long; "-2147483648" has bitLength 31 and stays an Integer.
        BigInteger number = new BigInteger(value);
        if (number.bitLength() < 32) {
            return number.intValue();
        }
        return number.bitLength() < 64 ? (Number) number.longValue() : number;
    }

    public BigDecimal decimalValue() {
        return new BigDecimal(value);
    }

    /** The current string token decoded as Base64. */
    public byte[] bytesValue() {
        return Base64.decode(value, Base64.DEFAULT);
    }

    public SdkException syntaxError() {
        return new SdkException("syntax error, pos " + pos + ", token " + token);
    }

    private void scanString() {
        StringBuilder sb = new StringBuilder();
        // Starts one past the opening quote.
        for (int i = pos + 1; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                value = sb.toString();
                token = JSONToken.LITERAL_STRING;
                pos = i + 1;
                return;
            }
            // A backslash that is the last character ends the loop, and the string is reported as
            // unclosed.
            if (c == '\\' && ++i < text.length()) {
                c = text.charAt(i);
                switch (c) {
                    case '"': case '\\': case '/': break;
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 't': c = '\t'; break;
                    case 'u':
                        int code = 0;
                        // Builds the code from exactly four hex digits: "004F" gives
                        // ((0*16+0)*16+4)*16+15 = 79.
                        for (int k = 0; k < 4; k++) {
                            int digit = ++i < text.length() ? Character.digit(text.charAt(i), 16) : -1;
                            if (digit < 0) {
                                throw syntaxError();
                            }
                            code = code * 16 + digit;
                        }
                        c = (char) code;
                        break;
                    default:
                        throw syntaxError();
                }
            }
            sb.append(c);
        }
        // Unclosed string
        throw syntaxError();
    }

    private void scanWord(String word, int wordToken) {
        // Only the prefix is checked, so for "trueX" the X is left for the next call, which throws
        // on it.
        if (!text.startsWith(word, pos)) {
            throw syntaxError();
        }
        pos += word.length();
        value = word;
        token = wordToken;
    }

    /** -?digits(.digits)?([eE][+-]?digits)? ; a fraction or exponent makes it a LITERAL_FLOAT. */
    private void scanNumber() {
        int start = pos;
        boolean decimal = false;
        // A lone "-", "1." or "1e" throws from skipDigits, because each part needs at least one
        // digit.
        if (text.charAt(pos) == '-') {
            pos++;
        }
        skipDigits();
        if (pos < text.length() && text.charAt(pos) == '.') {
            pos++;
            decimal = true;
            skipDigits();
        }
        if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
            pos++;
            decimal = true;
            if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                pos++;
            }
            skipDigits();
        }
        // The literal text is kept whole: "-1.5e3" is stored as-is and becomes LITERAL_FLOAT, and
        // "007" becomes LITERAL_INT.
        value = text.substring(start, pos);
        token = decimal ? JSONToken.LITERAL_FLOAT : JSONToken.LITERAL_INT;
    }

    private void skipDigits() {
        int start = pos;
        while (pos < text.length() && text.charAt(pos) >= '0' && text.charAt(pos) <= '9') {
            pos++;
        }
        if (pos == start) {
            throw syntaxError();
        }
    }
}
