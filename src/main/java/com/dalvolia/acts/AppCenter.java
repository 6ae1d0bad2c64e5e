package com.dalvolia.acts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.dalvolia.R;
import com.dalvolia.acts.protectors.DownloadQueueActy;
import com.dalvolia.acts.protectors.OptimizationApp;
import com.dalvolia.acts.qrcode.LauncherActivity;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.modules.AppCenterSettings;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.Reloadable;
import com.dalvolia.util.DebugLog;

import java.lang.ref.WeakReference;

/**
 * Tab host for the app center; tab order sets the indices used by setCurrentTab: 0 main, 1 my
 * apps, 2 log, 3 downloads, 4 settings.
 */
public class AppCenter extends MultiActivity implements Reloadable
{

    /**
     * Weak so this static reference does not keep a destroyed activity alive; it is cleared again
     * in onDestroy.
     */
    static WeakReference instance = null;
    TabHost tabHost;
    TabWidget tabWidget = null;
    boolean fromNotify = false;
    View spareView = null;
    boolean fromNetNotify = false;
    boolean fromBlockNotify = false;
    int pageIndex = 0;

    /**
     * When opened from a notification, closing returns to the existing main screen, and the flags
     * prevent stacking another copy of it.
     */
    public void finish()
    {
        super.finish();
        DebugLog.logDebugWithTag("test", " fromnotify=" + this.fromNotify);
        if (this.fromNotify)
        {
            // 回到主页面
            Intent intent = new Intent(this, GridMainActy.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    int titleRes;

    protected void onCreate(Bundle bundle)
    {
        this.showReturn = true;
        super.onCreate(bundle);
        DebugLog.logDebug("new appcenter...................");
        instance = new WeakReference(this);
        titleRes = R.string.app_name;
        // Without the running local service this screen cannot work, so the app restarts through
        // the logo screen and this activity closes.
        if (LocalService.instance == null)
        {
            Intent i = new Intent(this, LogoActivity.class);
            startActivity(i);
            finish();
        }
        else
        {
            this.setContentView(R.layout.tabview);
            // 设置标题
            super.setWindowTitle(getString(R.string.app_name));
            DisplayMetrics metric = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metric); // 获取屏幕信息
            this.getApplication();
            // Saves the screen height in pixels for shared use elsewhere in the app.
            MarketApplication.screenHeight = metric.heightPixels;
            //===============获得标签主机========================   
            this.tabHost = this.getTabHost();
            this.tabHost.setOnTabChangedListener(new AppCenterTabChangeListener(this));
            // Only reads launch options when extras are present; otherwise the defaults of false
            // and page 0 stay in place.
            if (this.getIntent().getExtras() != null)
            {
                this.fromNetNotify = this.getIntent().getExtras()
                                .getBoolean("netnotify", false);
                this.fromBlockNotify = this.getIntent().getExtras()
                                .getBoolean("blocknotify", false);
                this.pageIndex = this.getIntent().getExtras().getInt("PAGEINDEX");
                DebugLog.logDebug("appcenter pageindex=" + this.pageIndex);
            }
            // 添加新标签==========主页============================            
            Intent mainIntent = new Intent().setClass(this, LauncherActivity.class);
            addTab(this.getString(R.string.mainpage), R.drawable.mainpage, mainIntent);
            // ===========我的应用====================================            
            Intent myAppIntent = new Intent().setClass(this, OptimizationApp.class);
            addTab(this.getString(R.string.myapp), R.drawable.myappicon, myAppIntent);
            // 启动的时候加载下日志
            this.loadHistoryCount();
            // =====系统日志==================
            Intent logIntent = new Intent().setClass(this, SecSettingActy.class);
            String label = this.getString(R.string.syslog);
            View tabView = LayoutInflater.from(this.tabHost.getContext()).inflate(
                            R.layout.logtabitemicon, null);
            Button button = tabView.findViewById(R.id.tab);
            this.sharedButton = tabView.findViewById(R.id.tip);
            // The badge is hidden when the count is zero and otherwise shows the count.
            if (this.historyCount == 0)
                this.sharedButton.setVisibility(View.INVISIBLE);
            else
                this.sharedButton.setText(String.valueOf(this.historyCount));
            button.setBackgroundResource(R.drawable.blocklog);
            button.setText(label);
            TabHost.TabSpec specs = this.tabHost.newTabSpec(label).setIndicator(tabView).setContent(logIntent);
            this.tabHost.addTab(specs);
            // ===========下载管理=======================            
            Intent downloadIntent = new Intent().setClass(this, DownloadQueueActy.class);
            addTab(this.getString(R.string.downmng), R.drawable.downqueueicon, downloadIntent);
            // ======中心设置============================
            Intent settingIntent = new Intent().setClass(this, AppCenterSettingActy.class);
            addTab(this.getString(R.string.centersetting),
                            R.drawable.appcenter_setting_icon,
                            settingIntent);
            DebugLog.logDebug("fromnetnotify=" + this.fromNetNotify);
            // Index 3 is the download tab; the requested sub-page is handed to it through a static
            // field before it is shown.
            if (this.fromNetNotify)
            {
                DownloadQueueActy.defaultTab = this.pageIndex;
                this.tabHost.setCurrentTab(3);
                DebugLog.logDebug("Appcenter fromnetnotify pageIndex=" + this.pageIndex);
            }
            // Index 2 is the log tab. Both branches reset selectedIndex to 0.
            if (this.fromBlockNotify)
            {
                SecSettingActy.selectedIndex = 0;
                this.tabHost.setCurrentTab(2);
            }
            else
                SecSettingActy.selectedIndex = 0;
            super.setReturnVisible(false);
            // 加载历史记录
            ProtectedCommonHistoryRecord.addBlockListener(this);
            DebugLog.logDebug("appcenter oncreater sucessful...");
        }
    }

    /**
     * Builds a tab with the shared icon layout; the label also serves as the tab tag, so labels
     * must be unique.
     */
    private void addTab(String label, int resid, Intent intent)
    {
        View tabView = LayoutInflater.from(this.tabHost.getContext()).inflate(
                        R.layout.tabitemicon, null);
        Button button = tabView.findViewById(R.id.tab);
        button.setBackgroundResource(resid);
        button.setText(label);
        TabHost.TabSpec specs = this.tabHost.newTabSpec(label).setIndicator(tabView).setContent(intent);
        this.tabHost.addTab(specs);
    }

   
    /**
     * Posts the refresh to the handler with arg1 = 2 instead of updating views here; any failure
     * is ignored.
     */
    @Override
    public final void reload()
    {
        try
        {
            DebugLog.logDebug("appcenter .........refresh.............");
            Message message = handler.obtainMessage();
            message.arg1 = 2;
            handler.sendMessage(message);
        }
        catch (Exception ex)
        {
            // 刷新失败时忽略
        }
    }

    protected void onDestroy()
    {
        DebugLog.logDebug("appcenter  ondestroy.....");
        ProtectedCommonHistoryRecord.removeBlockListener(this);
        instance = null;
        DebugLog.logDebug("appcenter  call ondestroy.....");
        super.onDestroy();
    }

    /**
     * Refreshes the title button on each resume so it matches the current login state.
     */
    protected void onResume()
    {
        DebugLog.logDebug("bbbbbbbbbbb   appcenter onresume...");
        super.onResume();
        if (AppCenterSettings.loginStatus)
        {
            super.setTitleButtonText(getString(R.string.exitlogin));
        }
        else
        {
            super.setTitleButtonText(getString(R.string.userlogin));
        }
    }

    boolean initialized = false;

   
}
