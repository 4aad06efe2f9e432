package app.cache.bean;

import java.io.Serializable;

/**
 * A pop-up's "final" entry: a time and the action tied to it. Written inside PopConfigBean's parcel.
 */
public class FinalBean implements Serializable {
    /**
     * Fields must stay serializable, since PopConfigBean writes this bean with writeSerializable.
     * A null entry goes through the parcel as null.
     */
    public int time;
    public String func;
    public String url;
    public String target;

    public FinalBean(int time, String func, String url, String target) {
        this.time = time;
        this.func = func;
        this.url = url;
        this.target = target;
    }

    @Override
    public String toString() {
        return "FinalBean{time=" + time + ", func='" + func + "', url='" + url + "'}";
    }
}
