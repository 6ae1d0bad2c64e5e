/*
 * Handles an update button click. When AppListItemView allows downloads, it sets the activity's
 * updateRequested flag and sends the activity's handler a message with arg1 6 and the row's
 * UpdateAppRecord as obj.
 */
package com.dalvolia.acts.protectors;

import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dalvolia.acts.item.AppListItemView;
import com.dalvolia.db.records.UpdateAppRecord;
import com.dalvolia.util.DebugLog;

final class UpdateClickListener implements View.OnClickListener
{
    final DownloadQueueActy activity;
    int position;
    Button button;

    public UpdateClickListener(DownloadQueueActy acty, int position, Button button)
    {
        super();

        this.position = position;
        activity = acty;
        this.button = button;
    }

    @Override
    public final void onClick(View view)
    {
        try
        {
            DebugLog.logDebug(".........update onclick..........");
            // When downloads are not allowed, the click does nothing.
            if(AppListItemView.isDownloadAllowed())
            {
                activity.updateRequested = true;
                UpdateAppRecord updaterecord = (UpdateAppRecord)activity.updateRecords.get(position);
                Message message = activity.messageHandler.obtainMessage();
                message.arg1 = 6;
                message.obj = updaterecord;
                activity.messageHandler.sendMessage(message);
                DebugLog.logDebug("...........updateclick send update msg");
            }
        }
        catch(Exception exception)
        {
            // Any failure, such as a position no longer inside updateRecords, is swallowed and the
            // click is ignored.
            return;
        }
    }
}
