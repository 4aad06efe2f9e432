package app.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable-by-convention snapshot of a Builder. The lists are copied, so later builder changes do
 * not leak in.
 */
public class SdkConfig {
    public float width;
    public float height;
    public String endTime;
    public String appId;
    public String channel;
    public String startTime;
    public int mode;
    public String extraData;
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
        this.appId = builder.appId;
        this.channel = builder.channel;
        // Both lists are always non-null here, even if the builder's lists were nulled.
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
        this.mode = builder.mode;
        this.enabled=builder.enabled;
        this.extraData = builder.extraData;
    }
    public float getHeight() {
        return height;
    }
    public String getChannel() {
        // Any channel that is empty or not exactly four characters falls back to "3839".
        if (TextUtils.isEmpty(channel)
                || channel.length() != 4) {
            return "3839";
        }

        return channel;
    }
    public String getExtraData() {
        return extraData;
    }
    public int getMode() {
        return mode;
    }
    public String getAppId() {
        return appId;
    }
    /** Daily play window start, "HH:mm:ss": startTime, else 20:00:00. */
    public String getStartTime() {
        return TextUtils.isEmpty(startTime) ? "20:00:00" : startTime;
    }
    /** Daily play window end, "HH:mm:ss": endTime, else 21:00:00. */
    public String getEndTime() {
        return TextUtils.isEmpty(endTime) ? "21:00:00" : endTime;
    }
    /** The contact e-mail shown on the contact page. */
    public String getContact() {
        return appId;
    }
    public static class Builder {
        public String appId;
        public String channel;
        public int mode;
        public boolean enabled;
        public String extraData;
        public float width;
        public float height;
        public String endTime;
        public String startTime;
        public List<String> allowList = new ArrayList<String>();
        public List<String> denyList = new ArrayList<String>();
        public SdkConfig.Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }
        public SdkConfig.Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public SdkConfig.Builder setExtraData(String extraData) {
            this.extraData = extraData;
            return this;
        }
        public SdkConfig.Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }
        /**
         * Returns the builder's live list, not a copy, so changes to it affect the next build().
         */
        public static List denyListOf(Builder builder) {
            return builder.denyList;
        }
        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
