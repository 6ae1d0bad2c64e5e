package com.dalvolia.acts.myxixi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.acts.protectors.DownloadQueueActy;

import java.util.HashMap;

/**
 * Started with a "url" extra. If the url already has a wash record it shows a toast, otherwise it
 * starts a background download; either way it finishes at once.
 */
public class MyXixiDownloadLuncherActivity extends Activity{
    Handler toastHandler = new LauncherToastHandler(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");;
        
        HashMap washMap = DownloadQueueActy.loadWashMap(this);
        String[] params = (String[]) washMap.get(url);
        
        if (params != null && params.length > 0) {
            String apkPath = null;
            // The second element holds the path of the original APK, used only to name it in the
            // message.
            if (params.length > 1 && params[1] != null && params[1].length()!=0) {
                apkPath = params[1];
            }
            String showMessage = getString(R.string.down_use_wash, "");
            if (apkPath != null) {
                String appLabel = "";
                try {
                    PackageManager packageManager = getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
                    packageInfo.applicationInfo.publicSourceDir = apkPath;
                    
                    appLabel = "\"" + packageInfo.applicationInfo.loadLabel(packageManager).toString() + "\"";
                }catch (Throwable e) {
                    appLabel = "";
                }
                showMessage = getString(R.string.down_use_wash, appLabel);
            }
            Toast.makeText(this, showMessage, Toast.LENGTH_SHORT).show();
            finish();
        }else {
            new ApkDownloadThread(this,url).start();
            finish();
        }
    }
}
