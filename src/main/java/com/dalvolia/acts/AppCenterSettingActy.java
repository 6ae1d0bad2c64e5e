package com.dalvolia.acts;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.modules.AppCenterSettings;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.SettingCache;
import com.dalvolia.util.DebugLog;

/**
 * Settings list; the item constants are list positions that must match AppCenterSettingAdapter's
 * rows.
 */
public class AppCenterSettingActy extends SingleActivity
{
    AppCenterSettingAdapter adapter;

    ListView listView;
    int itemCount = 11;
    int itemNotifyHeader = 0;
    // 通知开关
    int itemBlockNotify = 1;
    // 声音开关
    int itemSoundNotify = 2;
    // 震动开关
    int itemVibrateNotify = 3;
    int itemInstallHeader = 4;
    // 下载完成后立即安装
    int itemInstallRightNow = 5;
    // 显示权限列表
    int itemInstallPermissionTip = 6;
    int itemCacheHeader = 7;
    // 清空缓存
    int itemClearCache = 8;
    int itemHelpHeader = 9;
    // 关于帮助
    int itemAboutHelp = 10;
    int option4 = 4;
    int option5 = 5;
    int option6 = 6;
    int option7 = 7;
    int option8 = 8;
    int option9 = 9;
    int option10 = 10;
    int option11 = 11;
    int option12 = 12;
    int option13 = 13;
    int option14 = 14;
    int option15 = 15;
    int defaultFlag = 0;
    int defaultCount = 0;
    long startTime = 0;

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.appcentersetting);
        setTitle(R.string.syssetting);
        listView = findViewById(R.id.dataview);
        adapter = new AppCenterSettingAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SettingItemClickListener(this));
    }
    
    /**
     * Toggles the clicked setting, saves it to SettingCache, and refreshes the list; clear-cache
     * and about-help return early.
     */
    final void handleItemClick(int clickItem)
    {
        boolean lastValue = false;
        DebugLog.logDebug("clickItem =" + clickItem);
        if (clickItem == this.itemClearCache)
        {
            try
            {
                DataStoreModule store = (DataStoreModule)LocalService.getModule(ModuleId.MOD_DATASTORE);
                // The data store is unavailable while the service is stopped, so the click is
                // dropped.
                if (store == null)
                {
                    DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
                    return;
                }
                ProtectedCommonHistoryRecord.deleteAll(store.getDatabase());
                Toast.makeText(this, R.string.cachehavecleand, Toast.LENGTH_SHORT).show();
            }
            catch (Exception ex)
            {
                if (DebugLog.debugEnabled)
                {
                    ex.printStackTrace();
                }
            }
            return;
        }
        if (clickItem == itemAboutHelp)
        {
            Intent help = new Intent(this,AboutHelp.class);
            startActivity(help);
            return;
        }
        if (clickItem == this.itemBlockNotify)
        {
            // 切换通知开关
            lastValue = AppCenterSettings.blockNotify;
            if (!lastValue)
            {
                AppCenterSettings.blockNotify = true;
            }
            else
            {
                AppCenterSettings.blockNotify = false;
            }
            SettingCache.getInstance(this).putBoolean("APPCENT_BLOCKNOTIFY",
                            AppCenterSettings.blockNotify);
        }
        else
            if (clickItem == this.itemSoundNotify)
            {
                // 切换声音
                if (!AppCenterSettings.blockNotify)
                    return;
                lastValue = AppCenterSettings.soundNotify;
                if (!lastValue)
                {
                    AppCenterSettings.soundNotify = true;
                }
                else
                {
                    AppCenterSettings.soundNotify = false;
                }
                SettingCache.getInstance(this).putBoolean("APPCENT_SOUNDNOTIFY",
                                AppCenterSettings.soundNotify);
            }
        else
            if (clickItem == this.itemVibrateNotify)
            {
                // 切换震动
                if (!AppCenterSettings.blockNotify)
                    return;
                lastValue = AppCenterSettings.vibrateNotify;
                if (!lastValue)
                {
                    AppCenterSettings.vibrateNotify = true;
                }
                else
                {
                    AppCenterSettings.vibrateNotify = false;
                }
                SettingCache.getInstance(this).putBoolean("APPCENT_VIBRATENOTIFY",
                                AppCenterSettings.vibrateNotify);
            }
        else
            if (clickItem == this.itemInstallRightNow)
            {
                lastValue = AppCenterSettings.installRightNow;
                if (!lastValue)
                {
                    AppCenterSettings.installRightNow = true;
                }
                else
                {
                    AppCenterSettings.installRightNow = false;
                }
                SettingCache.getInstance(this).putBoolean("APPCENT_INSTALLRIGHTNOW",
                                AppCenterSettings.installRightNow);
            }
        else
            if (clickItem == this.itemInstallPermissionTip)
            {
                lastValue = AppCenterSettings.installPermissionTip;
                if (!lastValue)
                {
                    AppCenterSettings.installPermissionTip = true;
                }
                else
                {
                    AppCenterSettings.installPermissionTip = false;
                }
                SettingCache.getInstance(this).putBoolean("APPCENT_INSTALLPERMISSIONTIP",
                                AppCenterSettings.installPermissionTip);
            }
         
        adapter.notifyDataSetChanged();
    }

    protected void onDestroy()
    {
        DebugLog.logDebug("appcenterSettingActy");
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        // The Back key closes this screen; every key returns true, so all
        // other keys are consumed.
        case KeyEvent.KEYCODE_BACK:
            finish();
        }
        return true;
    }
}
