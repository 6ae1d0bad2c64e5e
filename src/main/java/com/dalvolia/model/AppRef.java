package com.dalvolia.model;

import com.dalvolia.util.DebugLog;

/**
 * Points to an app page by a path relative to the static host.
 */
public final class AppRef
{
    private String path;
    private AppInfo appInfo;

    public AppRef()
    {
    }

    /**
     * Strips the host so a full URL and a relative path are stored alike; path must not be null.
     */
    public AppRef(String path)
    {
        this.path = path.replace("http://www.appmarket.example/static", "");
    }

    public final AppInfo getAppInfo()
    {
        return this.appInfo;
    }

    public final void setAppInfo(AppInfo appInfo)
    {
        this.appInfo = appInfo;
    }

    public final void setPath(String path)
    {
        this.path = path;
    }

    public final String getFullUrl()
    {
        DebugLog.logDebug("http://www.appmarket.example/static" + this.path);
        return "http://www.appmarket.example/static" + this.path;
    }
}
