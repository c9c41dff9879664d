/*
 * Holds nullable strings describing a release, a market list created lazily and a force-update
 * flag; reset returns all of them to their initial state so one instance can be reused.
 */
package com.jalvebex.chudian.cdupdate.bean

class VersionInfo {
    var versionCode: String? = null
    var version: String? = null
    var changeLog: String? = null
    var downloadUrl: String? = null
    var apkMd5: String? = null
    var releaseDate: String? = null
    var title: String? = null
    /** notify@notifyid of the reply. */
    var notifyId: String? = null
    /** notify@level of the reply: 0 = urgent. */
    var level: String? = null
    /** The reply's message. */
    var message: String? = null

    /**
     * Stays null until addMarket is first called; reset sets it back to null.
     */
    private var markets: ArrayList<Market>? = null

    /**
     * Being inner, each Market is tied to an enclosing VersionInfo instance and must be created
     * through one.
     */
    inner class Market {
        var name: String? = null
        var url: String? = null
        var packageName: String? = null
        var description: String? = null
    }


    fun addMarket(market: Market) {
        if (markets == null) markets = ArrayList()
        markets!!.add(market)
    }

    /**
     * Private behind a setter and getter; false by default and after reset.
     */
    private var isForceUpdate = false

    fun setForceUpdate(forceUpdate: Boolean) {
        isForceUpdate = forceUpdate
    }

    fun isForceUpdate(): Boolean {
        return isForceUpdate
    }

    fun reset() {
        versionCode = null
        version = null
        changeLog = null
        downloadUrl = null
        apkMd5 = null
        releaseDate = null
        title = null
        notifyId = null
        level = null
        message = null
        markets?.clear()
        markets = null
        isForceUpdate = false
    }

    /**
     * Includes only version, versionCode and changeLog.
     */
    override fun toString(): String {
        return "version: " + version + "\n" +
                "versionCode: " + versionCode +
                "changeLog: " + changeLog + "\n\n"
    }
}
