/*
 * Keeps a process-wide registry of listeners and sends ad messages, state changes and codes out to
 * each registered one. A subclass registers just by being constructed and overrides only the hooks
 * it needs.
 */
package com.xh.base;

import java.util.Vector;

public abstract class AdEventListener {
    /**
     * Every constructed listener registers here and stays until it unregisters.
     */
    private static Vector<AdEventListener> instances=new Vector<>();

    public AdEventListener()
    {
        instances.add(this);
    }
    public void unregister()
    {
        instances.remove(this);
    }
    public static void broadcastMessage(String message,String placementId)
    {
        // The indexed loop re-reads the size on each pass. An exception thrown by one listener is
        // swallowed so that the later listeners still get the call.
        for(int i=0;i<instances.size();i++)
        {
            AdEventListener listener=instances.get(i);
            if(listener!=null)
                try{
                    listener.onMessage(message,placementId);
                }catch (Exception e)
                {

                }
        }
    }

    //adType广告类型,state信息类型
    public static void broadcastState(int adType,boolean successful,int state)
    {
        for(int i=0;i<instances.size();i++)
        {
            // Same delivery rules as broadcastMessage: null entries are skipped and exceptions are
            // swallowed.
            AdEventListener listener=instances.get(i);
            if(listener!=null)
                try{
                    listener.onStateChanged(adType,successful,state);
                }catch (Exception e)
                {

                }
        }
    }
    public static void broadcastCode(int code)
    {
        for(int i=0;i<instances.size();i++)
        {
            AdEventListener listener=instances.get(i);
            if(listener!=null)
                try{
                    listener.onCode(code);
                }catch (Exception e)
                {

                }
        }
    }
    /**
     * These hooks are empty by default, so a subclass need not handle every kind of event.
     */
    public void onStateChanged(int adType,boolean successful,int state){}
    public void onCode(int code){}
    public void onMessage(String message,String placementId){}
}
