/*
 * Static, shared throttle: a click is rapid when it comes from the same view id as the last
 * accepted click, within the interval.
 */
package com.kk.kkfilemanager.util;

public class ClickThrottle {

    private static long lastClickTime=0;
    private static int lastViewId=-1;
    private static long interval=1000;


    public static boolean isRapidClick(){
        return isRapidClickFrom(-1,interval);
    }

    public static boolean isRapidClickFrom(int viewId,long interval){
        boolean flag=false;
        long curTime=System.currentTimeMillis();

        // A rapid click leaves the stored time unchanged, so the window runs from the last
        // accepted click.
        if(lastViewId==viewId && lastClickTime>0
                && (curTime-lastClickTime)<=interval){
            flag=true;
        }else{
            lastClickTime=curTime;
            lastViewId=viewId;
        }

        return flag;
    }
}
