/*
 * Backs the protected-app list of OptimizationApp. It shows a waiting row while the app's loaded
 * flag is set or no source list exists, and an empty view when the displayed list is empty.
 * Otherwise it shows one row per displayed record with icon, title, version, apk size and a strip
 * of permission state icons. The handler builds a new adapter and clears loaded once the records
 * are ready.
 */
package com.dalvolia.acts.protectors;

import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.db.records.ProtectAppRecord;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.DebugLog;

import java.io.File;
import java.util.ArrayList;

final class ProtectAppAdapter extends BaseAdapter{
	
	final OptimizationApp app;
	
	/**
	 * sourceList only signals whether data exists, with null meaning still waiting; rows are read
	 * from records.
	 */
	ArrayList sourceList = null;
	ArrayList records = null;
	/**
	 * Only mode 1 shows records; any other mode gives one row, which renders as the no-app message
	 * when records is non-empty.
	 */
	int mode = 1;
	
	public ProtectAppAdapter(OptimizationApp ctx, ArrayList sourceList, ArrayList records){
		app = ctx;
		this.sourceList = sourceList;
		this.records = records;
	}
	
	public ProtectAppRecord getRecord(int position){
    	// Returns null past the end, so tapping the placeholder row of an empty list opens
    	// nothing.
    	return (records != null) && (position < records.size())?(ProtectAppRecord)records.get(position):null;
    }

	@Override
	public int getCount() {
		OptimizationApp.updateAppCount(app);
		// For example, 4 records in mode 1 give 4 rows; a null source list, another mode or an
		// empty list gives a single placeholder row.
		return (sourceList == null || mode != 1 || records == null || records.size() <= 0)?1:records.size();
	}

	@Override
	public Object getItem(int position) {
		return getRecord(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;
		if(app.loaded){
			app.getResources();
			// The waiting view is stored as app.emptyView so that the handler's code 2 message can
			// update its text.
			app.emptyView = view = ProtectViews.newWaitingView(parent);
		}
		else{
			if(sourceList == null){
				app.getResources();
				app.emptyView = view = ProtectViews.newWaitingView(parent);
			}
			else{
				if(records.size() == 0){
					view = app.createEmptyView(parent);
				}
				else{
					ProtectAppRecord record = null;
					try {
						record = (mode==1)?(ProtectAppRecord)records.get(position):null;
					} catch (Exception e) {
						record = null;
					}
					if(record == null){
						view = ProtectViews.textMessageView(parent, app.getString(R.string.no_app));
					}else{
						LinearLayout commonLayout = null;
						if(convertView != null	&&
								convertView instanceof LinearLayout){
							commonLayout = (LinearLayout)convertView;
						}else{
							commonLayout = (LinearLayout)app.getLayoutInflater().inflate(R.layout.nprotectapplistappitem,null);
						}
						// Odd positions get a second background, so rows alternate.
						if(position%2==1){
							commonLayout.findViewById(R.id.root).setBackgroundResource(R.drawable.listsndstyle);			
						}
						else{
							commonLayout.findViewById(R.id.root).setBackgroundResource(R.drawable.list_selector);
						}
						
						ImageView img = (ImageView)commonLayout.findViewById(R.id.appCofferListItemImage);
						TextView titleview = (TextView)commonLayout.findViewById(R.id.appCofferListItemTitle);
						// The cached title and drawable are used only when both are set; otherwise
						// bindRecordView fills the views using the package manager.
						if(record.getTitle() != null && record.getDrawable() != null){
							titleview.setText(record.getTitle());
							img.setImageDrawable(record.getDrawable());
						}else{
							OptimizationApp.bindRecordView(app.getPackageManager(), img, titleview, record, app.fallbackIcon);
						}
						
						TextView versionView = (TextView)commonLayout.findViewById(R.id.appCofferListItemDes);
				        TextView sizeView = (TextView)commonLayout.findViewById(R.id.size);
				        double size = 0;
				        String version = "";
				        String sizeDisplay = "";
				        PackageInfo info;
						// Size is the byte length of the app's public apk file. If the package
						// lookup fails, for example because the package is no longer installed,
						// the version and size stay empty.
						try {
							info = app.getPackageManager().getPackageInfo(record.getPkg(), 0);
							File file = new File(info.applicationInfo.publicSourceDir);
				        	size = file.length();
				        	version = info.versionName;
				        	version = app.getString(R.string.myapp_desc, version);
				        	sizeDisplay = AndroidUtils.formatFileSize(size);
						} catch (Exception e) {
							DebugLog.logException(e);
						}
				        versionView.setText(version);
				        sizeView.setText(sizeDisplay);
				        
						LinearLayout emptyLayout = (LinearLayout)commonLayout.findViewById(R.id.empty_layout);
						LinearLayout stateLayout = (LinearLayout)commonLayout.findViewById(R.id.state_layout);
						
						// INVISIBLE rather than GONE keeps the space of both layouts in the row.
						if(record.isEmpty()){
							stateLayout.setVisibility(View.INVISIBLE);
							emptyLayout.setVisibility(View.VISIBLE);
						}else{
							stateLayout.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.INVISIBLE);
							
							commonLayout.findViewById(R.id.state_sms);
							commonLayout.findViewById(R.id.state_gnet);
							commonLayout.findViewById(R.id.state_imei);
							commonLayout.findViewById(R.id.state_call);
							commonLayout.findViewById(R.id.state_gps);
							commonLayout.findViewById(R.id.state_readcontact);
							commonLayout.findViewById(R.id.state_readsms);
							commonLayout.findViewById(R.id.state_readcall);
							
							ArrayList list = record.getPermissions();
							// Icons are rebuilt on each bind because the row may be a recycled
							// view still holding an earlier record's icons; a disabled icon marks
							// a permission that is off.
							stateLayout.removeAllViews();
							for(int i=0;i<list.size();i++){
								ImageView stateIcon = new ImageView(stateLayout.getContext());
								stateIcon.setBackgroundResource(((PermissionItem)list.get(i)).getPermission().getIcon());
								if( ((PermissionItem)list.get(i)).isOn() ){
									stateIcon.setEnabled(true);
								}else{
									stateIcon.setEnabled(false);
								}
								stateLayout.addView(stateIcon);
							}
						}
						view = commonLayout;
					}
				}
			}
		}
		return view;
	}

}
