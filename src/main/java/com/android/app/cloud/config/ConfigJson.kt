/*
 * Converts a CloudAppConfigBean to and from a JSON string through one shared Gson instance, so
 * both directions use the same default field mapping.
 */
package com.android.app.cloud.config

import com.android.app.cloud.data.CloudAppConfigBean
import com.google.gson.Gson

/**
 * 云手机模块配置项解析序列化类
 */

object ConfigJson {

    private val gson = Gson()

    fun toJson(config: CloudAppConfigBean): String {
        return gson.toJson(config)
    }

    fun fromJson(json: String): CloudAppConfigBean {
        return gson.fromJson(json, CloudAppConfigBean::class.java)
    }

}
