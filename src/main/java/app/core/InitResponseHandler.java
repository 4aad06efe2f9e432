/*
 * Receives the raw response of the init request made by an InitTask. Non-empty text goes to
 * GameInit.parseInit. Empty text, unparseable JSON and request failures are each reported through
 * an InitResultRunnable posted via MainHandler.
 */
package app.core;

import android.text.TextUtils;

import org.json.JSONException;

public class InitResponseHandler implements RequestCallback {

    public final InitTask task;

    @Override
    public void onSuccess(String data) {
        try {
            // A null or empty body counts as a server fault and is reported with code -1.
            if(TextUtils.isEmpty(data)){
                Logger.error("Init","服务端异常");
                MainHandler.post(new InitResultRunnable(this,-1,"服务端异常"));
                return;
            }
            GameInit.parseInit(data, this.task.callback);
        }
        // 响应解析失败
        catch (JSONException e) {
            final String message = e.getMessage();
            Logger.error("Init", message);
            MainHandler.post(new InitResultRunnable(this, -1, message));
        }
    }

    /**
     * 请求错误
     */
    @Override
    public void onFailure(int code,final String message) {
        Logger.error("Init",message);
        MainHandler.post(new InitResultRunnable(this, code, message));
    }

    public InitResponseHandler(InitTask task) {
        this.task = task;
    }
}
