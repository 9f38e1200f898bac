/*
 * Holds the identifying fields of one ad report, with value equality over the five constructor
 * properties.
 */
package com.android.app.content.avds.bean

class AdReportBean(
    val splashPosition: Int,
    val adPlat: Int,
    val adId: String,
    val priceObj: String,
    val adTag: String
) {
    /**
     * extraInt and extraString are mutable extras left out of equals, hashCode and toString. Two
     * beans that differ only here compare equal and hash alike.
     */
    var extraInt: Int = 0
    var extraString: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportBean) return false

        if (splashPosition != other.splashPosition) return false
        if (adPlat != other.adPlat) return false
        if (adId != other.adId) return false
        if (priceObj != other.priceObj) return false
        if (adTag != other.adTag) return false

        return true
    }

    /**
     * Builds a 31-multiplier hash over exactly the fields that equals compares, which keeps equal
     * beans hashing equally.
     */
    override fun hashCode(): Int {
        var result = splashPosition
        result = 31 * result + adPlat
        result = 31 * result + adId.hashCode()
        result = 31 * result + priceObj.hashCode()
        result = 31 * result + adTag.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdReportBiBaseBean(splashPosition=$splashPosition, adPlat=$adPlat, adId=$adId, priceObj=$priceObj, adTag=$adTag)"
    }

}
