/*
 * Holds what is known about an app: a version string and two sets of capabilities built from
 * permission codes. setVersion raises versionChanged when the value differs from
 * DeviceInfo.protocolVersion. addCapability stores the mapped string keyed by the raw code, while
 * addExtendCapability resolves it further to a PermissionType for the list that getCapabilities
 * returns.
 */
package com.dalvolia.acts.protectors;

import com.dalvolia.db.sheet.DeviceInfo;
import com.dalvolia.util.DebugLog;

import java.util.HashMap;
import java.util.Vector;

/**
 * 软件信息
 */
public final class AppInfo {

    /**
     * Becomes true once setVersion sees a value other than DeviceInfo.protocolVersion; nothing in
     * this class sets it back to false.
     */
    private boolean versionChanged = false;

    public final String getVersion() {
        return version;
    }

    public final void setVersion(String version) {
        DebugLog.logDebug("appinfo version==" + version);
        this.version = version;
        // equals is called on the argument, so a null version throws here after the field has
        // already been assigned.
        if (!version.equals(DeviceInfo.protocolVersion)) {
            versionChanged = true;
        }
    }

    private String version;

    public final void addCapability(String permCode) {
        if (PermissionMap.permissionMap.containsKey(permCode)) {
            DebugLog.logDebug("addCapability=" + permCode);
            this.capabilityMap.put(permCode, (String) PermissionMap.permissionMap.get(permCode));
        }
    }

    public final PermissionType[] getCapabilities() {
        // An empty list yields null rather than an empty array, so callers must check for null.
        if (capabilities.size() != 0) {
            PermissionType[] types = new PermissionType[capabilities.size()];
            for (int i = 0; i < capabilities.size(); i++) {
                types[i] = (PermissionType) capabilities.get(i);
            }
            return types;
        } else {
            return null;
        }
    }

    Vector capabilities = new Vector();

    HashMap capabilityMap = new HashMap();

    public final void addExtendCapability(String permCode) {
        DebugLog.logDebug("addExtendCapability..." + permCode);
        if (PermissionMap.permissionMap.containsKey(permCode)) {
            DebugLog.logDebug("addExtendCapability.1.." + permCode);

            String code = (String) PermissionMap.permissionMap.get(permCode);

            // Two lookups: raw code to mapped code, then mapped code to PermissionType; a miss at
            // either step adds nothing, and a repeated code is appended again.
            if (PermissionType.byCode.containsKey(code)) {
                DebugLog.logDebug("addExtendCapability.2.." + code);

                this.capabilities.add(PermissionType.byCode.get(code));
            }
        }
    }

}
