/*
 * Runs once per process before any activity. It compares the text form of the first signing
 * certificate with ProtectAppSheet.self. In a non-debug build, a mismatch shows an error toast,
 * starts SignatureErrorExitThread and skips the rest. Otherwise, if LogoActivity reports the
 * stored softVersion as current, it starts the update checker, requests the local service and
 * creates the shared appHandler.
 */
package com.dalvolia.acts;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.db.sheet.ProtectAppSheet;
import com.dalvolia.modules.UpdateChecker;
import com.dalvolia.util.DebugLog;

/**
 * MarketApplication, the application anchor.
 */
public class MarketApplication extends Application {

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static Handler appHandler = null;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            PackageManager pm = getPackageManager();
            Signature[] signs = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            DebugLog.logDebug("@@@!!!!!!!!!!sigs name=" + getPackageName());
            DebugLog.logDebug("@@@!!!!!!!!!!sigs=" + signs[0].toCharsString());
            if (!signs[0].toCharsString().equals(ProtectAppSheet.self)) {
                if (!DebugLog.debugEnabled) {
                    Toast.makeText(this, getString(R.string.errsign), 2000).show();
                    SignatureErrorExitThread exitThread = new SignatureErrorExitThread(this);
                    exitThread.start();
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        DebugLog.logDebug("@@@@@@@@@@@@@@@@MarketApplication............... oncreate");
        // If the stored version differs from the installed one, none of this startup work runs and
        // appHandler stays null.
        if (LogoActivity.isSoftVersionCurrent(this)) {
            LogoActivity.canLaunch();
            UpdateChecker.ensureThread();
            LogoActivity.startServiceIfNeeded(this);
            appHandler = new NoSpaceToastHandler(this);
        }

    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        DebugLog.logDebug("@@@@@@@@@@@@@@@@@@@MarketApplication............... onTerminate");

    }

}
