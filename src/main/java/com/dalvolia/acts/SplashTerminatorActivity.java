/*
 * Finishes itself as soon as it is created, without showing anything; SingleActivity.onStop
 * launches it after two stops within 800 ms.
 */
package com.dalvolia.acts;

import android.app.Activity;
import android.os.Bundle;

public class SplashTerminatorActivity extends Activity{
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                finish();
        };
}
