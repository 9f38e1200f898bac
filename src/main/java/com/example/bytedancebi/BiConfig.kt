/*
 * A plain mutable holder with no logic: each field starts at null, false or zero, and any field
 * the builder leaves unset keeps that default.
 */
package com.example.bytedancebi

/** BI init parameters, made by the process initializer. */
class BiConfig {
    var pid = 0
    var appType = 0
    var sessionToken: String? = null
    var abTestGroup: String? = null
    var oaid: String? = null
    var firstVersionCode = 0
    var versionCode = 0
    var vmVersionCode = 0
    var userAbi: String? = null
    var isFreeVip = false
    var isVip = false
    var isSVip = false
    var isAdNewUser = false
    var cqid: String? = null
    var uqid: String? = null
    var huaweiTrackId: String? = null
}
