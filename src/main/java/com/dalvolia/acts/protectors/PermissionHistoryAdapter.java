/*
 * Backs the permission history list and drives its two charts. setRecords stores the grouped
 * records, builds one XY chart item per record, and then recomputes the pie, so each record's
 * percent is set before the list rows read it. Every count comes from the allowed or forbidden
 * counter, chosen by the activity's isAllow flag. While records is null, the list shows a single
 * waiting row.
 */
package com.dalvolia.acts.protectors;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.acts.charcomponent.ProtectAppItem;
import com.dalvolia.acts.charcomponent.PieView;
import com.dalvolia.acts.charcomponent.XYCharView;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class PermissionHistoryAdapter extends BaseAdapter {
	
	final PermissionHistoryActivity activity;
	
	/**
	 * Grouped history records; null means not loaded yet, which getCount and getView turn into one
	 * waiting row.
	 */
	List records = null;
    
    PermissionHistoryAdapter(PermissionHistoryActivity value){
    	activity = value;
    }
    
    /**
     * Makes two passes over the records. The first sums the counts so the pie has its total before
     * any slice is added; for example, counts 3 and 1 give a total of 4. The second adds one slice
     * per record and stores the returned percent on that record for getView to show.
     */
    private void updatePie(){
		DebugLog.logDebug("setpie");
		PieView pie = (PieView)activity.findViewById(R.id.pie);
		if(pie != null){
			DebugLog.logDebug("setpie!=null");
			int total = 0;
			Iterator it = records.iterator();
			while(it.hasNext()){
				ProtectedCommonHistoryRecord record = (ProtectedCommonHistoryRecord)it.next();
				total += (activity.isAllow)?record.getAllowCnt():record.getCnt();
			}
			pie.setTotal(total);
			pie.clear();
			it = records.iterator();
			while(it.hasNext()){
				ProtectedCommonHistoryRecord record = (ProtectedCommonHistoryRecord)it.next();
				record.setPercent(pie.addSlice((activity.isAllow)?record.getAllowCnt():record.getCnt(), record.getPermissionColor()));
			}
			pie.refresh();
		}
	}
    
    public final ProtectedCommonHistoryRecord getRecord(int pos){
    	return (ProtectedCommonHistoryRecord)records.get(pos);
    }
    
    public final void setRecords(List list){
    	records = list;
    	// Charts are rebuilt only for a non-empty list; for a null or empty list the old charts
    	// stay, but notifyDataSetChanged still runs.
    	if(list != null && list.size() > 0){
    		DebugLog.logDebug("..............PermissionHistoryAdapter setList...............");
    		try {
    			XYCharView chart = (XYCharView)activity.findViewById(R.id.xychar);
    			DebugLog.logDebug("setXYChar");
    			if(chart != null){
    				DebugLog.logDebug("chart != null");
    				int count = 0;
			    	
			    	ArrayList<ProtectAppItem> items = new ArrayList<ProtectAppItem>();
			    	Iterator it = records.iterator();
			    	while(it.hasNext()){
			    		ProtectedCommonHistoryRecord record = (ProtectedCommonHistoryRecord)it.next();
			    		count = (activity.isAllow)?record.getAllowCnt():record.getCnt();
			    		// Each chart label is the label text followed by the count in brackets, so
			    		// a count of 7 appends "(7)".
			    		items.add(new ProtectAppItem(activity.getResources().getDrawable(record.getExeclIconId()),count,activity.getString((activity.isAllow)?record.getAllowLabelId():record.getForbidLabelId())+"("+count+")", record.getPermissionColor(),null));
			    	}
			    	chart.setItems(items);
    			}
    			updatePie();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	notifyDataSetChanged();
    }
    
	@Override
	public int getCount() {
		// One waiting row before loading; a loaded but empty list gives 0 rows.
		return (records==null)?1:records.size();
	}

	@Override
	public Object getItem(int pos) {
		return getRecord(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		
		if(records == null){
			activity.getResources();
			view = ProtectViews.waitingView(parent);
		}else{
			// Any convert view that is not a LinearLayout is replaced by a freshly inflated row.
			if(!(view instanceof LinearLayout)){
				view = activity.getLayoutInflater().inflate(R.layout.permissionhistory_item, null);
			}
			
			ProtectedCommonHistoryRecord record = (ProtectedCommonHistoryRecord)records.get(pos);
			ImageView imgView = (ImageView)view.findViewById(R.id.icon);
			TextView titleView = (TextView)view.findViewById(R.id.title);
			TextView descView = (TextView)view.findViewById(R.id.cnt);
			TextView percentView = (TextView)view.findViewById(R.id.percent);
			
			imgView.setImageResource(record.getBigIconId());
			titleView.setText((activity.isAllow)?record.getAllowShortDescId():record.getForbidShortDescId());
			descView.setText(String.valueOf(((activity.isAllow)?record.getAllowCnt():record.getCnt())) + activity.getString(R.string.permissionhistory_time));
			percentView.setText(record.getPercent());
		}
		
		return view;
	}

}
