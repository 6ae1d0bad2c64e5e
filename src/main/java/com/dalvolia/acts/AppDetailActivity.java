/*
 * Shows the detail screen for the app in the static currentApp, which callers set before starting
 * it: onCreate finishes at once when it is null, and onDestroy clears it. onCreate can prefill the
 * screen from that local copy, then loads the full record asynchronously from the intent's URL.
 * onAppInfoLoaded then fills in the update time, source, description, screenshots, permissions and
 * the first page of comments. Install, uninstall, download-status and queue events each post
 * message 5 to uiHandler. Comment submission posts through the upload module with this class as
 * receiver, and receive turns the server's result code into message 6 or 7.
 */
package com.dalvolia.acts;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolia.R;
import com.dalvolia.acts.item.AppListItemView;
import com.dalvolia.acts.protectors.DownloadQueueActy;
import com.dalvolia.acts.protectors.DownloadStatusListener;
import com.dalvolia.acts.protectors.ProtectViews;
import com.dalvolia.acts.protectors.Refreshable;
import com.dalvolia.db.sheet.DeviceInfo;
import com.dalvolia.model.AppFile;
import com.dalvolia.model.AppInfo;
import com.dalvolia.model.AppRef;
import com.dalvolia.modules.DataReceiver;
import com.dalvolia.modules.DownloadManager;
import com.dalvolia.modules.DownloadTask;
import com.dalvolia.modules.EventType;
import com.dalvolia.modules.HttpUtil;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.MessageDispatcher;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.modules.Predicate;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.DebugLog;
import com.dalvolia.util.PermissionDescriptions;
import com.dalvolia.util.TextLoader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class AppDetailActivity extends SingleActivity implements Refreshable,
		DownloadStatusListener,Predicate,DataReceiver{
	
	/**
	 * Shared between the launcher and this screen: it must be non-null when onCreate runs,
	 * supplies the apk key for comments and loaded details, and is reset to null in onDestroy.
	 */
	public static AppInfo currentApp = null;
	
	/**
	 * Intent extra names: a boolean telling onCreate to prefill from currentApp, and the string
	 * URL from which the full details are loaded.
	 */
	public static String useLocalInfoKey = "useLocalInfo_key";
	public static String urlKey = "url_key";
	
	
	//缓存变量====================
	ConcurrentHashMap cache = null;
	
	//-------start--------------------与界面填充有关变量================================
	/**应用详情*/
	AppInfo pendingApp = null;	
	/**预览图*/
	List screenshots = null;
	/**视图集合，主要为那些小白点，已便于设置选中项的图片*/
	List dotViews = null;	
	List loadedComments = null;
	
	AppDetailGalleryAdapter galleryAdapter = null;
	
	/**是否使用本地信息进行填充设置*/
	boolean useLocalInfo = false; 
	String url = null;
	
	/**下载状态*/
	int downloadState = 0;
	
	Drawable starFull = null;
	Drawable starHalf = null;
	Drawable starEmpty = null;
	
	Button actionButton = null;//操作按钮
	
	/**
	 * Waiting dialog that submitComment shows while the upload runs.
	 */
	CustomAlertDialog submitDialog = null; //提交评价界面
	
	//=================与评分UI相关变量============================
	AppFile newComment = null;
	/**信息行交替背景色*/
	int[] rowColors = {0xFFF9F9F9, 0xFFEDEDED};
	/**
	 * Star count; scoreViewIds, scoreLabelIds and scoreColors each hold exactly this many entries
	 * and are indexed from 0 to maxScore-1.
	 */
	int maxScore = 5;
	int[] scoreViewIds = {R.id.score1, R.id.score2, R.id.score3, R.id.score4, R.id.score5};
	int[] scoreLabelIds = {R.string.appdetail_score_step1,
			R.string.appdetail_score_step2, R.string.appdetail_score_step3,
			R.string.appdetail_score_step4, R.string.appdetail_score_step5};
	/**
	 * Label color for each score step, picked in showScore with the same rounded index as
	 * scoreLabelIds.
	 */
	int[] scoreColors = {Color.RED, Color.YELLOW, Color.CYAN, Color.GREEN, Color.BLUE};

	//-------end---------------------与界面填充有关变量  END================================
	
	
	Handler uiHandler = new AppDetailMessageHandler(this);
	
	//----------------------界面填充==========
	/**设置画廊当前选中项对应的小白点*/
	static void selectDot(AppDetailActivity activity, int position){
		// With no dots there is nothing to mark, and the modulo below would divide by zero.
		if( activity.dotViews != null && activity.dotViews.size() > 0 ){
			// Wraps gallery positions past the dot count; for example, position 7 with 5 dots
			// selects dot 2. Exceptions from the loop are swallowed.
			int selected = position % activity.dotViews.size();
			try {
				for( int i = 0; i<activity.dotViews.size(); i++ ){
					int res = i == selected ? R.drawable.adselector_b : R.drawable.adselector;
					((View) activity.dotViews.get(i)).setBackgroundResource(res);
				}
			} catch (Exception ignore) {}
		}
	}
	
	/**将一条评论插入评论列表顶部*/
	static void addComment(AppDetailActivity activity, AppFile comment){
		// AppFile is reused as a comment record: author holds the name, size the formatted time
		// and version the text, matching how submitComment fills them.
		if( comment == null )
			return;
		LinearLayout commentGroup = activity.findViewById(R.id.netdesc_list);
		View item = activity.getLayoutInflater().inflate(R.layout.appdetail_descitem, null);
		((TextView) item.findViewById(R.id.netdesc_auth)).setText(comment.getAuthor());
		((TextView) item.findViewById(R.id.netdesc_time)).setText(comment.getSize());
		((TextView) item.findViewById(R.id.netdesc_content)).setText(comment.getVersion());
		// Index 0 puts the new comment above all existing ones, including earlier pages.
		commentGroup.addView(item, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Static entry point to the private loader, taking the activity explicitly like the other
	 * static helpers here.
	 */
	static void requestNetDesc(AppDetailActivity activity, String url){
		activity.loadNetDesc(url);
	}
	
	/**追加一页评论，替换列表末尾的视图，还有下一页时加入“更多”按钮*/
	static void addComments(AppDetailActivity activity, List list){
		if( list == null )
			return;
		LinearLayout commentGroup = activity.findViewById(R.id.netdesc_list);
		// Drops the list's last child, which is where an earlier call places its "more" box, so
		// the new page follows the old comments.
		if( commentGroup.getChildCount() > 0 ){
			commentGroup.removeViewAt(commentGroup.getChildCount() - 1);
		}
		for( AppFile comment : (List<AppFile>) list ){
			View item = activity.getLayoutInflater().inflate(R.layout.appdetail_descitem, null);
			((TextView) item.findViewById(R.id.netdesc_auth)).setText(comment.getAuthor());
			((TextView) item.findViewById(R.id.netdesc_time)).setText(comment.getSize());
			((TextView) item.findViewById(R.id.netdesc_content)).setText(comment.getVersion());
			commentGroup.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// The next-page URL comes from the last comment of this page; an empty page gives null, so
		// no button is added.
		String moreUrl = list.size() == 0 ? null : ((AppFile) list.get(list.size() - 1)).getFileUrl();
		// A URL ending in the literal text "null" also counts as having no next page.
		if( moreUrl != null && !moreUrl.endsWith("null") ){
			// The button sits in its own FrameLayout, and that box becomes the last child that the
			// next call removes.
			FrameLayout moreBox = new FrameLayout(activity);
			Button moreButton = new Button(activity);
			moreButton.setText(activity.getString(R.string.applist_item_more));
			moreButton.setTextColor(Color.BLACK);
			moreButton.setTextSize(18.0f);
			moreButton.setClickable(true);
			moreButton.setBackgroundResource(R.drawable.listsndstyle);
			moreButton.setGravity(Gravity.CENTER);
			moreButton.setOnClickListener(new CommentViewClickListener(activity, moreBox));
			moreBox.addView(moreButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			commentGroup.addView(moreBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	
	private void loadNetDesc(String url){
		DebugLog.logDebug("loadNetDesc..url="+url);
	     // Fetches the comment page asynchronously; CommentsResultCallback receives the text.
	     new TextLoader().loadTextAsync(url,new CommentsResultCallback(this));
			
	}
	
	/**
	 * Fills the fields available in the local copy and puts "waiting" placeholders in update time
	 * and source for onAppInfoLoaded to overwrite; a null app leaves the screen untouched.
	 */
	private void fillAppDetails(AppInfo app){
		if( app == null )
			return;
		
		setTitleText( app.getAppName() );
		TextView tv = findViewById(R.id.title);
		tv.setText(app.getAppName());
		
		tv = findViewById(R.id.size);
		tv.setText(app.getApkSize());
		
		// Also sets downloadState, which performAction reads when the button is clicked.
		updateActionButton(app);
		
		tv = findViewById(R.id.cat);
		
		tv.setText(getString(R.string.appdetail_type)+app.getApkCategoryName());

		tv = findViewById(R.id.version);
		tv.setText(getString(R.string.appdetail_version)+app.getApkVersion());
		tv = findViewById(R.id.downloadCount);
		// Shows the sum of the download and comment counts, so 120 downloads and 8 comments
		// display as 128.
		tv.setText(getString(R.string.appdetail_downloadCount)+(app.getDownloadCount()+app.getCommentCount()));
		tv = findViewById(R.id.updateTime);
		tv.setText(getString(R.string.appdetail_updateTime)+getString(R.string.appdetail_waiting));
		
		tv = findViewById(R.id.sdk_version);
		tv.setVisibility(View.GONE);
		// colorIndex alternates the row backgrounds between the two rowColors: source gets index 0
		// and a shown summary index 1.
		int colorIndex = 0;
		tv = findViewById(R.id.com_from);
		tv.setText(getString(R.string.appdetail_com_from)+getString(R.string.appdetail_waiting));
		tv.setBackgroundColor(rowColors[colorIndex % 2]);
		colorIndex++;
		
		findViewById(R.id.languange).setVisibility(View.GONE);
		
		//简单介绍，无此信息则隐藏此视图
		String summaryText = app.getGenre();
		tv = findViewById(R.id.summary);
		// The summary is hidden when it is missing or equals the text "null".
		if( summaryText == null || summaryText.equals("null") ){
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(getString(R.string.appdetail_summary)+summaryText);
			tv.setBackgroundColor(rowColors[colorIndex % 2]);
		}
		
		showScore(app.getScore());
		
		//应用描述
		tv = findViewById(R.id.descript);
		tv.setText(getString(R.string.appdetail_waiting));
		
		//加载图标 
		new IconLoaderThread(this,app,true).start();
	
	}
	/**
	 * The score is a percentage string converted to stars as tmp*maxScore/100, so "70" gives 3.5;
	 * an unparsable or null score keeps the default 3.5.
	 */
	private void showScore(String score){
		//设置评分
		float apkScore = 3.5f;
		try {
			float tmp = Integer.parseInt( score );
			apkScore = tmp * maxScore / 100;
		} catch (Throwable ignore) {}
		
		// Star drawables are loaded once and reused on later calls.
		if( starFull == null ) 
			starFull = getResources().getDrawable(R.drawable.little_icon_bigstar_yellow);
		if( starHalf == null )
			starHalf = getResources().getDrawable(R.drawable.little_icon_bigstar_halfyellow);
		if( starEmpty == null ) 
			starEmpty = getResources().getDrawable(R.drawable.little_icon_bigstar_gray);
		
		// Star i is full when the score exceeds i and half when it lies above i-1 up to i;
		// otherwise it gets the empty image. For 3.5, stars 1 to 3 are full, 4 is half and 5 is
		// empty.
		for( int i = 1; i<=maxScore; i++ ){
			ImageView iv = findViewById(scoreViewIds[i-1]);
			if( apkScore > i-1 ){
				iv.setVisibility(View.VISIBLE);
				if( apkScore > i )
					iv.setImageDrawable(starFull);
				else 
					iv.setImageDrawable(starHalf);
			} else {
				iv.setImageDrawable(starEmpty);
			}
		}
		
		//设置评分描述信息
		TextView tv = findViewById(R.id.score);
		// Rounds half up and shifts to a 0-based index clamped at 0: 3.5 gives (int)4.0-1 = 3, the
		// fourth label and color, while a score of 0 gives index 0.
		int idx = Math.max((int) (apkScore+0.5) - 1, 0);
		tv.setText(getString(scoreLabelIds[idx]));
		tv.setTextColor(scoreColors[idx]);
	}
	/**
	 * Splits the comma list of numeric permission ids and groups them by which
	 * PermissionDescriptions map holds each id; ids found in neither map count as basic. Groups
	 * are added in the order secondary, tertiary, basic.
	 */
	private void showPermissions( String permissionStr ){
		String[] perArray = permissionStr.split(",");
		 LinearLayout permissionGroup = findViewById(R.id.permission_list);
		 String[] descsArray = this.getResources().getStringArray(R.array.permission_desc);
		 List secondaryPermissionIds = new ArrayList();
		 List tertiaryPermissionIds = new ArrayList();
		 List basicPermissionIds = new ArrayList();
		 for( String id : perArray ){
			 if( PermissionDescriptions.secondaryDescriptions.containsKey(id) )
				 secondaryPermissionIds.add(id);
			 else if( PermissionDescriptions.tertiaryDescriptions.containsKey(id) )
				 tertiaryPermissionIds.add(id);
			 else 
				 basicPermissionIds.add(id);
		 }

		 // Secondary entries keep the layout's default level icon; tertiary entries get the yellow
		 // icon and basic ones the green.
		 for( int i = 0; i<secondaryPermissionIds.size(); i++ ){
			 int permissionId;
			 // The id is used directly as an index into permission_desc, so "3" shows
			 // descsArray[3]; a non-integer or out-of-range id is skipped.
			 try {
				permissionId = Integer.parseInt( (String) secondaryPermissionIds.get(i) );
			 } catch (Exception e) {
				continue;
			 }
			 if( permissionId >= 0 && permissionId < descsArray.length ){ //descsArray.length为权限文本描述条目数
				View permissionView = AppDetailActivity.this.getLayoutInflater().inflate(R.layout.permissiondescitem, null);
				TextView tv = permissionView.findViewById(R.id.desc);
				tv.setText(descsArray[permissionId]);
				tv.setTextColor(0xFF7B7B7B);
				permissionGroup.addView( permissionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
			 }
		 }
		 
		 for( int i = 0; i<tertiaryPermissionIds.size(); i++ ){
			 int permissionId;
			 try {
				permissionId = Integer.parseInt( (String) tertiaryPermissionIds.get(i) );
			 } catch (Exception e) {
				continue;
			 }
			 if( permissionId >= 0 && permissionId < descsArray.length ){ //descsArray.length为权限文本描述条目数
				View permissionView = AppDetailActivity.this.getLayoutInflater().inflate(R.layout.permissiondescitem, null);
				ImageView iv = permissionView.findViewById(R.id.levelicon);
				iv.setImageResource(R.drawable.icon_levelforpermission_yellow);
				TextView tv = permissionView.findViewById(R.id.desc);
				tv.setText(descsArray[permissionId]);
				tv.setTextColor(0xFF7B7B7B);
				permissionGroup.addView( permissionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
			 }
		 }
		 
		 for( int i = 0; i<basicPermissionIds.size(); i++ ){
			 int permissionId;
			 try {
				permissionId = Integer.parseInt( (String) basicPermissionIds.get(i) );
			 } catch (Exception e) {
				continue;
			 }
			 if( permissionId >= 0 && permissionId < descsArray.length ){ //descsArray.length为权限文本描述条目数
				View permissionView = AppDetailActivity.this.getLayoutInflater().inflate(R.layout.permissiondescitem, null);
				ImageView iv = permissionView.findViewById(R.id.levelicon);
				iv.setImageResource(R.drawable.icon_levelforpermission_green);
				TextView tv = permissionView.findViewById(R.id.desc);
				tv.setText(descsArray[permissionId]);
				tv.setTextColor(0xFF7B7B7B);
				permissionGroup.addView( permissionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
			 }
		 }
	}
	//-----------------------
	
	
	@Override
	public final void refresh(){
		// Refresh is posted to uiHandler as message 5; onStatusChanged and accept post the same
		// message.
		uiHandler.sendEmptyMessage( 5 );
	}
	
	/**
	 * A null text only shows the success toast and sends nothing. Otherwise a waiting dialog with
	 * a cancel button opens and the comment is posted, with this activity as the DataReceiver for
	 * the reply.
	 */
	public final void submitComment(int score ,String text , final View view ){
		
		
		// Nothing happens without a current app, since its apk key identifies what the comment is
		// about.
		if( currentApp == null )
			return;
		if( text == null ){
			Toast.makeText(this, getString(R.string.submitsuccessful), 2000).show();
		} else {
			DialogBuilder builder = new DialogBuilder(this);
			builder.title = this.getString(R.string.submitprocess);		
			getResources();
			builder.view = ProtectViews.waitingDialogView( view );
			builder = builder.setNegativeButton( this.getString(R.string.cancel), 
					new SubmitCancelClickListener(this) );
			builder.keyListener = new BackKeyListener(this);
			submitDialog = builder.setIcon().create();
			submitDialog.show();
			
			HttpUtil hu = (HttpUtil) LocalService.getModule(ModuleId.MOD_DATAUPLOAD);
			// Without the upload module the method returns right after showing the dialog, without
			// posting.
			if( hu == null ){
				DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
				return;
			}
			HashMap param = new HashMap();
			param.put("method", "comment");
			param.put("apkid", currentApp.getApkKey());
			param.put("score", String.valueOf(score));
			param.put("paracomment", text);
			// The first six DeviceInfo entries are sent by position under the keys below.
			String[] info = DeviceInfo.getDeviceInfo();
			param.put("Manufacturer",info[0]);
			param.put("Model",info[1]);
			param.put("Sdk",info[2]);
			param.put("imei",info[3]);
			param.put("clientVersion",info[4]);
			param.put("channelId", info[5]);
			try {
				hu.postAsync( "http://www.appstore.example/AppSearch/search", param, this);
			} catch (Exception e) {
				// A post that throws is reported through the same message 7 that receive uses for
				// a non-100 result code.
				Message msg = uiHandler.obtainMessage();
				msg.what = 7;
				uiHandler.sendMessage(msg);
				if( DebugLog.debugEnabled )
					e.printStackTrace();
			}
			// The local copy of the comment is built after the post starts, using the field
			// mapping addComment reads: text in version, "me" as author, current time in size.
			newComment = new AppFile();
			newComment.setVersion(text);
			newComment.setAuthor(this.getString(R.string.me));
			String datepattern = AndroidUtils.getDatePattern(LocalService.instance);
			// The time uses the device's date pattern plus kk:mm, a 24-hour clock with hours 01 to
			// 24.
			newComment.setSize( DateFormat.format(datepattern+" kk:mm", System.currentTimeMillis()).toString() );
		}
	}
	
	/**
	 * Completes the screen from the fully loaded record; a null record replaces the waiting
	 * placeholders with retry text.
	 */
	public final void onAppInfoLoaded( AppInfo app ){
		if( app != null ) 
		{
			// Row alternation restarts here. A shown SDK row takes color 0, pushing source to 1
			// and summary to 0; without it, source is 0 and summary is 1.
			int colorIndex = 0;
			TextView tv = findViewById(R.id.updateTime);
			tv.setText(getString(R.string.appdetail_updateTime)+app.getUpdateTime());

			tv = findViewById(R.id.sdk_version);
			String ver = app.getPlatformVersion();
			if( ver != null && !ver.equals("null") && ver.length() > 0 ){
				tv.setVisibility(View.VISIBLE);
				tv.setBackgroundColor(rowColors[colorIndex % 2]);
				colorIndex++;
				tv.setText(getString(R.string.appdetail_sdk_version)+getString(R.string.appdetail_sdk_version_format, ver));
			}

			tv = findViewById(R.id.com_from);
			tv.setText(getString(R.string.appdetail_com_from)+app.getFrom());
			tv.setBackgroundColor(rowColors[colorIndex % 2]);
			colorIndex++;
			
			findViewById(R.id.languange).setVisibility(View.GONE);
			String summaryText = app.getGenre();
			tv = findViewById(R.id.summary);
			if( summaryText == null || summaryText.equals("null") ){
				tv.setVisibility(View.GONE);
			} else {
				tv.setText(getString(R.string.appdetail_summary)+summaryText);
				tv.setBackgroundColor(rowColors[colorIndex % 2]);
			}
			
			tv = findViewById(R.id.descript);
			tv.setText(app.getApkDesc());
			showScore(app.getScore());
			
			//预览图集合
			
			List scrs = new ArrayList();
			Vector apkScrs = app.getScreenshots();
			// Each screenshot entry is a string wrapped in an AppRef, and the screenshots field is
			// replaced as a whole.
			for( Iterator it = apkScrs.iterator(); it.hasNext(); ){
				AppRef ref = new AppRef( (String)it.next() );
				scrs.add(ref);
			}
			screenshots = scrs;

			//加载画廊
			findViewById(R.id.gallery);
			Gallery gallery = findViewById(R.id.gallery);
			galleryAdapter= new AppDetailGalleryAdapter(this);
			gallery.setAdapter( galleryAdapter );
			
			// dotViews is reused across loads and cleared before new dots are added, one per
			// screenshot.
			if( dotViews == null ){
				dotViews = new ArrayList();
			} 
			dotViews.clear();
			LinearLayout gallerySelected = findViewById(R.id.gallerySelected);
			for( int i = 0; i< screenshots.size(); i++ ){
				View p = new View(this);
				p.setBackgroundColor(0xFF8B8B8B);
				
				// Each dot is a 7 by 7 pixel gray square with a 10 pixel right gap, centered
				// vertically; selectDot later swaps its background.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(7, 7);
				lp.rightMargin = 10;
				lp.gravity = Gravity.CENTER_VERTICAL;
				gallerySelected.addView(p, lp);
				dotViews.add(p);
			}
			gallery.setOnItemSelectedListener( new GalleryItemSelectedListener( this ));
			
			//加载评论
			try {
				// The loaded record takes the apk key of currentApp; if currentApp has already
				// been cleared, the exception is ignored.
				app.setApkKey(currentApp.getApkKey());

			} catch (Exception ignore) {}
			// Comments and permissions load only after a successful load, since their URL and ids
			// come from the loaded record.
			loadNetDesc( app.getCommentUrl() );
			showPermissions( app.getPermissionId() );
			// A prefilled screen already started an icon loader in fillAppDetails, so a second one
			// starts only otherwise.
			if( !useLocalInfo )
				new IconLoaderThread(this,app,false).start();
		} else {
			TextView tv = findViewById(R.id.updateTime);
			tv.setText(getString(R.string.appdetail_updateTime)+getString(R.string.appdetail_failed_retry));

			tv = findViewById(R.id.com_from);
			tv.setText(getString(R.string.appdetail_com_from)+getString(R.string.appdetail_failed_retry));
			
			tv = findViewById(R.id.descript);
			tv.setText(getString(R.string.appdetail_failed_retry));
		}
		
	}
	
	/** 下载状态变化时刷新界面*/
	@Override
	public final void onStatusChanged( DownloadTask task , int status ){
		uiHandler.sendEmptyMessage( 5 );
	}
	
	/**
	 * Opens QuestionActy with the apk id under the extra "APKID"; the start goes through
	 * LocalService.instance, with FLAG_ACTIVITY_NEW_TASK set on the intent.
	 */
	public final void openQuestion(String apkid) {
		Intent fdintent = new Intent( this , QuestionActy.class );
		fdintent.putExtra( "APKID", apkid );
		fdintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		LocalService.instance.startActivity(fdintent);
	}

	@Override
	public final void receive( ByteBuffer dataBuffer ){
		// Reads the result code as an int from the buffer's current position; 100 becomes message
		// 6 and any other value message 7.
		int resultCode = dataBuffer.getInt();
		Message msg = uiHandler.obtainMessage();
		if( resultCode == 100 ) //评分返回码
			msg.what = 6;
		else 
			msg.what = 7;
		uiHandler.sendMessage(msg);
	}
	
	//---------------------------------Predicate=============
	
	@Override
	public final boolean accept(EventType name, Object e){
	
		// Every install or uninstall event triggers a refresh and is accepted.
		uiHandler.sendEmptyMessage(5);
		return true;
	}
	
	//---------------------------
	public final void performAction( AppInfo app ){
		// Acts on downloadState as last set by updateActionButton: 0 starts a download, 1 does
		// nothing, 2 launches, 3 downloads the update and 4 installs; other values do nothing.
		if( app == null )
			return;
		
		//App状态
		if( downloadState == 0 ){
			AppListItemView.startDownload(app.getAppName(), app.getApkUrl(), app.getApkSize(), app.getApkVersion(), 
									app.getPackageName(), app.getIconUrl(), app.getIconStyle());
		}
		// After state 0 starts a download it matches none of 2, 3 or 4 here, so exactly one action
		// runs.
		if( downloadState != 1 ){
			if( downloadState == 4 ){
				AppListItemView.installApk(this, app.getPackageName(), app.getApkVersion());
			} else if( downloadState == 2 ){
				AppListItemView.launchApp(this, app.getPackageName());
			} else if( downloadState == 3 ){
				AppListItemView.startDownload(app.getAppName(), app.getApkUrl(), app.getApkSize(), app.getApkVersion(), 
						app.getPackageName(), app.getIconUrl(), app.getIconStyle());
			}
		}
	}
	
	/**
	 * Picks the button label from the install state of the package and version and stores that
	 * state in the field; unknown states keep the download label.
	 */
	public final void updateActionButton(AppInfo app) {
		if( app == null )
			return ;
		int text = R.string.applist_item_download;
		
		// This local shadows the field, which is only written once the label has been chosen.
		int downloadState = AppListItemView.getInstallState(app.getPackageName(), app.getApkVersion());
		if( downloadState == 0 ){
			text = R.string.applist_item_download;
		}
		if( downloadState == 1 ){
			text = R.string.applist_item_downloading;
		}
		if( downloadState == 4 ){
			text = R.string.applist_item_install;
		} else if( downloadState == 2 ){
			text = R.string.applist_item_run;
		} else if( downloadState == 3 ){
			text = R.string.applist_item_update;
		}
		
		this.downloadState = downloadState;
		actionButton.setText( text );
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.logDebug("AppDetailActivity oncreate....................");
		// Without currentApp there is nothing to show, so the activity closes before any view is
		// set up.
		if( currentApp == null ){
			finish();
			return;
		}
		
		cache = new ConcurrentHashMap();
		useLocalInfo = getIntent().getBooleanExtra(useLocalInfoKey, false);
		url = getIntent().getStringExtra(urlKey);
		
		// The layout must be set before the findViewById calls below.
		setContentView(R.layout.appdetail);
		actionButton = findViewById(R.id.action);
		actionButton.setOnClickListener( new PerformActionClickListener(this) );
		
		
		View reportView = findViewById(R.id.report);
		reportView.setOnClickListener( new DetailReportClickListener(this) );
		
		// With local info the visible fields are filled at once; otherwise they keep their layout
		// defaults until the remote load finishes.
		if( useLocalInfo ){
			fillAppDetails(currentApp);
		}
		
		// The full record is always loaded from url, whether or not local info was used.
		new TextLoader().loadTextAsync(url,new AppInfoResultCallback(this));
		//------评论部分
		final View comments = findViewById(R.id.netdesc_up);
		comments.setOnClickListener( new DescriptionDialogClickListener(this));
		
		//---------注册广播
		MessageDispatcher messageDispatcher = (MessageDispatcher) LocalService.getModule( ModuleId.MOD_MSGDISPATCH);
		// Each registration here has a matching removal in onDestroy.
		messageDispatcher.register( EventType.install, this );
		messageDispatcher.register( EventType.unInstall, this);
		
		DownloadManager.addListener( this );
		DownloadQueueActy.addRefreshListener( this );

	}
	
	@Override
	protected void onDestroy() {
		
		// Removes every registration made in onCreate: download manager, queue refresh and both
		// dispatcher events.
		DownloadManager.removeListener(this);
		DownloadQueueActy.removeRefreshListener(this);
		DebugLog.logDebug("appdetailactivity destoryImageCache");
		MessageDispatcher messageDispatcher = (MessageDispatcher) LocalService.getModule( ModuleId.MOD_MSGDISPATCH);
		messageDispatcher.unregister(EventType.install, this);
		messageDispatcher.unregister(EventType.unInstall, this);
		
		super.onDestroy();
		// currentApp is cleared last, so a later start that does not set it again finishes
		// immediately.
		currentApp = null;
	}
	
}
