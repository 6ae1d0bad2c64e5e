/*
 * Keeps the AppCenter title bar in step with the selected tab. Tab 0 shows the center's own title
 * and its title button, and any other tab hides the button and shows the app name. The live screen
 * is reached through the static AppCenter.instance reference, while titleRes and the initialized
 * flag are read from the held center.
 */
package com.dalvolia.acts;

import android.widget.TabHost;

import com.dalvolia.R;

final class AppCenterTabChangeListener implements TabHost.OnTabChangeListener
{
    
    
    final AppCenter center;


	AppCenterTabChangeListener(AppCenter center)
	{		
		this.center = center;
	}


	@Override
    public final void onTabChanged(String tabId)
    {
        // On tab 0 nothing changes until the center is initialized, and the title is then set from
        // titleRes.
        if(center.tabHost.getCurrentTab() == 0){  
            if(center.initialized && AppCenter.instance != null)
            {                
                ((AppCenter) AppCenter.instance.get()).setTitle(center.titleRes);
                ((AppCenter) AppCenter.instance.get()).setTitleButtonVisible(true);
            }            
        }
        else
        {
            if(AppCenter.instance != null)
            {                
                ((AppCenter) AppCenter.instance.get()).setTitleButtonVisible(false);
                ((AppCenter) AppCenter.instance.get()).setTitle(R.string.app_name);
            }  
        }   
    }
}
