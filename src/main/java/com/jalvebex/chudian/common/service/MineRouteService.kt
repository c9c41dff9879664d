/*
 * Only the abstract members need implementing: init, startConversation and the page openers. Every
 * other function is a default that forwards to one of them, so changing where a page goes means
 * changing just its abstract target. The aliases map many-to-one: openManage and openSkillManage
 * both reach openPageThree, and openOrder, navigate and enterChat all reach openOrderDetail. All
 * chat entry points funnel through openChat, which drops the call when the context is null,
 * because startConversation needs a non-null Context.
 */
package com.jalvebex.chudian.common.service

import android.app.Activity
import android.app.Application
import android.content.Context
import tv.miroro.basis.router.RouterService

/**
 * The play module's pages (chat, IM settings, blacklist, play list, system messages, orders,
 * applying as a gamemate), registered in the Router; PlayNavigator implements it. The second
 * group are the names other callers use for the same pages.
 */
interface MineRouteService : RouterService {

    /**
     * Overrides RouterService's init with a nullable Application, so an implementation is handed
     * null as a possible value.
     */
    override fun init(application: Application?)

    /**
     * The only chat opener taking a non-null Context; the seven string arguments pass through
     * every alias unchanged and in this order.
     */
    fun startConversation(context: Context, talkTo: String?, nickName: String?, avatar: String?, gender: String?, gamemateId: String?, orderId: String?)

    /** IM settings. */
    fun openPageOne(activity: Activity?)

    /** Blacklist. */
    fun openPageTwo(activity: Activity?)

    /** My play list. */
    fun openPageThree(activity: Activity?)

    /** System messages. */
    fun openPageFour(activity: Activity?)

    /** Order lists; current 0 = bought, 1 = sold. */
    fun openPageFive(activity: Activity?, current: Int)

    fun openOrderDetail(context: Context?, orderId: String?)

    fun openApplyPlayOrder(activity: Activity?, fromEdit: Boolean, gamemateId: String?)

    fun openOrderComplaint(activity: Activity?, orderId: String?)

    /** The user's own page (the Mine tab). */
    fun openMine(activity: Activity?)

    /** A room by its key. */
    fun openRoom(activity: Activity?, roomKey: String?)

    fun openBlackList(activity: Activity?) = openPageTwo(activity)

    fun openManage(activity: Activity?) = openPageThree(activity)

    fun openSkillManage(activity: Activity?) = openPageThree(activity)

    fun openOrderList(activity: Activity?, current: Int) = openPageFive(activity, current)

    fun openOrder(context: Context?, orderId: String?) = openOrderDetail(context, orderId)

    /** An order by its id, as the chat's order card targets it. */
    fun navigate(activity: Activity?, orderId: String?) = openOrderDetail(activity, orderId)

    /** After accepting a new order: the order, with its chat entry. */
    fun enterChat(activity: Activity?, orderId: String?) = openOrderDetail(activity, orderId)

    fun startPlayEdit(activity: Activity?, fromEdit: Boolean, gamemateId: String?) = openApplyPlayOrder(activity, fromEdit, gamemateId)

    fun openAppeal(activity: Activity?, orderId: String?) = openOrderComplaint(activity, orderId)

    /**
     * With a null context nothing opens and no error is raised.
     */
    fun openChat(context: Context?, talkTo: String?, nickName: String?, avatar: String?, gender: String?, gamemateId: String?, orderId: String?) {
        if (context != null) startConversation(context, talkTo, nickName, avatar, gender, gamemateId, orderId)
    }

    /**
     * startChat, openIm and open are further names for openChat and share its null-context rule.
     */
    fun startChat(context: Context?, talkTo: String?, nickName: String?, avatar: String?, gender: String?, gamemateId: String?, orderId: String?) =
            openChat(context, talkTo, nickName, avatar, gender, gamemateId, orderId)

    fun openIm(context: Context?, talkTo: String?, nickName: String?, avatar: String?, gender: String?, gamemateId: String?, orderId: String?) =
            openChat(context, talkTo, nickName, avatar, gender, gamemateId, orderId)

    fun open(context: Context?, talkTo: String?, nickName: String?, avatar: String?, gender: String?, gamemateId: String?, orderId: String?) =
            openChat(context, talkTo, nickName, avatar, gender, gamemateId, orderId)
}
