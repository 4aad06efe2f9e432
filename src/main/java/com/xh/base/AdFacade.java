/*
 * Routes an app's ad, payment and lifecycle calls to one pluggable AdProvider kept in static
 * state, and stores the ad objects it creates in per-kind maps keyed by name. A provider becomes
 * active through loadAdSdk, which instantiates a class by name, or simply by being constructed,
 * since the AdProvider constructor registers itself. initInActivity loads the JSON asset config,
 * then checks runtime permissions and starts ads; providers later read that config through
 * findAdConfig. The create methods store ads by name so the show, hide, close and bounds methods
 * can find them. Most static entry points fall back to a log line, false, null or an immediate
 * listener call when no provider is loaded.
 */
package com.xh.base;

import app.core.Bridge;
import app.core.JsonUtil;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdFacade {

  /**
   * Root of the parsed config asset: global timing values plus one SdkConfig per ad SDK. Instances
   * come from loadAppConfig and are cached there.
   */
  public static class AppConfig {

    public int adIdleTimeToRefresh;
    public int adValidIdleTimeRange;
    public SdkConfig[] sdks;

    /**
     * Scans sdks in order and returns the first entry whose name equals sdk, so with duplicate
     * names the earlier one wins; a null sdk or no match gives null.
     */
    public SdkConfig getSdkConfig(String sdk) {
      if (sdk == null) {
        return null;
      }
      for (SdkConfig cfg : sdks) {
        if (sdk.equals(cfg.name)) {
          return cfg;
        }
      }
      return null;
    }
  }

  /**
   * Settings for one SDK: its app id, its own timing values, free-form string params, the ad slots
   * it serves and its pay points.
   */
  public static class SdkConfig {

    public String name;
    public String appid;
    public int adIdleTimeToRefresh;
    public int adValidIdleTimeRange;
    public Map<String, String> params;
    public AdConfig[] ads;
    public PayPoint[] payPoints;
  }

  public static class PayPoint {

    public String id;
    public float price;
    public String name;
    public String desc;
  }

  /**
   * One ad slot entry; name is the key that findAdConfig matches against.
   */
  public static class AdConfig {

    public String name;
    public String alias;
    public String id;
    public String type;
    public AdStyle style;
    public int duration;
  }

  /**
   * Boxed Integers, so any edge or size can be null when the config leaves it out.
   */
  public static class AdStyle {

    public Integer left;
    public Integer top;
    public Integer bottom;
    public Integer width;
    public Integer height;
  }

  /**
   * Base for one ad SDK integration. Lifecycle hooks, payment, consent and the create factories
   * default to no-ops, false or null, so a subclass overrides only what its SDK supports;
   * startAds, getRequiredPermissions, setAppListener and getSdkName must be implemented.
   */
  public static abstract class AdProvider {

    /**
     * Static, so a registrar set through any provider instance is shared by all of them.
     */
    protected static SdkRegistrar registrar;

    /**
     * Constructing any subclass makes it the facade's active provider and replaces the previous
     * one; loadAdSdk then assigns the same instance again.
     */
    public AdProvider() {
      AdFacade.adSdk = this;
    }

    public abstract void startAds(Activity currentActivity);

    public abstract List<String> getRequiredPermissions();

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public abstract void setAppListener(AdFacade.AdListener appListener);

    public void onCreate(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    /**
     * The base version does not call listener, so callers of AdFacade.initSdk hear back only when
     * a subclass override calls onFinished.
     */
    public void initSdk(Activity activity, InitListener listener) {
    }

    public abstract String getSdkName();

    /**
     * Walks loaded AppConfig, then this provider's SdkConfig found by getSdkName, then its ads
     * array, returning the first AdConfig whose name matches. Each missing link logs an error and
     * returns null, so callers must handle null. Example: with ads named banner1 and video1,
     * findAdConfig("video1") returns the second entry.
     */
    public AdConfig findAdConfig(String name) {
      if (name == null) {
        Log.e("xhapp", "广告名为空");
        return null;
      }
      AppConfig cfg = AdFacade.getAppConfig();
      if (cfg == null) {
        Log.e("xhapp", "应用配置未加载");
        return null;
      }
      SdkConfig sdkCfg = cfg.getSdkConfig(getSdkName());
      if (sdkCfg == null) {
        Log.e("xhapp", "sdk没有配置：" + getSdkName());
        return null;
      }
      if (sdkCfg.ads == null) {
        Log.e("xhapp", "sdk(" + getSdkName() + ")没有配置广告条目" + name);
        return null;
      }
      for (int i = 0; i < sdkCfg.ads.length; i++) {
        AdConfig adCfg = sdkCfg.ads[i];
        if (name.equals(adCfg.name)) {
          return adCfg;
        }
      }
      Log.e("xhapp", "ad sdk没有配置广告条目：" + name);
      return null;
    }

    /**
     * By default the splash fails at once with an empty message, so the caller's fallback path
     * runs when the SDK has no splash support.
     */
    public void loadSplash(String adId, Bridge bridge, FailureListener callback) {
      callback.onFailure("");
    }

    public void setSdkRegistrar(SdkRegistrar registrar) {
      AdProvider.registrar = registrar;
    }

    public void reportPayment(String productId, String productName, int quantity, float price) {
    }

    public void setConsent(boolean consent) {
    }

    public boolean isPrivacyRequired() {
      return false;
    }

    public boolean isSplashEnabled() {
      return false;
    }

    public boolean isFeedsEnabled() {
      return false;
    }

    public boolean isVideoEnabled() {
      return false;
    }

    public boolean isBannerEnabled() {
      return false;
    }

    public boolean isInterstitialEnabled() {
      return false;
    }

    public boolean isFullscreenEnabled() {
      return false;
    }

    public boolean isNativeEnabled() {
      return false;
    }

    public boolean isAppBoxEnabled() {
      return false;
    }

    public boolean isPaymentEnabled() {
      return false;
    }

    public boolean isRewardEnabled() {
      return false;
    }

    /**
     * The create factories return null by default; the AdFacade wrappers treat null as failure,
     * log it and store nothing.
     */
    public VideoAd createVideo(Activity activity, String name, String adId, AdModule.AdCallback callback) {
      return null;
    }

    public InterstitialAd createInterstitial(Activity activity, String name, String adId,
                                             AdModule.AdCallback callback) {
      return null;
    }

    public BannerAd createBanner(Activity activity, String name, String adId,
                                 AdModule.AdCallback callback, int width, int height, int left, int top) {
      return null;
    }

    public FullscreenAd createFullscreen(Activity activity, String name, String adId,
                                         AdModule.AdCallback callback) {
      return null;
    }

    public FeedsAd createFeeds(Activity activity, String name, String adId,
                               AdModule.AdCallback callback, int width, int height, int left, int top) {
      return null;
    }

    public AppBoxAd createAppBox(Activity activity, String name, String adId,
                                 AdModule.AdCallback callback) {
      return null;
    }
  }

  public interface AdListener {

    void onReady();

    void onFailed();
  }

  public interface SdkRegistrar {
  }

  public interface InitListener {

    void onFinished();
  }

  public interface FailureListener {

    void onFailure(String message);
  }

  /**
   * Last activity seen through onCreate, onStop, onRestart, or initInActivity when still unset;
   * passed to every create and show call.
   */
  private static Activity currentActivity;
  /**
   * Cached config; stays null until loadAppConfig parses successfully.
   */
  private static AppConfig appConfig;
  /**
   * Active provider. Each delegating method checks it for null first, except
   * requestMissingPermissions and onRequestPermissionsResult, which need a loaded provider.
   */
  private static AdProvider adSdk;
  private static HashMap<String, SdkConfig> sdkConfigs = new HashMap<>();
  /**
   * Ads created through the facade, one map per kind, keyed by the caller's name; creating again
   * under the same name replaces the stored entry.
   */
  private static HashMap<String, BannerAd> bannerAds = new HashMap<>();
  private static HashMap<String, VideoAd> videoAds = new HashMap<>();
  private static HashMap<String, InterstitialAd> interstitialAds = new HashMap<>();
  private static HashMap<String, FeedsAd> feedsAds = new HashMap<>();
  private static HashMap<String, FullscreenAd> fullscreenAds = new HashMap<>();
  private static HashMap<String, AppBoxAd> appBoxAds = new HashMap<>();

  /**
   * Delegates creation to the provider with the current activity and stores the result under name,
   * so showBanner, hideBanner, moveBanner, setBannerBounds and closeBanner can reach it. Returns
   * null when there is no provider or when the provider returns null.
   */
  public static BannerAd createBanner(String name, String adId,
                                      AdModule.AdCallback callback, int width, int height, int left, int top) {
    if (AdFacade.adSdk == null) {
      return null;
    }
    BannerAd ad = AdFacade.adSdk.createBanner(getActivity(), name, adId, callback, width, height, left, top);
    if (ad == null) {
      Log.d("xhapp", "创建Banner失败：" + name);
    } else {
      bannerAds.put(name, ad);
    }
    return ad;
  }

  public static void showBanner(String name) {
    BannerAd ad = bannerAds.get(name);
    if (ad == null) {
      Log.d("xhapp", "banner未创建：" + name);
      return;
    }
    ad.show(getActivity());
  }

  public static void hideBanner(String name) {
    BannerAd ad = bannerAds.get(name);
    if (ad == null) {
      Log.d("xhapp", "banner未创建：" + name);
      return;
    }
    ad.hide();
  }

  /**
   * Closing calls request() on the banner rather than hiding it, and the entry stays in the map.
   */
  public static void closeBanner(String name) {
    BannerAd ad = bannerAds.get(name);
    if (ad == null) {
      Log.d("xhapp", "banner未创建：" + name);
      return;
    }
    ad.request();
  }

  /**
   * Sets the banner container's bottom margin to bottom.
   */
  public static void moveBanner(String name, int bottom) {
    Log.d("xhapp", "App.moveBannerAd.1 " + bottom);
    BannerAd ad = bannerAds.get(name);
    if (ad == null) {
      Log.d("xhapp", "banner未创建：" + name);
      return;
    }
    Log.d("xhapp", "App.moveBannerAd.2");
    ad.moveTo(bottom);
  }

  // The third int is accepted but not passed on
  public static void setBannerBounds(String name, int width, int height, int ignored, int left, int top) {
    BannerAd ad = bannerAds.get(name);
    if (ad == null) {
      Log.d("xhapp", "banner未创建：" + name);
      return;
    }
    ad.setBounds(width, height, left, top);
  }

  /**
   * Same pattern as createBanner: delegate, then register under name only on success.
   */
  public static VideoAd createVideo(String name, String adId, AdModule.AdCallback callback) {
    if (AdFacade.adSdk == null) {
      return null;
    }
    VideoAd ad = AdFacade.adSdk.createVideo(getActivity(), name, adId, callback);
    if (ad == null) {
      Log.d("xhapp", "创建video失败：" + name);
    } else {
      videoAds.put(name, ad);
    }
    return ad;
  }

  public static void showVideo(String name) {
    VideoAd ad = videoAds.get(name);
    if (ad == null) {
      Log.d("xhapp", "video未创建：" + name);
      return;
    }
    ad.show(getActivity());
  }

  /**
   * Like the other close methods, this calls request() and leaves the entry registered.
   */
  public static void closeVideo(String name) {
    VideoAd ad = videoAds.get(name);
    if (ad == null) {
      Log.d("xhapp", "video未创建：" + name);
      return;
    }
    ad.request();
  }

  public static InterstitialAd createInterstitial(String name, String adId,
                                                  AdModule.AdCallback callback) {
    if (AdFacade.adSdk == null) {
      return null;
    }
    InterstitialAd ad = AdFacade.adSdk.createInterstitial(getActivity(), name, adId, callback);
    if (ad == null) {
      Log.d("xhapp", "创建interstitial失败：" + name);
    } else {
      interstitialAds.put(name, ad);
    }
    return ad;
  }

  public static void showInterstitial(String name) {
    InterstitialAd ad = interstitialAds.get(name);
    if (ad == null) {
      Log.d("xhapp", "interstitial未创建：" + name);
      return;
    }
    ad.show(getActivity());
  }

  public static void closeInterstitial(String name) {
    InterstitialAd ad = interstitialAds.get(name);
    if (ad == null) {
      Log.d("xhapp", "interstitial未创建：" + name);
      return;
    }
    ad.request();
  }

  public static FullscreenAd createFullscreen(String name, String adId,
                                              AdModule.AdCallback callback) {
    if (AdFacade.adSdk == null) {
      return null;
    }
    FullscreenAd ad = AdFacade.adSdk.createFullscreen(getActivity(), name, adId, callback);
    if (ad == null) {
      Log.d("xhapp", "创建fullscreen失败：" + name);
    } else {
      fullscreenAds.put(name, ad);
    }
    return ad;
  }

  public static void showFullscreen(String name) {
    FullscreenAd ad = fullscreenAds.get(name);
    if (ad == null) {
      Log.d("xhapp", "fullscreen未创建：" + name);
      return;
    }
    ad.show(getActivity());
  }

  public static void closeFullscreen(String name) {
    FullscreenAd ad = fullscreenAds.get(name);
    if (ad == null) {
      Log.d("xhapp", "fullscreen未创建：" + name);
      return;
    }
    ad.request();
  }

  public static FeedsAd createFeeds(String name, String adId,
                                    AdModule.AdCallback callback, int width, int height, int left, int top) {
    if (AdFacade.adSdk == null) {
      return null;
    }
    FeedsAd ad = AdFacade.adSdk.createFeeds(getActivity(), name, adId, callback, width, height, left, top);
    if (ad == null) {
      Log.d("xhapp", "创建feeds失败：" + name);
    } else {
      feedsAds.put(name, ad);
    }
    return ad;
  }

  public static void showFeeds(String name) {
    FeedsAd ad = feedsAds.get(name);
    if (ad == null) {
      Log.d("xhapp", "feeds未创建：" + name);
      return;
    }
    ad.show(getActivity());
  }

  public static void hideFeeds(String name) {
    FeedsAd ad = feedsAds.get(name);
    if (ad == null) {
      Log.d("xhapp", "feeds未创建：" + name);
      return;
    }
    ad.hide();
  }

  public static void closeFeeds(String name) {
    FeedsAd ad = feedsAds.get(name);
    if (ad == null) {
      Log.d("xhapp", "feeds未创建：" + name);
      return;
    }
    ad.request();
  }

  // The third int is accepted but not passed on
  public static void setFeedsBounds(String name, int width, int height, int ignored, int left, int top) {
    FeedsAd ad = feedsAds.get(name);
    if (ad == null) {
      Log.d("xhapp", "feeds未创建：" + name);
      return;
    }
    ad.setBounds(width, height, left, top);
  }

  public static AppBoxAd createAppBox(String name, String adId,
                                      AdModule.AdCallback callback) {
    if (AdFacade.adSdk == null) {
      return null;
    }
    AppBoxAd ad = AdFacade.adSdk.createAppBox(getActivity(), name, adId, callback);
    if (ad == null) {
      Log.d("xhapp", "创建appBoxAd失败：" + name);
    } else {
      appBoxAds.put(name, ad);
    }
    return ad;
  }

  public static void showAppBox(String name) {
    AppBoxAd ad = appBoxAds.get(name);
    if (ad == null) {
      Log.d("xhapp", "appBoxAd未创建：" + name);
      return;
    }
    ad.show(getActivity());
  }

  public static void closeAppBox(String name) {
    AppBoxAd ad = appBoxAds.get(name);
    if (ad == null) {
      Log.d("xhapp", "appBoxAd未创建：" + name);
      return;
    }
    ad.request();
  }

  public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return;
    }
    adSdk.onActivityResult(activity, requestCode, resultCode, data);
  }

  /**
   * Records the activity before the provider check, so currentActivity is updated even when no
   * provider is loaded.
   */
  public static void onCreate(Activity activity) {
    currentActivity = activity;
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return;
    }
    adSdk.onCreate(activity);
  }

  public static void setConsent(boolean consent) {
    if (adSdk == null) {
      return;
    }
    adSdk.setConsent(consent);
  }

  /**
   * True when no entry equals PERMISSION_DENIED, so an empty array counts as all granted. Example:
   * {GRANTED, DENIED} gives false.
   */
  private static boolean allGranted(int[] grantResults) {
    for (int i = 0; i < grantResults.length; i++) {
      if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
        return false;
      }
    }
    return true;
  }

  /**
   * Completes the flow begun in requestMissingPermissions: only request code 0x400 with every
   * permission granted starts ads. Any other code or any denial shows a toast, opens this app's
   * system settings page and finishes the activity, so a result for an unrelated request also
   * takes this path.
   */
  public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == 0x400 && allGranted(grantResults)) {
      adSdk.startAds(activity);
    } else {
      Toast.makeText(activity, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.parse("package:" + activity.getPackageName()));
      activity.startActivity(intent);
      activity.finish();
    }
  }

  public static void onDestroy(Activity activity) {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return;
    }
    adSdk.onDestroy(activity);
  }

  public static void onNewIntent(Activity activity, Intent intent) {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return;
    }
    adSdk.onNewIntent(activity, intent);
  }

  public static void onStart(Activity activity) {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return;
    }
    adSdk.onStart(activity);
  }

  public static void onResume(Activity activity) {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return;
    }
    adSdk.onResume(activity);
  }

  /**
   * Records the activity before the null check, as onCreate and onRestart do; onStart, onResume
   * and onPause leave currentActivity unchanged.
   */
  public static void onStop(Activity activity) {
    currentActivity = activity;
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return;
    }
    adSdk.onStop(activity);
  }

  public static void onRestart(Activity activity) {
    currentActivity = activity;
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return;
    }
    adSdk.onRestart(activity);
  }

  public static void onPause(Activity activity) {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return;
    }
    adSdk.onPause(activity);
  }

  /**
   * With no provider the callback fails at once so startup can go on; otherwise the provider
   * decides.
   */
  public static void loadSplash(String deviceType, Bridge bridge, FailureListener callback) {
    if (adSdk == null) {
      callback.onFailure("");
      return;
    }
    adSdk.loadSplash(deviceType, bridge, callback);
  }

  public static void setSdkRegistrar(SdkRegistrar registrar) {
    if (adSdk == null) {
      return;
    }
    adSdk.setSdkRegistrar(registrar);
  }

  /**
   * Drops the report silently unless a provider is loaded and declares payment enabled.
   */
  public static void reportPayment(String productId, String productName, int quantity, float price) {
    if (adSdk == null) {
      return;
    }
    if (!adSdk.isPaymentEnabled()) {
      return;
    }
    adSdk.reportPayment(productId, productName, quantity, price);
  }

  public static boolean isPrivacyRequired() {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return false;
    }
    return adSdk.isPrivacyRequired();
  }

  public static boolean isSplashEnabled() {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return false;
    }
    return adSdk.isSplashEnabled();
  }

  public static boolean isFeedsEnabled() {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return false;
    }
    return adSdk.isFeedsEnabled();
  }

  public static boolean isVideoEnabled() {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return false;
    }
    return adSdk.isVideoEnabled();
  }

  /**
   * Collects the provider's required permissions that are not yet granted. If none are missing,
   * ads start at once; otherwise the missing ones are requested with code 0x400 and startAds waits
   * for onRequestPermissionsResult. checkSelfPermission needs API 23, which initInActivity checks
   * before calling.
   */
  @TargetApi(23)
  public static void requestMissingPermissions(Activity activity) {
    List<String> perms = new ArrayList<>();
    for (String perm : AdFacade.adSdk.getRequiredPermissions()) {
      if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
        perms.add(perm);
        Log.d("xhapp", "缺少权限：" + perm);
      }
    }
    if (perms.size() == 0) {
      adSdk.startAds(activity);
    } else {
      String[] permArray = new String[perms.size()];
      perms.toArray(permArray);
      activity.requestPermissions(permArray, 0x400);
    }
  }

  public static boolean isBannerEnabled() {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return false;
    }
    return adSdk.isBannerEnabled();
  }

  public static boolean isInterstitialEnabled() {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return false;
    }
    return adSdk.isInterstitialEnabled();
  }

  public static boolean isFullscreenEnabled() {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return false;
    }
    return adSdk.isFullscreenEnabled();
  }

  public static boolean isNativeEnabled() {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return false;
    }
    return adSdk.isNativeEnabled();
  }

  public static boolean isAppBoxEnabled() {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return false;
    }
    return adSdk.isAppBoxEnabled();
  }

  public static boolean isPaymentEnabled() {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return false;
    }
    return adSdk.isPaymentEnabled();
  }

  public static boolean isRewardEnabled() {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      return false;
    }
    return adSdk.isRewardEnabled();
  }

  /**
   * Calls listener.onFinished at once when there is no provider or no recorded activity, so
   * callers waiting on it still continue; otherwise the provider's initSdk handles completion.
   */
  public static void initSdk(InitListener listener) {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      listener.onFinished();
      return;
    }
    if (currentActivity == null) {
      Log.d("xhapp", "active activity is null");
      listener.onFinished();
      return;
    }
    adSdk.initSdk(currentActivity, listener);
  }

  /**
   * Instantiates cls by reflection through its no-argument constructor and makes it the active
   * provider; the class must extend AdProvider or the cast fails. A missing class and any other
   * failure, including a wrong type, are logged separately and return null.
   */
  public static AdProvider loadAdSdk(String cls) {
    try {
      Class<?> clazz = Class.forName(cls);
      adSdk = (AdProvider) clazz.newInstance();
      return adSdk;
    } catch (ClassNotFoundException e) {
      Log.e("xhapp", "ad sdk不存在：" + cls);
    } catch (Exception e) {
      Log.e("xhapp", "ad sdk加载失败：" + cls);
    }
    return null;
  }

  /**
   * Without a provider, a non-null listener gets onFailed at once; with a provider the listener is
   * passed on unchanged, even when null.
   */
  public static void setAppListener(AdListener listener) {
    if (adSdk == null) {
      Log.d("xhapp", "App instance is null");
      if (listener != null) {
        listener.onFailed();
      }
      return;
    }
    adSdk.setAppListener(listener);
  }

  public static String getSdkName() {
    if (adSdk == null) {
      return "";
    }
    return adSdk.getSdkName();
  }

  /**
   * Null until the config has loaded.
   */
  public static SdkConfig findSdkConfig(String sdk) {
    AppConfig cfg = appConfig;
    if (cfg == null) {
      return null;
    }
    return cfg.getSdkConfig(sdk);
  }

  /**
   * Entry point from the host activity. The config loads first, so providers' findAdConfig can
   * resolve slots once ads start. The activity is recorded only if none was set before. On Android
   * M and later, runtime permissions are checked first; earlier versions grant them at install, so
   * ads start directly.
   */
  public static void initInActivity(Activity activity) {
    Log.d("xhapp", "initInActivity");
    AdFacade.loadAppConfig(activity);
    if (adSdk == null) {
      Log.d("xhapp", "initInActivity:App instance is null");
      return;
    }

    if (currentActivity == null) {
      currentActivity = activity;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // 需要先获取运行时权限
      requestMissingPermissions(activity);
    } else {
      adSdk.startAds(activity);
    }
  }

  /**
   * Returns the cached config when present. Otherwise reads the asset xhappcfg.json into a buffer
   * sized by available() in one read, decodes it as UTF-8 and parses it with JsonUtil. Any failure
   * is logged and leaves appConfig null, so the next call tries again.
   */
  public static AppConfig loadAppConfig(Context context) {
    if (appConfig != null) {
      return appConfig;
    }
    try {
      String cfg;
      InputStream in = context.getAssets().open("xhappcfg.json");
      int size = in.available();
      byte[] buffer = new byte[size];
      in.read(buffer);
      in.close();
      cfg = new String(buffer, "UTF-8");
      appConfig = JsonUtil.parseObject(cfg, AppConfig.class);
    } catch (Exception e) {
      Log.e("xhapp", "加载应用配置失败");
      e.printStackTrace();
    }
    return appConfig;
  }

  public static Activity getActivity() {
    return currentActivity;
  }

  public static AppConfig getAppConfig() {
    return appConfig;
  }

  public static AdProvider getAdSdk() {
    return adSdk;
  }
}
