package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point (the ad SDK cannot be had here). Init succeeds at once,
 * every reward-video load hands back an ad, and showing that ad runs show, video complete, reward
 * verify and close in that order.
 */
public class TTAdSdk {

    public interface InitCallback {

        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative() {
                @Override
                public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
                    listener.onRewardVideoAdLoad(new RewardVideo());
                }
            };
        }
    };

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        callback.success();
    }

    /** Available before init calls back, as the caller expects. */
    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    private static class RewardVideo implements TTRewardVideoAd {
        private RewardAdInteractionListener listener;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, 1, "reward", 0, "");
            listener.onAdClose();
        }
    }
}
