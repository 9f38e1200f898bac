/*
 * Base for ad test reports. The with* methods return this so calls chain, but they store nothing,
 * and buildPostData only logs under tag and always returns null.
 */
package com.android.app.content.avds.test

import android.content.Context
import android.util.Log

import org.json.JSONObject

open class BaseAdTestReport {
    var tag = "AdTestReport"

    fun buildPostData(): JSONObject? {
        Log.d(tag, "build: BUILD_AD_TEST_POST_DATA = false")
        return null
    }

    fun withPosition(position: Int): BaseAdTestReport {
        return this
    }

    fun withContext(context: Context): BaseAdTestReport {
        return this
    }

    fun withParams(adId: String?, adPrice: String?, adPlatform: Int, adType: Int): BaseAdTestReport {
        return this
    }
}
