/*
 * Turns the activity's selected protected apps into list rows, with a waiting row while loading
 * and a message row when there is nothing to show. getCount refreshes the activity's app count on
 * every call. In view mode 2 it returns one row per selected app, and otherwise one placeholder
 * row. getView reuses a LinearLayout row when given one and alternates row backgrounds by
 * position. It fills the title and icon from the record or binds them through the package manager,
 * then shows one state icon per permission.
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

final class AppListAdapter extends BaseAdapter {
	final UnOptimizationApp activity;
	/**
	 * Only mode 2 lists the selected apps; any other mode yields a single row with no record,
	 * which renders the no-app message.
	 */
	int viewMode = 2;
	public AppListAdapter(UnOptimizationApp act) { activity = act; }
	@Override
	public final int getCount() {
		UnOptimizationApp.updateAppCount(activity);
		// One row is reserved for the waiting or message view when no data is loaded or no app is
		// selected.
		return activity.appList == null ? 1
				: (viewMode == 2 && activity.selectedApps.size() > 0 ? activity.selectedApps.size() : 1);
	}
	@Override
	public final Object getItem(int position) { return position; }
	@Override
	public final long getItemId(int position) { return position; }
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// While loading, or before any list is set, every row is the waiting view regardless of
		// position.
		if( activity.loading || activity.appList == null ) {
			activity.getResources();
			view = ProtectViews.waitingView(parent);
		} else {
			ProtectRecord pr = null;
			// An index past the end of selectedApps throws here and is swallowed, leaving pr null
			// so the row falls back to the no-app message; with an empty list getCount still
			// returns 1, so position 0 takes this path.
			try {
				if (viewMode == 2) {
					pr = (ProtectRecord) activity.selectedApps.get(position);
				}
			} catch (Exception ex) {
			}
			if (pr == null) {
				view = ProtectViews.textMessageView(parent, activity.getString(R.string.no_app));
			} else {
				LinearLayout item = null;
				if (convertView != null && convertView instanceof LinearLayout) {
					item = (LinearLayout) convertView;
					view = item;
				} else {
					DebugLog.logDebug("is protectapplistappitem");
					item = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.nprotectapplistappitem, null);
					
					view = item;
				}
				// 区分单双行
				if (position % 2 == 1) {
					((LinearLayout)item.findViewById(R.id.root)).setBackgroundResource(R.drawable.listsndstyle);
				} else {
					((LinearLayout)item.findViewById(R.id.root)).setBackgroundResource(R.drawable.list_selector);
				}
				ImageView icon = (ImageView) item.findViewById(R.id.appCofferListItemImage);
				TextView appName = (TextView) item.findViewById(R.id.appCofferListItemTitle);
	            LinearLayout eL = (LinearLayout)item.findViewById(R.id.empty_layout);  
	            LinearLayout sL = (LinearLayout)item.findViewById(R.id.state_layout);  
				// A record missing either its title or its drawable is filled through bindRecord
				// with the package manager and the activity's systemIcon; otherwise the cached
				// values are used directly.
				if (pr.getTitle() == null || pr.getDrawable() == null) {
					UnOptimizationApp.bindRecord(activity.getPackageManager(), icon, appName, pr,
							activity.systemIcon);
				} else {
					appName.setText(pr.getTitle());
					icon.setImageDrawable(pr.getDrawable());
				}
				// Records flagged as having no permission show the empty layout in place of the
				// state icons; INVISIBLE keeps the space of both layouts reserved so rows keep one
				// height.
				if(pr.isNoPermission()) {
				    sL.setVisibility(View.INVISIBLE);    
				    eL.setVisibility(View.VISIBLE);
				} else {
				    sL.setVisibility(View.VISIBLE);    
				    eL.setVisibility(View.INVISIBLE);
				    View imgSMS = item.findViewById(R.id.state_sms);
				    View imgNET = item.findViewById(R.id.state_gnet);
				    View imgIMEI = item.findViewById(R.id.state_imei);
				    View imgPHONE = item.findViewById(R.id.state_call);
				    View imgGPS = item.findViewById(R.id.state_gps);
				    View imgXLVIEW = item.findViewById(R.id.state_readcontact);
				    View imgSMSVIEW = item.findViewById(R.id.state_readsms);
				    View imgCALLVIEW = item.findViewById(R.id.state_readcall);
				    // Each permission value maps the same way: -1 hides its icon, 1 shows it
				    // enabled, and any other value shows it disabled; for example a getNet of 0
				    // leaves the network icon visible but not enabled.
				    imgSMS.setVisibility(pr.getMessage() == -1 ? View.GONE : View.VISIBLE);
				    imgSMS.setEnabled(pr.getMessage() == 1);
				    imgNET.setVisibility(pr.getNet() == -1 ? View.GONE : View.VISIBLE);
				    imgNET.setEnabled(pr.getNet() == 1);
				    imgIMEI.setVisibility(pr.getImei() == -1 ? View.GONE : View.VISIBLE);
				    imgIMEI.setEnabled(pr.getImei() == 1);
				    imgPHONE.setVisibility(pr.getTelephone() == -1 ? View.GONE : View.VISIBLE);
				    imgPHONE.setEnabled(pr.getTelephone() == 1);
				    imgGPS.setVisibility(pr.getGps() == -1 ? View.GONE : View.VISIBLE);
				    imgGPS.setEnabled(pr.getGps() == 1);
				    imgXLVIEW.setVisibility(pr.getContact() == -1 ? View.GONE : View.VISIBLE);
				    imgXLVIEW.setEnabled(pr.getContact() == 1);
				    imgSMSVIEW.setVisibility(pr.getSmsrcd() == -1 ? View.GONE : View.VISIBLE);
				    imgSMSVIEW.setEnabled(pr.getSmsrcd() == 1);
				    imgCALLVIEW.setVisibility(pr.getCallrcd() == -1 ? View.GONE : View.VISIBLE);
				    imgCALLVIEW.setEnabled(pr.getCallrcd() == 1);
				}
			}
		}
		return view;
	}
}
