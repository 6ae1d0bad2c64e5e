/*
 * Feeds a list view with rows from one of three ProtectActivity lists, chosen by listMode: 0 reads
 * systemAppList, 1 reads userAppList, and any other value reads grantedPermissionList. While the
 * activity is loading or pendingRecords is null, a waiting row stands in for the data. Each app
 * row shows the record's title and icon, filled through ProtectActivity.bindRecordInfo when either
 * is missing. It also shows a strip of per-permission state views whose visibility and enabled
 * state come from the record's values.
 */
package com.dalvolia.acts.protectors;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.db.records.ProtectRecord;
import com.dalvolia.util.DebugLog;

final class ProtectRecordAdapter extends BaseAdapter {

    final ProtectActivity activity;

    int listMode;

    public ProtectRecordAdapter(ProtectActivity activity, int listMode) {
        this.activity = activity;
        this.listMode = listMode;
    }

    /**
     * Refreshes the activity's count text on every call. It returns 1 while pendingRecords is null
     * so getView can draw the single waiting row; otherwise it returns the size of the list picked
     * by listMode. An empty list therefore yields 0 rows.
     */
    public final int getCount() {
        activity.updateCountText();
        return activity.pendingRecords == null ? 1 : listMode == 0 ? activity.systemAppList.size() :
                (listMode == 1 ? activity.userAppList.size() : activity.grantedPermissionList.size());
    }

    public final Object getItem(int position) {
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // The loading flag is checked first, so the waiting row is returned for every position
        // while loading, even when pendingRecords is already set.
        if (activity.loading || activity.pendingRecords == null) {
            activity.getResources();
            return ProtectViews.waitingView(parent);
        }

        ProtectRecord info = null;
        // Any exception from the lookup, such as a position out of range for the chosen list,
        // leaves info null, and the row becomes the no_app message.
        try {
            if (listMode == 0) {
                info = (ProtectRecord) activity.systemAppList.get(position);
            } else if (listMode == 1) {
                info = (ProtectRecord) activity.userAppList.get(position);
            } else {
                info = (ProtectRecord) activity.grantedPermissionList.get(position);
            }
        } catch (Exception e) {
        }
        if (info == null) {
            return ProtectViews.textMessageView(parent,
                    activity.getString(R.string.no_app));
        }

        LinearLayout row = null;
        // convertView is reused only when it is a LinearLayout. A recycled waiting FrameLayout or
        // message TextView fails this check, so a fresh item layout is inflated instead.
        if (convertView == null || !(convertView instanceof LinearLayout)) {
            DebugLog.logDebug("is protectapplistappitem");
            row = (LinearLayout) activity.getLayoutInflater()
                    .inflate(R.layout.protectapplistappitem, null);
        } else {
            row = (LinearLayout) convertView;
        }

        // Odd positions get listsndstyle and even ones get list_selector, giving alternating rows.
        // Both branches must set the background, because a recycled row keeps whatever background
        // it had before.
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
        // If either the title or the icon is missing, bindRecordInfo fills both views through the
        // package manager, with systemAppIcon passed along. Otherwise the values cached on the
        // record are shown directly.
        if (info.getTitle() == null || info.getDrawable() == null) {
            ProtectActivity.bindRecordInfo(activity.getPackageManager(),
                    imageView, textView, info, activity.systemAppIcon);
        } else {
            textView.setText(info.getTitle());
            imageView.setImageDrawable(info.getDrawable());
        }

        final LinearLayout emptyLayout = (LinearLayout) row
                .findViewById(R.id.empty_layout);
        final LinearLayout stateLayout = (LinearLayout) row
                .findViewById(R.id.state_layout);

        // A record with no permissions swaps the state strip for the empty layout. INVISIBLE,
        // unless GONE, keeps each layout's space, so the row height does not change between the
        // two cases.
        if (info.isNoPermission()) {
            stateLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            stateLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);

            View sms = row.findViewById(R.id.state_sms);
            View gnet = row.findViewById(R.id.state_gnet);
            View imei = row.findViewById(R.id.state_imei);
            View call = row.findViewById(R.id.state_call);
            View gps = row.findViewById(R.id.state_gps);
            View readcontact = row.findViewById(R.id.state_readcontact);
            View readsms = row.findViewById(R.id.state_readsms);
            View readcall = row.findViewById(R.id.state_readcall);

            // -1: permission not requested, 1: permission on
            sms.setVisibility(info.getMessage() == -1 ? View.GONE : View.VISIBLE);
            // Any value other than -1 and 1, such as 0, leaves the icon visible but disabled, so a
            // requested permission that is switched off still appears. The same rule applies to
            // all eight icons below.
            sms.setEnabled(info.getMessage() == 1);

            gnet.setVisibility(info.getNet() == -1 ? View.GONE : View.VISIBLE);
            gnet.setEnabled(info.getNet() == 1);

            imei.setVisibility(info.getImei() == -1 ? View.GONE : View.VISIBLE);
            imei.setEnabled(info.getImei() == 1);

            call.setVisibility(info.getTelephone() == -1 ? View.GONE : View.VISIBLE);
            call.setEnabled(info.getTelephone() == 1);

            gps.setVisibility(info.getGps() == -1 ? View.GONE : View.VISIBLE);
            gps.setEnabled(info.getGps() == 1);

            readcontact.setVisibility(info.getContact() == -1 ? View.GONE : View.VISIBLE);
            readcontact.setEnabled(info.getContact() == 1);

            readsms.setVisibility(info.getSmsrcd() == -1 ? View.GONE : View.VISIBLE);
            readsms.setEnabled(info.getSmsrcd() == 1);

            readcall.setVisibility(info.getCallrcd() == -1 ? View.GONE : View.VISIBLE);
            readcall.setEnabled(info.getCallrcd() == 1);
        }

        return row;
    }
}
