/*
 * Checks in the background how a url answers a HEAD request and sends the handler a bundle with a
 * three-way code under validResponse. The code is 0 for no network, 1 for an error status or a
 * failed request, and 2 otherwise.
 */
package com.dalvolia.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalvolia.modules.NetWorkStateReceiver;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * check wash url
 *
 */
public final class UrlCheckThread extends Thread {

	HttpClient httpClient;
	Context context;
	Handler handler;
	private String url;
	
	public UrlCheckThread(String url, Context context, Handler handler) {
		this.url = url;
		this.context = context;
		this.handler = handler;
	}

	private int checkUrl(String strUrl) {
		int res=1;
		
		if(!getNetWorkState()){       //no internet
			
			res=0;
		}
		else {                         //has internet
	        
			// The client is created once per thread object and reused by later checks on it.
			if(httpClient==null)                    //http
	        {
	            httpClient = new DefaultHttpClient();
	        }
	        
			try{
				HttpHead httpHead = new HttpHead(strUrl);
	            HttpResponse httpResponse = httpClient.execute(httpHead);
	            
	            String returnCode = ""+httpResponse.getStatusLine().getStatusCode();
	            DebugLog.logDebug("##############rspcode="+returnCode);
	            
	            // The status is compared as text: 404 gives "404" and result 1, while 200 or 301
	            // give 2. An exception leaves the initial value of 1.
	            if(returnCode.startsWith("4")||
	            		returnCode.startsWith("5")){
	     
	            	res=1;
	            }
	            else{
	            	res=2;
	     
	            }   
	        }catch(Exception e){
	        }
		}
		return res; 
	}
	
	/**
     * Check the acitve network state
     * @return boolean
     */
	public static boolean getNetWorkState()
	{
		return NetWorkStateReceiver.isConnected();
	}
	
	@Override
	public final void run() {
		int checkresult=0;
		
	    checkresult = checkUrl(url);
	    
	    DebugLog.logDebug("REG_URL ifValid="+(checkresult==2?"webok":"happenerror"));
		
		// arg1 is always 0; the receiver reads the outcome from the bundle.
		Message message = new Message();
		message.arg1 = 0;
		Bundle bundle = new Bundle();
		bundle.putInt("validResponse", checkresult);
		message.setData(bundle);
		
		handler.sendMessage(message);
	}

}
