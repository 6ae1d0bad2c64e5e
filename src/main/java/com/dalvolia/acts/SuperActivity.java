/*
 * Top-level activity base: hides the title bar's return button, starts the background service if
 * needed, and needs two back presses within three seconds to leave.
 */
package com.dalvolia.acts;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

public class SuperActivity extends SingleActivity {

    Toast                exitToast         = null;
    long                 lastBackTime      = 0L;
    protected static String padKey() {
            String str = "secre";
            while (str.length() < 4) {
                    if ((str.length() & 1) != 0) {
                            str += "　";
                    } else
                            str = "　" + str;
            }
            return str;
    }

    protected static void doNothing() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the title bar is built by setContentView, which reads it once.
        this.showReturnButton = false;
        super.onCreate(savedInstanceState);
        LogoActivity.startServiceIfNeeded(this);
        

    };

    /**
     * With lastBackTime starting at 0, the first back always shows the toast; a second press
     * within 3000 ms, e.g. at 2500 ms, passes on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackTime > 3 * 1000L) {
                lastBackTime = System.currentTimeMillis();
                        Toast.makeText(this, getString(com.dalvolia.R.string.return_again), Toast.LENGTH_SHORT).show();
                
                return true;
            } else {
                return super.onKeyDown(keyCode, evt);
            }
        } else {
            return super.onKeyDown(keyCode, evt);
        }

    }
}
