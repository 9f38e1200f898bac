package com.syretix.weif;

import android.graphics.drawable.Drawable;

/** An app the home suggests for cloning: its package, name and icon. */
public class GameInfo {
    public String packageName;
    public String name;
    public Drawable iconDrawable;
}
