package app.cache.bean;

import java.io.Serializable;

/**
 * A pop-up's link: the text shown and the address it opens. Written inside PopConfigBean's parcel.
 */
public class LinkBean implements Serializable {
    /**
     * Fields must stay serializable. PopConfigBean writes this bean with writeSerializable, so a
     * non-serializable field breaks the parcel.
     */
    public String name;
    public String url;
    public String target;

    public LinkBean(String name, String url, String target) {
        this.name = name;
        this.url = url;
        this.target = target;
    }

    @Override
    public String toString() {
        return "LinkBean{name='" + name + "', url='" + url + "', target='" + target + "'}";
    }
}
