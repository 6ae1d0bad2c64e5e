/*
 * Turns server JSON responses into model objects, chosen by the top-level data-type field. App
 * details become one AppInfo, and the list types become an ArrayList of AppInfo, AppRef,
 * AppResource or AppFile. Each list parser walks the content array, and for paged lists it stores
 * the top-level more path on the last entry unless that path is "none", so that entry also points
 * to the next page. Parse errors are caught: lists come back with whatever was built before the
 * error, and detail parsing returns null.
 */
package com.dalvolia.util;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dalvolia.model.AppFile;
import com.dalvolia.model.AppInfo;
import com.dalvolia.model.AppRef;
import com.dalvolia.model.AppResource;

/*
 * Parser for client wash refresh json data
 */

public final class AppJsonParser {

	private static String sampleJson = 
		"{\"data-type\":\"app_item\",\"content\":[{ \"_id\" : { \"$oid\" : \"5081146752db71cea28c57e4\"} , \"apkcate\" : \"\u7cfb\u7edf\u5de5\u5177\" , \"apksize\" : \"1.18MB\" , \"apkurl\" : \"/home4/wash/dist/00000019/5081135cad348905f14bc500.apk\" , \"apkversion\" : \"20110729\" , \"appkey\" : \"E_9517\" , \"downloadcnt\" : 0 , \"downloadfakecnt\" : 9977 , \"genurl\" : \"/home4/wash/json/00000019/5081135cad348905f14bc500.json\" , \"pkg\" : \"com.urbandroid.sleep\" , \"sname\" : \"\u667a\u80fd\u95f9\u949f\uff08Sleep as an Droid\uff09v20110729 \u6c49\u5316\u7248\" , \"apilevel\" : 3}],\"more\":\"/101/1015.json\"}";

	/**
	 * Field names as they appear in each content entry, shared by the parsers below.
	 */
	static String keySname = "sname";
	static String keyApkurl = "apkurl";
	static String keyAdurl = "adurl";
	static String keyApksize = "apksize";
	static String keyApkversion = "apkversion";
	static String keyApkcate = "apkcate";
	static String keyApkupdatetime = "apkupdatetime";
	static String keyPlatformVersion = "platform_version";
	static String keyApkdesc = "apkdesc";
	static String keyIcon = "icon";
	static String keyFrom = "from";
	static String keyScore = "score";
	static String keyOldpath = "oldpath";
	static String keyGenurl = "genurl";
	static String keyLastupdatetime = "lastupdatetime";
	static String keyPkg = "pkg";
	static String keyPic = "pic";
	static String keyPermissionid = "permissionid";
	static String keyAppkey = "appkey";
	static String keyApilevel = "apilevel";
	static String keyDownloadcnt = "downloadcnt";
	static String keyDownloadfakecnt = "downloadfakecnt";
	static String keyUpdatedesc = "updatedesc";
	static String keyRecommenddesc = "recommenddesc";
	static String keyCommenturl = "commenturl";
	static String keyComment = "comment";
	static String keyIp = "ip";
	static String keyReporttime = "reporttime";
	
	
	/**
	 * Called by TextFetchThread on each downloaded response; the caller casts the result according
	 * to the data type it asked for.
	 */
	public static Object parseResponse(String json){
		Object result = null;
		// A response without data-type, or one that is not valid JSON, is handled as app details;
		// invalid JSON then makes parseAppDetail return null.
		String dataType="app_detail";
		
		try{
			JSONObject jsonobject = new JSONObject(json);
		    if(jsonobject.has("data-type"))
		    {
	            dataType= jsonobject.getString("data-type");
		    }
		}catch(Exception e){
			
		}
		if(dataType.equals("app_detail"))               //data type: app details
		{
		    result = parseAppDetail(json);
		}
		else if(dataType.equals("app_item"))             //data type:app short details
		{
		    result = parseAppItemList(json);
		}
		else if(dataType.equals("app_recommend")){       //data type: app recommend
		    result = parseRecommendList(json);
		}
		else if(dataType.equals("cat_item")){            //data type: category match
		    result = parseCategoryList(json);
		}
		else if (dataType.equals("comment_item")){        //data type: comment
			  result = parseCommentList(json);			
		}
		else{
			  result = null;
		}
		
		return result;
	}
	
	/* 
	 * parse json string to an array of recommend category
	 */
	private static Object parseRecommendList(String jsonString){
	    
		// Each content entry becomes an AppRef wrapping an AppInfo. getString and getInt throw on
		// a missing key, so the inner catch keeps the AppInfo with the fields set before that key
		// and still adds it. Here icon is required.
		ArrayList entries = new ArrayList();
		try {
			JSONObject data = new JSONObject(jsonString);
			
			JSONArray arr = data.getJSONArray("content");
			
			for (int i = 0; i < arr.length(); ++i) {
				AppRef appref = new AppRef();
				AppInfo appInfo = new AppInfo();
				try {					
					JSONObject obj = arr.getJSONObject(i);
					appInfo.setAppName( 
							obj.getString(keySname));        //软件名字					
					appInfo.setApkUrl(
							obj.getString(keyApkurl));   //apk远程地址
					appInfo.setGenUrl(
							obj.getString(keyGenurl));
					appInfo.setIconUrl(
							obj.getString(keyIcon));     //icon jpg地址	  	
                
					appInfo.setApkSize(
							obj.getString(keyApksize));  //Apk size				
					appInfo.setDownloadCount(
							obj.getInt(keyDownloadcnt));   //已下载次数		
					// The comment count is filled from downloadfakecnt.
					appInfo.setCommentCount(
							obj.getInt(keyDownloadfakecnt));
					appInfo.setApkVersion(
							obj.getString(keyApkversion)); //Apk versionName			
					appInfo.setApkCategory(
							obj.getString(keyApkcate));    //Apk 所属分类
					appInfo.setPackageName(
							obj.getString(keyPkg)); 
					appInfo.setApkKey(
							obj.getString(keyAppkey));
					// apilevel is optional and is stored as the icon style.
					if(obj.has(keyApilevel))
						appInfo.setIconStyle(
								obj.getInt(keyApilevel));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				appref.setAppInfo(appInfo);
				
				entries.add(appref); // add to array
			}			
			// navicon entries pair with content entries by index: the i-th bigicon, prefixed with
			// /cat3/wash/, becomes the i-th AppRef's path, so "a.png" gives "/cat3/wash/a.png". A
			// missing navicon array throws into the outer catch, and the entries are returned
			// without paths.
			JSONArray navicons = data.getJSONArray("navicon");			
			for (int i = 0; i < navicons.length(); ++i) {
				JSONObject obj = navicons.getJSONObject(i);
				
				String  imgPath = obj.getString("bigicon");
				String uri = "/cat3/wash/" + imgPath;  //图标路径组成 uri
				AppRef ref = (AppRef) entries.get(i);
				ref.setPath(uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return entries;
	}

	/* 
	 * parse json string to an array of app	 
	 * {"data-type":"app_item","content":[{newdata},{newdata}{...}],"more":"/cat3/wash/006/0061.json"}
	 */
	private static Object parseAppItemList(String jsonString){
		// Each content entry becomes one AppInfo. As in parseRecommendList, the entry is kept even
		// when a required key is missing partway through.
		ArrayList entries = new ArrayList();
		try {
			JSONObject data = new JSONObject(jsonString);
			
			JSONArray arr = data.getJSONArray("content");		
			for (int i = 0; i < arr.length(); ++i) {
				AppInfo appInfo = new AppInfo();
				try {
					JSONObject obj = arr.getJSONObject(i);
					appInfo.setAppName( 
							obj.getString(keySname));        //软件名字					
					appInfo.setApkUrl(
							obj.getString(keyApkurl));   //apk远程地址
					appInfo.setGenUrl(
							obj.getString(keyGenurl));
					// Unlike in the recommend list, icon is optional here.
					if(obj.has(keyIcon)){
						appInfo.setIconUrl(
								obj.getString(keyIcon));     //icon jpg地址	  	
					}
					appInfo.setApkSize(
							obj.getString(keyApksize));  //Apk size				
					appInfo.setDownloadCount(
							obj.getInt(keyDownloadcnt));   //已下载次数	  
					appInfo.setCommentCount(
							obj.getInt(keyDownloadfakecnt));
					appInfo.setApkVersion(
							obj.getString(keyApkversion)); //Apk versionName			
					appInfo.setApkCategory(
							obj.getString(keyApkcate));    //Apk 所属分类
					appInfo.setPackageName(
							obj.getString(keyPkg)); 
					appInfo.setApkKey(
							obj.getString(keyAppkey));
					if(obj.has(keyApilevel)){	
						appInfo.setIconStyle(
								obj.getInt(keyApilevel));
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
				entries.add(appInfo); // add to array
			}
			// For the form shown above, the last AppInfo gets the category
			// "/cat3/wash/006/0061.json". A missing more key throws into the outer catch, leaving
			// the list without a next-page pointer. With an empty content array, get(-1) throws
			// there too and an empty list is returned.
			String moreString = data.getString("more");  //more item.when last is pointing to more
			AppInfo moreItem = (AppInfo) entries.get(entries.size() - 1);

			if (!moreString.equals("none")) {
				moreItem.setCategory(moreString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return entries;
	}

	/**
	 * parse json string to an array of fileinfo
	 */
	private static Object parseCommentList(String jsonString) {
		// Comment entries reuse AppFile fields: ip goes to author, reporttime to size and the
		// comment text to version. A missing key leaves the fields after it unset, but the entry
		// is still added.
		ArrayList entries = new ArrayList();
		try {
			JSONObject data = new JSONObject(jsonString);
			
			JSONArray arr = data.getJSONArray("content");
			for (int i = 0; i < arr.length(); ++i) {
				AppFile appfile = new AppFile();
				try {
					JSONObject obj = arr.getJSONObject(i);										
					appfile.setAuthor(obj.getString(keyIp));    //作者--ip
					appfile.setSize(obj.getString(keyReporttime));//评论--time
					appfile.setVersion(obj.getString(keyComment)); //评论内容	
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				entries.add(appfile); // add to array
			}
			
			String moreString = data.getString("more");  //more item.when last is pointing to more
			// The next-page path goes into the last AppFile's file name.
			AppFile moreItem = (AppFile) entries.get(entries.size() - 1);

			if (!moreString.equals("none")) {
				moreItem.setFileName(moreString);
			}						
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return entries;
	}
	
	/**
	 * Category entries map icon to path, genurl to image path, catdesc to description and catname
	 * to name. There is no per-entry catch, so a missing key stops the loop and only earlier
	 * entries are kept; errors here are not printed.
	 */
	private static Object parseCategoryList(String jsonString){
		ArrayList entries = new ArrayList();
		try {
			JSONObject data = new JSONObject(jsonString);
			
			JSONArray arr = data.getJSONArray("content");		
			for (int i = 0; i < arr.length(); ++i) {
				AppResource appresource = new AppResource();
				JSONObject obj = arr.getJSONObject(i);					
				appresource.setPath(
						obj.getString("icon"));
				appresource.setImagePath(
						obj.getString("genurl"));
				appresource.setDescription(
						obj.getString("catdesc"));
				appresource.setName(
						obj.getString("catname"));
				entries.add(appresource);
		    }
			String moreString = data.getString("more");
			// As in the other lists, the next-page path goes to the last entry, here as its JSON
			// path.
			AppResource moreItem = (AppResource) entries.get(entries.size() - 1);
			
			if (!moreString.equals("none")) {
				moreItem.setJsonPath(moreString);
			}
		} catch (Exception e) {
		}
    
		return entries;
	}
	
	/**
	 * from, platform_version, permissionid, apkupdatetime and apkdesc are required; a missing one,
	 * or invalid JSON, prints the error and returns null. score, recommenddesc and commenturl are
	 * optional, and recommenddesc is stored as the genre.
	 */
	private static Object parseAppDetail(String jsonString){
		
		AppInfo mainItem;
		try {
			JSONObject obj = new JSONObject(jsonString);
			mainItem = new AppInfo();
			mainItem.setFrom(
					obj.getString(keyFrom));                   //请求来自方
			mainItem.setPlatformVersion(
					obj.getString(keyPlatformVersion));        //android版本
			if(obj.has(keyScore))
			    mainItem.setScore(obj.getString(keyScore));               
			mainItem.setPermissionId(
					obj.getString(keyPermissionid));           //权限id                               
			mainItem.setUpdateTime(
					obj.getString(keyApkupdatetime));
			mainItem.setApkDesc(
					obj.getString(keyApkdesc));                //应用描述									
			if(obj.has(keyRecommenddesc)){
			   mainItem.setGenre(
					obj.getString(keyRecommenddesc));          //应用评价			
			}
			if(obj.has(keyCommenturl)){
			   mainItem.setCommentUrl(
					obj.getString(keyCommenturl));  
				
			}
			if(obj.has(keyPic)){
				// pic is read as text and parsed again as a JSON object, so it may be a nested
				// object or a string holding one. Each of its values is added as a screenshot and
				// the keys are ignored. A value that is not a string throws ClassCastException,
				// and the whole method returns null.
				String picString = obj.getString(keyPic);			
			    JSONObject objCode = new JSONObject(picString);
			    for (Iterator iterator = (objCode).keys(); iterator.hasNext();) {
				    String key = (String) iterator.next(); //字段名字
				    mainItem.addScreenshot((String) (objCode).get(key));	                  	                
		        }
			}   
			
			return mainItem;
		} catch (Exception e) {
		e.printStackTrace();
		}
		return null;
		
	}
}
