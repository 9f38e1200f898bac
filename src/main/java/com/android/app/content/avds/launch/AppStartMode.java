package com.android.app.content.avds.launch;

/** How an app start goes on. */
public class AppStartMode {
    /** Goes on with the start once the step before it (an ad, a prompt) is over. */
    public interface Callback {
        /**
         * The start goes no further until the step before calls this.
         */
        void handleNex();
    }
}
