/*
 * Holds a fixed list of package names and exposes it as a lazily built Vector.
 */
package com.dalvolia.util;

import java.util.Vector;

public final class BlockedPackages 
{
    /**
     * Only the contents of this public array at the first getBlockedPackages call reach the
     * Vector.
     */
    public static String blockedPackages[] = new String[] {
    	  "com.tencent.android.qqdownloader", 
    	  "com.tencent.mtt", 
    	  "com.tencent.pengyou", 
    	  "com.tencent.qqpim", 
    	  "com.qzone", 
    	  "com.tencent.token", 
    	  "com.qq.reader", 
    	  "com.tencent.qqpinyin",  
    	  "com.tencent.research.drop", 
    	  "com.rss.activity", 
    	  "com.tencent.launcher", 
    	  "com.tencent.map", 
    	  "com.tencent.qqlauncher", 
    	  "com.tencent.qqmusic", 
    	  "com.tencent.qqgame",
    	  "com.tencent.news",
    	  "com.tencent.WBlog", 
    	  "com.tencent.portfolio",
    	  "com.tencent.mobileqq", 
    	  "com.tencent.qq", 
    	  "com.tencent.qqpimsecure", 
    	  "com.tencent.qqphonebook", 
    	  "com.tencent.mm", 
    	  "com.sina.weibo",
    	  "com.dianping.v1", 
    	  "com.qihoo360.mobilesafe", 
    	  "com.qihoo.appstore", 
    	  "com.kunpeng.hipb", 
    	  "com.woyun"//联通WO+
    	                        }; 
   public static Vector cachedPackages  = null;
   public static Vector getBlockedPackages()
   {
        // The Vector is built on the first call, and later calls return the same instance. Changes
        // any caller makes to it are seen by all others, and later edits to the array are not
        // picked up.
        if(cachedPackages == null)
        {
        	cachedPackages = new Vector();
            for(int i = 0; i < blockedPackages.length; i++)
            {
                cachedPackages.add(blockedPackages[i]);
            }
        }
        return cachedPackages;
    }
}
