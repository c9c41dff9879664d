/*
 * Builds the ChatConfig that AppInitializer.connectIm hands to ChatManager. The profile fields are
 * copied once from the MyUserInfo, while the client info comes from a fetcher. Missing user data
 * leaves the matching profile fields null, and a missing Router service leaves the matching
 * client-info field null.
 */
package com.jalvebex.chudian.bootstrap

import com.jalvebex.chudian.bean.MyUserInfo
import tv.miroro.athena.model.user.IMUserInfo
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.api.service.HttpConfig
import tv.miroro.basis.router.facade.service.ChannelService
import tv.miroro.basis.router.facade.service.DeviceInfoService
import tv.miroro.im.client.ClientInfo
import tv.miroro.im.client.ClientInfoFetcher
import tv.miroro.im.core.ChatConfig
import tv.miroro.im.core.bridge.ChatSyncBridge
import tv.miroro.play.ui.im.conversation.ImSessionManager
import tv.miroro.zues.utils.IntentUtils

/**
 * The chat client's settings for a signed-in user: who the user is, the client info sent at each
 * login (the user's token, the app key, channel, version and device), the chat store (the play
 * module's conversations) and the chat listener.
 */
object ImConnection {
    fun config(user: MyUserInfo): ChatConfig {
        val info = IMUserInfo()
        info.uid = user.user?.uid
        info.avatar = user.user?.avatar
        info.nickname = user.user?.nickname
        info.signature = user.user?.signature
        info.gender = user.user?.gender
        // The fetcher runs clientInfo each time the chat client asks, so the version and the
        // Router services are read at that moment. The token, though, is always the one in the
        // user that was passed to config.
        return ChatConfig.Builder()
                .setFetcher(ClientInfoFetcher { clientInfo(user) })
                .setUserInfo(info)
                .setChatStore(ImSessionManager.getInstance())
                .setChatListener(ChatSyncBridge())
                .build()
    }

    private fun clientInfo(user: MyUserInfo): ClientInfo {
        val router = Router.getInstance()
        return ClientInfo().apply {
            token = user.token
            // Each Router lookup may find no service, and the safe call then leaves that field
            // null.
            appKey = router.get(HttpConfig::class.java)?.appKey
            appSource = router.get(ChannelService::class.java)?.channel()
            appVersion = IntentUtils.getVersionName(Router.application())
            identify = router.get(DeviceInfoService::class.java)?.deviceId
        }
    }
}
