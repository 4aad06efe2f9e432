/*
 * Writes an enum value either as its toString text, single- or double-quoted according to the
 * writer's feature bits, or as its ordinal number.
 */
package app.core;

import java.io.IOException;
import java.lang.reflect.Type;

class EnumSerializer implements ObjectSerializer {

    @Override
    public void write(SerializeContext context, Object object, Object fieldName, Type fieldType) throws IOException {
        SerializeWriter out = context.writer;

        if ((out.features & SerializerFeature.WriteEnumUsingToString.mask) != 0) {
            String strVal = ((Enum<?>) object).toString();
            if ((out.features & SerializerFeature.UseSingleQuotes.mask) != 0) {
                out.writeStringWithSingleQuote(strVal);
            } else {
                out.writeString(strVal, (char) 0, false);
            }
        } else {
            // The ordinal form matches EnumDeserializer, which maps an integer back by index into
            // the enum constants.
            out.writeInt(((Enum<?>) object).ordinal());
        }
    }
}
