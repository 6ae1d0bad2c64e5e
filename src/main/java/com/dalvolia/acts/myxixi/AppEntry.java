package com.dalvolia.acts.myxixi;

import android.graphics.drawable.Drawable;

/**
 * Sorted by sortKey, the label initials, but equal by packageName only, so entries with the same
 * package match whatever their paths.
 */
final class AppEntry implements Comparable{
    public String filePath = "";
    public String label = "";
    public String packageName = "";
    public String versionName = "";
    public int versionCode = 0;
    public String sizeText = "";
    public Drawable icon = null;
    public String sortKey = "";
    
    @Override
	public final int compareTo(Object another) {
        AppEntry other = (AppEntry)another;
        return sortKey.compareTo(other.sortKey);
    }
    @Override
	public final boolean equals(Object other) {
        if (other instanceof AppEntry) {
            return ((AppEntry)other).packageName.equals(packageName);
        }
        return false;
    }
    
}
