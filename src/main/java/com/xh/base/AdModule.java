/*
 * Base for one ad placement: it holds the placement name and id, the loaded and ready flags, and a
 * callback that reports results tagged with one of the event names below. Subclasses supply
 * request.
 */
package com.xh.base;

public abstract class AdModule {
    public static String CREATE_EVENT="create";
    public static String CLICK_EVENT="click";
    public static String LOAD_EVENT="load";
    public static String SHOW_EVENT="show";
    public static String CLOSE_EVENT="close";
    public static String COMPLETE_EVENT="complete";



    protected boolean loaded=false;
    protected boolean ready=false;
    protected String name;
    protected String adId;
    protected AdCallback listener;
    public AdModule(String name,String adId,AdCallback listener)
    {
        this.name=name;
        this.adId=adId;
        this.listener=listener;
    }
    /**
     * An empty hook that receives elapsed times; subclasses may override it to do periodic work.
     */
    public void update(float timeElapsed, float totalElapsed)
    {

    }
    public abstract void request(); //请求广告

    public interface AdCallback{
        public void onResult(String event,boolean ready,String message);//返回结果
    }

}
