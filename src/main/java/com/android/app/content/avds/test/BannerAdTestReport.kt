/*
 * Singleton test report that differs from BaseAdTestReport only by setting the
 * "BannerAdTestReport" log tag.
 */
package com.android.app.content.avds.test

class BannerAdTestReport private constructor() : BaseAdTestReport() {
    init {
        tag = "BannerAdTestReport"
    }

    companion object {
        private var instance: BannerAdTestReport? = null

        private val peekInstance: BannerAdTestReport?
            get() = instance

        /**
         * Checks for an instance once without the class lock and again inside it, so concurrent
         * first calls create one instance; the result is never null.
         */
        @JvmStatic
        fun getInstance(): BannerAdTestReport? {
            var i = peekInstance
            if (i == null) {
                synchronized(BannerAdTestReport::class.java) {
                    i = peekInstance
                    if (i == null) {
                        i = BannerAdTestReport()
                        instance = i
                    }
                }
            }
            return i
        }
    }
}
