package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the ad SDK's manager (the ad SDK cannot be had here).
 */
public interface TTAdManager {

    TTAdNative createAdNative(Context context);
}
