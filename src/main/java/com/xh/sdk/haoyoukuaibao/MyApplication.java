/*
 * On startup, reads the platform name from manifest meta-data, loads the ad configuration and
 * looks up the SDK configuration for that name.
 */
package com.xh.sdk.haoyoukuaibao;

import app.core.AppHelper;

import android.app.Application;
import android.util.Log;

import com.xh.base.AdFacade;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        String sdkId = AppHelper.getMetaValue(this, "xh_plat_name");
        AdFacade.loadAppConfig(this);

        // 检测 SDK 是否配置
        AdFacade.SdkConfig config = AdFacade.findSdkConfig(sdkId);
        // A missing configuration is only logged, and startup continues.
        if (config == null) {
            Log.e("xhapp", "没有配置" + sdkId);
        }
    }
}
