/*
 * Static switch and helpers for verbose logging, all gated by debugEnabled.
 */
package com.dalvolia.util;

import android.util.Log;

final public class DebugLog 
{
    public static String defaultTag;
    public static boolean debugEnabled;
    public static String logTag;

    static 
    {
    	defaultTag = "bose";
    	debugEnabled = false;
    	logTag = "xtune";
        // The later assignment wins, so debug logging is on unless debugEnabled is changed at
        // runtime.
        debugEnabled = true;
    } 
    
    public static void logDebug(String msg) 
    {
    	if(debugEnabled) {Log.v(logTag, msg);}
    }
    
    public static void logDebugWithTag(String tag, String msg) 
    {
    	if(debugEnabled) {Log.v(tag, msg);}
    }    

    public static void logException(Throwable e)
    {
    	if(debugEnabled) {e.printStackTrace();}
    }
}
