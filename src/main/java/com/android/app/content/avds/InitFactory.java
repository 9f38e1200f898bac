package com.android.app.content.avds;

/** Ad setup helpers. */
public class InitFactory {
    /** The prefix of the prefs keys kept for one ad type at one position, e.g. "sl_2_". */
    public static String getPref(String type, int position) {
        // Ends in "_" so a key name can follow the prefix directly.
        return type + "_" + position + "_";
    }
}
