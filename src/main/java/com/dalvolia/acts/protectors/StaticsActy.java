/*
 * Activity that only displays the statics layout; it holds no state and handles no input.
 */
package com.dalvolia.acts.protectors;

import android.app.Activity;
import android.os.Bundle;

import com.dalvolia.R;

public class StaticsActy extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statics);
    }
}
