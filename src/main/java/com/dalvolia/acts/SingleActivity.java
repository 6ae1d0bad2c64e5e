/*
 * Base activity that adds a custom title bar and a full-window overlay, tipLayer, for popup option
 * buttons. Subclasses call showOptionButtons to build buttons, which showOptions lays out with
 * dividers and slides in over a clickable mask; hideTip and hideOptions remove them, with
 * animation listeners finishing the job through activityHandler. The state field and the view
 * fields tipView, popupView and tipContent decide how the back key in dispatchKeyEvent dismisses
 * what is shown. setContentView rebuilds the title bar and drops the overlay, and onStop launches
 * SplashTerminatorActivity after two quick stops.
 */
package com.dalvolia.acts;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.util.AndroidUtils;
import com.dalvolia.util.DebugLog;

public class SingleActivity extends BaseActy {

    public static int      titleWidth        = 95;

    
    /**
     * Read once when the title bar is built, so subclasses must set it before setContentView.
     */
    public boolean         showReturnButton  = true;

    private String         tipText           = "";
    private String         currentTitle      = null;

    final int              stateNone         = 0;
    final int              stateOptions      = 1;
    final int              stateTip          = 2;

    /**
     * Holds stateNone, stateOptions or stateTip; dispatchKeyEvent branches on it for the back key.
     */
    int                    state             = 0;

    private int            tipTag            = -1;

    View popupView = null;
    View tipContent = null;

    /**
     * Created lazily by showOptions and added over the content; reset to null by setContentView.
     */
    FrameLayout tipLayer = null;

    int shortDuration = 200;
    int longDuration = 300;

    /**
     * Guards setupTitleBar so the custom title layout is applied once per onCreate or
     * initActivity.
     */
    boolean titleInitialized = false;

    /**
     * -1 means no stop recorded yet, so the first onStop never triggers the terminator.
     */
    long                   lastStopTime      = -1;

    Animation slideOutAnim = null;
    Animation slideInAnim = null;

    AlphaAnimation fadeInAnim = null;
    AlphaAnimation fadeOutAnim = null;

    boolean menuKeyEnabled = true;

    /**
     * Set while the back-key slide-out runs so repeated back presses do not restart it.
     */
    boolean dismissing = false;

    View optionView = null;
    View tipView = null;

    /**
     * Receives messages from HideTipAnimationNotifier when hide animations end.
     */
    Handler activityHandler = new HideTipHandler(this);

    /**
     * Lays out the buttons in a row with a 1-px divider between neighbours, none after the last:
     * two buttons give button, line, button. Sets state to stateTip, clears any previous popup,
     * adds a full-window clickable mask first so it lies under the buttons and catches taps
     * outside them, then adds the option view with the caller's layout params.
     */
    private final void showOptions(View[] btns, FrameLayout.LayoutParams params) {
        
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(1,
                        LinearLayout.LayoutParams.FILL_PARENT);
        // The local optionView shadows the field until it is stored at the assignment below.
        View optionView = getLayoutInflater().inflate(com.dalvolia.R.layout.option_view, null);
        LinearLayout linearLayout = optionView.findViewById(com.dalvolia.R.id.optionLayout);
        for (int i = 0; i < btns.length; i++) {
            linearLayout.addView(btns[i], btnParams);
            View line = new View(this);
            line.setBackgroundColor(0xFFC6C7C6);
            if (i != btns.length - 1)
                linearLayout.addView(line, lineParams);
        }
        this.optionView = optionView;
        ActionClickListener clicker = new ActionClickListener(this);
        state = this.stateTip;
        if (tipLayer == null) {
            tipLayer = new FrameLayout(this);
            // Added with addContentView so it stacks over the existing content instead of
            // replacing it.
            addContentView(tipLayer, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
        tipLayer.removeAllViews();

        View mask = new View(this);

        tipLayer.addView(mask, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                                    FrameLayout.LayoutParams.FILL_PARENT));
        mask.setClickable(true);
        mask.setOnClickListener(new WrappedClickRefreshListener(this, clicker));

        tipLayer.addView(optionView, params);
        
        if (optionView.getAnimation() != null) {
            DebugLog.logDebugWithTag("test", "startAnimation");
            optionView.startAnimation(optionView.getAnimation());
        }
        
        final Rect rect = new Rect();
        tipLayer.getLocalVisibleRect(rect);
        tipLayer.invalidate(rect);

    

        // Horizontal slide in: x starts at the AndroidUtils.getScreenHeight offset and ends at 0
        // over 300 ms, with no vertical movement.
        Animation animation = new TranslateAnimation(AndroidUtils.getScreenHeight(this), 0, 0, 0);
        animation.setDuration(300L);
        linearLayout.setAnimation(animation);
        animation.start();
    };

    /**
     * Updates the activity title and mirrors it into the custom title text; the text view is
     * absent when the custom title layout is not in use.
     */
    public final void setTitleText(String s) {
        super.setTitle(s);
        final TextView textView = findViewById(com.dalvolia.R.id.windowTileText);
        if (textView != null) {
                textView.setText(this.getTitle());
        }
    };

    /**
     * Menu key-up is consumed whenever menuKeyEnabled, so it never reaches the superclass. Back is
     * handled for any action: an open tipView is hidden first; otherwise in stateOptions the popup
     * slides down and its content fades; in stateTip hideTip clears the overlay. Other keys go to
     * the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent evt) {
        boolean consumed = false;
        boolean tipShowing = (state == this.stateOptions);
        if (menuKeyEnabled && evt.getKeyCode() == KeyEvent.KEYCODE_MENU
                        && evt.getAction() == KeyEvent.ACTION_UP) {
            if (tipView != null) {
                consumed = true;
            } else {
                consumed = true;
            }
        } else if(evt.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(tipView!=null){
                hideTip(null);
                tipView = null;
                return true;
            }
            if(tipShowing){
                // Nothing happens if a dismissal is running or a view needed for the animation is
                // missing, but the back key is still consumed below.
                if(dismissing || popupView == null || tipContent == null || tipLayer == null){
                }else{
                    dismissing = true;
                    if (slideOutAnim == null) {
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // Moves popupView down by its parent's full height (y from 0 to 1 of
                        // parent) over shortDuration; both animations are built once and reset
                        // before each use.
                        slideOutAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0,
                                            TranslateAnimation.RELATIVE_TO_PARENT, 0,
                                            TranslateAnimation.RELATIVE_TO_PARENT, 1);
                        slideOutAnim.setAnimationListener(new HideTipAnimationNotifier(activityHandler));

                        slideOutAnim.setDuration(shortDuration);
                    }
                    if (fadeOutAnim == null) {
                        fadeOutAnim = new AlphaAnimation(1, 0);
                        fadeOutAnim.setDuration(longDuration);
                        fadeOutAnim.setAnimationListener(new TipAnimationEndListener(this));
                    }
                    slideOutAnim.reset();
                    popupView.setAnimation(slideOutAnim);
                    fadeOutAnim.reset();
                    tipContent.setAnimation(fadeOutAnim);
                    fadeOutAnim.start();
                    slideOutAnim.start();
                    tipLayer.setBackgroundColor(Color.TRANSPARENT);

                    final Rect rect = new Rect();
                    tipLayer.getLocalVisibleRect(rect);
                    tipLayer.invalidate(rect);
                    
                    // With at most one child there is no pending removal left, so dismissing is
                    // cleared at once; otherwise it stays set until the animation callbacks run.
                    if (tipLayer != null && tipLayer.getChildCount() > 1){
                }else{
                    dismissing = false;
                    }
            }
            return true;
            }else if(state == this.stateTip){
                hideTip(null);
                return true;
            }
            consumed = super.dispatchKeyEvent(evt);
        }
        else
            consumed = super.dispatchKeyEvent(evt);
        return consumed;
    }
    

    /**
     * With a target that carries an animation, the animation is restarted and
     * HideTipAnimationNotifier is attached to report its end, leaving removal to the handler.
     * Otherwise the overlay is emptied and state reset at once. Any exception, including a null
     * tipLayer at the redraw, is swallowed.
     */
    public void hideTip(View hideTarget) {
            DebugLog.logDebugWithTag("test", "......hidetip....");
    try{
            if (hideTarget != null && hideTarget.getAnimation() != null) {
                    hideTarget.startAnimation(hideTarget.getAnimation());
                    hideTarget.getAnimation().setAnimationListener(new HideTipAnimationNotifier(activityHandler));
            } else {
                    if (tipLayer != null)
                            tipLayer.removeAllViews();
                    state = this.stateNone;
            }
            final Rect rect = new Rect();
            tipLayer.getLocalVisibleRect(rect);
            tipLayer.invalidate(rect);
    
    }catch(Exception ex){}
        
    }

    /**
     * Slides the option row out horizontally by the screen-height offset over 300 ms;
     * HideTipAnimationListener acts on its end. Does nothing until showOptions has run, and
     * expects tipLayer to be non-null.
     */
    protected final void hideOptions() {
        if (optionView != null) {
                Animation slideOut = new TranslateAnimation(0, AndroidUtils.getScreenHeight(this), 0, 0);
                slideOut.setDuration(300L);
                slideOut.setAnimationListener(new HideTipAnimationListener(this));
                ((LinearLayout) optionView.findViewById(com.dalvolia.R.id.optionLayout)).setAnimation(slideOut);
                slideOut.start();
    
                final Rect rect = new Rect();
                tipLayer.getLocalVisibleRect(rect);
                tipLayer.invalidate(rect);
        }

    }

    /**
     * Overridable hook; by default just finishes.
     */
    protected void exitActivity() {
        finish();
    }

    
    /**
     * Builds one Button per string id, using the id as both label and view id, and gives all of
     * them one WrappedClickListener around the caller's listener, so the listener tells them apart
     * by getId.
     */
    protected final void showOptionButtons(int[] strIds, OnClickListener listener,
                    FrameLayout.LayoutParams params) {
        View[] btns = new View[strIds.length];
        OnClickListener wrapperListener = new WrappedClickListener(this, listener);

        for (int i = 0; i < strIds.length; i++) {
            Button button = new Button(this);
            button.setText(strIds[i]);
            button.setBackgroundResource(com.dalvolia.R.drawable.optionbutton);
            button.setId(strIds[i]);
            button.setOnClickListener(wrapperListener);
            btns[i] = button;
        }
        showOptions(btns, params);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {

        titleInitialized = false;
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but must precede any setContentView, since Android rejects
        // window feature requests once content is added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        
    };

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    
    
    @Override
    protected void  onStop(){
        // two stops within 800 ms start the terminator activity
        if(lastStopTime>0 && System.currentTimeMillis()-lastStopTime<800L){
            startActivity(new Intent(this,SplashTerminatorActivity.class));
        }
        // Recorded after the check so each stop is compared with the one before it; stops at 1000
        // ms and 1500 ms differ by 500 and launch the terminator.
        lastStopTime = System.currentTimeMillis();
        super.onStop();
    }
    /**
     * Applies the custom title layout, copies in the current title and either hides the return
     * button (INVISIBLE keeps its space) or wires it to SingleActivityClickDelegate. Needs
     * FEATURE_CUSTOM_TITLE requested in onCreate.
     */
    private void setupTitleBar() {
        if (!titleInitialized) {
            titleInitialized = true;
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.dalvolia.R.layout.viewtitle);
            final TextView textView = findViewById(com.dalvolia.R.id.windowTileText);
            if (textView != null) {
                    textView.setText(this.getTitle());
            }
            final Button btn = findViewById(com.dalvolia.R.id.windowTitleReturnButton);
            if (btn != null) {
                
                if(!showReturnButton){
                    
                    btn.setVisibility(View.INVISIBLE);
                }else{
                    btn.setOnClickListener(new SingleActivityClickDelegate(this));
                }
                
            }
            
        }
    }
    
    @Override
    public void setContentView(int id) {

        super.setContentView(id);
        // New content replaces the view tipLayer was added to, so it is dropped and showOptions
        // will create a fresh one.
        tipLayer = null;
        setupTitleBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        tipLayer = null;
        setupTitleBar();
    }

    @Override
    public void setTitle(int strId) {
        super.setTitle(strId);
        final TextView textView = findViewById(com.dalvolia.R.id.windowTileText);
        if (textView != null) {
                textView.setText(this.getTitle());
        }
    }

    /**
     * Alternative start that calls BaseActy.onCreate directly, skipping this class's onCreate and
     * its custom-title feature request.
     */
    protected final void initActivity(Bundle bundle){
        titleInitialized = false;
        super.onCreate(bundle);
    }

}
