/*
 * Process-wide state for deep links and the coupon prompt: a lazily built scheme set, a network
 * check made once, an on/off switch, and the pending and closed flags. showCoupon and
 * CouponCallback use those flags to allow one coupon request at a time, and none after an answer
 * until reset clears closed.
 */
package com.jalvebex.chudian

import com.jalvebex.chudian.bootstrap.DeviceHelper
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.bootstrap.NetworkChecker
import tv.miroro.play.api.PlayApi

object DeepLinkManager {
    private var schemes: MutableSet<String>? = null
    /**
     * -1 means not checked yet, 1 connected, 0 not connected.
     */
    private var checkState = -1

    //设定开关
    private var enabled = false

    //状态标识
    //是否有人获取了优惠券URL，并等待回调过程中
    internal var pending: Boolean = false
    //是否因应答而关闭，需要重启，重置
    internal var closed: Boolean = false

    val isSupported: Boolean
        get() = false

    // 只检查一次，结果缓存在 checkState 中
    val isNetworkReady: Boolean
        get() {
            if (checkState == -1) {
                checkState = if (NetworkChecker.isConnected()) 1 else 0
            }
            return checkState == 1
        }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun getSchemes(): Set<String>? {
        if (schemes == null) {
            // LinkedHashSet keeps installed schemes first, then the three fixed entries, and drops
            // duplicates; it is built once and every later call returns the same set.
            schemes = LinkedHashSet()
            val installedSchemes = DeviceHelper.getInstalledSchemes()
            schemes!!.addAll(installedSchemes)
            schemes!!.add("chushoutv://")
            schemes!!.add("mqqapi")
            schemes!!.add("weixin")
        }

        return schemes
    }

    fun showCoupon() {
        // Example: while a request is in flight, pending blocks a second call; after a success,
        // closed stays true until reset.
        if (LoginManager.isLoggedIn() && !closed && !pending) {
            pending = true
            PlayApi.getCouponUrl(CouponCallback())
        }
    }

    fun reset() {
        closed = false
    }
}
