package com.m3839.union.fcm;

/**
 * The game's callback for every result of the union SDK (login, exit, errors).
 */
public interface UnionFcmListener {

    /**
     * One callback for every outcome; the code alone tells them apart.
     */
    void onFcm(int code, String msg);
}
