package com.dalvolia.acts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 主界面的图标块: 图标, 名称和右上角的数字提示; 点击启动对应的界面,
 * 伙伴应用未安装时从 assets 安装.
 */
public class IconTileView extends FrameLayout implements View.OnClickListener {

	/** 图标边长, 由 GridMainActy 按图标图片设置 */
	static int iconSize = 0;

	final SuperActivity activity;
	final ComponentName component;
	TextView tipView;

	IconTileView(SuperActivity context, String label, Drawable icon, int width, ComponentName component) {
		super(context);
		this.activity = context;
		this.component = component;

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);

		// 图标不超过图标块的宽度
		int size = (iconSize > 0 && iconSize < width) ? iconSize : width;
		// For example, iconSize 72 and width 60 give a 60x60 icon; iconSize 0, still unset, also
		// falls back to width.
		ImageView iconView = new ImageView(context);
		iconView.setImageDrawable(icon);
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		content.addView(iconView, new LinearLayout.LayoutParams(size, size));

		TextView labelView = new TextView(context);
		labelView.setText(label);
		labelView.setGravity(Gravity.CENTER);
		labelView.setTextColor(0xFF000000);
		content.addView(labelView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));

		// Added after the content, so the badge draws on top of it at the top-right corner; hidden
		// until setTipText shows it.
		tipView = new TextView(context);
		tipView.setGravity(Gravity.CENTER);
		tipView.setTextColor(0xFF000000);
		tipView.setBackgroundResource(R.drawable.dateexecl_button_red_unpress);
		tipView.setVisibility(View.INVISIBLE);
		addView(tipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		setBackgroundResource(R.drawable.list_selector);
		setClickable(true);
		setOnClickListener(this);
	}

	/** 数字提示, 为空或为0时隐藏 */
	public final void setTipText(String text) {
		// Only the exact text "0" hides the badge; "00" or " 0" is still shown.
		if (text == null || text.equals("0")) {
			tipView.setVisibility(View.INVISIBLE);
		} else {
			tipView.setText(text);
			tipView.setVisibility(View.VISIBLE);
		}
	}

	public final void updateText(String text) {
		setTipText(text);
	}

	@Override
	public void onClick(View v) {
		// 本应用的界面直接启动; 其它应用先确认已安装
		String packageName = component.getPackageName();
		if (!packageName.equals(activity.getPackageName())) {
			try {
				// getPackageInfo throws NameNotFoundException when the package is not installed.
				activity.getPackageManager().getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				// An install is offered instead of a launch; the tile must be tapped again after
				// installing.
				installFromAssets(activity, component);
				return;
			}
		}
		Intent intent = new Intent();
		intent.setComponent(component);
		activity.startActivity(intent);
	}

	/**
	 * 把随包的 woyun.apk 拷到存储卡, 交给系统安装程序.
	 */
	public static void installFromAssets(Context context, ComponentName component) {
		// The file takes the component's package name, but the bytes always come from the same
		// woyun.apk asset.
		File file = new File(Environment.getExternalStorageDirectory(), "apkdownload"
				+ File.separator + component.getPackageName() + ".apk");
		InputStream in = null;
		OutputStream out = null;
		try {
			// The mkdirs result is not checked; if the folder is still missing, the stream below
			// throws into the catch.
			file.getParentFile().mkdirs();
			in = context.getAssets().open("woyun.apk");
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// Closed and nulled before the installer opens the file, so the file is complete and
			// finally skips a second close.
			out.close();
			out = null;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// Needed because context may be any Context, not only an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			// Outside debug builds a failure is silent, and no install prompt appears.
			if (DebugLog.debugEnabled) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}
}
