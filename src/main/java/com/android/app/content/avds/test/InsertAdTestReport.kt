/*
 * Singleton test report whose only difference from BaseAdTestReport is the "InsertAdTestReport"
 * log tag.
 */
package com.android.app.content.avds.test

class InsertAdTestReport private constructor() : BaseAdTestReport() {
    init {
        tag = "InsertAdTestReport"
    }

    companion object {
        private var instance: InsertAdTestReport? = null

        private val peekInstance: InsertAdTestReport?
            get() = instance

        /**
         * Creates the instance on first call; the second check under the class lock stops racing
         * callers from building two. It never returns null.
         */
        @JvmStatic
        fun getInstance(): InsertAdTestReport? {
            var i = peekInstance
            if (i == null) {
                synchronized(InsertAdTestReport::class.java) {
                    i = peekInstance
                    if (i == null) {
                        i = InsertAdTestReport()
                        instance = i
                    }
                }
            }
            return i
        }
    }
}
