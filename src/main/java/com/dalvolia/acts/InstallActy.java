package com.dalvolia.acts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.modules.LocalService;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.WashVersion;

import java.io.File;

public class InstallActy extends Activity {

    /**
     * Holds the archive path between the uninstall request in onCreate and its result; while it is
     * null, onActivityResult ignores every call.
     */
    String pendingFilePath = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code and the saved path are tested, so the installer opens whatever the
        // user chose on the uninstall screen.
        if (requestCode == 1 && pendingFilePath != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(
                    Uri.parse("file://" + pendingFilePath),
                    "application/vnd.android.package-archive");

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        String path = bundle.getString("FILE_PATH");
        File file = new File(path);
        if (file.exists()) {
            // This ends true only when both the archive parse and the installed-package lookup
            // succeed. Any exception, such as NameNotFoundException for an app that is not on the
            // device, sets it false.
            boolean installFound = true;
            String pkg = null;

            try {
                PackageManager manager = getPackageManager();
                PackageInfo packageInfo = manager.getPackageArchiveInfo(path, 0);
                pkg = packageInfo.packageName;
                installFound = null != manager.getPackageInfo(pkg, 0);

            } catch (Exception ex) {
                installFound = false;
            }

            // When the package is unknown or not installed, no uninstall check is needed, so the
            // installer starts through LocalService and this activity closes.
            if (pkg == null || !installFound) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(
                        Uri.parse("file://" + path),
                        "application/vnd.android.package-archive");

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LocalService.instance.startActivity(intent);

                finish();
                return;
            }

            // With the SD card unmounted, only a toast is shown and the activity stays open.
            if (!AndroidUtils.isSdcardMounted()) {
                Toast.makeText(this, getString(R.string.sdcard_unmount_cannot_options), Toast.LENGTH_SHORT).show();

            } else {

                if (!file.exists()) return;

                boolean installed;
                try {
                    installed = getPackageManager().getPackageInfo(pkg, 0) != null;
                } catch (Throwable ex) {
                    installed = false;
                }

                if (installed) {
                    // uninstall the present package first when it does not match the archive
                    if (WashVersion.isWashInstalled(this, pkg) != WashVersion.hasWashVersionEntry(path)) {
                        Uri packageUri = Uri.fromParts("package", pkg, null);
                        Intent localIntent = new Intent("android.intent.action.DELETE", packageUri);
                        localIntent.setData(packageUri);
                        // Saved before the request so the same archive can be opened once the
                        // uninstall screen closes; returning without finish keeps this activity
                        // alive to receive request code 1.
                        pendingFilePath = path;
                        startActivityForResult(localIntent, 1);
                        return;
                    }
                }

                // The package is installed and the checks agree, so the installer opens directly
                // on the archive.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(
                        Uri.parse("file://" + path),
                        "application/vnd.android.package-archive");

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }

        }
    }
}
