/*
 * Holds one package's app details and requested permissions. The constructor sets only the package
 * name. loadPermissions reads the manifest info through WashVersion, merges the platform's
 * requested-permission list into it with ProtectViews, and copies out the permission array and the
 * version string. stateOf then reports a permission type's network flag if that type is in the
 * array, and -1 otherwise.
 */
package com.dalvolia.acts.protectors;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalvolia.modules.LocalService;
import com.dalvolia.util.DebugLog;
import com.dalvolia.util.WashVersion;

public final class AppPermissions
{
    String appDescription;
    String appName;
    int appSize;
    String appVersion;
    int category;
    int flags;
    int installLocation;
    public String packageName;
    PermissionType permissions[];
    int state;
    int targetSdk;
    int uid;
    int versionCode;
    int minSdk;
    
    public AppPermissions(String pkg)
    {
        // Every field except packageName keeps these defaults until loadPermissions, which sets
        // only permissions and appVersion.
        appSize = -1;
        installLocation = -1;
        targetSdk = -1;
        minSdk = -1;
        uid = -1;
        flags = -1;
        versionCode = -1;
        category = -1;
        state = 2;
        packageName = null;
        packageName = pkg;
        state = 1;
    }

    public final String getAppName()
    {
        return appName;
    }

    public final String getAppDescription()
    {
        return appDescription;
    }

    public final String getAppVersion()
    {
        return appVersion;
    }

    /**
     * Null until loadPermissions succeeds.
     */
    public final PermissionType[] getPermissions()
    {
        return permissions;
    }

    public final void loadPermissions()
    {
        DebugLog.logDebug("loadPermission packageName=" + packageName);
        AppInfo appinfo = WashVersion.readManifestInfo(LocalService.instance, packageName);
        // A null manifest result, or a package the PackageManager can't find, leaves permissions
        // and appVersion unchanged.
        if(appinfo != null)
        {
            try
            {
                // PackageManager.GET_PERMISSIONS fills the requested permissions list.
                PackageInfo packageinfo = LocalService.instance.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                // This must run before getCapabilities, so that the array is read after the
                // requested permissions from packageinfo have been merged into appinfo.
                ProtectViews.addSupportedPermissions(packageinfo, appinfo);
                permissions = appinfo.getCapabilities();
                appVersion = appinfo.getVersion();
            }
            catch(PackageManager.NameNotFoundException namenotfoundexception)
            {
                namenotfoundexception.printStackTrace();
            }
        }
    }

    // protect表的权限值：-1 未申请，否则为默认开关(网络开，其它关)
    final short stateOf(PermissionType type)
    {
        // Types are matched by identity. Before loading, or when the type is absent, the result is
        // -1.
        if(permissions != null)
            for(int i = 0; i < permissions.length; i++)
                if(permissions[i] == type)
                    return type.getNetworkFlag();
        return -1;
    }

    @Override
    public final boolean equals(Object obj)
    {
        return packageName.equals(obj);
    }
}
