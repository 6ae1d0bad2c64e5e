/*
 * Supplies the rows of the app-center settings list. The row count and the position of every
 * header and option come from index fields on AppCenterSettingActy, and each toggle's state comes
 * from static AppCenterSettings flags. getView builds a new view on every call and ignores
 * convertView, so a redraw always reflects the current flags. Header rows are plain TextViews,
 * About and Clear Cache are selectable TextViews, and every other position inflates the
 * checkbox-setting layout.
 */
package com.dalvolia.acts;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.modules.AppCenterSettings;

/**
 * Builds settings rows by comparing the position against the activity's item indexes. itemCount
 * gives the row count.
 */
final class AppCenterSettingAdapter extends BaseAdapter
{
	/**
	 * Holds the item indexes and itemCount, and also supplies resources, strings and the layout
	 * inflater.
	 */
	final AppCenterSettingActy activity;


	AppCenterSettingAdapter(AppCenterSettingActy activity)
	{
		this.activity = activity;
	}


	@Override
    public final int getCount() {
        return this.activity.itemCount;
    }

    @Override
    public final Object getItem(int position) {
        // The position itself is returned as the item, so getItem and getItemId carry nothing
        // beyond the index.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        
        View itemView = null;
        // The header check runs first, so if a header index ever equals an option index, the
        // header row is built.
        if(position == activity.itemNotifyHeader || position == activity.itemInstallHeader 
                || position == activity.itemHelpHeader || position == activity.itemCacheHeader)
        {
            TextView view = new TextView(parent.getContext());
            view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.background_drawable));
            // Opaque dark gray in ARGB form.
            view.setTextColor(0xFF545454);
            itemView = view;
            if(position == activity.itemNotifyHeader)
            {
                // Header views get no padding, so the two leading spaces are the only indent of
                // the caption.
                view.setText("  "+activity.getString(R.string.appcenter_blocksetting));
            }
            else if(position == activity.itemHelpHeader)
            {
                view.setText("  "+activity.getString(R.string.helpandabouttip));
            }
            else if(position == activity.itemCacheHeader)
	        {
                 view.setText("  "+activity.getString(R.string.cachemng));
	        }
            else {
                    // The only header not matched above is itemInstallHeader, which reaches this
                    // branch and gets the install-settings caption.
                    view.setText("  "+activity.getString(R.string.installsettingtip));
            }
        }
        else
        {
            if(position == activity.itemAboutHelp)
            {
                TextView view = new TextView(parent.getContext());
                view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.list_selector));
                view.setTextColor(Color.BLACK);
                itemView = view;
                view.setText(activity.getString(R.string.about));
                // Padding is in pixels: 15 on the left and 20 on the top and bottom, with none on
                // the right.
                view.setPadding(15, 20, 0, 20);
            }
            else if(position == activity.itemClearCache)
            {
                TextView view = new TextView(parent.getContext());
                view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.list_selector));
                view.setTextColor(Color.BLACK);
                itemView = view;
                view.setText(activity.getString(R.string.cleancache));
                view.setPadding(15, 20, 0, 20);
            }
            else
            {            
	            // The view is inflated with a null parent. The layout must contain itemtitle, desc
	            // and itemcheck, or the setText calls below fail on null.
	            LinearLayout listItem = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.checkboxsettingitem, null);
	            TextView title = listItem.findViewById(R.id.itemtitle);
	            TextView desc = listItem.findViewById(R.id.desc);
	            Button checker = listItem.findViewById(R.id.itemcheck);
	            if(position == activity.itemBlockNotify)
	            {
	                title.setText(R.string.appcenter_blocksetting);
	                desc.setText(R.string.appcenter_blocksettingdesc);
	                // The toggle's state is shown through setSelected on a Button rather than
	                // through a checked state.
	                checker.setSelected(AppCenterSettings.blockNotify);
	            }
	            else if(position == activity.itemSoundNotify)
	            {
	                // Sound and vibrate rows are indented 40 pixels under the block-notify row.
	                title.setPadding(40, 0, 0, 0);
	                desc.setPadding(40, 0, 0, 0);
	                title.setText(R.string.appcenter_usicnotify);
	                desc.setText(R.string.appcenter_usicnotifydesc);
	                checker.setSelected(AppCenterSettings.soundNotify);
	                // The sound toggle is disabled while blockNotify is false. Each call inflates
	                // a fresh row, so the disabled state does not carry over once the flag turns
	                // true.
	                if(!AppCenterSettings.blockNotify)
	                {
	                    checker.setEnabled(false);
	                }
	            }
	            else if(position == activity.itemVibrateNotify)
	            {
	                title.setPadding(40, 0, 0, 0);
	                desc.setPadding(40, 0, 0, 0);
	                title.setText(R.string.appcenter_vibratenotify);
	                desc.setText(R.string.appcenter_vibratenotifydesc);
	                checker.setSelected(AppCenterSettings.vibrateNotify);
	                if(!AppCenterSettings.blockNotify)
	                {
	                    checker.setEnabled(false);
	                }
	            }	            
	            else if(position == activity.itemInstallRightNow)
	            {
	                title.setText(R.string.installafterdownloaded);
	                checker.setEnabled(true);
	                checker.setSelected(AppCenterSettings.installRightNow);
	                // The description follows the flag: false shows the install-later text and
	                // true shows the install-right-now text.
	                if(!AppCenterSettings.installRightNow)
	                    desc.setText(R.string.installlater);
	                else
	                    desc.setText(R.string.installrightnow);
	            }	            
	            else if(position == activity.itemInstallPermissionTip)
	            {
	                title.setText(R.string.installedpermissionsettingtip);
	                checker.setEnabled(true);
	                checker.setSelected(AppCenterSettings.installPermissionTip);
	                if(!AppCenterSettings.installPermissionTip)
	                    desc.setText(R.string.permissionsettingnotip);
	                else
	                    desc.setText(R.string.permissionsettingtip);
	            }
	            // A position that matches none of the option indexes still returns the inflated
	            // layout with the texts it was inflated with.
	            itemView = listItem;
            }
        }
        
        return itemView;
    }    
}
