/*
 * One node in a chain of JSON locations; each node points to its parent and holds its key, and the
 * chain renders as a path such as $.items[0].name.
 */
package app.core;

import java.lang.reflect.Type;

public class JsonPath {

    public Object value;

    public Type valueType;

    /** 父节点路径, 根节点为 null */
    public final JsonPath parent;

    /** 在父节点中的字段名或数组下标 */
    public final Object key;

    /** toString() 结果的缓存 */
    private transient String pathCache;

    public JsonPath(JsonPath parent, Object value, Object key) {
        this.parent = parent;
        this.value = value;
        this.key = key;
    }

    // 生成形如 $.items[0].name 的路径
    @Override
    public String toString() {
        // Built once and cached. The root gives $, an Integer key gives [n] and any other key
        // gives .key; for example root, then "items", then 0 gives $.items[0].
        if (pathCache == null) {
            if (parent == null) {
                pathCache = "$";
            } else if (key instanceof Integer) {
                pathCache = parent.toString() + "[" + key + "]";
            } else {
                pathCache = parent.toString() + "." + key;
            }
        }
        return pathCache;
    }
}
