/*
 * Holds the game id, contact, default password and orientation for the FCM SDK. Values are filled
 * in through the nested Builder, then copied into an instance by build().
 */
package com.m3839.union.fcm;

import android.text.TextUtils;

public class UnionFcmParam {

    public String gameId;
    public String contact;
    public String defaultPassword;
    public int orientation;

    /**
     * Copies the builder's fields once, so later builder calls do not change this instance; fields
     * never set stay null, or 0 for orientation.
     */
    public UnionFcmParam(Builder builder) {
        gameId = builder.gameId;
        contact = builder.contact;
        defaultPassword = builder.defaultPassword;
        orientation = builder.orientation;
    }

    // public

    public String getGameId() {
        return gameId;
    }

    public String getContact() {
        return contact;
    }

    /**
     * Falls back to "3839" unless the stored password is non-empty and exactly 4 characters, so
     * null, "" and "12345" all return "3839", while "0000" is kept.
     */
    public String getDefaultPassword() {
        if(TextUtils.isEmpty(defaultPassword) || defaultPassword.length()!=4) {
            return "3839";
        }
        return defaultPassword;
    }

    public int getOrientation() {
        return orientation;
    }

    // builder

    public static class Builder {

        public String gameId;
        public String contact;
        public String defaultPassword;
        public int orientation;

        public Builder() {
        }

        public Builder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setContact(String contact) {
            this.contact = contact;
            return this;
        }

        /**
         * @param defaultPassword 设置默认密码，需为4位，例："0000"
         */
        public Builder setDefaultPassword(String defaultPassword) {
            this.defaultPassword = defaultPassword;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * Each call creates a new independent parameter object from the builder's current values.
         */
        public UnionFcmParam build() {
            return new UnionFcmParam(this);
        }
    }
}
