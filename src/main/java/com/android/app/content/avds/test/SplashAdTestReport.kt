/*
 * Singleton test report that only sets the "SplashAdTestReport" log tag on top of
 * BaseAdTestReport.
 */
package com.android.app.content.avds.test

class SplashAdTestReport private constructor() : BaseAdTestReport() {
    init {
        tag = "SplashAdTestReport"
    }

    companion object {
        private var instance: SplashAdTestReport? = null


        private val peekInstance: SplashAdTestReport?
            get() = instance

        /**
         * Lazily builds the single instance, rechecking inside the class lock so that simultaneous
         * first calls share one object; the result is never null.
         */
        @JvmStatic
        fun getInstance(): SplashAdTestReport? {
            var i = peekInstance
            if (i == null) {
                synchronized(SplashAdTestReport::class.java) {
                    i = peekInstance
                    if (i == null) {
                        i = SplashAdTestReport()
                        instance = i
                    }
                }
            }
            return i
        }
    }
}
