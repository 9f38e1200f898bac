package com.syretix.weif;

/** Process-wide UI flags that the home grid and the home-key handler share. */
public class AppState {
    /** The grid's mode: -1 is the normal grid, where a long press opens an app's menu. */
    public static int mode = -1;
    /** Lets one stop of the home screen keep the launch dialog open. */
    public static boolean skipDismiss;
    /** Set when the Home key was pressed. */
    public static boolean homeKeyPressed;
    /** Whether the content stream wants a refresh broadcast when Home is pressed. */
    public static boolean needStreamRefresh;
}
