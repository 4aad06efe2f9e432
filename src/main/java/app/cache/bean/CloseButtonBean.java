package app.cache.bean;

import java.io.Serializable;

/**
 * The switch-account (or close) button; enabled holds the JSON "show" flag. Written inside
 * PopConfigBean's parcel.
 */
public class CloseButtonBean implements Serializable {
    public boolean enabled;
    public String name;
    public String func;

    /**
     * The show argument lands in enabled. Fields must stay serializable, because PopConfigBean
     * writes this bean with writeSerializable.
     */
    public CloseButtonBean(boolean show, String name, String func) {
        this.enabled = show;
        this.name = name;
        this.func = func;
    }

    @Override
    public String toString() {
        return "CloseButtonBean{enabled=" + enabled + ", name='" + name + "', func='" + func + "'}";
    }
}
