/*
 * An activity that shows stored notification messages. onCreate shows a waiting layout and starts
 * NotificationLoadThread; initViews later swaps in the list layout, with a NotificationAdapter
 * over the shared messages list. The clean button posts a MSG_CLEAN message to
 * NotificationMngActyHandler, and any other click listener target finishes the activity. The
 * static bindMessage works out one message's app name and icon and writes them into row views.
 */
package com.dalvolia.acts;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.records.NameCacheRecord;
import com.dalvolia.db.records.NotifyMsg;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;

import java.util.ArrayList;

public class NotificationMngActy extends Activity
        implements View.OnClickListener {
    /**
     * If the data-store module is available, the name always comes from NameCacheRecord. Otherwise
     * it is the installed app's label, or the raw package name if the app is not found. The icon
     * is the installed app's icon, or softIcon. Example: an uninstalled package with no module
     * gets its package string and softIcon.
     */
    protected static void bindMessage(
            PackageManager pm,
            ImageView imageView,
            TextView textView,
            NotifyMsg nm,
            Drawable softIcon) {
        String pkgName = nm.getPkg();
        ApplicationInfo ai = null;

        try {
            // NameNotFoundException leaves ai null, and the package is then treated as not
            // installed.
            ai = pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        DataStoreModule mod = (DataStoreModule)
                LocalService.getModule(
                        ModuleId.MOD_DATASTORE);
        if (ai == null) {
            if (mod == null) {
                nm.setAppname(pkgName);
            } else {
                nm.setAppname(NameCacheRecord.
                        resolveAppName(mod, pkgName));
            }
            nm.setDrawable(softIcon);
        } else {

            if (mod != null) {

                nm.setAppname(NameCacheRecord.
                        resolveAppName(mod, pkgName));
            } else {
                nm.setAppname(ai.loadLabel(pm).
                        toString());
            }
            nm.setDrawable(ai.loadIcon(pm));
        }


        // Either view may be null. The NotifyMsg is still updated in that case.
        if (imageView != null) {
            imageView.setImageDrawable(nm.
                    getDrawable());
            imageView.invalidate();
        }
        if (textView != null) {
            textView.setText(nm.getAppname());
            textView.invalidate();
        }
    }

    Drawable defaultIcon = null;
    Button cleanButton;
    Button exitButton;
    FrameLayout messageLayout;
    ListView notifyList;
    int maxCount;
    /**
     * These values travel in Message.arg1.
     */
    static int MSG_LOAD = 0,
            MSG_CLEAN = 1;

    DBAdapter store = null;
    ArrayList messages = new ArrayList();
    Handler updateHandler =
            new NotificationMngActyHandler(this);

    final void initViews() {
        // Replaces the waiting layout that onCreate set.
        this.setContentView(R.layout.notifycontainer);
        cleanButton = findViewById(R.id.clean);
        exitButton = findViewById(R.id.exit);
        messageLayout =
                findViewById(R.id.
                        notifyMessageLayout);
        defaultIcon =
                this.getResources().
                        getDrawable(R.drawable.
                                systemappicon);
        notifyList = this.findViewById(R.id.listView);
        notifyList.setAdapter(
                new NotificationAdapter(this,
                        messages));
        maxCount =
                NotifyMsg.BLOCK_NOTIFY_CNT;
        // Fills the cleannotify string with NotifyMsg.BLOCK_NOTIFY_CNT.
        cleanButton.setText(this.getString(
                R.string.cleannotify, maxCount));
        cleanButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View button) {
        if (button == cleanButton) {
            Message msg = updateHandler.
                    obtainMessage();
            msg.arg1 = MSG_CLEAN;
            updateHandler.sendMessage(msg);
        } else {
            this.finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to be requested before the first setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.waitingview);
        new NotificationLoadThread(this).start();
    }
}
