/*
 * A process-wide singleton that ticks once per second on a static Handler, counting elapsed
 * seconds up and remaining seconds down. Callers set the countdown, code and listener, then call
 * start. Each tick fires onBeat on multiples of interval and shows the first item whose moment
 * equals the remaining seconds. It stops on its own when time runs out (unless code is 200) or
 * when the network is gone. start and stop manage a single chain of posted ticks, guarded by
 * running.
 */
package app.core;

import android.os.Handler;

import app.cache.bean.PopConfigBean;

import java.util.ArrayList;
import java.util.List;

public class CountdownTimer {
    public final static Handler handler = new Handler();
    //时间间隔
    public int interval;
    public int code;
    public List<PopConfigBean> items = new ArrayList<>();

    public CountdownListener listener;
    //当前秒数
    public int elapsed = 0;
    //时间进度倒计时
    public int remaining = -1;

    private static class InstanceHolder {
        public static final CountdownTimer INSTANCE = new CountdownTimer();
    }

    public static CountdownTimer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CountdownTimer(){
    }

    public void setCountdown(int seconds, List<PopConfigBean> items) {
        remaining = seconds;
        // Items are appended, so repeated calls add to the earlier list; a null or empty list
        // leaves it as it was.
        if(items!=null && items.size()>0)
            this.items.addAll(items);
    }
    public boolean running = false;

    public void stop() {
        handler.removeCallbacks(ticker);
        running = false;
    }

    public void start(int interval) {
        finished = false;
        this.interval = interval;

        // When already running, only the interval changes; posting again would start a second
        // chain and count twice per second.
        if (running) return;

        handler.post(ticker);
        running = true;
    }

    public boolean finished = false;

    public Runnable ticker = new Runnable() {

        @Override
        public void run() {
            // An interval of zero or less ends the countdown before anything is counted.
            if (interval <= 0) {
                handler.removeCallbacks(ticker);
                finished = true;
                running = false;
                return;
            }
            //累计计时
            elapsed++;
            remaining--;

            if (elapsed >= interval) {
                // Example: interval 60 calls onBeat at elapsed 60, 120, 180 and so on.
                if (elapsed % interval == 0) {
                    //回调真实累计的时间，而不是设置的时间
                    if(listener!=null) {
                        Logger.info("currentSecond = " + elapsed +", interval= " + interval);
                        listener.onBeat(elapsed);
                    }
                }
            }

            //判断弹窗内容
            for (int i = 0; i < items.size(); i++) {
                PopConfigBean popConfigBean = items.get(i);
                if(popConfigBean!=null && popConfigBean.moment == remaining){
                    if(listener!=null){
                        Logger.info("倒计时 -->" + remaining);
                        listener.showPopConfig(popConfigBean);
                    }
                    break;
                }
            }

            // Example: setCountdown(5, ...) with code 0 reaches remaining 0 on the fifth tick and
            // sends a final onBeat(5). With code 200, remaining keeps going negative.
            if(remaining<=0 && listener!=null && code!=200){
                Logger.info("fcm", "remainingTime = " + remaining);
                finished = true;
                running = false;
                listener.onBeat(elapsed);
                handler.removeCallbacks(ticker);
            }

            //网络异常处理机制
            if(!AppHelper.hasActiveNetwork(GameInfo.context)){
                //网络异常或中断
                if(listener!=null) {
                    listener.showOfflinePop();
                }
                finished = true;
                running = false;
            }

            Logger.debug("m3839", "currentSecond = " + elapsed +",remainingTime = " + remaining);

            // Only finished prevents the re-post here; stop() instead removes the post that is
            // already pending.
            if (!finished) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void setCode(int code) {
        this.code = code;
    }

    public interface CountdownListener {
        /** A heartbeat is due; beat is the elapsed play time in seconds. */
        void onBeat(int beat);

        /** An item's moment has come. */
        void showPopConfig(PopConfigBean bean);

        /** The network is gone. */
        void showOfflinePop();
    }
}
