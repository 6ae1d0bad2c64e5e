/*
 * Activity that only removes the window title, requested before super.onCreate, and sets no
 * content view.
 */
package com.dalvolia.acts;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class StartExceptionActivity extends Activity {
    public void onCreate(Bundle savedInstanceState) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            
    }
}
