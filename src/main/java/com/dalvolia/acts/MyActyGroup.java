/*
 * An ActivityGroup base class that installs a custom title bar the first time content is set, and
 * runs an overlay of tips or menus inside tipLayout that the back key dismisses. onCreate requests
 * the custom title feature, and each setContentView then calls setupTitleBar. setupTitleBar fills
 * in the title text and either hides the return button or wires it to a CancelClickListener,
 * depending on canReturn. dispatchKeyEvent consumes menu key-ups and uses back to close
 * currentTip, to slide out a MODE_TIP overlay, or to clear a MODE_MENU overlay. Animation ends are
 * reported through the shared handler.
 */
package com.dalvolia.acts;

import android.app.ActivityGroup;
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
import com.dalvolia.modules.DataStoreModule;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.ModuleId;
import com.dalvolia.db.records.ProtectedCommonHistoryRecord;
import com.dalvolia.util.DebugLog;


public class MyActyGroup extends ActivityGroup {

    /**
     * Static, so every instance shares it. It changes only in updateRecordCount.
     */
    static int recordCount = 0;
    /**
     * Read only when setupTitleBar runs for the first time after onCreate. To hide the return
     * button it must be false before setContentView; later changes have no effect until the next
     * onCreate.
     */
    public boolean canReturn = true;
    static Button windowButton = null;
    Button titleReturnButton;
    private String groupTitle = "";
    private String groupName = null;
    private int pendingId = -1;
    View tipView = null;
    View tipMask = null;
    FrameLayout tipLayout = null;
    int slideDuration = 200;
    int fadeDuration = 300;
    boolean titleSet = false;
    Animation slideAnimation = null;
    Animation pendingAnimation = null;
    AlphaAnimation fadeInAnimation = null;
    AlphaAnimation fadeAnimation = null;
    boolean menuKeyEnabled = true;
    boolean animating = false;
    final int MODE_NONE = 0;
    final int MODE_TIP = 1;
    final int MODE_MENU = 2;
    /**
     * Holds one of the three MODE_ constants above and selects what a back press does.
     */
    int tipMode = MODE_NONE;
    /**
     * -1 means no stop has been recorded yet, so the first onStop can never trigger the quick-stop
     * check.
     */
    long lastStopTime = -1;
    View currentTip = null;
    Handler handler;

    public MyActyGroup() {
        super();
        // This handler is given to each HideTipAnimationNotifier, so the end of a hide animation
        // is delivered through it.
        handler = new MyActyGroupHandler(this);
    }


    /**
     * 初始化标题栏
     */
    private final void setupTitleBar() {


        // setFeatureInt and the listener wiring run once per onCreate. onCreate clears titleSet,
        // and both setContentView overrides call this method.
        if (titleSet) {
            return;
        }
        titleSet = true;

        // Depends on FEATURE_CUSTOM_TITLE having been requested in onCreate before any content was
        // set.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.viewtitle);
        TextView titleText = findViewById(R.id.windowTileText);
        if (titleText != null) {
            titleText.setText(getTitle());
        }

        titleReturnButton = findViewById(
                R.id.windowTitleReturnButton);
        DebugLog.logDebug("settitlebar....canReturn=." + canReturn);
        if (titleReturnButton != null) {
            if (!canReturn) {
                DebugLog.logDebug("settitlebar.....1");
                // INVISIBLE rather than GONE, so the button keeps its space in the title layout.
                titleReturnButton.setVisibility(View.INVISIBLE);
            } else {
                DebugLog.logDebug("settitlebar.....2");
                titleReturnButton.setOnClickListener(
                        new CancelClickListener(this));
            }
        }
    }

    static void updateRecordCount() {
        DataStoreModule mod = (DataStoreModule) LocalService.getModule(
                ModuleId.MOD_DATASTORE);
        // When the data-store module is unavailable, recordCount keeps its previous value.
        if (mod == null) {
            DebugLog.logDebug("@@@@@@@@@@@@@@@@@@service is stop ,waiting pls............");
        } else {
            recordCount = ProtectedCommonHistoryRecord.queryBlockTotal(mod.getDatabase());
        }
    }

    public void onTipHidden() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Only the menu key-up is consumed. The key-down goes on to super, and when
            // menuKeyEnabled is false the menu key is not treated specially.
            if (menuKeyEnabled && (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // An open currentTip takes priority over tipMode.
                if (currentTip != null) {
                    hideTip(null);
                    currentTip = null;
                    return true;
                } else {
                    if (tipMode == MODE_TIP) {
                        // The slide-out starts only when no animation is running and the overlay
                        // has children. In MODE_TIP, back is consumed either way.
                        if (!animating && tipView != null
                                && tipMask != null
                                && tipLayout != null && tipLayout.
                                getChildCount() != 0) {
                            // Set before the animations start, so further back presses are ignored
                            // while they run.
                            animating = true;
                            // Both animations are built once, then reused and reset on each later
                            // back press.
                            if (slideAnimation == null) {
                                DisplayMetrics dm = new DisplayMetrics();
                                this.getWindowManager().getDefaultDisplay().
                                        getMetrics(dm);
                                // Moves the tip from its own position down by one full height of
                                // itself (Y goes from 0 to 1.0 relative to self).
                                slideAnimation = new TranslateAnimation(
                                        Animation.RELATIVE_TO_SELF,
                                        0.0f,
                                        Animation.RELATIVE_TO_SELF,
                                        0.0f,
                                        Animation.RELATIVE_TO_SELF,
                                        0.0f,
                                        Animation.RELATIVE_TO_SELF,
                                        1.0f);
                                slideAnimation.setAnimationListener(new HideTipAnimationNotifier(handler));
                                slideAnimation.setDuration(slideDuration);
                            }
                            if (fadeAnimation == null) {
                                fadeAnimation =
                                        new AlphaAnimation(1f, 0f);
                                fadeAnimation.setDuration(fadeDuration);
                                fadeAnimation.setAnimationListener(new MyActyGroupFlagAnimListener(this));
                            }
                            // Resetting lets a reused animation play again from its beginning.
                            slideAnimation.reset();
                            tipView.setAnimation(slideAnimation);
                            fadeAnimation.reset();
                            tipMask.setAnimation(fadeAnimation);
                            fadeAnimation.start();
                            slideAnimation.start();
                            // The background is cleared at once and the visible area invalidated,
                            // so the change is redrawn while the animations play.
                            tipLayout.setBackgroundColor(Color.TRANSPARENT);

                            Rect rect = new Rect();
                            tipLayout.getLocalVisibleRect(rect);
                            tipLayout.invalidate(rect);

                            // With fewer than two overlay children, animating is cleared straight
                            // away, so only a multi-child overlay keeps blocking back presses.
                            if (tipLayout == null || tipLayout.getChildCount() < 2) {
                                animating = false;
                            }

                        }

                        return true;
                    }
                    if (tipMode == MODE_MENU) {
                        hideTip(null);
                        return true;
                    }

                }
            }
            return super.dispatchKeyEvent(event);
        } catch (Exception e) {
            DebugLog.logDebug("############################mutil ex" + e.getMessage());
            this.finish();
            return false;
        }

    }

    public void hideTip(View v) {
        // If v carries an animation, the animation is replayed and a notifier is attached to
        // report its end. Otherwise the overlay is cleared immediately, which requires tipLayout
        // to be non-null.
        if (v != null && v.getAnimation() != null) {
            v.startAnimation(v.getAnimation());
            v.getAnimation().setAnimationListener(
                    new HideTipAnimationNotifier(handler)
            );
        } else {
            tipLayout.removeAllViews();
            tipMode = MODE_NONE;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset before super.onCreate, so the title bar is installed again when content is next
        // set.
        titleSet = false;
        super.onCreate(savedInstanceState);
        // Must run before any setContentView call, which is why it comes here rather than in
        // setupTitleBar.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // a second stop within 800 ms of the previous one shows the splash terminator
        if (lastStopTime > 0) {
            if ((System.currentTimeMillis() - lastStopTime) < 800) {
                Intent i = new Intent(this, SplashTerminatorActivity.class);
                this.startActivity(i);
            }
        }
        // Updated on every stop, so three quick stops in a row trigger the check twice.
        lastStopTime = System.currentTimeMillis();
        super.onStop();
    }


    @Override
    public void setContentView(int resource) {
        super.setContentView(resource);

        // Forgets the overlay container after the content is replaced, so a later overlay is built
        // for the new content.
        tipLayout = null;
        setupTitleBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        tipLayout = null;
        setupTitleBar();
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // Also updates the custom title text. The view is null if the title bar has not been
        // installed yet.
        TextView tv = ((TextView) findViewById(R.id.windowTileText));
        if (tv != null) {
            tv.setText(getTitle());
        }
    }

}
