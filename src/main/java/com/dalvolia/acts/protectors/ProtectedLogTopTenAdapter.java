/*
 * Adapts ProtectedLogTopTen's protectedRecords to a list view that mixes section title rows with
 * app rows. Each app row shows an icon and name, a count button, and permission state icons. The
 * icons come from the app's ProtectAppRecord, read through topTen.db while the row is drawn. A
 * waiting row covers loading or a null list, and a no_app message row covers an empty list.
 */
package com.dalvolia.acts.protectors;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.db.records.ProtectAppRecord;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.util.DebugLog;

import java.util.ArrayList;

final class ProtectedLogTopTenAdapter extends BaseAdapter {

    final ProtectedLogTopTen topTen;

    public ProtectedLogTopTenAdapter(ProtectedLogTopTen topTen) {
        this.topTen = topTen;
    }

    public final int getCount() {
        ProtectedLogTopTen.showBlockCount(topTen);
        // an empty list keeps one row for the "no app" message
        return topTen.protectedRecords == null || topTen.protectedRecords.size() == 0 ? 1 : topTen.protectedRecords.size();
    }

    public final Object getItem(int position) {
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // The waiting row is returned for every position until the handler clears isLoading and
        // publishes the list.
        if (topTen.isLoading || topTen.protectedRecords == null) {
            topTen.getResources();
            return ProtectViews.waitingView(parent);
        } else {

            if (topTen.protectedRecords.size() == 0) {
                return ProtectViews.textMessageView(parent,
                        topTen.getString(R.string.no_app));
            }

            LinearLayout row = null;

            final ProtectedCommonHistoryRecord rec = (ProtectedCommonHistoryRecord) topTen.protectedRecords
                    .get(position);
            // Title records inflate toptentitle and show only their title; every other record gets
            // the full protectlogitem layout. convertView is never reused, so each call inflates a
            // new row, and the two row types can never be mixed up.
            if (rec.isTopTenTitle()) {
                row = (LinearLayout) topTen.getLayoutInflater().inflate(
                        R.layout.toptentitle, null);
                ((TextView) row.findViewById(R.id.title)).setText(rec.getTitle());
            } else {

                row = (LinearLayout) topTen.getLayoutInflater().inflate(
                        R.layout.protectlogitem, null);

                ((LinearLayout) row.findViewById(R.id.root))
                        .setBackgroundResource(R.drawable.list_selector);

                ImageView imageView = (ImageView) row.findViewById(R.id.appCofferListItemImage);
                TextView textView = (TextView) row.findViewById(R.id.appCofferListItemTitle);
                // If either the title or the icon is missing, fillAppInfo fills both views through
                // the package manager, with systemIcon passed along.
                if (rec.getTitle() == null || rec.getDrawable() == null) {
                    ProtectedLogTopTen.fillAppInfo(topTen.getPackageManager(),
                            imageView, textView, rec, topTen.systemIcon);
                } else {
                    textView.setText(rec.getTitle());
                    imageView.setImageDrawable(rec.getDrawable());
                }

                Button btn = (Button) row.findViewById(R.id.logcnt);
                // Allowed entries show getAllowCnt on the green_pot_inlist background. Other
                // entries show getCnt on the layout's own background, which is always fresh
                // because rows are newly inflated.
                if (rec.isAllow()) {
                    btn.setText(rec.getAllowCnt() + "");
                    btn.setBackgroundResource(R.drawable.green_pot_inlist);
                } else {
                    btn.setText(rec.getCnt() + "");
                }

                final LinearLayout emptyLayout = (LinearLayout) row.findViewById(R.id.empty_layout);
                final LinearLayout stateLayout = (LinearLayout) row.findViewById(R.id.state_layout);

                // Fetched through ProtectAppRecord.getOrCreate on every getView call, so this
                // database access runs on the thread that draws the list.
                ProtectAppRecord permission = ProtectAppRecord.getOrCreate(topTen.db,
                        rec.getPkg());
                // An empty record shows the empty layout instead of the state strip. INVISIBLE
                // keeps the space of whichever layout is hidden.
                if (permission.isEmpty()) {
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

                    ArrayList permissions = permission.getPermissions();

                    DebugLog.logDebug("permissionList size="
                            + permissions.size() + ",position=" + position);

                    // the state icons are rebuilt from the app's permission list
                    stateLayout.removeAllViews();

                    // Adds one ImageView per PermissionItem, in list order, with the permission's
                    // icon as its background; it is enabled only when the item is on. An empty
                    // permission list leaves the strip visible but with no icons.
                    for (int i = 0; i < permissions.size(); ++i) {
                        ImageView switchView = new ImageView(stateLayout.getContext());
                        switchView.setBackgroundResource(((PermissionItem) permissions.get(i)).
                                getPermission().getIcon());
                        switchView.setEnabled(((PermissionItem) permissions.get(i)).isOn());
                        stateLayout.addView(switchView);
                    }
                }
            }
            return row;
        }
    }
}
