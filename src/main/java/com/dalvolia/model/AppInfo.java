package com.dalvolia.model;

import com.dalvolia.util.DebugLog;

import java.util.HashMap;
import java.util.Vector;

/**
 * Holds one app's listing data; string fields start as "$...$" placeholder text until a setter
 * replaces them, and most URL getters prefix the static host to a stored relative path.
 */
public final class AppInfo
{
    /**
     * Maps a category key to its display name; getApkCategoryName falls back to the raw key when
     * no entry exists.
     */
    static HashMap categoryNames = new HashMap();
    private String apkKey;
    private String adUrl;
    private String updateDesc;
    private String oldPath;
    private String idColumn;
    private String permissionId;
    private long timestamp;
    private String genre;
    private String extraUrl;
    /**
     * 下载次数
     */
    private int downloadCount;
    /**
     * 评论个数
     */
    private int commentCount;
    /**
     * 程序名称
     */
    private String appName = "$sname$";
    /**
     * apk的下载地址
     */
    private String apkUrl = "$apkurl$";
    /**
     * apk的大小
     */
    private String apkSize = "$apksize$";
    /**
     * apk的版本
     */
    private String apkVersion = "$apkversion$";
    /**
     * apk的分类
     */
    private String apkCategory = "$apkcate$";
    /**
     * 更新时间
     */
    private String updateTime = "$apkupdatetime$";
    /**
     * 平台要求的android版本
     */
    private String platformVersion = "$platform_version$";
    /**
     * apk的简单描述
     */
    private String apkDesc = "$apkdesc$";
    /**
     * 程序的的图标的url
     */
    private String iconUrl = "$icon$";
    /**
     * 来源
     */
    private String from = "$from$";
    /**
     * 评分
     */
    private String score = "$score$";
    /**
     * Defaults to 4 until setIconStyle is called.
     */
    private int iconStyle = 4;
    private String commentUrl;
    private String category;
    private String packageName;
    private String genUrl;

    public final int getIconStyle()
    {
        return this.iconStyle;
    }

    public final void setIconStyle(int style)
    {
        this.iconStyle = style;
    }

    public final void setCommentUrl(String commentUrl)
    {
        this.commentUrl = commentUrl;
    }

    /**
     * The stored value is treated as a path and appended to the static host, so it must begin with
     * "/" to form a valid URL.
     */
    public final String getCommentUrl()
    {
        DebugLog.logDebug("this.apk key=" + this.apkKey);
        return "http://www.appmarket.example/static" + this.commentUrl;
    }

    public final void setDownloadCount(int downloadCount)
    {
        this.downloadCount = downloadCount;
    }

    public AppInfo()
    {
        this.oldPath = "oldpath";
        this.genUrl = "genurl";
        this.idColumn = "_id";
        this.commentUrl = "commenturl";
        this.permissionId = "permissionid";
        this.updateDesc = "$updatedesc$";
        this.adUrl = "$adurl$";
        this.packageName = "$pkg$";
        this.apkKey = null;
        this.timestamp = 0L;
        this.category = null;
        this.genre = null;
        this.extraUrl = null;
    }

    public final void setGenre(String source)
    {
        this.genre = source;
    }

    public final String getGenre()
    {
        return this.genre;
    }

    public final void setCommentCount(int commentCount)
    {
        this.commentCount = commentCount;
    }

    public final void setCategory(String category)
    {
        this.category = category;
    }

    /**
     * Returns null when no category is set; "/search/" paths go under the search prefix, giving
     * ".../static/search/search/..." because the category itself still starts with "/search/".
     */
    public final String getCategoryUrl()
    {
        if (this.category == null)
            return null;
        if (this.category.startsWith("/search/"))
            return "http://www.appmarket.example/static/search" + this.category;
        return "http://www.appmarket.example/static/cat3/wash/nav/" + this.category;
    }

    public final void setPermissionId(String permissionId)
    {
        this.permissionId = permissionId;
    }

    public final String getPermissionId()
    {
        return this.permissionId;
    }

    public final void setApkKey(String apkKey)
    {
        this.apkKey = apkKey;
    }

    public final String getApkKey()
    {
        return this.apkKey;
    }

    public final void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public final int getDownloadCount()
    {
        return this.downloadCount;
    }

    public final void setGenUrl(String genUrl)
    {
        this.genUrl = genUrl;
    }

    public final int getCommentCount()
    {
        return this.commentCount;
    }
    
        /**
         * Stores absolute URLs only; addScreenshot prefixes the host before adding.
         */
        private Vector screenshots = new Vector();

    /**
     * Null entries are dropped so the list never holds null or a bare host URL.
     */
    public final void addScreenshot(String screenshot)
    {
        if (screenshot != null)
            this.screenshots.add("http://www.appmarket.example/static" + screenshot);
    }

    public final String getPackageName()
    {
        return this.packageName;
    }

    public final void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    public final String getGenUrl()
    {
        return "http://www.appmarket.example/static" + this.genUrl;
    }

    public final void setFrom(String from)
    {
        this.from = from;
    }

    /**
     * Returns the live list, so callers that modify it change this object's screenshots.
     */
    public final Vector getScreenshots()
    {
        return this.screenshots;
    }

    public final void setScore(String score)
    {
        this.score = score;
    }

    public final String getIconUrl()
    {
        return "http://www.appmarket.example/static" + this.iconUrl;
    }

    public final void setAppName(String appName)
    {
        this.appName = appName;
    }

    /**
     * A null source reads as the default developer name; the "$from$" placeholder is returned
     * unchanged.
     */
    public final String getFrom()
    {
        if (this.from == null)
            return "示例开发者";
        return this.from;
    }

    public final void setApkUrl(String apkUrl)
    {
        this.apkUrl = apkUrl;
    }

    /**
     * A null score reads as "0" so callers can parse or display it without a null check.
     */
    public final String getScore()
    {
        if (this.score == null)
            return "0";
        return this.score;
    }

    public final void setApkSize(String apkSize)
    {
        this.apkSize = apkSize;
    }

    public final String getAppName()
    {
        return this.appName;
    }

    public final void setApkVersion(String apkVersion)
    {
        this.apkVersion = apkVersion;
    }

    public final String getApkUrl()
    {
        if (this.apkUrl.startsWith("http://"))
            return this.apkUrl;
        return "http://www.appmarket.example/static" + this.apkUrl;
    }

    public final void setApkCategory(String apkCategory)
    {
        this.apkCategory = apkCategory;
    }

    public final String getApkSize()
    {
        return this.apkSize;
    }

    public final void setUpdateTime(String updateTime)
    {
        this.updateTime = updateTime;
    }

    /**
     * Keeps at most 10 characters and then adds a "V" prefix if missing, so "1.2.3" becomes
     * "V1.2.3" and the result can reach 11 characters. A null version throws.
     */
    public final String getDisplayVersion()
    {
        String s = this.apkVersion;
        if (s.length() > 10)
            s = s.substring(0, 10);
        if (!s.startsWith("v") && !s.startsWith("V"))
            s = "V" + s;
        return s;
    }

    public final void setPlatformVersion(String platformVersion)
    {
        this.platformVersion = platformVersion;
    }

    public final String getApkVersion()
    {
        return this.apkVersion;
    }

    public final void setApkDesc(String apkDesc)
    {
        this.apkDesc = apkDesc;
    }

    public final String getApkCategoryName()
    {
        if (categoryNames.containsKey(this.apkCategory))
            return (String)categoryNames.get(this.apkCategory);
        return this.apkCategory;
    }

    /**
     * Uses the full generated and icon URLs, while version and size are the raw stored text.
     */
    public final String toString()
    {
        String result = "应用名称:" + this.appName;
        result += "more=" + this.category;
        result += "url=" + getGenUrl();
        result += "icon=" + getIconUrl();
        result += "vs=" + this.apkVersion;
        result += "size=" + this.apkSize;
        return result;
    }

    public final String getUpdateTime()
    {
        return this.updateTime;
    }

    public final String getPlatformVersion()
    {
        return this.platformVersion;
    }

    public final String getApkDesc()
    {
        return this.apkDesc;
    }
}
