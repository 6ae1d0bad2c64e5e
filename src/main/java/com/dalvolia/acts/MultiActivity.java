/*
 * Base TabActivity that sets up a custom title bar with return and right-hand buttons and handles
 * keys for an overlay tip area. onCreate requests FEATURE_CUSTOM_TITLE before any content is set,
 * and each setContentView then calls setupTitleBar, which fills the bar only the first time. BACK
 * hides a shown tip, in MODE_SLIDE slides mainView down while fading overlayView, or in MODE_TIP
 * clears the tip area. hideTip clears tipContainer and resets mode itself unless it is given an
 * animated view, in which case HideTipAnimationNotifier reports the end through the shared
 * handler. onStop also opens SplashTerminatorActivity when two stops come within 800 ms.
 */
package com.dalvolia.acts;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.util.DebugLog;

/**
 * MultiActivity, base tab activity with a custom title bar.
 */
public class MultiActivity extends TabActivity {

    /**
     * Static, so the total loaded by loadHistoryCount is shared by every subclass.
     */
    static int historyCount = 0;
    static Button sharedButton = null;
    Button titleReturnButton;
    Button titleButton;
    public boolean showReturn = true;
    private String lastTitle = "";
    private String pendingTitle = null;
    private int tipModeUnused = -1;
    View mainView = null;
    View overlayView = null;
    FrameLayout tipContainer = null;
    int slideDuration = 200;
    int fadeDuration = 300;
    boolean titleSet = false;
    Animation slideAnimation = null;
    Animation slideOutAnimation = null;
    AlphaAnimation fadeInAnimation = null;
    AlphaAnimation fadeAnimation = null;
    boolean menuEnabled = true;
    boolean animating = false;
    final int MODE_NONE = 0;
    final int MODE_SLIDE = 1;
    final int MODE_TIP = 2;
    int mode = MODE_NONE;
    long lastStopTime = -1;
    View tipView = null;
    Handler handler = new MultiActivityHandler(this);

    private void setupTitleBar() {
        // titleSet limits the setup to one run per instance, even though every setContentView
        // calls this; onCreate clears it.
        if (titleSet) return;
        titleSet = true;
        // This works only because onCreate requested FEATURE_CUSTOM_TITLE before the first
        // setContentView.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.viewtitle);

        TextView titleText = findViewById(R.id.windowTileText);
        if (titleText != null) {
            titleText.setText(getTitle());
        }
        titleReturnButton = findViewById(R.id.windowTitleReturnButton);
        DebugLog.logDebug("settitlebar.....");

        if (titleReturnButton != null) {
            // showReturn is read only here, so it must be set before the first setContentView;
            // later changes need setReturnVisible.
            if (!this.showReturn) {
                DebugLog.logDebug("settitlebar.....1");
                titleReturnButton.setVisibility(View.INVISIBLE);
            } else {
                DebugLog.logDebug("settitlebar.....2");
                titleReturnButton
                        .setOnClickListener(new CancelClickListener(this));
            }
        }
        titleButton = findViewById(R.id.windowTitleRightButton);
        if (titleButton != null) {
            titleButton.setOnClickListener(new TitleLoginClickListener(this));
            titleButton.setVisibility(View.VISIBLE);
        }
    }

    static void loadHistoryCount() {
        DataStoreModule m = (DataStoreModule) LocalService
                .getModule(ModuleId.MOD_DATASTORE);
        // With no data-store module yet, historyCount keeps its previous value.
        if (m == null) {
            DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
            return;
        }

        historyCount = ProtectedCommonHistoryRecord.queryBlockTotal(m.getDatabase());
    }

    protected final void setTitleButtonText(String text) {
        if (titleButton == null || text == null) return;
        titleButton.setText(text);
    }

    public final void setTitleButtonVisible(boolean value) {
        if (titleButton == null) return;
        titleButton.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }

    public final void setTabVisible(boolean value) {
        getTabWidget().setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Relies on titleReturnButton, which is assigned by the first setContentView.
     */
    public final void setReturnVisible(boolean value) {
        if (value) {
            titleReturnButton.setVisibility(View.VISIBLE);

        } else {
            titleReturnButton.setVisibility(View.INVISIBLE);
        }
    }

    public final void setWindowTitle(String title) {
        super.setTitle(title);

        TextView titleText = findViewById(R.id.windowTileText);
        if (titleText != null)
            titleText.setText(getTitle());
    }

    protected void onCreate(Bundle savedInstanceState) {
        titleSet = false;
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;

        try {
            // MENU key-up is consumed whether or not a tip is shown, so the default menu never
            // opens while menuEnabled is true.
            if (menuEnabled && event.getKeyCode() == KeyEvent.KEYCODE_MENU
                    && event.getAction() == KeyEvent.ACTION_UP) {
                if (tipView == null) {
                    result = true;
                } else {
                    result = true;
                }
            } else {
                // BACK is handled on both key-down and key-up. It is consumed only when a tip, a
                // slide or tip mode needs closing, and otherwise reaches the default handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (tipView != null) {
                        hideTip(null);
                        tipView = null;
                        return true;
                    } else if (mode == MODE_SLIDE) {
                        if (!animating) {
                            // Without the views or any tip content there is nothing to animate, so
                            // BACK is swallowed and the mode is left unchanged.
                            if (mainView == null || overlayView == null
                                    || tipContainer == null
                                    || tipContainer.getChildCount() == 0) {
                                return true;
                            }
                            animating = true;
                            // The animations are built on the first BACK and reused. The slide
                            // moves mainView down by its own full height (Y from 0 to 1.0
                            // RELATIVE_TO_SELF) over slideDuration, 200 ms, while the fade runs
                            // for fadeDuration, 300 ms.
                            if (slideAnimation == null) {
                                DisplayMetrics metrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(
                                        metrics);
                                slideAnimation = new TranslateAnimation(
                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 1.0f);
                                slideAnimation
                                        .setAnimationListener(new HideTipAnimationNotifier(
                                                handler));
                                slideAnimation.setDuration(slideDuration);
                            }

                            if (fadeAnimation == null) {
                                fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
                                fadeAnimation.setDuration(fadeDuration);
                                fadeAnimation
                                        .setAnimationListener(new MultiActivityFlagAnimListener(
                                                this));
                            }

                            // reset() is needed because the same animation objects are reused on
                            // every BACK.
                            slideAnimation.reset();
                            mainView.setAnimation(slideAnimation);
                            fadeAnimation.reset();
                            overlayView.setAnimation(fadeAnimation);
                            fadeAnimation.start();
                            slideAnimation.start();
                            tipContainer.setBackgroundColor(Color.TRANSPARENT);
                            Rect r = new Rect();
                            tipContainer.getLocalVisibleRect(r);
                            tipContainer.invalidate(r);

                            // With fewer than two children the flag clears at once, so the next
                            // BACK can slide again. With two or more it stays set, and this branch
                            // swallows BACK without animating until the flag is cleared.
                            if (tipContainer != null
                                    && tipContainer.getChildCount() >= 2) {
                            } else {
                                animating = false;
                            }
                        }
                        return true;
                    } else if (mode == MODE_TIP) {
                        hideTip(null);
                        return true;
                    }
                }
                result = super.dispatchKeyEvent(event);
            }

        } catch (Exception ex) {
            // unexpected error, close this activity
            DebugLog.logDebug("############################mutil ex" + ex.getMessage());
            finish();
            result = false;
        }
        return result;
    }

    public void hideTip(View view) {
        // A view with an animation replays it and gets a HideTipAnimationNotifier that reports the
        // end through the handler, and mode is not changed here. A null view, as both BACK paths
        // pass, empties tipContainer and returns to MODE_NONE at once.
        if (view != null && view.getAnimation() != null) {
            view.startAnimation(view.getAnimation());
            view.getAnimation().setAnimationListener(
                    new HideTipAnimationNotifier(handler));
        } else {
            tipContainer.removeAllViews();
            mode = MODE_NONE;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onStop() {
        // lastStopTime starts at -1, so the first stop never triggers this. Example: stops at 1000
        // and 1500 ms are 500 ms apart, which is under 800, so SplashTerminatorActivity starts.
        if (lastStopTime > 0) {
            if (System.currentTimeMillis() - lastStopTime < 800) {
                final Intent intent = new Intent(this, SplashTerminatorActivity.class);
                startActivity(intent);
            }
        }

        lastStopTime = System.currentTimeMillis();

        super.onStop();
    }

    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // A new content view drops the old tip container, so in MODE_SLIDE BACK is only swallowed
        // until a new container is assigned.
        tipContainer = null;
        setupTitleBar();
    }

    public void setContentView(View view) {
        super.setContentView(view);
        tipContainer = null;
        setupTitleBar();
    }

    public void setTitle(int resid) {
        // Keeps the custom title text in step with the window title; setWindowTitle does the same
        // for strings.
        super.setTitle(resid);

        TextView titleText = findViewById(R.id.windowTileText);
        if (titleText != null)
            titleText.setText(getTitle());
    }
}
