package com.android.app.content.avds.splash

import android.util.Log

/** Base of the ad load managers: a log tag, and [release] when the manager is done. */
open class BaseLoadManager {
    /**
     * var so a subclass can set its own tag for the release log.
     */
    var tag = "BaseLoadManager"

    open fun release() {
        Log.d(tag, "release: $this")
    }
}
