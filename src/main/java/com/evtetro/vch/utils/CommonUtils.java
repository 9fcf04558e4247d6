/*
 * Click-throttling helpers. The four no-argument checks share one static timestamp. Each returns
 * true when called within its own window after the last accepted call; otherwise it records now as
 * the accepted call and returns false. Because the timestamp is shared, a call accepted by any one
 * of them starts the window for all of them.
 */
package com.evtetro.vch.utils;

public class CommonUtils
{
    private static long lastClickTime;
    
    public static boolean isFastDoubleClick()
    {
        boolean result = false;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A gap of zero or less, such as two calls in the same millisecond or a clock moved back,
        // counts as not fast. Example: a call accepted at 10000 ms followed by one at 11500 ms
        // returns true here, but returns false and resets the timestamp in isFastDoubleClick1000.
        if ( 0 < timeD && timeD < 2000) {         
            result = true; 
        }else { 
            lastClickTime = time; 
        }
        return result;
    }   
    
    //1秒
    public static boolean isFastDoubleClick1000()
    {
        boolean result = false;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 < timeD && timeD < 1000) {         
            result = true; 
        }else { 
            lastClickTime = time; 
        }
        return result;
    }  
 
    //1分钟
    public static boolean isFastDoubleClick60000()
    {
        boolean result = false;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 < timeD && timeD < 60000) {         
            result = true; 
        }else { 
            lastClickTime = time; 
        }
        return result;
    }  
    
    public static boolean isFastDoubleClick2()
    {
        boolean result = false;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 < timeD && timeD < 5000) {         
            result = true; 
        }else { 
            lastClickTime = time; 
        }
        return result;
    }  
    
    //lasttime是否在半小时内
    public static boolean isFastDoubleClick3(long lasttime)
    {
        boolean result = false;
        long time = System.currentTimeMillis();
        long timeD = time - lasttime;
        // 1000*60*30 is 1,800,000 ms. A lasttime in the future gives a negative gap and so returns
        // false.
        if ( 0 < timeD && timeD < 1000*60*30) {         
            result = true; 
        }
        return result;
    } 
    
}
