/*
 * Loads and plays rewarded video ads through the ad SDK for the VideoAd base. The constructor
 * builds the ad slot from the ad id and the current orientation. request asks the shared native
 * loader for an ad; errors report a failed load and retry after 5 seconds. A loaded ad is stored,
 * its show, click, close and reward-verify events are forwarded to the AdModule callback, and a
 * successful load is reported. On close the slot is rebuilt and the next ad requested, so one is
 * ready again. show plays the stored ad and reports a failed show on any exception.
 */
package app.core;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import com.xh.base.AdFacade;
import com.xh.base.AdModule;
import com.xh.base.VideoAd;

public class RewardAdLoader extends VideoAd {
    private AdSlot adSlot = null;
    private boolean isLoading = false;
    private Activity hostActivity;
    public TTRewardVideoAd rewardVideoAd;

    public RewardAdLoader(Activity activity, String name, String adid, AdModule.AdCallback listener) {
        super(activity,name,adid, listener);

        hostActivity = activity;
        buildAdSlot(activity, name, adid);

    }

    private void buildAdSlot(Activity activity, String name, String adid) {
        try {
            // Orientation 2 is sent for landscape and 1 otherwise, read from AdFacade's activity
            // rather than the activity passed in. If building throws, the error is printed and
            // adSlot keeps its previous value.
            adSlot = new AdSlot.Builder()
                    .setCodeId(adid) //广告id
                    .setSupportDeepLink(true)
                    .setAdCount(2)
                    .setImageAcceptedSize(1080, 1920)
                    .setUserID("user123")//用户id
                    .setOrientation(
                            AdFacade.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1
                    )//横竖屏
                    .setMediaExtra("media_extra") //附加参数
                    .build();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void request() {
        try {
            UnionAdProvider.instance.adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.d("adapp", "createVideoAd onError:"+code+" "+message);
                    listener.onResult(AdModule.LOAD_EVENT, false, message);
                    // The wait runs on a separate thread so the SDK callback returns at once.
                    // Retries repeat every 5 seconds until a load succeeds, and an interrupt ends
                    // that retry.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                                request();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                @Override
                public void onRewardVideoCached() {
                    Log.d("adapp", "createVideoAd onRewardVideoCached1:");
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    Log.d("adapp", "createVideoAd onRewardVideoAdLoad:");
                    rewardVideoAd = ad;
                    rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            Log.d("adapp", "createVideoAd onAdShow:");
                            listener.onResult(AdModule.SHOW_EVENT, true, "");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.d("adapp", "createVideoAd onAdVideoBarClick:");
                            listener.onResult(AdModule.CLICK_EVENT, true, "");
                        }

                        @Override
                        public void onAdClose() {
                            Log.d("adapp", "createVideoAd onAdClose:");
                            listener.onResult(AdModule.CLOSE_EVENT, true, "");
                            // A not-loaded event right after close tells the caller no ad is ready
                            // until the new request succeeds.
                            listener.onResult(AdModule.LOAD_EVENT, false, "");
                            try {
                                buildAdSlot(hostActivity, name, adId);
                                request();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d("adapp", "createVideoAd onVideoComplete:");
                        }

                        @Override
                        public void onVideoError() {
                            Log.d("adapp", "createVideoAd onVideoError:");
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,int code,String msg) {
                            Log.d("adapp", "createVideoAd onRewardVerify:");
                            // Completion is reported only when the SDK verifies the reward.
                            if (rewardVerify) {
                                listener.onResult(AdModule.COMPLETE_EVENT, true, "");
                            }
                        }

                        @Override
                        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                            Log.d("adapp", "createVideoAd onRewardArrived:");
                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.d("adapp", "createVideoAd onSkippedVideo:");
                        }
                    });

                    listener.onResult(AdModule.LOAD_EVENT, true, "");
                }

                @Override
                public void onRewardVideoCached(TTRewardVideoAd ad) {
                    Log.d("adapp", "createVideoAd onRewardVideoCached2:");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(Activity activity) {
        try {
            // With no loaded ad, the failure is caught and reported as a failed show.
            rewardVideoAd.showRewardVideoAd(activity);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult(AdModule.SHOW_EVENT, false, "");
        }
    }
}
