package com.m3839.union.fcm;

/**
 * The logged-in user as handed to the game by UnionFcmSDK.getUser.
 */
public class UnionFcmUser {

    public String userId;
    public String nickname;
    public String token;
    public String platform;
    public String avatar;

    /**
     * Values are stored as given, nulls included. The order is userId, nickname, token, platform,
     * avatar.
     */
    public UnionFcmUser(String userId, String nickname, String token, String platform, String avatar) {
        this.userId = userId;
        this.nickname = nickname;
        this.token = token;
        this.platform = platform;
        this.avatar = avatar;
    }
}
