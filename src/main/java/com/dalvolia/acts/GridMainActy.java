/*
 * Builds the home screen: a MyGridView of tiles, each launching a ComponentName, placed in a
 * square container as wide as the screen. dispatchTouchEvent lets the user drag that container
 * along one axis by half the finger's movement, minus a threshold, and returns it to its resting
 * top margin when the touch ends. The syslog tile shows the blocked total read from the database.
 * The activity is registered as a block listener, and reload posts a message to GridMainHandler.
 * onCreate also records the screen size in MarketApplication for other classes.
 */
package com.dalvolia.acts;

import android.content.ComponentName;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.acts.myxixi.MyXixiActivity;
import com.dalvolia.acts.protectors.DownloadQueueActy;
import com.dalvolia.acts.protectors.OptimizationApp;
import com.dalvolia.acts.qrcode.QrcodeCameraActivity;
import com.dalvolia.db.DBAdapter;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.db.sheet.DeviceInfo;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Reloadable;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.DebugLog;

public class GridMainActy extends SuperActivity implements Reloadable{

	/**
	 * Built in onCreate; dispatchTouchEvent reads its top on each touch-down.
	 */
	MyGridView gridView = null;
	int originX = 0;
	int originY = 0;
	int unusedCounter = 0;
	/**
	 * Distance from the grid's top to the touch point at touch-down, subtracted on moves so
	 * currentY follows the grid's top rather than the finger.
	 */
	int touchOffset = 0;
	/**
	 * In raw pixels, compared with half the movement, so the finger must travel more than 30 px
	 * before a drag starts.
	 */
	int dragThreshold = 15;
	int currentX = 0;
	int currentY = 0;
	/**
	 * 40 dip, turned into pixels in onCreate; added to every top margin given to the container.
	 */
	int topMargin = 40;
	/**
	 * Used as both width and height of the container, which makes the grid square.
	 */
	int screenWidth;
	
	boolean verticalDragging = false;
	boolean horizontalDragging = false;
	
	/**
	 * Returns the block total as a string, or null when the datastore module is not available.
	 */
	static String blockTotalText() {
		
		DataStoreModule dataStore = (DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE);
		String tip = null;
		if (dataStore == null) {
			DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
			return tip;
		} else {
			DBAdapter dbAdapter = dataStore.getDatabase();
			tip = String.valueOf(ProtectedCommonHistoryRecord.queryBlockTotal(dbAdapter));
		}
		return tip;
	}
	
	/**
	 * Called as Reloadable after onCreate registers this activity as a block listener; posts a
	 * message with arg1 2 to the handler, and any exception is swallowed.
	 */
	@Override
	public final void reload(){
		try{
			DebugLog.logDebug("appcenter .........refresh.............");
			Message message = this.handler.obtainMessage();
			message.arg1 = 2;
			this.handler.sendMessage(message);
		}catch(Exception e){

		}
	}
	IconTileView wantWashItem, syslogItem;
	Handler handler = new GridMainHandler(this);
	/**
	 * Sees every touch before the children do, so it can move the container while tiles still get
	 * the events.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		FrameLayout v = findViewById(R.id.mainTabViewContent);
		// On touch-down it records the grid's top and gives the container a fixed square layout at
		// its current place, ready to be moved.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			originY = gridView.getTop();
			touchOffset = (int)(event.getY()-originY);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					screenWidth, screenWidth, Gravity.TOP | Gravity.LEFT);
			layoutParams.topMargin = originY+this.topMargin;
			v.setLayoutParams(layoutParams);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			currentY = (int)(event.getY() - touchOffset);
			// Worked example: with the grid top at 100 and currentY at 150, verticalDiff is 25,
			// which is above 15, so a vertical drag starts and currentY becomes 100 + 25 - 15 =
			// 110.
			int verticalDiff = Math.abs(currentY - originY)>>1;
			int horizontalDiff = Math.abs(currentX - originX)>>1;
			// The vertical branch runs once the threshold is passed or a vertical drag is under
			// way, unless a horizontal drag is active.
			if (!(verticalDragging || verticalDiff>dragThreshold) || horizontalDragging) {
				if (!(horizontalDragging || horizontalDiff>dragThreshold) || verticalDragging){

				}else{
					if (currentX < originX) {
						currentX = originX - horizontalDiff + dragThreshold;
					} else {
						currentX = originX + horizontalDiff - dragThreshold;
					}
					currentY = originY;
					horizontalDragging = true;
					gridView.clearPressed();
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
					layoutParams.topMargin = currentY+this.topMargin;
					ViewGroup mp = (ViewGroup) v.getParent();
					mp.updateViewLayout(v, layoutParams);
				}


			} else {
				if (currentY < originY) {
					currentY = originY-verticalDiff + dragThreshold;
				} else {
					currentY = originY + verticalDiff - dragThreshold;
				}


				verticalDragging = true;
				gridView.clearPressed();

				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
				layoutParams.topMargin = currentY+this.topMargin;
				ViewGroup mp = (ViewGroup) v.getParent();
				mp.updateViewLayout(v, layoutParams);
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// On lift, the container goes back to full width and the resting margin with no
			// animation, and both drag flags are cleared.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					screenWidth, Gravity.TOP);
			ViewGroup mp = (ViewGroup) v.getParent();
			mp.updateViewLayout(v, layoutParams);
			// The margin goes onto the params after the first update and takes effect with the
			// second.
			layoutParams.topMargin = topMargin;
			mp.updateViewLayout(v, layoutParams);

			horizontalDragging = verticalDragging = false;
		} else {
			// Other actions, such as a cancel, during a drag animate the container back from its
			// offset over 200 ms and consume the event, so the children never see it.
			if (verticalDragging || horizontalDragging) {
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						screenWidth, Gravity.TOP);
				ViewGroup mp = (ViewGroup) v.getParent();
				mp.updateViewLayout(v, layoutParams);
				layoutParams.topMargin = topMargin;
				
				TranslateAnimation ta = new TranslateAnimation(currentX - originX, 0, currentY - originY,
						0);
				ta.setDuration(200);
				v.setAnimation(ta);
				ta.start();

				horizontalDragging = verticalDragging = false;
				return true;
			}
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					screenWidth, Gravity.TOP);
			ViewGroup mp = (ViewGroup) v.getParent();
			mp.updateViewLayout(v, layoutParams);
			layoutParams.topMargin = topMargin;
			mp.updateViewLayout(v, layoutParams);


			horizontalDragging = verticalDragging = false;
		}
		// Touch-down, moves and lift still reach the grid's tiles.
		return super.dispatchTouchEvent(event);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topMargin = AndroidUtils.dipToPx(this, topMargin);
		setContentView(R.layout.gridmain);
		TextView tv = findViewById(R.id.version);
		tv.setText("V"+DeviceInfo.protocolVersion);
		FrameLayout v = findViewById(R.id.mainTabViewContent);
		
		Resources res = getResources();

		
		Drawable d = getResources().getDrawable(
				R.drawable.icon_homepage_iwantxixi);
		// The tile icon size is shared statically and taken from one bitmap's pixel width; the
		// cast needs the drawable to be a BitmapDrawable.
		IconTileView.iconSize = ((BitmapDrawable) d).getBitmap().getWidth();
		gridView = new MyGridView(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Published for other classes; screenWidth below also sizes the grid.
		MarketApplication.screenHeight = dm.heightPixels;
		MarketApplication.screenWidth = dm.widthPixels;
		
		screenWidth = MarketApplication.screenWidth;
		/**
		 * 添加主菜单到gridview
		 */
		{
			gridView.setGridSize(screenWidth, screenWidth);
			gridView.setDefaultGrid();
			String packageName = this.getPackageName();
			// wantWashItem and syslogItem are kept so they can be changed later; syslogItem gets
			// the block total at the end of onCreate.
			wantWashItem = gridView
					.addItem(
							this,
							this.getString(R.string.wantwash),
							res.getDrawable(R.drawable.icon_homepage_iwantxixi),
							new ComponentName(packageName, MyXixiActivity.class
									.getName()));
			gridView.addItem(
					this,
					this.getString(R.string.secmarket),
					res.getDrawable(R.drawable.icon_homepage_safeshop),
					new ComponentName("com.woyun",
							"com.woyun.ui.activities.MainActivity"));
			gridView.addItem(
					this,
					this.getString(R.string.secscan),
					res.getDrawable(R.drawable.icon_homepage_twodimensionalcode),
					new ComponentName(packageName, QrcodeCameraActivity.class
							.getName()));
			gridView.addItem(this, this
					.getString(R.string.permissionsetting), res
					.getDrawable(R.drawable.icon_homepage_myapps),
					new ComponentName(packageName, OptimizationApp.class.getName()));
			syslogItem = gridView.addItem(this, this.getString(R.string.syslog), res
					.getDrawable(R.drawable.icon_homepage_protectlog),
					new ComponentName(packageName, SecSettingActy.class.getName()));
			gridView.addItem(this, this
					.getString(R.string.taskmng), res
					.getDrawable(R.drawable.icon_homepage_downloadmanage),
					new ComponentName(packageName, DownloadQueueActy.class.getName()));
			gridView.addItem(this, this
					.getString(R.string.syssetting), res
					.getDrawable(R.drawable.icon_homepage_systemsetting),
					new ComponentName(packageName, AppCenterSettingActy.class
							.getName()));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					screenWidth, Gravity.TOP);
			params.gravity = Gravity.TOP;
			params.topMargin = topMargin;
			v.setLayoutParams(params);
		}
		/**
		 * 添加主菜单gridview到主界面
		 */
		v.addView(gridView);
		
		// Matched by removeBlockListener in onDestroy, so reload only reaches a live activity.
		ProtectedCommonHistoryRecord.addBlockListener(this);
		// Extra top padding is added only on screens wider than 240 px.
		if(MarketApplication.screenWidth>240){
			TextView tip = findViewById(R.id.tip);
			ImageView webIcon = findViewById(R.id.webicon);
			tip.setPadding(0, 10, 0, 0);
			webIcon.setPadding(0, 10, 0, 0);
		}
		// Null when the service is not running.
		String tipString = GridMainActy.blockTotalText();
		
		
		syslogItem.setTipText(tipString);
		
	}
	@Override
	protected void onDestroy() {
		DebugLog.logDebug("appcenter  ondestroy.....");
		ProtectedCommonHistoryRecord.removeBlockListener(this);
		DebugLog.logDebug("appcenter  call ondestroy.....");
		super.onDestroy();
	}
	
}
