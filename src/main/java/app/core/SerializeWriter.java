/*
 * Collects JSON output in one StringBuilder for the serializers. features holds the OR of the
 * chosen SerializerFeature masks. Every string and field name goes through appendQuoted, which
 * picks double or single quotes and escapes as asked. The text is only available through
 * toString().
 */
package app.core;

import android.util.Base64;

/**
 * Text buffer the writers append JSON to; toString() gives the text.
 */
public class SerializeWriter {
    /** SerializerFeature masks in effect. */
    public int features;

    private final StringBuilder buf = new StringBuilder();

    public SerializeWriter(SerializerFeature... features) {
        // Each mask is ORed in, so repeating a feature changes nothing, and isEnabled tests its
        // bit.
        for (SerializerFeature feature : features) {
            this.features |= feature.mask;
        }
    }

    public boolean isEnabled(SerializerFeature feature) {
        return (features & feature.mask) != 0;
    }

    public void write(int c) {
        // The int is cast to a char, so only its low 16 bits are kept; callers pass characters
        // such as '{' or '\n'.
        buf.append((char) c);
    }

    public void write(String text) {
        buf.append(text);
    }

    public SerializeWriter append(CharSequence text) {
        buf.append(text);
        return this;
    }

    public void writeNull() {
        buf.append("null");
    }

    public void writeInt(int i) {
        buf.append(i);
    }

    public void writeLong(long i) {
        buf.append(i);
    }

    public void writeBoolean(boolean value) {
        buf.append(value);
    }

    /** Bytes are written as one Base64 string. */
    public void writeBytes(byte[] bytes) {
        // NO_WRAP keeps the Base64 text on one line, with no newline inside the quotes.
        writeString(Base64.encodeToString(bytes, Base64.NO_WRAP));
    }

    /** A quoted, escaped string, in single quotes when UseSingleQuotes is set. */
    public void writeString(String text) {
        if (isEnabled(SerializerFeature.UseSingleQuotes)) {
            writeStringWithSingleQuote(text);
        } else {
            writeString(text, (char) 0, true);
        }
    }

    /**
     * text in double quotes, escaped when checkSpecial is set, followed by sep unless it is 0.
     */
    public void writeString(String text, char sep, boolean checkSpecial) {
        appendQuoted(text, '"', checkSpecial);
        // 0 means no separator; writeFieldName passes ':' so "key": comes out in one call.
        if (sep != 0) {
            buf.append(sep);
        }
    }

    public void writeStringWithSingleQuote(String text) {
        appendQuoted(text, '\'', true);
    }

    /** The key as a string, then a colon. */
    public void writeFieldName(String key, boolean checkSpecial) {
        if (isEnabled(SerializerFeature.UseSingleQuotes)) {
            // In single-quote mode the key is always escaped, whatever checkSpecial says.
            writeStringWithSingleQuote(key);
            buf.append(':');
        } else {
            writeString(key, ':', checkSpecial);
        }
    }

    private void appendQuoted(String text, char quote, boolean checkSpecial) {
        buf.append(quote);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (checkSpecial && (c == quote || c == '\\' || c < ' ')) {
                switch (c) {
                    case '\n': buf.append("\\n"); break;
                    case '\r': buf.append("\\r"); break;
                    case '\t': buf.append("\\t"); break;
                    case '\b': buf.append("\\b"); break;
                    case '\f': buf.append("\\f"); break;
                    default:
                        if (c < ' ') {
                            buf.append(String.format("\\u%04x", (int) c));
                        } else {
                            buf.append('\\').append(c);
                        }
                }
            } else {
                buf.append(c);
            }
        }
        buf.append(quote);
    }

    @Override
    public String toString() {
        return buf.toString();
    }
}
