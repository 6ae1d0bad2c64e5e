/*
 * Scans QR codes and other barcodes from the camera preview with ZXing, then offers to download or
 * copy the decoded text. onCreate registers the surface callbacks and a focus timer.
 * surfaceCreated opens and configures the camera; surfaceChanged draws a dimmed overlay around a
 * centered square and starts the preview, and each successful autofocus requests a one-shot
 * preview frame. onPreviewFrame decodes the frame and, when it finds a code, shows a result dialog
 * and sets paused. The lifecycle methods, the timer thread, the camera callbacks and the dialog
 * listeners all share paused and camera.
 */
package com.dalvolia.acts.qrcode;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.dalvolia.R;
import com.dalvolia.acts.DialogBuilder;
import com.dalvolia.acts.SingleActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

public class QrcodeCameraActivity extends SingleActivity implements Camera.AutoFocusCallback,Camera.PreviewCallback,SurfaceHolder.Callback
{
	/**
	 * Null until surfaceCreated opens a camera, and null again once surfaceDestroyed releases it.
	 * surfaceChanged and AutoFocusTask act only while it is non-null.
	 */
	Camera camera = null;
	SurfaceView surfaceView = null;
    FrameLayout rootLayout = null;
    FrameLayout frameLayout = null;
	Bitmap overlayBitmap = null;
	View centerView = null;
	/**
	 * Set while the activity is paused, while the surface is gone, or while a result dialog is
	 * open. onAutoFocus and onPreviewFrame do nothing while it is set; onResume or closing the
	 * dialog clears it.
	 */
	boolean paused = false;
	/**
	 * Created during construction on the main thread, so messages that WoyunLaunchThread sends
	 * show their toasts on that thread.
	 */
	Handler messageHandler = new ToastHandler(this);
	Timer focusTimer = null;
	
	/**
	 * Connects to sURL and fills info with its content length (-1 when the server sends none) and
	 * a file name. The name comes, in order of preference, from a filename= header value, the
	 * connection's URL, sURL itself, or a millisecond timestamp plus .apk. Network failures are
	 * printed and fall through to the later sources, and the method always returns true.
	 */
	public static boolean resolveFileInfo(String sURL,DownloadInfo info)
	{
		
		try
		{
			URL url = new URL(sURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			info.contentLength = conn.getContentLength();
			
			Map<String,List<String>> map = conn.getHeaderFields();
			Set<Map.Entry<String,List<String>>> set = map.entrySet();
			for(Map.Entry<String,List<String>> entry:set)
			{
				List<String> values = entry.getValue();
				for(String v:values)
				{
					// Every value of every header is searched case-insensitively, so a later match
					// replaces an earlier one. For attachment; filename="a.apk"; size=9 the text
					// after the 9 characters of filename= is cut at the semicolon and trimmed,
					// which leaves "a.apk" with its quotes still on.
					int idx = v.toLowerCase().indexOf("filename=");
					if(idx >= 0)
					{
						info.fileName = v.substring(idx + 9);
						idx = info.fileName.indexOf(";");
						if(idx >= 0)
							info.fileName = info.fileName.substring(0,idx);
						info.fileName = info.fileName.trim();
						String encoding = conn.getContentEncoding();
						if(encoding == null || encoding.equals("none"))
							encoding = "gbk";
						// The header text is turned back into ISO-8859-1 bytes and decoded again
						// with the content encoding, or with gbk when that encoding is missing or
						// "none", so multi-byte names sent raw are rebuilt from their bytes.
						info.fileName = new String(info.fileName.getBytes("iso-8859-1"),encoding);
					}
				}
			}
			if(info.fileName == null)
			{
				// With no header name, the connection's URL is URL-decoded, and its last path
				// segment is used if it ends in .apk; for example, a path ending in
				// /d/My%20App.apk gives My App.apk.
				String path = conn.getURL().toString();
				path = java.net.URLDecoder.decode(path, "UTF-8");
				if(path.endsWith(".apk"))
					info.fileName = path.substring(path.lastIndexOf("/") + 1);
			}
			conn.disconnect();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
		// Reached without a name when the connection failed or neither source matched. sURL is
		// tried under the same .apk rule, and a decoding failure leaves the name null for the
		// timestamp fallback.
		if(info.fileName == null)
		{
			if(sURL.endsWith(".apk"))
			{
	        	try 
				{
	        		sURL = URLDecoder.decode(sURL, "UTF-8");
	        		info.fileName = sURL.substring(sURL.lastIndexOf("/") + 1);
				} 
				catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				}
			}
			if(info.fileName == null)
				info.fileName = String.valueOf(System.currentTimeMillis()) + ".apk";
		}
		else
		{
        	int start = 0;
        	int end = info.fileName.length();
        	// Surrounding quotes from filename="x.apk" are stripped; a one-character name of just
        	// a quote, or an empty name, gives an empty string.
        	if(info.fileName.startsWith("\""))
        		start = 1;
        	if(end > start && info.fileName.endsWith("\""))
        		end = end - 1;
        	info.fileName = info.fileName.substring(start,end);
		}
		return true;		
	}
	
	@Override
	public void onAutoFocus(boolean success, Camera camera)
	{
		// A successful focus requests one preview frame for decoding; a failed focus waits for the
		// next timer tick or surface change.
		if(success == true && paused == false)
			camera.setOneShotPreviewCallback(this);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_camera);
		this.setTitle(R.string.qrcode_title);
		
		rootLayout = findViewById(R.id.rootLayout);
		frameLayout = rootLayout.findViewById(R.id.frameLayout);
		centerView = findViewById(R.id.centerView);
		
        surfaceView = findViewById(R.id.sfvCamera);
        // Push-buffer surfaces are the type that camera preview needs on older platform levels.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(this);
        // Refocuses every 3000 ms until onDestroy cancels the timer; AutoFocusTask checks camera
        // and paused itself.
        focusTimer = new Timer();
        focusTimer.schedule(new AutoFocusTask(this), 0, 3000);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		focusTimer.cancel();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Stops decoding and timer-driven focusing while the activity is in the background.
		paused = true;
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) 
	{
		if(paused == false)
		{
	        // The frame buffer is read using the current preview size as its width and height.
	        Camera.Size size = camera.getParameters().getPreviewSize(); //获取预览大小  
	        final int w = size.width;  //宽度  
	        final int h = size.height;  
			// A crop origin of 0,0 and a size of w by h pass the whole frame to ZXing without
			// mirroring; only the leading w*h luminance bytes of the YUV buffer are used.
			PlanarYUVLuminanceSource lsource = new PlanarYUVLuminanceSource(data,w,h,0,0,w,h,false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(lsource));
			MultiFormatReader reader = new MultiFormatReader();
			try
			{
				// decode throws when it finds no barcode. The empty catch drops that frame, and
				// scanning continues with the next focus cycle.
				Result result = reader.decode(bitmap);
				String str = "BarcodeFormat:" + result.getBarcodeFormat().toString() + "  text:" + result.getText();
				str = result.getText();
				DialogBuilder builder = new DialogBuilder(this).setTitle(result.getBarcodeFormat().name()).setMessage(str);
				if(str.startsWith("http://") == true)
					builder.setPositiveButton(R.string.download, new DownloadClickListener(this,str)).setDefaultCancelButton();
				else
					builder.setPositiveButton(R.string.copy, new CopyClickListener(this,str)).setDefaultCancelButton();
				Dialog dialog = builder.create();
				dialog.setOnDismissListener(new DialogDismissListener(this));
				dialog.show();
				// Setting paused stops further frames from opening more dialogs until
				// DialogDismissListener clears it on dismiss.
				paused = true;
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		paused = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
        if(camera != null)
        {
            // The overlay is rebuilt only on the first call or when the surface size changes;
            // otherwise only the camera parameters and the preview are redone.
            if(overlayBitmap == null || overlayBitmap.getWidth() != width || overlayBitmap.getHeight() != height)
            {
                // The scan square is 75% of the surface width and sits centered. For 720x1280 the
                // side is 540, left is (720-540)/2 = 90 and top is (1280-540)/2 = 370.
                int centerRects = (int)(width * 0.75);  
                Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(overlay);
                int left = (overlay.getWidth() - centerRects) / 2;
                int top = (overlay.getHeight() - centerRects) / 2;
                canvas.drawColor(Color.TRANSPARENT);
                
                Paint paint = new Paint();
                paint.setColor(0x77000000);
                // Four translucent black rectangles, above, left of, right of and below the
                // square, dim everything except the square, which stays transparent.
                canvas.drawRect(0, 0, width, top, paint);
                canvas.drawRect(0, top, left, top + centerRects, paint);
                canvas.drawRect(left + centerRects, top, width, top + centerRects, paint);
                canvas.drawRect(0, top + centerRects, width, height, paint);
                
                paint.setColor(0x5500ff00);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(2);
                Drawable drawable = getResources().getDrawable(R.drawable.pic_camera_twodimensionalcode_out);
                drawable.setBounds(left, top, left + centerRects, top + centerRects);
                drawable.draw(canvas);
                View focusView = findViewById(R.id.focus);
                // The focus view is laid exactly over the square by its top and left margins.
                FrameLayout.LayoutParams focusLayout = new FrameLayout.LayoutParams(centerRects,centerRects,Gravity.TOP | Gravity.LEFT);
                focusLayout.leftMargin = left;
                focusLayout.topMargin = top;
                focusView.setLayoutParams(focusLayout);
                
                View anime = findViewById(R.id.focus);
                // Spins the focus view one full turn every 500 ms, without end, about the square's
                // center at side/2 on both axes.
                Animation animation = new RotateAnimation(0, 360, Animation.ABSOLUTE, centerRects / 2, Animation.ABSOLUTE, centerRects / 2);
    			animation.setDuration(500);
    			animation.setRepeatCount(Animation.INFINITE);
    			animation.setInterpolator(new LinearInterpolator());
    			anime.startAnimation(animation);
                
                centerView.setBackgroundDrawable(new BitmapDrawable(overlay));
                
                // The old bitmap is recycled only after centerView holds the new one, so the
                // background never draws a recycled bitmap.
                if(overlayBitmap != null)
                	overlayBitmap.recycle();
                overlayBitmap = overlay;
                try
                {
	                View tv = findViewById(R.id.request_qrcode_tip);
	                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)tv.getLayoutParams();
	                // Places the tip text 20 px above the square; with top 370 its top margin is
	                // 350 minus its height. Any failure leaves it where the layout put it.
	                layoutParams.topMargin = top - tv.getHeight() - 20; 
	                tv.setLayoutParams(layoutParams);
                }
                catch(Throwable e)
                {
                	
                }
            }
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPictureSize();
			int h = size.height;
			int w = size.width;
			
	        // Sizes the preview container to the surface's reported size and centers it.
	        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,height, Gravity.CENTER);
	        frameLayout.setLayoutParams(layoutParams); 
	        
			
			parameters.setPictureFormat(PixelFormat.JPEG); 
			parameters.set("orientation", "portrait");
			int orientation = getResources().getConfiguration().orientation;
	        if(orientation != Configuration.ORIENTATION_LANDSCAPE)
	        {
	            if(Build.VERSION.SDK_INT  <  Build.VERSION_CODES.FROYO)
	                parameters.set("orientation", "portrait");
	        }
	        else
	        {
	            if(Build.VERSION.SDK_INT  <  Build.VERSION_CODES.FROYO)
	                parameters.set("orientation", "landscape");
	        }			
			try
			{
				camera.setParameters(parameters);//这里如果参数不能满足就会抛出异常
			}
			catch(Exception e)
			{
			}
			// The preview starts even if the parameters were rejected, and this focus call begins
			// the cycle that onAutoFocus continues.
			camera.startPreview();
			camera.autoFocus(this);
        }
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			// Camera.open() gives the first back-facing camera and returns null when there is
			// none. An open failure is swallowed, so both cases reach the null check.
			camera = Camera.open();
		}
		catch(Exception e)
		{
			
		}
		if(camera == null)
		{
			Toast.makeText(this, R.string.open_camera_failed,  Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			Camera.Parameters parameters = camera.getParameters();  
			parameters.set("orientation", "portrait"); 
			parameters.setPreviewFrameRate(15);
			try
			{
				// A device that rejects these parameters keeps its own, as in surfaceChanged.
				camera.setParameters(parameters);
			}
			catch(Exception e)
			{
			}
			try
			{
				// Looked up by reflection, so platforms without setDisplayOrientation skip the
				// call; a 90-degree rotation shows the preview upright in portrait. If the first
				// lookup throws, the second call is skipped too.
				Method mMethod = Camera.class.getMethod("setDisplayOrientation", new Class[]{int.class});			
				if(mMethod != null)
					mMethod.invoke(camera, new Object[]{90});
				mMethod = Camera.class.getMethod("setPreviewFrameRate", new Class[]{int.class});			
				if(mMethod != null)
					mMethod.invoke(camera, new Object[]{3});
			}
			catch(Throwable e)
			{
				
			}
			// Registers onPreviewFrame for preview frames; paused still gates decoding.
			camera.setPreviewCallback(this);
	           
			try
			{
				// Binds the preview to the surface. Failures here or from focusing are swallowed,
				// and surfaceChanged still starts the preview.
				camera.setPreviewDisplay(holder);
				camera.autoFocus(this);
			}
			catch(Throwable e)
			{
				
			}
		}
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) 
	{
        // Flagging paused first stops the timer and callbacks from touching the camera while it is
        // released; the lock keeps AutoFocusTask from focusing the camera meanwhile.
        paused = true;
        if(camera != null) 
        {
        	camera.stopPreview();
        	camera.setPreviewCallback(null);
            camera.release();
            // Nulling the field tells the timer task and surfaceChanged that no camera is
            // available.
            camera = null;
        }
	}
}
