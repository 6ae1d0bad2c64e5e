/*
 * Bridges page JavaScript in a WebView to the app. Methods marked @JavascriptInterface let the
 * page check storage and network, queue a download, open the installer, launch an app, report a
 * problem, go home or load a URL. getStatus turns a package name into a numeric state, using the
 * PackageManager entry and the DownLoadInfoRecord table. statusCallback pushes a state back to the
 * page by loading a javascript: URL that calls set_status. The WebView passed to the constructor
 * supplies the Context for toasts, and several methods swallow exceptions so a failed call just
 * returns to the page.
 */
package com.dalvolia.acts;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.db.records.DownLoadInfoRecord;
import com.dalvolia.modules.DownloadManager;
import com.dalvolia.modules.LocalService;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.DebugLog;
import com.dalvolia.util.UrlCheckThread;

import java.io.File;

/**
 * JSInterface, handle client's javascript call.
 */
public class JSInterface {
    private WebView webView;

    public JSInterface(WebView webView) {
        this.webView = webView;
    }

    /**
     * Returns 2 when the package is installed and compareVersions(versionCode, installed
     * versionName) is 0 or less, and 3 for any other installed case. If the package is not
     * installed: 0 when there is no record, 1 when the record is not DOWNFINISHED, and 4 when it
     * is finished and its file is present or cannot be checked.
     */
    public static int getStatus(String pkg, String versionCode) {
        PackageManager manager;
        int status = 0;
        try {
            manager = LocalService.instance.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(pkg, 0);

            if (AndroidUtils.compareVersions(versionCode, packageInfo.versionName) <= 0) {
                status = 2;

            } else {
                status = 3;
            }

        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logDebug("getStatus pkg==" + pkg);
            DownLoadInfoRecord download = DownLoadInfoRecord.findByPkgName(pkg);
            if (download == null) {
                status = 0;
            } else {
                if (download.getDownstatus() != DownLoadInfoRecord.DOWNFINISHED) {
                    status = 1;
                } else {
                    // A finished record whose saved file is missing is deleted, so the next query
                    // for this package returns 0. With the card unmounted the file cannot be
                    // checked, and the result stays 4.
                    if (AndroidUtils.isSdcardMounted() && AndroidUtils.isPathMissing("/sdcard/apkdownload" + File.separator + download.getSavefile())) {
                        download.delete();
                        status = 0;
                    } else {
                        DebugLog.logDebug(".....DOWNDED....");
                        status = 4;
                    }
                }
            }

        }
        return status;
    }

    @JavascriptInterface
    public int checkstatus() {
        DebugLog.logDebug("checkstatus.....");
        if (!AndroidUtils.isSdcardMounted()) {
            Toast.makeText(this.webView.getContext(),
                    this.webView.getContext().getText(R.string.sdcard_unmount_cannot_options),
                    Toast.LENGTH_SHORT).show();
            return 0;

        } else if (!UrlCheckThread.getNetWorkState()) {
            Toast.makeText(this.webView.getContext(),
                    this.webView.getContext().getText(R.string.netunavailable),
                    Toast.LENGTH_SHORT).show();

            return 0;
        } else {
            return 1;
        }
    }
    /**
     * Start a download unless the package already has a download record.
     *
     * @param name
     * @param url
     * @param pkg
     */
    @JavascriptInterface
    public void download(String name, String url, String pkg) {
        try {
            DebugLog.logDebug("download pkg is " + pkg);
            url.lastIndexOf("/");
            String filename = url;
            // The icon address comes from the download URL by text replacement, for example
            // .../app/x.apk becomes .../logo/x.png.
            filename = (filename + "").replace("/app/", "/logo/");
            filename = filename.replace(".apk", ".png");
            DebugLog.logDebug("icon..." + filename);
            DebugLog.logDebug("url..." + url);
            // An existing record for pkg, in any state, blocks a second download; the page
            // supplies only name, url and pkg, and the remaining arguments are fixed literals.
            DownLoadInfoRecord record = DownLoadInfoRecord.findByPkgName(pkg);
            if (record == null) {
                DownloadManager.startDownload(url, name, "1.5m", "1.0", filename, null, false, pkg, "0");
            }
        } catch (Exception ex) {
            if (DebugLog.debugEnabled) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * error report
     *
     * @param apkid
     */
    @JavascriptInterface
    public void errorReport(String apkid) {
        // NEW_TASK is set because the activity is started from LocalService, not from an activity
        // context.
        Intent in = new Intent(this.webView.getContext(), QuestionActy.class);
        in.putExtra("APKID", apkid);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LocalService.instance.startActivity(in);
    }

    @JavascriptInterface
    public void goback() {
        HotApp.instance.loadHome();
    }

    /**
     * install app
     *
     * @param pkg
     */
    @JavascriptInterface
    public void installApp(String pkg) {
        try {
            DebugLog.logDebug("install pkg is " + pkg);

            if (!AndroidUtils.isSdcardMounted()) {
                Toast.makeText(this.webView.getContext(),
                        this.webView.getContext().getText(R.string.sdcard_unmount_cannot_options),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The record is marked as installing before the file is checked. The installer
                // opens only if the saved file exists under /sdcard/apkdownload; a missing record
                // throws and the catch below ends the call silently.
                DownLoadInfoRecord rec = DownLoadInfoRecord.findByPkgName(pkg);
                rec.setInstallstatus(DownLoadInfoRecord.installing);
                String savefile = "/sdcard/apkdownload" + File.separator + rec.getSavefile();

                File file = new File(savefile);
                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent
                            .setDataAndType(
                                    Uri.parse("file://" + savefile),
                                    "application/vnd.android.package-archive");

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LocalService.instance.startActivity(intent);
                }
            }

        } catch (Exception ex) {
        }
    }

    @JavascriptInterface
    public void loadUrl(String url) {
        DebugLog.logDebug("js loadUrl=" + url);
        try {
            this.webView.loadUrl(url);
        } catch (Exception ex) {
        }
    }

    @JavascriptInterface
    public void runApp(String pkg) {
        try {
            DebugLog.logDebug("pkg is " + pkg);

            PackageManager manager = LocalService.instance.getPackageManager();
            // getLaunchIntentForPackage returns null when the package has no launcher entry or is
            // not installed, which leads to the toast.
            Intent intent = manager.getLaunchIntentForPackage(pkg);
            if (intent == null) {
                Toast.makeText(this.webView.getContext(),
                        this.webView.getContext().getText(R.string.app_cannot_start_toast),
                        Toast.LENGTH_SHORT).show();
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LocalService.instance.startActivity(intent);
            }
        } catch (Throwable ex) {
            DebugLog.logException(ex);
        }
    }

    /**
     * Called from Java rather than from the page, to report a new status for pkg to the page's
     * set_status function; with no WebView it does nothing.
     */
    public void statusCallback(String pkg, int status) {
        DebugLog.logDebug("..statusCallback.");
        if (this.webView == null) {
            return;
        }
        try {
            // pkg sits inside a single-quoted JavaScript string, so it is escaped first; status is
            // an int and needs no escaping. Example: pkg abc with status 3 loads
            // javascript:set_status('abc',3).
            String strUrl = "javascript:set_status('" + escapeJsString(pkg) + "'," + status + ")";
            DebugLog.logDebug(".....jsinterface....statusCallback...");
            this.webView.loadUrl(strUrl);
        } catch (Exception ex) {
        }
    }

    /**
     * Each quote, backslash, angle bracket, ampersand, percent sign, control character below 0x20
     * and the line separators U+2028 and U+2029 becomes a backslash, a u and four hex digits;
     * every other character is copied unchanged. The percent sign is escaped because loadUrl
     * URL-decodes the javascript: text. String.valueOf turns a null value into the text null.
     */
    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c == '%' || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
