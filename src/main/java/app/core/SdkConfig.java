/*
 * Configuration value object created from a nested Builder. The constructor copies each builder
 * field and copies both string lists into new ArrayLists. The getters supply defaults for
 * password, start time and end time when those are empty.
 */
package app.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SdkConfig {
    public float width;
    public float height;
    public String endTime;
    public String contact;
    public String password;
    public String startTime;
    public int orientation;
    public String content;
    public boolean enabled;


    public List<String> allowList;
    public List<String> denyList;

    /**
     * width, height, endTime, startTime and enabled are copied but have no setters on Builder; they
     * are only set through its public fields.
     */
    public SdkConfig(Builder builder) {
        this.width = builder.width;
        this.height = builder.height;
        this.contact = builder.contact;
        this.password = builder.password;
        // A null builder list gives an empty list here. Because the lists are copied, later
        // changes to the builder's lists do not reach this config.
        this.allowList = new ArrayList<String>();
        if (builder.allowList != null) {
            this.allowList.addAll(builder.allowList);
        }
        // deny list
        this.denyList = new ArrayList<String>();
        if (builder.denyList != null) {
            this.denyList.addAll(builder.denyList);
        }
        this.endTime = builder.endTime;
        this.startTime = builder.startTime;
        this.orientation = builder.orientation;
        this.enabled=builder.enabled;
        this.content = builder.content;
    }
    public float getHeight() {
        return height;
    }
    public String getPassword() {
        // Any password that is empty or not exactly four characters falls back to "3839".
        if (TextUtils.isEmpty(password)
                || password.length() != 4) {
            return "3839";
        }

        return password;
    }
    public String getContent() {
        return content;
    }
    public int getOrientation() {
        return orientation;
    }
    /** Daily play window start, "HH:mm:ss": startTime, else 20:00:00. */
    public String getStartTime() {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the default.
        return TextUtils.isEmpty(startTime) ? "20:00:00" : startTime;
    }
    /** Daily play window end, "HH:mm:ss": endTime, else 21:00:00. */
    public String getEndTime() {
        return TextUtils.isEmpty(endTime) ? "21:00:00" : endTime;
    }
    /** The contact e-mail shown on the contact page. */
    public String getContact() {
        return contact;
    }
    /**
     * Each setter returns the builder for chaining. build can be called more than once, and each
     * call takes its own copy of the lists.
     */
    public static class Builder {
        public String contact;
        public String password;
        public int orientation;
        public boolean enabled;
        public String content;
        public float width;
        public float height;
        public String endTime;
        public String startTime;
        /**
         * Both lists start empty and have no setters, so callers add to them directly.
         */
        public List<String> allowList = new ArrayList<String>();
        public List<String> denyList = new ArrayList<String>();
        public SdkConfig.Builder setContact(String contact) {
            this.contact = contact;
            return this;
        }
        public SdkConfig.Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public SdkConfig.Builder setContent(String content) {
            this.content = content;
            return this;
        }
        public SdkConfig.Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }
        /**
         * Returns the builder's own list, not a copy, so items added through it appear in the next
         * build.
         */
        public static List denyListOf(Builder builder) {
            return builder.denyList;
        }
        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
