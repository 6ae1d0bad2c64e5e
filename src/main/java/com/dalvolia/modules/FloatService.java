package com.dalvolia.modules;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.R;

/**
 * 受保护的应用启动时浮动显示的标志, 带调用应用的名称 (extra "label"), 几秒后消失
 */
public class FloatService extends Service {
	static final long SHOW_TIME = 3000;
	LinearLayout logoView = null;
	TextView labelView = null;
	Handler handler = new Handler();
	Runnable hideTask = new Runnable() {
		public void run() {
			stopSelf();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		logoView = new LinearLayout(this);
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.icon);
		labelView = new TextView(this);
		logoView.addView(logo);
		logoView.addView(labelView);
		// Neither focusable nor touchable, so input goes to the app underneath; the overlay type
		// needs the draw-over-apps permission.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		((WindowManager) getSystemService(WINDOW_SERVICE)).addView(logoView, params);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("label") != null) {
			labelView.setText(intent.getStringExtra("label"));
		}
		// Each new start restarts the 3000 ms timer, so repeated launches keep the badge up.
		handler.removeCallbacks(hideTask);
		handler.postDelayed(hideTask, SHOW_TIME);
		// Not restarted if killed; the badge only matters for a few seconds.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(hideTask);
		((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(logoView);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
