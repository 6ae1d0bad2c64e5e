/*
 * Static helpers for the protection screens. They hold groups of Android permission names and map
 * a package's requested permissions to PermissionType values through a per-app capability map.
 * They also store an app's permissions as ProtectAppRecord rows and build the status views
 * (waiting, network or service error, no app, plain message) that the list adapters return in
 * place of data rows. Both AppPermissions factories first check the package with
 * WashVersion.isWashInstalled and return null when it fails, so callers must handle null.
 */
package com.dalvolia.acts.protectors;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.records.ProtectAppRecord;
import com.dalvolia.db.records.ProtectRecord;
import com.dalvolia.util.DebugLog;
import com.dalvolia.util.WashVersion;

import java.util.ArrayList;

public final class ProtectViews {
    /**
     * Permission-name groups, each created and filled once by the static initializer below. The
     * fields are public and not final, so other code can replace them or change their contents.
     */
    public static ArrayList internetPermissions = null;
    public static ArrayList sendSmsPermissions = null;
    public static ArrayList callPermissions = null;
    public static ArrayList storagePermissions = null;
    public static ArrayList locationPermissions = null;
    public static ArrayList smsPermissions = null;
    public static ArrayList contactPermissions = null;
    public static ArrayList contactPermissionsSecond = null;
    public static ArrayList phoneStatePermissions = null;

    public static ProtectRecord currentRecord = null;

    static {
        internetPermissions = new ArrayList();
        internetPermissions.add("android.permission.INTERNET");

        sendSmsPermissions = new ArrayList();
        sendSmsPermissions.add("android.permission.SEND_SMS");

        callPermissions = new ArrayList();
        callPermissions.add("android.permission.CALL_PHONE");
        callPermissions.add("android.permission.CALL_PRIVILEGED");

        storagePermissions = new ArrayList();
        storagePermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");

        locationPermissions = new ArrayList();
        locationPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
        locationPermissions.add("android.permission.ACCESS_FINE_LOCATION");
        locationPermissions.add("android.permission.ACCESS_GPS");

        smsPermissions = new ArrayList();
        smsPermissions.add("android.permission.READ_SMS");
        smsPermissions.add("android.permission.WRITE_SMS");

        contactPermissions = new ArrayList();
        contactPermissions.add("android.permission.READ_CONTACTS");
        contactPermissions.add("android.permission.WRITE_CONTACTS");

        // Holds the same two names as contactPermissions, in a separate list.
        contactPermissionsSecond = new ArrayList();
        contactPermissionsSecond.add("android.permission.READ_CONTACTS");
        contactPermissionsSecond.add("android.permission.WRITE_CONTACTS");

        phoneStatePermissions = new ArrayList();
        phoneStatePermissions.add("android.permission.READ_PHONE_STATE");
    }

    /**
     * Looks up each permission the package requests in appInfo.capabilityMap. A hit gives a
     * unified code string, and when PermissionType.byCode knows that code, the matching
     * PermissionType is added to appInfo.capabilities. Permissions missing from the map, and codes
     * missing from byCode, are skipped. A null or empty requestedPermissions array changes
     * nothing.
     */
    public static void addSupportedPermissions(PackageInfo packageInfo,
                                               AppInfo appInfo) {
        String pkg = packageInfo.packageName;
        String[] requestPermissions = packageInfo.requestedPermissions;
        if (requestPermissions != null && requestPermissions.length != 0) {
            for (int i = 0; i < requestPermissions.length; ++i) {
                boolean isSupport = appInfo.capabilityMap != null &&
                        appInfo.capabilityMap.containsKey(requestPermissions[i]);
                if (isSupport) {
                    DebugLog.logDebug("isSupport=" + requestPermissions[i]);
                    String permission = requestPermissions[i];
                    // This repeats the isSupport test, so unifyPermission is null here only if the
                    // map itself stores null for that key.
                    String unifyPermission = (appInfo.capabilityMap != null &&
                            appInfo.capabilityMap.containsKey(permission)) ?
                            (String) appInfo.capabilityMap.get(permission) : null;
                    DebugLog.logDebug("addPermission=" + unifyPermission);
                    if (PermissionType.byCode.containsKey(unifyPermission)) {
                        appInfo.capabilities.add(PermissionType.byCode.get(unifyPermission));
                    }
                }
            }
        }
    }

    /**
     * Writes one ProtectAppRecord permission row per PermissionType, using its short code and
     * network flag. A null array instead writes a single row with code 0 and flag 0, so the
     * package still gets a row. An empty array writes nothing.
     */
    public static void insertProtectApps(DBAdapter dbAdapter, PermissionType[] permissions, String pkg) {
        if (permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                DebugLog.logDebug("insertProtectApp " + pkg + " permission"
                        + permissions[i].getShortCode());

                ProtectAppRecord.insertPermission(dbAdapter, pkg,
                        permissions[i].getShortCode(), permissions[i].getNetworkFlag());
            }
        } else {
            DebugLog.logDebug("insertProtectApp " + pkg + " permission is null");
            ProtectAppRecord.insertPermission(dbAdapter, pkg, (short) 0, (short) 0);
        }
    }

    /**
     * Inflates the neterror layout and centres it with FrameLayout params that fill the parent;
     * those params only take effect once the view is added to a FrameLayout. Being clickable, the
     * view consumes touches on it.
     */
    public static View netErrorView(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.neterror,
                null);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        view.setLayoutParams(params);
        view.setClickable(true);
        return view;
    }

    /**
     * Built the same way as netErrorView, but with the noapp layout. Its msg text is set from the
     * string resource msgId, and it is wrap-content sized and centred.
     */
    public static View noAppView(Activity activity, int msgId) {
        View view = activity.getLayoutInflater().inflate(R.layout.noapp, null);
        TextView textView = (TextView) view.findViewById(R.id.msg);
        textView.setText(msgId);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        view.setLayoutParams(params);
        view.setClickable(true);
        return view;
    }

    /**
     * Like netErrorView, but wrap-content sized. It gets the activity from the parent view's
     * context, which must be an Activity or the cast throws ClassCastException.
     */
    public static View netErrorSmallView(View parent) {
        Activity activity = (Activity) parent.getContext();
        View view = activity.getLayoutInflater().inflate(R.layout.neterror,
                null);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        view.setLayoutParams(params);
        view.setClickable(true);
        return view;
    }

    /**
     * Uses the serviceerror layout, with the same wrap-content sizing and activity lookup as
     * netErrorSmallView.
     */
    public static View serviceErrorView(View parent) {
        Activity activity = (Activity) parent.getContext();
        View view = activity.getLayoutInflater().inflate(R.layout.serviceerror,
                null);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        view.setLayoutParams(params);
        view.setClickable(true);
        return view;
    }

    /**
     * Builds a list row for the loading state: the waitingview layout, wrap-content and centred,
     * inside a transparent, clickable FrameLayout. The parent's context must be an Activity.
     */
    public static View waitingView(final View parent) {
        FrameLayout frame = new FrameLayout(parent.getContext());

        Activity activity = (Activity) parent.getContext();
        View view = activity.getLayoutInflater().inflate(R.layout.waitingview,
                null);
        TextView text = (TextView) view.findViewById(R.id.message);
        text.setBackgroundColor(0xff00);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        view.setLayoutParams(params);
        frame.addView(view);

        // AbsListView params let the frame serve as a list row. The frame takes the parent's
        // current size, which is 0 by 0 if the parent has not been laid out yet.
        frame.setLayoutParams(new AbsListView.LayoutParams(
                parent.getWidth(), parent.getHeight()));
        frame.setBackgroundColor(0x00000000);
        frame.setClickable(true);
        return frame;
    }

    /**
     * Same construction as waitingView, using the newwaiting layout.
     */
    public static View newWaitingView(final View parent) {
        FrameLayout frame = new FrameLayout(parent.getContext());

        Activity activity = (Activity) parent.getContext();
        View view = activity.getLayoutInflater().inflate(R.layout.newwaiting,
                null);
        TextView text = (TextView) view.findViewById(R.id.message);
        text.setBackgroundColor(0xff00);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        view.setLayoutParams(params);
        frame.addView(view);

        frame.setLayoutParams(new AbsListView.LayoutParams(
                parent.getWidth(), parent.getHeight()));
        frame.setBackgroundColor(0x00000000);
        frame.setClickable(true);
        return frame;
    }

    /**
     * Same construction as waitingView, using the waitviewfordialog layout.
     */
    public static View waitingDialogView(final View parent) {
        FrameLayout frame = new FrameLayout(parent.getContext());

        Activity activity = (Activity) parent.getContext();
        View view = activity.getLayoutInflater().inflate(
                R.layout.waitviewfordialog, null);
        TextView text = (TextView) view.findViewById(R.id.message);
        text.setBackgroundColor(0xff00);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        view.setLayoutParams(params);
        frame.addView(view);

        frame.setLayoutParams(new AbsListView.LayoutParams(
                parent.getWidth(), parent.getHeight()));
        frame.setBackgroundColor(0x00000000);
        frame.setClickable(true);
        return frame;
    }

    /**
     * Builds a list-row TextView as large as the parent, with msg in opaque black centred text on
     * a transparent background. Unlike the waiting views, it works with any context, not only an
     * Activity.
     */
    public static View textMessageView(final View parent, String msg) {
        TextView textView = new TextView(parent.getContext());

        textView.setLayoutParams(new AbsListView.LayoutParams(
                parent.getWidth(), parent.getHeight()));
        textView.setText(msg);
        textView.setTextColor(0xff000000);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(0x00000000);
        textView.setClickable(true);
        return textView;
    }

    /**
     * Returns the result of WashVersion.isWashInstalled for the package. Any exception counts as
     * false, and its stack trace is printed only when debug logging is on.
     */
    public static boolean isPackageValid(Context context, PackageInfo packageinfo) {
        boolean result = false;
        try {
            result = WashVersion.isWashInstalled(context, packageinfo.packageName);
        } catch (Exception e) {

            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null for a package that fails isPackageValid. Otherwise it returns an AppPermissions
     * holding the package name, the versionName as appDescription, and the label loaded through
     * the package manager as appName.
     */
    public static AppPermissions createPackageInfo(Context context,
                                                   PackageInfo packageinfo) {
        AppPermissions coffer = null;
        String pkgName = packageinfo.packageName;
        if (!isPackageValid(context, packageinfo)) {
            return coffer;
        }

        coffer = new AppPermissions(pkgName);
        coffer.appDescription = packageinfo.versionName;
        coffer.appName = packageinfo.applicationInfo.loadLabel(
                context.getPackageManager()).toString();
        return coffer;
    }

    /**
     * Unlike createPackageInfo, this records applicationInfo.flags and the supported permissions
     * rather than the version and label. When readManifestInfo returns null, the permissions field
     * is not assigned here.
     */
    public static AppPermissions createFullPackageInfo(Context context, PackageInfo packageInfo) {
        DebugLog.logDebug("genMyPackageInfo");
        AppPermissions coffer = null;
        String pkgName = packageInfo.packageName;
        if (!isPackageValid(context, packageInfo)) {
            return coffer;
        }

        coffer = new AppPermissions(pkgName);
        coffer.flags = packageInfo.applicationInfo.flags;
        AppInfo appInfo = WashVersion.readManifestInfo(context, pkgName);
        if (appInfo != null) {
            // This must run before getCapabilities is read, because it is what adds the package's
            // supported types to appInfo.capabilities.
            addSupportedPermissions(packageInfo, appInfo);
            coffer.permissions = appInfo.getCapabilities();
        }
        return coffer;
    }
}
