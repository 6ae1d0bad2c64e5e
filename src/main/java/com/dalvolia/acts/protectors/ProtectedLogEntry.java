/*
 * Mutable data for one log row; addCount raises the running count by the given amount.
 */
package com.dalvolia.acts.protectors;

import android.graphics.drawable.Drawable;

public final class ProtectedLogEntry {

    String appName;
    Drawable icon = null;
    int count = 0;
    String packageName;
    long time;

    public final void addCount(int cnt) {
        this.count += cnt;
    }
}
