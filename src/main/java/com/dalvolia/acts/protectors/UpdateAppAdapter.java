/*
 * Backs DownloadQueueActy's update list with the activity's updateRecords list. A null list gives
 * one waiting row. Otherwise each record becomes a row with an icon, a title, the new version, an
 * Update button and an optional description, and a record that can't be read gives a no-app
 * message row. Each count query also refreshes the activity's count text, and each button gets a
 * listener bound to its row position.
 */
package com.dalvolia.acts.protectors;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.db.records.UpdateAppRecord;

final class UpdateAppAdapter extends BaseAdapter
{
    final DownloadQueueActy activity;

    public UpdateAppAdapter(DownloadQueueActy acty)
    {
        super();

        activity = acty;
    }

    @Override
    public final int getCount()
    {
        activity.updateCountText();
        // A null list counts as 1, so the waiting row shows. An empty list gives zero rows.
        return (activity.updateRecords == null ? 1 : activity.updateRecords.size());
    }

    @Override
    public final Object getItem(int i)
    {
        return null;
    }

    @Override
    public final long getItemId(int i)
    {
        return 0L;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View result;
        if(activity.updateRecords == null)
        {
            activity.getResources();
            result = ProtectViews.waitingView(viewgroup);
        } 
        else
        {
            UpdateAppRecord record = null;
            try
            {
                // An out-of-range index or any other failure is swallowed and leaves record null,
                // so the row shows the no-app message instead.
                record = (UpdateAppRecord)activity.updateRecords.get(i);
            }
            catch(Exception exception)
            {
            }
            if(record == null)
            {
                result = ProtectViews.textMessageView(viewgroup, activity.getString(R.string.no_app));
            } 
            else
            {
                LinearLayout layout;
                // Only a LinearLayout is reused as the row; anything else is replaced by a fresh
                // inflation of updateappitem.
                if(view != null && view instanceof LinearLayout)
                    layout = (LinearLayout)view;
                else
                    layout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.updateappitem, null);
                result = layout;

                ((LinearLayout)layout.findViewById(R.id.root)).setBackgroundResource(R.drawable.list_selector);
                ImageView icon = (ImageView)layout.findViewById(R.id.icon);
                // A non-null result is shown at once; the callback is handed over so the loader
                // can set the icon on this ImageView later.
                Drawable drawable = activity.iconLoader.loadIconAsync(record.getPkg(), new ImageViewDrawableCallback(activity, icon));
                if(drawable != null)
                    icon.setImageDrawable(drawable);
                ((TextView)layout.findViewById(R.id.appname)).setText(record.getTitle());
                ((TextView)layout.findViewById(R.id.appversionsize)).setText(activity.getString(R.string.newversion, record.getAppServerVersion()));
                Button button = (Button)layout.findViewById(R.id.install);
                button.setText(R.string.updateapp);
                // A new listener on each bind carries the current position, so a recycled row's
                // button acts on the record that row now shows.
                button.setOnClickListener(new UpdateClickListener(activity, i, button));
                TextView desc = (TextView)layout.findViewById(R.id.desc);
                // An empty or null description hides the field so a recycled row
                // shows no stale text; a recycled row hidden so shows the field again.
                desc.setVisibility(View.VISIBLE);
                if(record.getDesc() != null && record.getDesc().length() > 0)
                    desc.setText(activity.getString(R.string.updatememo, record.getDesc()));
                else
                    desc.setVisibility(View.GONE);
            }
        }
        return result;
    }
}
