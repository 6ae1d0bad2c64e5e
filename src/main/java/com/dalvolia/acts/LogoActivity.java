/*
 * Splash screen that fades in the logo and then routes the user. It shows a read-me agreement view
 * if the user has not agreed; otherwise, once the local service counts as started, it opens
 * GuiderFirst or GridMainActy. Static flags carry state across instances for the whole process,
 * and MarketApplication calls canLaunch, startServiceIfNeeded and isSoftVersionCurrent before any
 * activity exists. Control runs from onCreate through the fade animation to onAnimationEnd and
 * then continueLaunch. While the service flag is false, continueLaunch only posts a delayed
 * message to LogoHandler.
 */
package com.dalvolia.acts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.dalvolia.R;
import com.dalvolia.modules.LocalService;
import com.dalvolia.modules.SettingCache;
import com.dalvolia.util.DebugLog;

/**
 * LogoActivity, shows the logo and the readme agreement.
 */
public class LogoActivity extends Activity implements
        Animation.AnimationListener {

    static boolean mainStarted = false;
    static boolean agreed = false;
    static boolean showGuide = false;
    static LogoActivity instance = null;
    public static boolean serviceStarted = false;
    int splashDelay = 1000;
    boolean launched = false;
    Handler handler = new LogoHandler(this);

    /**
     * serviceStarted becomes true only if LocalService.instance already exists. Otherwise the flag
     * is cleared and StartServiceThread is started, and continueLaunch keeps deferring until the
     * flag is set again.
     */
    public static void startServiceIfNeeded(Context context) {
        if (LocalService.instance == null) {
            DebugLog.logDebug("startServiceIfNeed instance ==null");
            serviceStarted = false;
            new StartServiceThread(context).start();
        } else {
            DebugLog.logDebug("startServiceIfNeed startServiceFinish=true");
            serviceStarted = true;
        }
    }

    public static void saveSoftVersion(Context context) {
        try {
            // Reads the cache through the static instance rather than the context argument; any
            // Throwable is ignored.
            SettingCache cache = SettingCache.getInstance(instance);
            cache.putInt("softVersion", getVersionCode(context));
        } catch (Throwable ex) {
        }
    }

    public static boolean canLaunch() {
        // Always true, so onCreate sets agreed and the service is requested on the first launch.
        return true;
    }

    final void continueLaunch() {
        DebugLog.logDebug("agree==" + agreed);
        // Not agreed: the logo is hidden and the read-me text with its buttons is shown. showGuide
        // is set so the guide screen follows acceptance.
        if (!agreed) {
            showGuide = true;
            findViewById(R.id.luncherImage).setVisibility(View.INVISIBLE);
            TextView tv = findViewById(R.id.readMeText);
            tv.setText(Html.fromHtml(getString(R.string.readme)));
            findViewById(R.id.luncherReadMe).setVisibility(View.VISIBLE);
        } else {
            if (!serviceStarted) {
                // The service is not ready, so a message with arg1 = 2 is posted to the handler
                // 2000 ms later instead of opening a screen now.
                Message msg = handler.obtainMessage();
                msg.arg1 = 2;
                handler.sendMessageDelayed(msg, 2000);
            } else {
                Intent intent = null;
                DebugLog.logDebug("showtip==" + showGuide);

                if (showGuide) {
                    intent = new Intent(this, GuiderFirst.class);
                    showGuide = false;

                } else {
                    intent = new Intent(this, GridMainActy.class);
                    showGuide = false;

                }

                startActivity(intent);
                // With mainStarted set, later onCreate calls skip the splash and go straight to
                // continueLaunch.
                mainStarted = true;
                finish();
            }
        }
    }

    public static boolean isSoftVersionCurrent(Context context) {
        SettingCache cache = SettingCache.getInstance(context);
        int version = cache.getInt(
                "softVersion");
        // A stored value of 0 or below, as before saveSoftVersion has run, counts as current, and
        // so does a failed lookup of the installed version.
        if (version <= 0) return true;

        try {
            // Example: stored 12 and installed versionCode 13 return false, which stops
            // MarketApplication's startup work.
            if (version != getVersionCode(context))
                return false;

        } catch (Throwable ex) {
        }

        return true;
    }

    private static int getVersionCode(Context c) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = c.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(c.getPackageName(), 0);
        return packageInfo.versionCode;
    }

    protected final void saveAgreement() {
        SettingCache cache = SettingCache.getInstance(this);
        cache.putBoolean("agreeReadMe", true);
    }

    public void finish() {
        super.finish();
    }

    public void onAnimationEnd(Animation a) {
        try {
            // Animation callbacks run on the UI thread, so this sleep holds the fully faded-in
            // logo for another splashDelay (1000 ms) with the UI blocked.
            Thread.sleep(splashDelay);
        } catch (InterruptedException e) {
            DebugLog.logException(e);
        }
        if (!mainStarted) {
            continueLaunch();
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        launched = false;
        super.onCreate(savedInstanceState);

        instance = this;

        // agreed is static, so once it is true it stays true for the rest of the process.
        if (!agreed) {
            agreed = canLaunch();
        }

        if (agreed) {
            startServiceIfNeeded(this);
        }


        if (mainStarted) {
            continueLaunch();
        } else {
            setContentView(R.layout.logo);
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // On screens taller than 960 px, the market text gets 140 px of top padding.
            if (metrics.heightPixels > 960) {
                TextView markText = findViewById(R.id.market);
                markText.setPadding(0, 140, 0, 0);
            }
            AlphaAnimation an = new AlphaAnimation(0.0f, 1.0f);
            // The fade uses splashDelay too, so the logo takes 1000 ms to fade in before
            // onAnimationEnd.
            an.setDuration(splashDelay);
            an.setAnimationListener(this);
            findViewById(R.id.luncherImage).setAnimation(an);
            findViewById(R.id.luncherAgreeButton).setOnClickListener(
                    new LogoStartClickListener(this));

            findViewById(R.id.luncherUnAgreeButton).setOnClickListener(
                    new LogoCloseClickListener(this));
        }
    }
}
