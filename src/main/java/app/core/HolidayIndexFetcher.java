/*
 * Fetches the holiday and rest-day lists as a Runnable. run builds a response callback, opens a
 * GET to the holiday index endpoint with the shared query string and hands the connection to
 * AppHelper.handleAsyncResponse; the connection is closed in a finally block whether or not the
 * request fails. A success turns data.holiday and data.rest into a HolidayData and delivers it on
 * the main thread. Parse errors go to ErrorReportTask, and request failures reach
 * callback.onFailed on the main thread; a null callback is skipped.
 */
package app.core;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import app.holiday.HolidayData;

public final class HolidayIndexFetcher implements Runnable {

    public final Activity activity;
    public final HolidayCallback callback;

    public HolidayIndexFetcher(Activity activity, HolidayCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Any missing key or non-array value throws and goes to ErrorReportTask, not to onFailed.
        final RequestCallback cb = new RequestCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject data = new JSONObject(body).getJSONObject("data");
                    final HolidayData holidayData = new HolidayData();
                    holidayData.holiday = toList(data.getJSONArray("holiday"));
                    holidayData.rest = toList(data.getJSONArray("rest"));
                    MainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(holidayData);
                            }
                        }
                    });
                } catch (Exception e) {
                    MainHandler.post(new ErrorReportTask(HolidayIndexFetcher.this, e));
                }
            }

            @Override
            public void onFailure(final int code,final String message) {
                Logger.debug("onResponseError", "code" + code + "errorMessage=" + message);
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
            }
        };
        String endpoint = DebugConfig.getUrl("sdk/holiday/index");
        HttpURLConnection con = null;
        try {
            String queryString = AppHelper.buildQueryString(null);
            String url = endpoint;
            if (queryString != "") {
                url = endpoint + "?" + queryString;
            }
            con = AppHelper.openHttpConnection(url);
            con.setRequestMethod("GET");
            con.connect();
            AppHelper.handleAsyncResponse(con, cb);
        } catch (Exception e) {
            // -4000 marks an exception raised on this side before or while reading the response.
            cb.onFailure(-4000, e.getMessage());
        } finally {
            AppHelper.closeConnection(con);
        }
    }

    /** The strings of a JSON array, in order. */
    static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
