/*
 * Sends one url-encoded form POST on a background thread and delivers the whole reply to a
 * receiver. The body uses the same key=value&... layout as HttpUtil, encoded in UTF-8. The reply
 * is collected into a little-endian ByteBuffer that grows by doubling and is flipped before it is
 * handed over. On any failure the receiver instead gets a buffer holding the int 12; the stream
 * and connection are closed either way.
 */
package com.dalvolia.modules;

import com.dalvolia.util.DebugLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class PostThread extends Thread {
	private final String url;
	  private final HashMap params;
	  private final DataReceiver callback;
	  
	  PostThread(final String url, final HashMap params, DataReceiver callback) {
		    this.url = url;
		    this.params = params;
		    this.callback = callback;
		  }
	  
	  public final void run() {
		    DataInputStream in = null;
		    HttpURLConnection conn=null;
		   
		    try {
		      URL serverURL = new URL(url);
		      conn=(HttpURLConnection) serverURL.openConnection();
		      conn.setReadTimeout(5 * 1000); //设置请求过时的时间
		      conn.setConnectTimeout(10 * 1000);
		      conn.setRequestMethod("POST");
		      conn.setRequestProperty("Connection", "Keep-Alive");
		      conn.setRequestProperty("Content-Type",
		          "application/x-www-form-urlencoded");
		      final StringBuffer requestBody = new StringBuffer();
		      final Iterator it = params.entrySet().iterator();
		
		      while (it.hasNext()) {
		        final Map.Entry entry = (Map.Entry) it.next();
		        requestBody.append(((String) entry.getKey()).toString());
		        requestBody.append("=");
		        requestBody.append(URLEncoder.encode(HttpUtil.stringValue(entry.getValue()),
		            HttpUtil.CHARSET));
		        if (it.hasNext()) {
		          requestBody.append("&");
		        }
		      }
		      
		     
		      // Content-Length is the UTF-8 byte count rather than the character count, so it
		      // matches what is written for non-ASCII values.
		      byte[] bytes = requestBody.toString().getBytes(HttpUtil.CHARSET);
		      conn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
		      conn.setUseCaches(false);
		      conn.setDoOutput(true);
		      conn.setDoInput(true);
		      conn.connect();
		      
		      if (bytes != null) {
		          final OutputStream out = conn.getOutputStream();
		          out.write(bytes, 0, bytes.length);	         
		          out.flush();
		          out.close();
		        }
		
		      // Without a receiver the reply is never read; the finally block still disconnects.
		      if (callback == null) {
		        return;
		      }
		      int len;
		      ByteBuffer buf = ByteBuffer.allocate(1024);
	    	  buf.order(ByteOrder.LITTLE_ENDIAN);
	    	  if (buf != null) {
	    	     in = new DataInputStream(conn.getInputStream());
	          	 buf.clear();
	             byte[] localBuffer = new byte[512];
	             // Reading stops when read returns -1 at end of stream, or 0. A chunk is at most
	             // 512 bytes and capacity starts at 1024, so one doubling always makes room. For
	             // example, after two full chunks the position is 1024, and the third chunk moves
	             // the data to a 2048 buffer and brings the position to 1536.
	             while ((len = in.read(localBuffer, 0, localBuffer.length)) > 0) {
	                // a longer reply moves on to a buffer twice the size
	                if (buf.remaining() < len)
	                   buf = ByteBuffer.allocate(buf.capacity() * 2).order(ByteOrder.LITTLE_ENDIAN).put(buf.array(), 0, buf.position());
	                buf.put(localBuffer, 0, len);
	             }
	             // Flip sets the limit to the bytes read and the position to zero, so the receiver
	             // reads exactly the reply.
	             buf.flip();
	             this.callback.receive(buf);
			
	    	  }
	  
		    } catch (final Exception e) {
		          // report the failure to the receiver with an error code
		          if (callback != null) {
		            // putInt uses the buffer's default big-endian order, unlike the little-endian
		            // success buffer; after flip the receiver sees a limit of 4.
		            ByteBuffer buf = ByteBuffer.allocate(10);
		            buf.putInt(12);
		            buf.flip();
		            this.callback.receive(buf);
		          }
		          // The stack trace is printed only when debug logging is on.
		          if (DebugLog.debugEnabled) {
		            e.printStackTrace();
		          }
		    } finally {
		        	  try {
		                if (in != null) {
		                  in.close();
		                }
		              } catch (final IOException e) {
		                e.printStackTrace();
		              }
				      if (conn != null) {
				          conn.disconnect();
				        }
		    }
		  }
}
