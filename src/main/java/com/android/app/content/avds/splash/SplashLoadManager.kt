/*
 * Lazily created singleton splash loader built on BaseLoadManager. release clears the singleton,
 * so the next getInstance call constructs a fresh manager.
 */
package com.android.app.content.avds.splash

import android.util.Log

class SplashLoadManager private constructor() : BaseLoadManager() {
    init {
        tag = "SplashLoadManagerT"

        Log.d(tag, "init: $this")
    }

    override fun release() {
        super.release()
        // Clearing instance after super.release keeps getInstance from handing back the released
        // object.
        instance = null
    }

    companion object {
        private val stateThree = 3
        private val STATE_ONE = 1
        private val STATE_TWO: Int = 2

        @Volatile
        private var instance: SplashLoadManager? = null

        private fun setInstance(splashLoadManager: SplashLoadManager?) {
            instance = splashLoadManager
        }

        fun getStateThree(): Int {
            return this.stateThree
        }

        private val peekInstance: SplashLoadManager?
            get() = instance

        /**
         * Double-checked locking: the volatile read skips the lock once set, and the recheck
         * inside the lock stops two threads from both constructing. The result is never null.
         */
        @JvmStatic
        fun getInstance(): SplashLoadManager? {
            var i = peekInstance
            if (i == null) {
                synchronized(SplashLoadManager::class.java) {
                    i = peekInstance
                    if (i == null) {
                        i = SplashLoadManager()
                        setInstance(i)
                    }
                }
            }
            return i
        }
    }
}
