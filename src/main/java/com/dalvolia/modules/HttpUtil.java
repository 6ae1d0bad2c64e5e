/*
 * Helpers for form requests: postAsync hands a plain url-encoded body to a PostThread, while
 * fetchInto builds the same key=value&... body, DES-encrypts it, hex-encodes it, sends it as a
 * single params field and copies the reply into the caller's buffer. Encryption failures are
 * swallowed and yield null. I/O and encoding failures in fetchInto reach the caller as unchecked
 * rethrows of the original exception.
 */
package com.dalvolia.modules;

import com.dalvolia.util.DebugLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.util.ByteArrayBuffer;

public class HttpUtil extends ServiceModule{
	
    static String CHARSET = "UTF-8";
    private static javax.crypto.Cipher cipher = null;
	  public static String stringValue(final Object obj) {
	    // A null value is sent as the literal text null, so a key with no value still appears in
	    // the body.
	    return (obj == null ? "null" : obj.toString());
	  }
	  
	  /**
	   * Returns two lowercase hex digits per encrypted byte, or null when encryption fails; an
	   * unsupported charset falls back to the platform default encoding.
	   */
	  private static String encryptToHex(final String plainValue) {
	    String hex=null;
	    //加密
	    byte[]  encrypted = null;
	    try{
	    	encrypted = desEncrypt(plainValue.getBytes(CHARSET));
	    }catch(UnsupportedEncodingException e){
	    	encrypted = desEncrypt(plainValue.getBytes());
	    	DebugLog.logException(e);
	    }
	    
	   //转为16进制密文
	    if (encrypted != null){
	        StringBuffer strBuf = new StringBuffer();  
	        for (int i = 0; i < encrypted.length; i++)  {  
	            // Masking with 0xff stops sign extension: byte -1 gives ff rather than ffffffff,
	            // and byte 10 gives a, which is padded below to 0a.
	            String s = Integer.toHexString(encrypted[i] & 0xff);  
	            if (s.length() < 2)  {  
	                strBuf.append("0" + s);  
	            } else  {  
	                strBuf.append( s);  
	            }  
	        }  
	      hex=strBuf.toString();  
	    }
		return hex;
	  }
	  
  /**
   * Returns at once; the request runs on its own thread and the receiver is called from there.
   */
  public static void postAsync(final String url, final HashMap params, DataReceiver receiver){
	  new PostThread(url, params, receiver).start();
  }
  
  public static void fetchInto(final String url, final Map params,
      final ByteArrayBuffer buf) {
    DataInputStream in = null;
    HttpURLConnection conn=null;
    final StringBuffer requestBody = new StringBuffer();
    int len;
    try {
      // Builds key=value pairs joined by &, in the map's iteration order. Keys must be Strings or
      // the cast throws, and values are URL-encoded, e.g. {q: "a b"} gives q=a+b.
      final Iterator it = params.entrySet().iterator();
      while (it.hasNext()) {
        @SuppressWarnings("rawtypes")
		final Map.Entry entry = (Map.Entry) it.next();
        requestBody.append(((String) entry.getKey()).toString());
        requestBody.append("=");
        requestBody.append(URLEncoder.encode(
            stringValue(entry.getValue()), CHARSET));
        if (it.hasNext()) {
          requestBody.append("&");
        }
      }
    } catch (UnsupportedEncodingException e) {
      // Rethrows the checked exception unchanged without declaring it.
      throw sneakyThrow(e);
    }

    
    try {
    	URL serverURL = new URL(url);
        conn=(HttpURLConnection) serverURL.openConnection();
        conn.setRequestMethod("GET");
        conn.setReadTimeout(5 * 1000); //设置请求过时的时间
        conn.setConnectTimeout(10 * 1000);
        conn.setDoOutput(true);
        conn.connect();   
      
      DebugLog.logDebug(requestBody.toString());
      // The server gets one field: params= followed by the hex of the encrypted body; if
      // encryption failed this becomes the text params=null.
      byte[] bytes=("params="+encryptToHex(requestBody.toString())).getBytes(); 
      conn.getOutputStream().write(bytes, 0, bytes.length);
      conn.getOutputStream().flush();
      conn.getOutputStream().close();
      // With no buffer the reply is opened and closed unread, so the request still completes but
      // its body is discarded.
      if (buf == null) {
    	  if(conn!=null){
    		  try{
    			  conn.getInputStream().close();
    		  } catch (Throwable t) {
              }
    		}
          return;
      }else{
    	  
    	   in = new DataInputStream(conn.getInputStream());
    	   // The buffer is emptied first, then filled in 512-byte chunks until read reports end of
    	   // stream.
    	   buf.clear();
           byte[] localBuffer = new byte[512];         
           while ((len = in.read(localBuffer, 0, localBuffer.length)) > 0)
        	   buf.append(localBuffer, 0, len);
      }
      
    } catch(Exception e){
      // the caller learns of the failure rather than reading an empty or partial reply
      throw sneakyThrow(e);
    } finally {
        // Runs on success and failure alike, closing the reply stream and releasing the
        // connection.
        if (in != null) {
          try {
            in.close();
          } catch (final IOException e) {
            e.printStackTrace();
          }
        }
        if (conn != null) {
          conn.disconnect();
        }

    }
  }
  
  /**
   * Builds a DES key from UpdateChecker.secretBytes and encrypts with the provider's default DES
   * mode and padding; any failure is swallowed and yields null.
   */
  private static byte[] desEncrypt(byte[] clearText)  {
  	 javax.crypto.Cipher cipher = null;
		byte[] encryptedData  = null;
		try {
			DESKeySpec dks = new DESKeySpec(UpdateChecker.secretBytes);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			cipher = javax.crypto.Cipher.getInstance("DES");
			cipher.init(cipher.ENCRYPT_MODE, key);
			encryptedData = cipher.doFinal(clearText);
		} catch (Exception e) {}
		return encryptedData;
	}

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is unchecked and erased, so T is inferred as RuntimeException at call sites and the
    // original checked exception propagates. The RuntimeException return type lets callers write
    // throw sneakyThrow(e), so the compiler sees that path end.
    throw (T) thrown;
  }

}
