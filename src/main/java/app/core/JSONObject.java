package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The map DefaultJsonParser.parse() builds for a JSON object; keeps the members in text order.
 */
public class JSONObject extends LinkedHashMap<Object, Object> {

    /**
     * Returns this map itself, not a copy, so changes show in both.
     */
    public Map<Object, Object> getInnerMap() {
        return this;
    }
}
