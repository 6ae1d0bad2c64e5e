/*
 * Adapts ProtectedLog's permissionItems, a list of ProtectedLogEntry objects, to a list view. Each
 * app gets one row showing its icon, name, formatted time and count. While the log is loading or
 * the list is null, a waiting row is returned; an empty list gives one no_app message row. A
 * missing name or icon is filled in through ProtectedLog.bindPermissionItem.
 */
package com.dalvolia.acts.protectors;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.DebugLog;

final class ProtectedLogAdapter extends BaseAdapter {

    final ProtectedLog log;

    public ProtectedLogAdapter(ProtectedLog log) {
        this.log = log;
    }

    public final int getCount() {
        ProtectedLog.updateCountText(log);
        // A null list counts as 1 so a single waiting row is drawn, an empty one so that the "no
        // app" message is.
        return log.permissionItems == null || log.permissionItems.size() == 0 ? 1 : log.permissionItems.size();
    }

    public final Object getItem(int position) {
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // loading is checked before the list, so rows stay in the waiting state until the handler
        // publishes the new list and clears the flag.
        if (log.loading || log.permissionItems == null) {
            log.getResources();
            return ProtectViews.waitingView(parent);
        } else {

            if (log.permissionItems.size() == 0) {
                return ProtectViews.textMessageView(parent,
                        log.getString(R.string.no_app));
            }

            LinearLayout row = null;
            // Only a LinearLayout is reused. The waiting frame and the message TextView fail this
            // check, so a fresh history item is inflated in their place.
            if (convertView == null || !(convertView instanceof LinearLayout)) {
                DebugLog.logDebug("is protectapplistappitem");
                row = (LinearLayout) log.getLayoutInflater().inflate(
                        R.layout.protectedsumhistoryitem, null);
            } else {
                row = (LinearLayout) convertView;
            }

            ProtectedLogEntry item = (ProtectedLogEntry) log.permissionItems
                    .get(position);

            // Both branches set the background, because a recycled row keeps its previous one. Odd
            // positions get listsndstyle and even positions get list_selector.
            if (position % 2 == 1) {
                ((LinearLayout) row.findViewById(R.id.root))
                        .setBackgroundResource(R.drawable.listsndstyle);
            } else {
                ((LinearLayout) row.findViewById(R.id.root))
                        .setBackgroundResource(R.drawable.list_selector);
            }

            ImageView imageView = (ImageView) row
                    .findViewById(R.id.appCofferListItemImage);
            TextView textView = (TextView) row
                    .findViewById(R.id.appCofferListItemTitle);
            // If either the name or the icon is missing, bindPermissionItem fills both views, with
            // systemAppIcon passed along.
            if (item.appName == null || item.icon == null) {
                ProtectedLog.bindPermissionItem(log.getPackageManager(),
                        imageView, textView, item, log.systemAppIcon);
            } else {
                textView.setText(item.appName);
                imageView.setImageDrawable(item.icon);
            }

            TextView labeltxv = (TextView) row.findViewById(R.id.date);
            // item.time is in milliseconds, and the pattern is the date pattern from
            // AndroidUtils.getDatePattern with " kk:mm" appended.
            labeltxv.setText(DateFormat
                    .format(AndroidUtils.getDatePattern(null) + " kk:mm",
                            item.time).toString());

            Button btn = (Button) row.findViewById(R.id.logcnt);
            // Appending an empty string turns the int into text; passing the int alone to setText
            // would be read as a string resource id.
            btn.setText(item.count + "");
            return row;
        }
    }
}
