/*
 * Shows a cancellable waiting dialog while UploadLogThread runs for the package named in the PKG
 * extra, which may be null. The outcome comes back through receive, which maps reply command 100
 * to successCode and anything else to failCode for UploadResultHandler. buildApkVersionList scans
 * a download folder on external storage and joins each archive's id and version.
 */
package com.dalvolia.acts.protectors;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.dalvolia.R;
import com.dalvolia.acts.CustomAlertDialog;
import com.dalvolia.acts.DialogBuilder;
import com.dalvolia.modules.DataReceiver;
import com.dalvolia.modules.LocalService;
import com.dalvolia.util.DebugLog;
import com.dalvolia.util.WashVersion;

import java.io.File;
import java.nio.ByteBuffer;

public class UploadDialogActy extends Activity implements DataReceiver {
    LinearLayout rootLayout = null;
    /**
     * Values placed in arg1 for UploadResultHandler: 1 for success, 0 for failure.
     */
    static int successCode = 1;
    static int failCode = 0;
    CustomAlertDialog dialog = null;
    String packageName = null;
    Handler handler = new UploadResultHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload);
        rootLayout = (LinearLayout) findViewById(R.id.root);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.packageName = bundle.getString("PKG");
        } else {
            this.packageName = null;
        }
        DialogBuilder dialogBuilder = new DialogBuilder(this)
                .setTitle(this.getString(R.string.submitprocess))
                .setView(ProtectViews.waitingDialogView(rootLayout))
                .setNegativeButton(this.getString(R.string.cancel), new UploadCancelListener(this))
                .setOnKeyListener(new UploadKeyListener(this)).setIcon();

        dialog = dialogBuilder.create();
        dialog.show();
        (new UploadLogThread(this)).start();
    }

    public static String buildApkVersionList() {
        String result = "";
        try {
            // listFiles gives null when the folder is missing or unreadable; the loop then throws
            // and the outer catch leaves the result empty.
            File[] fileList = new File("/sdcard/apkdownload").listFiles();
            PackageManager pm = LocalService.instance.getPackageManager();
            boolean first = true;
            StringBuilder sb = new StringBuilder();

            for (File f : fileList) {
                // A failure on one file, such as an archive the package manager cannot parse,
                // skips just that file.
                try {
                    // first turns false only after a complete entry, giving entries joined by @ as
                    // id#version, for example a#1.0@b#2.0 for two archives.
                    if (!first) {
                        sb.append("@");
                    }
                    DebugLog.logDebug("f.getAbsolutePath()=" + f.getAbsolutePath());
                    String version = pm.getPackageArchiveInfo(f.getAbsolutePath(), 0).versionName;
                    // The id is whatever readGuidFromJar returns, with any ".apk" removed.
                    String apkId = WashVersion.readGuidFromJar(f.getAbsolutePath()).replace(".apk", "");
                    DebugLog.logDebug("apkid==" + apkId + " version=" + version);
                    sb.append(apkId).append("#").append(version);
                    first = false;
                } catch (Throwable wtf) {
                }
            }
            result = sb.toString();

        } catch (Throwable e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public final void receive(ByteBuffer buf) {
        int cmd = buf.getInt();

        Message msg = handler.obtainMessage();
        // Only the command is read from the reply; nothing after it is used.
        if (cmd == 100) {
            msg.arg1 = UploadDialogActy.successCode;
        } else {
            msg.arg1 = UploadDialogActy.failCode;
        }
        handler.sendMessage(msg);
    }
}
