/*
 * Applies results from background work to the app detail screen on the handler's thread, switching
 * on msg.what. Codes 1 and 2 carry an app and its icon as a two-element Object array, 3 carries
 * the loaded AppInfo and 4 a page of comments. Code 5 refreshes the action button, and 6 and 7 end
 * a comment submit with success or a network error. Because dispatchMessage itself is overridden,
 * only these what codes are acted on, and posted callbacks are not routed through it.
 */
package com.dalvolia.acts;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.model.AppFile;
import com.dalvolia.model.AppInfo;

import java.util.List;

final class AppDetailMessageHandler extends Handler 
{
	final AppDetailActivity activity;


	AppDetailMessageHandler(AppDetailActivity activity) {		
		this.activity = activity;
	}


	@Override
	public final void dispatchMessage(Message msg) 
	{
		if(msg.what == 1){		
			Object[] data = (Object[]) msg.obj;
			if(data != null && data.length == 2){
				final AppInfo app = (AppInfo) data[0];
				Drawable icon = (Drawable) data[1];				
				// This is an identity check against the static currentApp. If the icon belongs to
				// an app no longer shown, its bitmap is recycled instead of being displayed.
				if(app != AppDetailActivity.currentApp)
				{
				    if(icon != null) {
				        // The cast fails for any icon that is not a BitmapDrawable. The catch
				        // swallows that and any recycle error, and the message is dropped.
				        try{
	                        Bitmap bitmap=((BitmapDrawable)icon).getBitmap();
	                        bitmap.recycle();
	                    }
	                    catch(Throwable e){						
	                    }
				    }
				    return;
				}
				if(icon != null) {
					((ImageView)activity.findViewById(R.id.icon)).setImageDrawable(icon);
				}
			}
		}
		else if(msg.what == 2){		
			Object[] data = (Object[]) msg.obj;
			if(data != null && data.length == 2){
				final AppInfo app = (AppInfo) data[0];
				Drawable icon = (Drawable) data[1];								
				// This is the same check as code 1, but it compares against pendingApp, the app
				// loaded from the network.
				if(app != activity.pendingApp)
				{
					if(icon != null) {
				        try{
	                        Bitmap bitmap=((BitmapDrawable)icon).getBitmap();
	                        bitmap.recycle();
	                    }
	                    catch(Throwable e){						
	                    }
				    }
					return;
				}
				if(icon != null) {
					((ImageView)activity.findViewById(R.id.icon)).setImageDrawable(icon);
				}
			}
		}
		else if(msg.what == 3){																		
			// pendingApp is stored before the callback, so onAppInfoLoaded and later code 2 and 5
			// messages see the new app.
			activity.pendingApp = (AppInfo) msg.obj;
			activity.onAppInfoLoaded(activity.pendingApp);
		}		
		else if(msg.what==4)
		{
			List<AppFile> comments = (List<AppFile>) msg.obj;
	        // A null page means there are no more comments. If comments were already shown, the
	        // last child of netdesc_list is removed and a toast is shown. On a first load nothing
	        // happens.
	        if(comments == null)
	        {
	            if(activity.loadedComments != null)
	            {
	                LinearLayout listDescLayout = ((LinearLayout) activity.findViewById(R.id.netdesc_list));
	                if(listDescLayout.getChildCount() >0)
	                    listDescLayout.removeViewAt(listDescLayout.getChildCount() -1);
	                Toast.makeText(activity, activity.getString(R.string.applist_not_news), Toast.LENGTH_SHORT).show();
	            }
	            return;
	        }
	        // The first page becomes the list itself and later pages are appended, so the last
	        // entry is always the newest one, and CommentViewClickListener uses it as the
	        // next-page cursor.
	        if(activity.loadedComments == null)
	        {
	        	activity.loadedComments = comments;
	        }
	        else
	        {
	        	activity.loadedComments.addAll(comments);
	        }
	        AppDetailActivity.addComments(activity,comments);
		}
		else if(msg.what==5)
		{
			// Uses the static currentApp when set, and otherwise falls back to pendingApp.
			activity.updateActionButton(AppDetailActivity.currentApp!=null?AppDetailActivity.currentApp:activity.pendingApp);				
		}	
		else if(msg.what==7)
		{
			if(activity.submitDialog != null)
				activity.submitDialog.dismiss();
			Toast.makeText(activity, activity.getString(R.string.submitneterror), 2000).show();
		}
		else if(msg.what==6)
		{
			if(activity.submitDialog != null)
				activity.submitDialog.dismiss();
			// newComment must be set by the submitting code before code 6 is sent, because it is
			// what gets added to the list.
			AppDetailActivity.addComment(activity,activity.newComment);
			Toast.makeText(activity, activity.getString(R.string.commentsuccessful), 2000).show();
		}
	}

	
	
	
}
