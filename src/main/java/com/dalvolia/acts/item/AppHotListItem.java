/*
 * Shows one image cell: an image view with a loading spinner stacked on top. bind records an
 * AppRef, shows the spinner and starts an IconLoadThread. That thread loads the image from memory,
 * a file cache or the network and reports back through HotItemHandler, which swaps the spinner for
 * the image. The recommend flag picks the file folder. The cache map of soft references is read by
 * the loader and the handler, and both skip it while it is null, as the constructor leaves it.
 */
package com.dalvolia.acts.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvolia.R;
import com.dalvolia.acts.protectors.ProtectViews;
import com.dalvolia.model.AppRef;
import com.dalvolia.util.UrlHasher;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public final class AppHotListItem extends FrameLayout
{
	/**
	 * Static and weak, so one waiting drawable is shared by all cells and can be reclaimed once
	 * nothing else holds it.
	 */
	static WeakReference waitingDrawableRef = null;
	/**
	 * The ref currently bound; the loader and the handler compare against it to drop results meant
	 * for an older binding.
	 */
	AppRef data = null;
	ImageView iconView = null;
	View loadingView = null;
	boolean recommend = true;
	ConcurrentHashMap cache = null;
	/**
	 * Created while the view is built, so it delivers loader results on that thread.
	 */
	Handler handler = new HotItemHandler(this);

	public AppHotListItem(Activity activity, boolean recommend)
	{
		super(activity);
		cache = null;
		iconView = (ImageView) activity.getLayoutInflater().inflate(R.layout.applisthotitem, null);
		activity.getResources();
		loadingView = ProtectViews.waitingView(this);

		// Centres the spinner in the cell.
		loadingView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		loadingView.setClickable(false);
		loadingView.setFocusable(false);
		loadingView.setFocusableInTouchMode(false);
		loadingView.setPressed(false);

		// In non-recommend mode the image fills the cell explicitly; in recommend mode addView
		// supplies the frame's default params.
		if(!recommend)
		{
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(iconView, params);
		}
		else
		{
			addView(iconView);
		}
		// Added last, so the spinner draws above the image.
		addView(loadingView);
		this.recommend = recommend;
	}

	public final File getIconFile(Context context, String url)
	{
		File file = new File(context.getFilesDir(), getDirName());
		if(!file.exists())
		{
			file.mkdirs();
		}
		return new File(file, (new UrlHasher()).hash(url));
	}

	public final String getDirName()
	{
		// The mode picks the folder, so recommend and running images are cached and trimmed
		// separately.
		return recommend ? "recommend" : "running";
	}

	public final void bind(AppRef ref)
	{
		// Binding null or the ref already bound does nothing, so a reused cell showing the same
		// item does not reload.
		if(ref != null && data != ref)
		{
			data = ref;
			// A fresh waiting drawable is loaded only when the weak reference is unset or has been
			// cleared.
			Drawable drawable = waitingDrawableRef == null ? null : (Drawable) waitingDrawableRef.get();
			if(drawable == null)
			{
				drawable = getContext().getResources().getDrawable(R.drawable.waitingprogress);
				waitingDrawableRef = new WeakReference(drawable);
			}
			this.iconView.setVisibility(View.INVISIBLE);
			loadingView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
			loadingView.setVisibility(View.VISIBLE);

			if(drawable instanceof AnimationDrawable)
			{
				((AnimationDrawable) drawable).start();
			}
			(new IconLoadThread(this, ref, this)).start();
		}

	}

}
