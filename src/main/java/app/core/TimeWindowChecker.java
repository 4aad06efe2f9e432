/*
 * A singleton holding a daily time window and lists of date overrides. It tests whether now falls
 * inside the window, counts seconds left until the window's end, and decides whether today counts
 * as a rest day. setSchedule must run first. The window methods parse the stored HH:mm:ss strings
 * on every call. The day check compares today's yyyy-MM-dd string against the lists and falls back
 * to the weekday.
 */
package app.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class TimeWindowChecker {

    public String startTime;
    public String endTime;
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public List<String> workDays = new ArrayList<>();
    public List<String> restDays = new ArrayList<>();

    public static class InstanceHolder {
        public static final TimeWindowChecker INSTANCE = new TimeWindowChecker();
    }

    private TimeWindowChecker(){
    }

    /**
     * Example: "18:30:00" gives 18. If parsing fails, date stays null and getHours throws
     * NullPointerException.
     */
    public int parseHour(String time){
        // 定义时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        // 将字符串格式的时间解析为Date类型
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getHours();

    }

    /***
     * 设置时间段
     *
     * @param startTime 开始时间(00:00:00)
     * @param endTime   结束时间(18:00:00)
     */
    public void setSchedule(List<String> workDays, List<String> restDays, String startTime, String endTime) {

        // A null or empty list keeps the previous entries instead of clearing them.
        if(workDays!=null && workDays.size()>0){
            this.workDays.clear();
            this.workDays.addAll(workDays);
        }

        if(restDays!=null && restDays.size()>0){
            this.restDays.clear();
            this.restDays.addAll(restDays);
        }

        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * 判断一个时间是否在一个时间段内
     *
     * @return true 在时间段内
     */
    public boolean isWithinTimeWindow() {
        // 定义时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        Date now = null;
        Date startTime = null;
        Date endTime = null;
        try {
            // 将字符串格式的时间解析为Date类型
            now = sdf.parse(sdf.format(new Date()));
            startTime = sdf.parse(this.startTime);
            endTime = sdf.parse(this.endTime);
        } catch (Exception e) {
            e.printStackTrace();
            // A window that is unset or cannot be parsed holds no time.
            return false;
        }

        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(now);
        // 将startTime转化为指定日期对象
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startTime);
        // 将endTime转化为指定日期对象
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endTime);
        // 判断当前时间是否在指定时间段内
        boolean isWithinRange = nowCal.after(startCal) && nowCal.before(endCal);

        return isWithinRange;
    }

    /**
     * 获取当前时间，格式yyyy-MM-dd
     *
     * @return
     */
    public String formatToday() {
        //定义时间格式
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        //获取当前系统时间戳
        long timeStamp = System.currentTimeMillis();
        //格式化并返回字符串形式时间
        return formatter.format(new Date(timeStamp));
    }

    /**
     * 获取当前时间到结束时间的秒数
     *
     * @return
     */
    public long secondsUntilEnd() {
        //定义时间格式
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Date now;
        Date endTime;
        try {
            now = formatter.parse(formatter.format(new Date()));
            endTime = formatter.parse(this.endTime);
            // Example: now 17:59:30 with end 18:00:00 gives 30. The result goes negative after the
            // end, and 0 is also returned when endTime is unset or cannot be parsed.
            return endTime.getTime() / 1000 - now.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean isRestDay(){

        Date now = new Date();
        String today = dateFormat.format(now);
        //标记【1=命中workDays，2=命中restDays】
        int listMatch = 0;

        if(workDays.size()>0){
            for (String workDay : workDays) {
                if(workDay.equals(today)){
                    //工作日
                    listMatch = 1;
                    break;
                }
            }
        }

        if(restDays.size()>0){
            for (String restDay : restDays) {
                if(restDay.equals(today)){
                    //休息日
                    listMatch = 2;
                }
            }
        }

        if(listMatch==1){
            return true;
        }

        if(listMatch==2){
            return false;
        }

        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance(); // 获取当前日期的Calendar实例
        calendar.setTime(currentDate);
        //规则：周五、周六、周日返回true，其他返回false
        if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY
            || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
            return true;
        }else {
            return false;
        }
    }
}
