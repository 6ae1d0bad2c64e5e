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
import android.view.ViewParent;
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

	MyGridView gridView = null;
	int originX = 0;
	int originY = 0;
	int unusedCounter = 0;
	int touchOffset = 0;
	int dragThreshold = 15;
	int currentX = 0;
	int currentY = 0;
	int topMargin = 40;
	int screenWidth;
	
	boolean verticalDragging = false;
	boolean horizontalDragging = false;
	
	static String setupTitleBar() {
		
		DataStoreModule ons = (DataStoreModule) LocalService.getModule(ModuleId.MOD_DATASTORE);
		String tip = null;
		if (ons == null) {
			DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
			return tip;
		} else {
			DBAdapter dbAdapter = ons.getDatabase();
			tip = String.valueOf(ProtectedCommonHistoryRecord.queryBlockTotal(dbAdapter));
		}
		return tip;
	}
	
	@Override
	public final void reload(){
		try{
			DebugLog.logDebug("appcenter .........refresh.............");
			Message message = this.handler4.obtainMessage();
			message.arg1 = 2;
			this.handler4.sendMessage(message);
		}catch(Exception e){

		}
	}
	IconTileView wantWashItem, syslogItem;
	Handler handler4 = new GridMainHandler(this);
	public boolean dispatchTouchEvent(MotionEvent event) {
		FrameLayout v = (FrameLayout) findViewById(R.id.mainTabViewContent);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			originY = gridView.getTop();
			touchOffset = (int)(event.getY()-originY);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					screenWidth, screenWidth, Gravity.TOP | Gravity.LEFT);
			layoutParams.topMargin = originY+this.topMargin;
			v.setLayoutParams(layoutParams);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			currentY = (int)(event.getY() - touchOffset);
			int xdiff = Math.abs(currentY - originY)>>1;
			int ydiff = Math.abs(currentX - originX)>>1;
			if (!(verticalDragging || xdiff>dragThreshold) || horizontalDragging) {
				if (!(horizontalDragging || ydiff>dragThreshold) || verticalDragging){

				}else{
					if (currentX < originX) {
						currentX = originX - ydiff + dragThreshold;
					} else {
						currentX = originX + ydiff - dragThreshold;
					}
					currentY = originY;
					horizontalDragging = true;
					gridView.clearPressed();
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
					layoutParams.topMargin = currentY+this.topMargin;
					ViewParent p = v.getParent();
					ViewGroup mp = (ViewGroup)p;
					mp.updateViewLayout(v, layoutParams);
				}


			} else {
				if (currentY < originY) {
					currentY = originY-xdiff + dragThreshold;
				} else {
					currentY = originY + xdiff - dragThreshold;
				}


				verticalDragging = true;
				gridView.clearPressed();

				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
				layoutParams.topMargin = currentY+this.topMargin;
				ViewParent p = v.getParent();
				ViewGroup mp = (ViewGroup)p;
				mp.updateViewLayout(v, layoutParams);
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					screenWidth, Gravity.TOP);
			ViewParent p = v.getParent();
			ViewGroup mp = (ViewGroup)p;
			mp.updateViewLayout(v, layoutParams);
			layoutParams.topMargin = topMargin;
			mp.updateViewLayout(v, layoutParams);

			horizontalDragging = verticalDragging = false;
		} else {
			if (verticalDragging || horizontalDragging) {
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						screenWidth, Gravity.TOP);
				ViewParent p = v.getParent();
				ViewGroup mp = (ViewGroup)p;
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
			ViewParent p = v.getParent();
			ViewGroup mp = (ViewGroup)p;
			mp.updateViewLayout(v, layoutParams);
			layoutParams.topMargin = topMargin;
			mp.updateViewLayout(v, layoutParams);


			horizontalDragging = verticalDragging = false;
		}
		return super.dispatchTouchEvent(event);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topMargin = AndroidUtils.dipToPx(this, topMargin);
		setContentView(R.layout.gridmain);
		TextView tv = (TextView)findViewById(R.id.version);
		tv.setText("V"+DeviceInfo.protocolVersion);
		FrameLayout v = (FrameLayout) findViewById(R.id.mainTabViewContent);
		
		Resources res = getResources();

		
		Drawable d = getResources().getDrawable(
				R.drawable.icon_homepage_iwantxixi);
		IconTileView.iconSize = ((BitmapDrawable) d).getBitmap().getWidth();
		gridView = new MyGridView(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		MarketApplication.startCountB = dm.heightPixels;
		MarketApplication.startCountA = dm.widthPixels;
		
		screenWidth = MarketApplication.startCountA;
		int sw = screenWidth;
		/**
		 * 添加主菜单到gridview
		 */
		{
			gridView.setGridSize(screenWidth, sw);
			gridView.setDefaultGrid();
			String classPath = this.getPackageName();
			wantWashItem = gridView
					.addItem(
							this,
							this.getString(R.string.wantwash),
							res.getDrawable(R.drawable.icon_homepage_iwantxixi),
							new ComponentName(classPath, MyXixiActivity.class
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
					new ComponentName(classPath, QrcodeCameraActivity.class
							.getName()));
			gridView.addItem(this, this
					.getString(R.string.permissionsetting), res
					.getDrawable(R.drawable.icon_homepage_myapps),
					new ComponentName(classPath, OptimizationApp.class.getName()));
			syslogItem = gridView.addItem(this, this.getString(R.string.syslog), res
					.getDrawable(R.drawable.icon_homepage_protectlog),
					new ComponentName(classPath, SecSettingActy.class.getName()));
			gridView.addItem(this, this
					.getString(R.string.taskmng), res
					.getDrawable(R.drawable.icon_homepage_downloadmanage),
					new ComponentName(classPath, DownloadQueueActy.class.getName()));
			gridView.addItem(this, this
					.getString(R.string.syssetting), res
					.getDrawable(R.drawable.icon_homepage_systemsetting),
					new ComponentName(classPath, AppCenterSettingActy.class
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
		
		ProtectedCommonHistoryRecord.addBlockListener(this);
		if(MarketApplication.startCountA>240){
			TextView input = (TextView) findViewById(R.id.tip);
			ImageView wordinput = (ImageView) findViewById(R.id.webicon);
			input.setPadding(0, 10, 0, 0);
			wordinput.setPadding(0, 10, 0, 0);
		}
		String tipString = GridMainActy.setupTitleBar();
		
		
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
