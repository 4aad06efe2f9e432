/*
 * Each constant carries a single-bit mask from its position, such as WriteClassName at ordinal 1
 * giving 2, so that options OR together into one int.
 */
package app.core;

/**
 * Writer options, combined as bit masks in SerializeWriter.features.
 */
public enum SerializerFeature {
    WriteNullNumberAsZero,
    WriteClassName,
    WriteEnumUsingToString,
    UseSingleQuotes,
    SortField,
    WriteMapNullValue,
    PrettyFormat,
    WriteNonStringKeyAsString,
    WriteNullListAsEmpty,
    WriteNullStringAsEmpty;

    public final int mask;

    SerializerFeature() {
        mask = 1 << ordinal();
    }
}
