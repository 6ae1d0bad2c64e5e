package com.dalvolia.acts.myxixi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.acts.protectors.DownloadQueueActy;
import com.dalvolia.db.records.NameCacheRecord;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.DownloadManager;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.util.AndroidUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * List row for one app entry: shows label, version, size, icon and wash status, and its button
 * either queues a wash download or opens the download queue.
 */
public class AppInfoView
    extends FrameLayout
    implements View.OnClickListener {
    
    AppEntry appInfo = null;
    /**
     * True when the row shows an installed package; false when it shows a loose APK file on
     * storage.
     */
    boolean installedMode = true;
    
    TextView titleView = null;
    TextView descView = null;
    TextView sizeView = null;
    ImageView iconView = null;
    TextView statusView = null;
    TextView pathView = null;
    
    public AppInfoView(Context context, boolean installedMode) {
        super(context);
        this.installedMode = installedMode;
        initViews();
    }
    
    public AppInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    
    public AppInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    /**
     * Receives the result of AppInfoLoaderThread on the thread that created this view, so view
     * updates run there.
     */
    Handler handler = new AppInfoViewHandler(this) ;
    
    /**
     * Fills entry in place and returns it. Synchronized on the class, so only one loader resolves
     * package info at a time.
     */
    protected synchronized static AppEntry loadAppInfo(PackageManager pm, AppEntry entry, Drawable defaultIcon, boolean installedMode) {
        String path = "";
        PackageInfo packageInfo = null;
        // Installed mode looks the package up by name; file mode parses the archive at filePath.
        if (installedMode) {
            path = entry.packageName;
            try {
                packageInfo = pm.getPackageInfo(path, 0);
            }catch (PackageManager.NameNotFoundException e) {
            }
        } else {
            path = entry.filePath;
            try {
                packageInfo = pm.getPackageArchiveInfo(path, 0);
                // Setting publicSourceDir lets loadLabel and loadIcon read resources from the
                // archive; any failure here leaves packageInfo null or path as the file path.
                packageInfo.applicationInfo.publicSourceDir = path;
                path = packageInfo.packageName;
            }catch (Exception e) {
            }
        }
        DataStoreModule datastore = (DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE);
        // When no package info is available, the label falls back to the name cache, or to the raw
        // path if the datastore module is absent, and the icon is the default.
        if (packageInfo == null) {
            if (datastore == null) {
                entry.label = path;
            }else{
                entry.label = NameCacheRecord.resolveAppName(datastore, path);
            }
            entry.icon = defaultIcon;
        }else {
            entry.label = packageInfo.applicationInfo.loadLabel(pm).toString();
            entry.icon = packageInfo.applicationInfo.loadIcon(pm);
            entry.versionName = packageInfo.versionName;
            entry.sizeText = AndroidUtils.formatFileSize(new File(packageInfo.applicationInfo.publicSourceDir).length());
            entry.filePath = packageInfo.applicationInfo.publicSourceDir;
        }
        return entry;
    }
    
    private void initViews() {
        addView(((Activity)getContext()).getLayoutInflater().inflate(R.layout.myxixi_listappitem, null));
        titleView = findViewById(R.id.title);
        descView = findViewById(R.id.desc);
        sizeView = findViewById(R.id.size);
        iconView = findViewById(R.id.icon);
        statusView = findViewById(R.id.status);
        pathView = findViewById(R.id.path);
        
        (findViewById(R.id.button)).setOnClickListener(this);
    }
    
    /**
     * Reassigning the same entry only redraws it (its wash status may have changed). An entry
     * without an icon is loaded on a background thread, and the row is drawn now with whatever the
     * entry already holds.
     */
    public final void setAppInfo(AppEntry entry) {
        if (appInfo != entry) {
            appInfo = entry;
            if (appInfo.icon == null) {
                new AppInfoLoaderThread(this,entry).start();
            }
        }
        updateViews(entry);
    }
    
    /**
     * Ignores results for an entry this row no longer shows, since recycled rows may receive a
     * late loader message.
     */
    public final void updateViews(AppEntry info) {
        if (appInfo == info) {
            titleView.setText(info.label);
            descView.setText(getContext().getString(R.string.myapp_desc, info.versionName));
            sizeView.setText(info.sizeText);
            iconView.setImageDrawable(info.icon);
            
            HashMap washMap = DownloadQueueActy.loadWashMap(getContext());
            
            String[] params = (String[]) washMap.get(info.filePath);
            if (installedMode) {
                // Installed apps are keyed by their backup copy in the backup folder rather than
                // their own path, matching the path onClick copies to.
                params = (String[])washMap.get(new File(MyXixiActivity.getSaveDir(),"unwash."+info.packageName+".apk").getAbsolutePath());
            }
            if (params!=null) {
                // A non-empty fifth element marks a finished wash; any other record means it is
                // still in progress.
                if (params.length>4 && params[4] != null && params[4].length()>0) {
                    statusView.setText(R.string.myxixi_status_washed);
                }else {
                    statusView.setText(R.string.myxixi_status_washing);
                }
                
                ((Button)findViewById(R.id.button)).setText(R.string.myxixi_statusbutton);
            }else {
                statusView.setText(R.string.myxixi_status_unwash);
                ((Button)findViewById(R.id.button)).setText(R.string.myxixi_xixibutton);
            }
            if (!installedMode) {
                pathView.setText(info.filePath);
            }
        }
    }
    
    /**
     * Dispatches on the button's current text: the wash label starts a wash, any other label opens
     * the download queue.
     */
    @Override
    public void onClick(View v) {
        if (appInfo.filePath != null) {
            CharSequence text = ((Button)v).getText();
            if (text.equals(getContext().getString(R.string.myxixi_xixibutton))) {
                String path = null;
                if (installedMode) {
                    try {
                        // Installed APKs are first copied into the backup folder so the wash works
                        // on a copy; on any error path stays null.
                        File f = new File(MyXixiActivity.getSaveDir(),"unwash."+appInfo.packageName+".apk");
                        FileInputStream in = new FileInputStream(appInfo.filePath);
                        FileOutputStream fout = new FileOutputStream(f);
                        byte[] buff = new byte[1024];
                        int cnt = -1;
                        while ((cnt = in.read(buff))>0) {
                            fout.write(buff, 0, cnt);
                        }
                        in.close();
                        fout.close();
                        path = f.getAbsolutePath();
                    }catch (Exception e) {
                    }
                }else {
                    path = appInfo.filePath;
                }
                
                HashMap washMap = DownloadQueueActy.loadWashMap(getContext());
                String[] params = (String[]) washMap.get(path);
                
                // An existing record means this file was already queued, so only a toast is shown,
                // naming the original APK when its path is in the second element.
                if (params != null && params.length > 0) {
                    String apkPath = null;
                    if (params.length > 1 && params[1] != null && params[1].length()!=0) {
                        apkPath = params[1];
                    }
                    String showMessage = getContext().getString(R.string.down_use_wash, "");
                    if (apkPath != null) {
                        String appLabel = "";
                        try {
                            PackageManager packageManager = getContext().getPackageManager();
                            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
                            packageInfo.applicationInfo.publicSourceDir = apkPath;
                            
                            appLabel = "\"" + packageInfo.applicationInfo.loadLabel(packageManager).toString() + "\"";
                        }catch (Throwable e) {
                            appLabel = "";
                        }
                        showMessage = getContext().getString(R.string.down_use_wash, appLabel);
                    }
                    Toast.makeText(getContext(), showMessage, Toast.LENGTH_SHORT).show();
                }else if (path != null) {
                    // Source and target are both path, so the queue is keyed by the same path that
                    // updateViews looks up. A copy that failed queues nothing.
                    DownloadManager.startDownload(path,appInfo.label, "1.5m", appInfo.versionName, "", path, false, appInfo.packageName, "");
                    ((Button)v).setText(R.string.myxixi_status_button);
                    // Refreshing the matching adapter redraws every visible row with the new
                    // status.
                    if (getContext() instanceof MyXixiActivity) {
                        if (installedMode) {
                            ((MyXixiActivity)getContext()).installedAdapter.notifyDataSetChanged();
                        }else {
                            ((MyXixiActivity)getContext()).apkAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }else { 
                Intent intent = new Intent(getContext(), DownloadQueueActy.class);
                getContext().startActivity(intent);
            }
        }
    }
    
    
    
}
