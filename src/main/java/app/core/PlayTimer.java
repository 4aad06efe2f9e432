/*
 * Counts play time as a shared one-second ticker on a Handler. start loads the seconds left in the
 * allowed window and today's date, then posts tickTask once. Each tick reports background state,
 * closes or shows the end screen, detects a new day to re-enable checks, counts remainingTime down
 * and fires onRemainingTime when it reaches one of alertTimes. The tick reposts itself unless
 * paused. init must run before the first tick, because tickTask reads appContext.
 */
package app.core;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public final class PlayTimer {

    public static PlayTimer instance;
    /**
     * Runs ticks on the looper of the thread that first creates the timer.
     */
    public Handler handler = new Handler();
    public int limit;
    public boolean paused = false;
    public int elapsedSeconds = 0;
    public Context appContext;
    public TimerCallback listener;        //时间回调对象
    /**
     * -1 means unknown, and ticks leave it unchanged.
     */
    public long remainingTime = -1;
    public List<Integer> alertTimes = new ArrayList<>();
    //当前日期
    public String currentDay;
    public boolean running = false;


    //region public

    /**
     * 单例模式
     */
    public static PlayTimer getInstance() {
        if (instance == null) {
            instance = new PlayTimer();
        }
        return instance;
    }


    /**
     * 开始计时
     */
    public void start(int limit) {
        TimeWindowChecker checker = TimeWindowChecker.InstanceHolder.INSTANCE;
        // Repeated calls refresh the window end, the date and the limit, but the running flag
        // keeps a second tick chain from being posted.
        remainingTime = checker.secondsUntilEnd();
        currentDay = checker.formatToday();
        this.limit = limit;
        if (running) {
            return;
        }
        handler.post(tickTask);
        running = true;
        paused = false;
    }

    public void init(Context context, List<Integer> times){
        appContext =context.getApplicationContext();
        if(times!=null) {
            alertTimes.addAll(times);
        }
    }

    public void setPaused(boolean paused) {
        TimeWindowChecker checker = TimeWindowChecker.InstanceHolder.INSTANCE;
        remainingTime = checker.secondsUntilEnd();
        this.paused = paused;
        boolean withinTime = checker.isWithinTimeWindow();
        if(listener!=null&& withinTime){
            listener.closeEndScreen();
        }
        // Resuming removes any pending tick before posting one, so only one chain runs. Pausing
        // only sets the flag, and the chain stops after its current tick.
        if (!paused) {
            handler.removeCallbacks(tickTask);
            handler.post(tickTask);
        }
    }

    public void reset() {
        elapsedSeconds = 0;
        handler.removeCallbacks(tickTask);
        running = false;
    }

    //endregion
    public Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (AppHelper.isAppInBackground(appContext) && listener != null) {
                listener.setInBackground(true);
            }
            // 判断是否可以结束
            if (limit<=0) {
                handler.removeCallbacks(tickTask);
                paused = true;
                return;
            }
            TimeWindowChecker checker = TimeWindowChecker.InstanceHolder.INSTANCE;
            boolean withinTime =checker.isWithinTimeWindow();
            boolean restDay =checker.isRestDay();

            // The end screen closes only inside the time window on a rest day; every other tick
            // asks for the end dialog.
            if (withinTime && restDay && listener!=null) {
                listener.closeEndScreen();
            } else if (listener != null) {
                listener.showEndDialog();
            }
            String day =checker.formatToday();

            if (!day.equals(currentDay) && listener!=null) {
                //是否到了第二天，是第二天再去请求
                Logger.debug("m3839","onNewDay = "+currentDay);
                currentDay = day;
                listener.enableFcm();
            }
            if(remainingTime!=-1) {
                --remainingTime;
            }
            for(int i=0;i<alertTimes.size();i++){
                Integer time =alertTimes.get(i);
                // The Integer is unboxed and widened to long before comparing. For example, with
                // alerts 300 and 60 and remainingTime 301, the next tick decrements to 300 and
                // fires onRemainingTime(300) once.
                if(time == remainingTime && listener!=null){
                    Logger.debug("m3839","倒计时 -->"+remainingTime);
                    listener.onRemainingTime(time);
                    break;
                }
            }
            Logger.debug("m3839","currentSecond = "+elapsedSeconds+",remainingTime = "+remainingTime);

            if (!paused) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 计时器回调
     */
    public interface TimerCallback{

        void onRemainingTime(Integer second);

        void closeEndScreen();

        void setInBackground(boolean isBack);

        void showEndDialog();

        void enableFcm();
    }

}
