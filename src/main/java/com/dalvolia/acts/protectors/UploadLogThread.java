/*
 * Builds a permission log for one app or for all protected apps on a background thread and posts
 * it as an uplog request. With packageName set, it sends that app's guid and permission entries.
 * With packageName null, it joins the entries of every protected app that has permissions into one
 * batch string. Empty data skips the post and sends a success or fail code to the activity's
 * handler instead. An exception while starting the post also sends the fail code. The activity
 * itself is passed to the async post.
 */
package com.dalvolia.acts.protectors;

import android.os.Message;

import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.records.ProtectAppRecord;
import com.dalvolia.db.sheet.DeviceInfo;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.HttpUtil;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.NetWorkStateReceiver;
import com.dalvolia.util.DebugLog;
import com.dalvolia.util.WashVersion;

import java.util.ArrayList;
import java.util.HashMap;

final class UploadLogThread extends Thread {
	
    final UploadDialogActy activity;
    
    UploadLogThread( UploadDialogActy act ) { activity = act; }
	
    @Override
    public final void run() {
	    LocalService.getModule(ModuleId.MOD_DATAUPLOAD);
        String uplogUrl = "http://www.search-service.example/AppSearch/search";
        HashMap<String, String> uplogParams = new HashMap<String, String>();
        UploadDialogActy.buildApkVersionList();
        uplogParams.put("method", "uplog");
        // Index 3 of the device info array is sent as the imei parameter in both modes.
        String[] deviceInfo = DeviceInfo.getDeviceInfo();
        DataStoreModule dsm = (DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE);
        DBAdapter db = dsm.getDatabase();
        if (activity.packageName != null) {// 1. uplog
            DebugLog.logDebug("uplog app..........");
            // Every ".apk" occurrence is removed from the guid before it is sent as apkid.
            uplogParams.put("apkid", WashVersion.getGuid(LocalService.instance, activity.packageName).replace(".apk", ""));
            ArrayList<PermissionItem> permissions = ProtectAppRecord.getOrCreate(db, activity.packageName).getPermissions();
            // Entries are shortCode,state pairs joined by semicolons, with state 1 for on and 0
            // for off; for example two items with codes A and B, only A on, give A,1;B,0.
            StringBuilder permString = new StringBuilder();
            if (permissions != null && permissions.size() > 0) {
                for (int i = 0; i < permissions.size(); i++) {
                    if (i > 0) { permString.append(";"); }
                    permString.append(permissions.get(i).getPermission().getShortCode()); permString.append(",");
                    if (permissions.get(i).isOn()) { permString.append("1"); }
                    else { permString.append("0"); }
                }
            } else {// 无权限记录
                // An app with no permission records reports success without posting anything.
                Message message = activity.handler.obtainMessage();
                message.arg1 = UploadDialogActy.successCode;
                activity.handler.sendMessage(message);
                return;
            }
            uplogParams.put("uptype", "upapplog");
            uplogParams.put("permissionid", permString.toString());
            uplogParams.put("imei", deviceInfo[3]);
        } else {// 2.batch uplog
            DebugLog.logDebug("uplog batch..........");
            ArrayList<ProtectAppRecord> protectAppRecords = ProtectAppRecord.getAll(db);
            // With no protected apps nothing is posted, and the outcome follows only the
            // connectivity flag: success when connected, fail otherwise.
            if (protectAppRecords == null || protectAppRecords.size() <= 0) {
                if (NetWorkStateReceiver.connected) {
                    Message message = activity.handler.obtainMessage();
                    message.arg1 = UploadDialogActy.successCode;
                    activity.handler.sendMessage(message);
                } else {
                    Message message = activity.handler.obtainMessage();
                    message.arg1 = UploadDialogActy.failCode;
                    activity.handler.sendMessage(message);
                }
                return;
            }// 无记录
            // 拼权限字符串
            StringBuilder permString = new StringBuilder();
            // idx counts only apps actually written, so the # separator goes only between written
            // entries, never first and never for skipped apps.
            int idx = 0;
            for (int pi = 0; pi < protectAppRecords.size(); pi++) {
                // The loop overwrites activity.packageName with each app in turn, so after a batch
                // run it holds the last record's package.
                activity.packageName = protectAppRecords.get(pi).getPkg();
                String apkId = WashVersion.getGuid(LocalService.instance, activity.packageName).replace(".apk", "");
                ArrayList<PermissionItem> permissions = ProtectAppRecord.getOrCreate(db,
                        activity.packageName).getPermissions();
                if (permissions == null || permissions.size() <= 0) { continue; }
                // Each app becomes apkId@entries and apps are joined by #; for example apps x and
                // y give x@A,1;B,0#y@C,1.
                if (idx > 0) { permString.append("#"); }
                permString.append(apkId);
                permString.append("@");
                for (int i = 0; i < permissions.size(); i++) {
                    if (i > 0) { permString.append(";"); }
                    permString.append(permissions.get(i).getPermission().getShortCode()); permString.append(",");
                    if (permissions.get(i).isOn()) { permString.append("1"); }
                    else { permString.append("0"); }
                }
                idx++;
            }
            uplogParams.put("uptype", "upbatchlog");
            uplogParams.put("permissionid", permString.toString());
            DebugLog.logDebug("permissionid=" + permString.toString());
            uplogParams.put("imei", deviceInfo[3]);
        }
        try {// 上传
            // Only an exception thrown by postAsync itself lands in the catch and is reported as
            // the fail code.
            HttpUtil.postAsync(uplogUrl, uplogParams, activity);
        } catch (Exception ex) {
            Message message = activity.handler.obtainMessage();
            message.arg1 = UploadDialogActy.failCode;
            activity.handler.sendMessage(message);
            if(DebugLog.debugEnabled) ex.printStackTrace();
        }
	}
	
}
