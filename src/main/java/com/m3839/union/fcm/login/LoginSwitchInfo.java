/*
 * Holds the parsed login-switch data: a status, the teen-mode and policy texts, and a validity in
 * days; the no-argument constructor leaves status and validity at 0 and the texts null.
 */
package com.m3839.union.fcm.login;

public class LoginSwitchInfo {

    public int status;
    public String content;
    public String contentNet;
    public int validity;

    public LoginSwitchInfo() {

    }

    /**
     * The contentGame argument is stored in the field named content.
     */
    public LoginSwitchInfo(int status, String contentGame, String contentNet, int validity) {
        this.status = status;
        this.content = contentGame;
        this.contentNet = contentNet;
        this.validity = validity;
    }

    public String getContentNet() {
        return contentNet;
    }

    public int getValidity() {
        return validity;
    }
}
