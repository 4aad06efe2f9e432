package app.cache.bean;

import java.io.Serializable;

/**
 * A dialog button: its label and the action (func) it runs. Written inside PopConfigBean's parcel.
 */
public class ButtonBean implements Serializable {
    /**
     * All fields must stay serializable, since writeList writes this bean as a Serializable
     * element; toString leaves out target.
     */
    public String name;
    public String func;
    public String url;
    public String target;

    public ButtonBean(String name, String func, String url, String target) {
        this.name = name;
        this.func = func;
        this.url = url;
        this.target = target;
    }

    @Override
    public String toString() {
        return "ButtonBean{name='" + name + "', func='" + func + "', url='" + url + "'}";
    }
}
