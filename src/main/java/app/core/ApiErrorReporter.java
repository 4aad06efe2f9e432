/*
 * Sends request-failure reports to a logging endpoint as a fire-and-forget POST, throttled
 * separately for each action string. report builds a parameter map from the caller's fields plus
 * app, OS and device data. reportAntiFraud is report with a fixed action and business type. A
 * static map of last send times, shared by all calls, drops repeats within three seconds.
 */
package app.core;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 接口请求异常上报类
 */
public class ApiErrorReporter {
    private static final String logPrefix = DebugConfig.getUrl("sdkLog/");


    /**
     * Keyed by action, holding the time of the last report actually sent; throttled calls return
     * before updating it. Being a ConcurrentHashMap, it throws NullPointerException on a null
     * action.
     */
    private static final Map<String, Long> lastReportTimes = new ConcurrentHashMap<>();

    /**
     * @param userId     用户ID
     * @param requestUrl 请求地址URL
     * @param errorCode  错误码
     * @param errorMsg   异常内容
     * @param action     请求动作
     * @param bizType    业务类型
     */
    public static synchronized void report(final String userId,
                              final String requestUrl,
                              final int errorCode,
                              final String errorMsg,
                              final String action,
                              final String bizType) {
        long now = System.currentTimeMillis();
        Long last = lastReportTimes.get(action);
        long lastTime = last != null ? last : 0;
        // A missing entry counts as 0, so the first report for an action goes out. Example: last
        // send at 10000 ms and a call at 12500 gives 9500 <= 10000, which is dropped; a call at
        // 13001 gives 10001, which is sent.
        if (now - 3000 <= lastTime) {
            return;
        }
        lastReportTimes.put(action, now);

        Map<String, Object> params = new HashMap<>();
        params.put("gameId", GameInfo.appId);
        params.put("userId", userId);
        params.put("requestUrl", requestUrl);
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMsg);
        params.put("osVersion", Build.VERSION.SDK_INT);
        params.put("device", Build.MODEL);
        params.put("action", action);
        params.put("bizType", bizType);
        params.put("sdkVersion", GameInfo.getVersion());

        // Both callbacks are empty, so the upload result is ignored and a failed report is never
        // retried. Its timestamp is already stored, which still blocks that action for three
        // seconds.
        AppHelper.postRequest(logPrefix, params, DebugConfig.headers(), new RequestCallback() {

            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }
        });
    }

    public static void reportAntiFraud(final String userId,
                                       final String requestUrl,
                                       final int errorCode,
                                       final String errorMsg) {
        report(userId, requestUrl, errorCode, errorMsg, "防沉迷接口请求","anti");
    }

}
