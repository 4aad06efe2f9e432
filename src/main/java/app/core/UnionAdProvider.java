/*
 * An ad provider that starts the ad SDK and an anti-addiction SDK and tells listeners whether the
 * ad SDK came up. startAds reads this provider's SDK entry from the app config, fills appId if it
 * is empty, and starts ad SDK init. Listeners registered before init finishes are queued and
 * answered from the init callback; later ones are answered at once from the stored flags. Rewarded
 * ads are reported as enabled and plain video ads as disabled, and each ad slot gets a
 * RewardAdLoader.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.m3839.union.fcm.UnionFcmListener;
import com.m3839.union.fcm.UnionFcmParam;
import com.m3839.union.fcm.UnionFcmSDK;
import com.xh.base.AdFacade;
import com.xh.base.AdFacade.AdListener;
import com.xh.base.AdFacade.AppConfig;
import com.xh.base.AdFacade.InitListener;
import com.xh.base.AdFacade.SdkConfig;
import com.xh.base.AdModule;
import com.xh.base.VideoAd;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class UnionAdProvider extends AdFacade.AdProvider {
    /**
     * Set by the constructor, so it points to the most recently built provider.
     */
    public static UnionAdProvider instance;
    private TTAdManager adManager;
    public TTAdNative adNative;
    private boolean initialized = false;
    private boolean initSucceeded = false;
    protected String appId = "";
    /**
     * Holds listeners waiting for init; entries stay in the list after they are answered.
     */
    private Vector<AdListener> pendingCallbacks = new Vector<>();

    public UnionAdProvider() {
        instance = this;
        Log.d("xhapp", "好游快爆构建");
    }

    @Override
    public void setAppListener(AdListener listener) {
        if (listener == null) return;

        // After init, a new listener gets the stored result immediately instead of being queued.
        if (initialized) {
            if (initSucceeded) {
                listener.onReady();
            } else {
                listener.onFailed();
            }
        } else {
            pendingCallbacks.addElement(listener);
        }
    }

    @Override
    public void startAds(Activity context) {
        AppConfig config = AdFacade.getAppConfig();
        if (config == null) {
            Log.e("xhapp", "应用配置未加载");
            return;
        }

        // The entry is looked up by getSdkName(), so the config must use exactly that name.
        SdkConfig sdk = config.getSdkConfig(getSdkName());
        if (sdk == null) {
            Log.e("xhapp", "ad sdk没有配置：" + getSdkName());
            return;
        }

        // An appId that is already set is kept; the config's appid only fills an empty or null
        // one.
        if (appId == null || appId.equals("")) {
            appId = sdk.appid;
        }

        TTAdConfig mTTAdConfig = new TTAdConfig.Builder()
                .appId(this.appId)
                .useTextureView(false) // 不使用TextureView
                .appName("APP测试媒体")
                .titleBarTheme(1)
                .allowShowNotify(true) // 允许sdk展示通知栏提示
                .debug(false) // 不在logcat中输出日志
                .directDownloadNetworkType(4, 3) // 允许直接下载的网络状态集合
                .supportMultiProcess(false) // 不支持多进程
                .build();

        TTAdSdk.init(context, mTTAdConfig, new TTAdSdk.InitCallback() {
            @Override
            public void fail(int code, String msg) {
                Log.d("xhapp", "init fail:" + code + "," + msg);
                // The flags are set before notifying, so a listener registered from inside a
                // callback is answered at once instead of being queued where no one would answer
                // it.
                initialized = true;
                initSucceeded = false;
                for (AdListener listener : pendingCallbacks) {
                    listener.onFailed();
                }
            }

            @Override
            public void success() {
                Log.d("xhapp", "init succ:");
                initialized = true;
                initSucceeded = true;
                for (AdListener listener : pendingCallbacks) {
                    listener.onReady();
                }
            }
        });

        // Runs right after init is started, without waiting for the init callback.
        this.adManager = TTAdSdk.getAdManager();
        this.adNative = TTAdSdk.getAdManager().createAdNative(context);

        //Fcm init
        UnionFcmParam sdkParam = new UnionFcmParam.Builder()
                .setContact("test@mail.example") //防沉迷问题反馈邮箱
                .setGameId(sdk.params.get("gameId"))//商户游戏ID
                .build(); //建立FcmParam实例
        // The game id comes from the "gameId" parameter of this provider's SDK entry.
        UnionFcmSDK.initSDK(context, sdkParam, new UnionFcmListener() {
            @Override
            public void onFcm(int code, String msg) {
                // Code 100 triggers fetching the user; other codes are ignored.
                if (code == 100) { //回调码为100时获取用户
                    UnionFcmSDK.getUser();
                }
            }
        });
    }

    @Override
    public void initSdk(Activity context, InitListener listener) {
        // Nothing is set up here; it finishes at once, and the actual SDK init happens in
        // startAds.
        listener.onFinished();
    }

    @Override
    public boolean isVideoEnabled() {
        return false;
    }

    @Override
    public boolean isRewardEnabled() {
        return true;
    }

    @Override
    public String getSdkName() {
        return "好游快爆安卓";
    }

    @Override
    public VideoAd createVideo(Activity context, String name, String adId, AdModule.AdCallback callback) {
        return new RewardAdLoader(context, name, adId, callback);
    }

    @Override
    public List<String> getRequiredPermissions() {
        return Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
    }
}
