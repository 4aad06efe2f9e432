package app.core;

import android.app.Activity;

import java.net.HttpURLConnection;

public final class HolidayIndexFetcher implements Runnable {

    public final Activity activity;
    public final HolidayCallback callback;

    public HolidayIndexFetcher(Activity activity, HolidayCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ResponseCallback cb = new ResponseCallback() {
            public void onError(final int code,final String message) {
                Logger.debug("onResponseError", "code" + code + "errorMessage=" + message);
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            ((HolidayManager.LoadCallback) callback).onError(code, message);
                        }
                    }
                });
            }
        };
        String endpoint = "https://sdk.3839app.com/sdk/holiday/index";
        HttpURLConnection con = null;
        try {
            String queryString = AppHelper2.buildQueryString(null);
            String url = endpoint;
            if (queryString != "") {
                url = endpoint + "?" + queryString;
            }
            con = AppHelper2.openHttpConnection(url);
            con.setRequestMethod("GET");
            con.connect();
            AppHelper2.handleAsyncResponse(con, cb);
        } catch (Exception e) {
            cb.onError(-4000, e.getMessage());
        } finally {
            AppHelper2.closeConnection(con);
        }
    }
}
