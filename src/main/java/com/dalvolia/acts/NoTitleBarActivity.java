/*
 * A BaseActy subclass that shows a bar of option buttons in an overlay FrameLayout. The overlay is
 * added over the content, with a full-size clickable backdrop underneath the bar.
 * showOptionButtons turns string resource ids into buttons that share one wrapped listener;
 * showOptions lays them out with separators and slides the bar in. hideOptions slides it out, and
 * hideTip either replays an animation whose end goes to hideTipHandler or takes the overlay off
 * the window. The horizontal slide distance is the screen height in pixels.
 */
package com.dalvolia.acts;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalvolia.R;
import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.DebugLog;

public class NoTitleBarActivity extends BaseActy {
    /**
     * Static cache of the parsed SDK level shared by all instances. -1 means not read yet or not
     * parseable, so the parse is tried again next time.
     */
    static public int sdkVersion = -1;


    View tipView = null;
    FrameLayout tipLayout = null;
    View optionView = null;
    Handler hideTipHandler = new NoTitleBarActivityHandler(
            this);


    private final void showOptions(View[] optionViews,
                                   FrameLayout.LayoutParams layParams) {

        optionView = this.getLayoutInflater().
                inflate(R.layout.option_view, null);

        LinearLayout optionLayout = (LinearLayout) optionView.
                findViewById(R.id.optionLayout);
        LinearLayout.LayoutParams elementParam = new
                LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        elementParam.gravity = Gravity.CENTER_VERTICAL;
        // Separators are 1 px wide and as tall as the bar.
        LinearLayout.LayoutParams lineParam =
                new LinearLayout.LayoutParams(
                        1,
                		ViewGroup.LayoutParams.FILL_PARENT
                );
        for (int i = 0; i < optionViews.length; i++) {
            optionLayout.addView(optionViews[i], elementParam);
            View line = new View(this);
            line.setBackgroundColor(0xffc6c7c6);
            // A separator is created on every pass but added only between buttons. For example,
            // three buttons get two separators.
            if (i != (optionViews.length - 1)) {
                optionLayout.addView(line, lineParam);
            }
        }

        final View tipMask = optionView;
        ActionClickListener backListener =
                new ActionClickListener(this);

        try {
            // The overlay container is created and added over the content on first use. Later it
            // is reused after being emptied.
            if (tipLayout == null) {
                tipLayout = new FrameLayout(this);

                addContentView(tipLayout,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT));
            }

            tipLayout.removeAllViews();


            // Added first, so it sits underneath the option bar and catches taps elsewhere on the
            // screen, sending them to the back listener.
            View grayView = new View(this);

            tipLayout.addView(grayView, new
                    FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));

            grayView.setClickable(true);
            grayView.setOnClickListener(
                    new NoTitleBarActivityRedrawClickWrapper(this,
                            backListener));


            tipLayout.addView(tipMask, layParams);
            DebugLog.logDebugWithTag("test", "showTip.addView()");
            if (tipMask.getAnimation() != null) {
                tipMask.startAnimation(tipMask.
                        getAnimation());
                DebugLog.logDebugWithTag("test", "showTip.startAnimation()");
            }

        } catch (Exception e) {
        }
        if (sdkVersion == -1) {
            try {
                // Build.VERSION.SDK is the API level as a string, for example "16".
                sdkVersion =
                        Integer.parseInt(Build.VERSION.SDK);
            } catch (Exception e) {
                sdkVersion = -1;
            }
        }
        // On API level 16 the bar appears without the slide-in.
        if (sdkVersion != 16) {
            // The four-float TranslateAnimation takes absolute pixel deltas. The bar starts
            // shifted right by the screen height and moves to its place over 300 ms.
            Animation slideIn = new TranslateAnimation(
                    AndroidUtils.getScreenHeight(this),
                    0.0f,
                    0.0f,
                    0.0f);
            slideIn.setDuration(300);
            optionLayout.setAnimation(slideIn);
            slideIn.start();
        }

    }

    /**
     * 显示选项框
     */
    protected final void showOptionButtons(int[]
                                                   optionButtons, View.OnClickListener clickListener,
                                           FrameLayout.LayoutParams lp) {
        // Each int is a string resource id. It supplies both the button text and the button's view
        // id, so the caller's listener can tell buttons apart with getId.
        View[] optionViews = new View[optionButtons.length];
        View.OnClickListener btnClickListener = new
                WrappedClickListener(this,
                clickListener);
        for (int i = 0; i < optionButtons.length; i++) {
            Button btn = new Button(this);
            btn.setText(optionButtons[i]);
            btn.setBackgroundResource(
                    R.drawable.optionbutton);
            btn.setId(optionButtons[i]);
            btn.setOnClickListener(btnClickListener);
            optionViews[i] = btn;
        }
        showOptions(optionViews, lp);
    }

    protected final void hideOptions() {
        if (optionView != null) {

            // The reverse of the slide-in: the bar moves right by the screen height.
            Animation slideOut = new TranslateAnimation(
                    0.0f,
                    AndroidUtils.getScreenHeight(this),
                    0.0f,
                    0.0f
            );
            slideOut.setDuration(300);
            slideOut.setAnimationListener(
                    new NoTitleBarActivityTipAnimListener(this));
            ((LinearLayout) optionView.
                    findViewById(R.id.optionLayout)).
                    setAnimation(slideOut);

            // On other levels the slide runs and its end goes to the listener attached above. On
            // level 16 hideTip is called directly and optionView is cleared instead.
            if (sdkVersion != 16)
                slideOut.start();
            DebugLog.logDebugWithTag("test", "animation.start()....");
            Rect rect = new Rect();
            tipLayout.getLocalVisibleRect(rect);
            tipLayout.invalidate(rect);
            if (sdkVersion == 16) {
                hideTip(optionView);
                optionView = null;
            }

        }
    }

    public void hideTip(View v) {
        DebugLog.logDebugWithTag("test", "hideTip....");
        // The notifier is attached after the animation has been restarted.
        if (v != null && v.getAnimation() != null) {
            DebugLog.logDebugWithTag("test", "start end animation");
            v.startAnimation(v.getAnimation());
            v.getAnimation().setAnimationListener(
                    new HideTipAnimationNotifier(hideTipHandler));
        } else {
            // Removing the overlay takes tipLayout off the window and clears it, so the next call
            // to show options creates a new container.
            if (tipLayout != null) {
                tipLayout.removeAllViews();
                ((ViewGroup) tipLayout.getParent()).removeView(tipLayout);
                tipLayout = null;
                DebugLog.logDebugWithTag("test", " viewLayout.removeAllViews()");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void setContentView(int resource) {
        super.setContentView(resource);
        // Forgets the overlay container, so the next showOptions adds a new one over the replaced
        // content.
        tipLayout = null;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        tipLayout = null;
    }
}
