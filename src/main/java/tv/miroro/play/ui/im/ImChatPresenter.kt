/*
 * Presenter for one chat with the peer mTalkTo, linking the attached ImChatView to
 * ImSessionManager, PlayDbManager and the network APIs. The constructor takes the conversation
 * from ImSessionManager and keeps its message list, which history paging and state updates then
 * read and change. reloadConversation must be called to pick up a newer conversation object. Text
 * and voice messages go through ImApi.sendMessage, and images go through ChatManager.
 * loadRemixData fills remix, and updateOrderState later checks incoming order changes against it.
 */
package tv.miroro.play.ui.im

import android.graphics.BitmapFactory
import cn.finalteam.rxgalleryfinal.bean.MediaBean
import com.jalvebex.chudian.common.base.ValueHolder
import com.jalvebex.chudian.common.service.DataProvider
import com.jalvebex.chudian.common.service.Uploader
import org.json.JSONObject
import java.io.File
import tv.miroro.athena.model.message.ChatMessage
import tv.miroro.athena.model.message.ChatUser
import tv.miroro.athena.model.message.MessageConversation
import tv.miroro.athena.model.body.ImageBody
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.api.callback.ResultCallback
import tv.miroro.im.client.message.ImMessage
import tv.miroro.im.client.order.OrderInfo
import tv.miroro.im.core.ChatManager
import tv.miroro.im.core.ChatSessionCore
import tv.miroro.im.core.util.ImApi
import tv.miroro.internal.core.util.IdUtils
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.RemixBean
import tv.miroro.play.ui.im.conversation.ImSessionManager
import tv.miroro.play.ui.im.conversation.PlayDbManager
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.ImageFormatDetector
import tv.miroro.zues.utils.JsonUtils

class ImChatPresenter(talkTo: String, gamemateId: String?, orderId: String?) : ValueHolder<ImChatView>() {

    private val mTalkTo = talkTo

    private val mGamemateID = gamemateId

    private val mOrderID = orderId

    /**
     * Replaced only by reloadConversation; every unread and delete call acts on whatever object is
     * held here.
     */
    private var mConversation: MessageConversation

    /**
     * The message list taken from mConversation, kept in sync by reloadConversation; older history
     * is prepended to it.
     */
    private var mMessages: MutableList<ChatMessage>

    /**
     * Order card data from loadRemixData; null until a request succeeds, and updateOrderState does
     * nothing while it is null.
     */
    var remix: RemixBean? = null

    /**
     * Guards loadRemixData so only one request is in flight; cleared on both success and failure.
     */
    private var mRequesting: Boolean = false

    val talkTo: String
        get() = mTalkTo

    val conversation: MessageConversation
        get() = mConversation

    val messages: MutableList<ChatMessage>
        get() = mMessages

    init {
        mConversation = ImSessionManager.getInstance().getConversation(mTalkTo)
        mMessages = mConversation.messages
    }

    /**
     * 设置标记此次是否正在请求网络
     * @param requesting 标记此次是否正在请求网络
     */
    fun setRequesting(requesting: Boolean) {
        mRequesting = requesting
    }

    /**
     * Forwards the peer id and the flag to PlayApi.enterOrLeaveChat.
     */
    fun setNotifyEnabled(strangerIM: Boolean) {
        PlayApi.enterOrLeaveChat(mTalkTo, strangerIM)
    }

    /**
     * 刷新聊天对象信息
     */
    fun refreshPeerInfo() {
        ImApi.fetchUserInfo(mTalkTo, object : ResultCallback<ChatUser> {
            override fun onStart() {}

            override fun onSuccess(data: ChatUser?) {
                // Skips the update when the view is detached or the lookup gave no user.
                if (hasValue() && data != null) {
                    value?.setTitle(data.mName)
                    mConversation.subtitle = data.mGender
                    mConversation.avatar = data.mName
                    mConversation.lastText = data.mImage
                }
            }

            override fun onFailure(code: Int, message: String?, throwable: Throwable?) {}
        })
    }

    /**
     * 重新加载会话
     */
    fun reloadConversation() {
        // The conversation is fetched again before clearUnread so unread is cleared on the new
        // object, then the list is re-read from it.
        mConversation = ImSessionManager.getInstance().getConversation(mTalkTo)
        clearUnread()

        mMessages = mConversation.messages
    }

    /**
     * 加载订单详情
     */
    fun loadRemixData() {
        // A call made while a request is running is dropped, not queued.
        if (!mRequesting) {
            mRequesting = true
            PlayApi.getRemixInfo(mTalkTo, mGamemateID, mOrderID, object : HttpCallback() {
                override fun onStart() {}

                override fun onSuccess(rawData: String?, responseJson: JSONObject?) {
                    setRequesting(false)
                    if (!hasValue()) {
                        return
                    }
                    // Parses the raw body with ResponseTypeToken, because the generic
                    // Response<RemixBean> type is lost at runtime.
                    val response = JsonUtils.fromJson<Response<RemixBean>>(rawData, ResponseTypeToken().type)
                    if (response?.data != null) {
                        remix = response.data
                        value?.showOrderCard(response.data!!)
                    } else {
                        // A missing data field goes through the failure path with code -1, which
                        // clears mRequesting again.
                        onFailure(-1, response?.message, rawData)
                    }
                }

                override fun onFailure(errCode: Int, message: String?, responseJson: String?) {
                    setRequesting(false)
                }
            })
        }
    }

    /**
     * 清除未读数
     */
    fun clearUnread() {
        // priority is used as the unread amount and passed back negated; for example, priority 3
        // sends -3.
        if (mConversation.priority > 0) {
            ImSessionManager.getInstance().updateConversation(mConversation, -mConversation.priority)
        }
    }

    /**
     * 删除会话
     */
    fun deleteConversation() {
        ImSessionManager.getInstance().removeIfEmpty(mConversation)
    }

    /**
     * 加载本地历史记录
     */
    fun loadMoreMessages() {
        // History is stored per logged-in uid, so loading stops if DataProvider has no uid.
        val provider = Router.getInstance().get(DataProvider::class.java)
        val uid = provider?.getString("uid", "") ?: ""

        if (uid.isEmpty()) {
            return
        }

        // Pages backward from the time of the first (oldest) loaded message; with no messages the
        // cursor stays null, starting from the newest.
        var cursor: String? = null
        if (!AppContext.isEmpty(messages)) {
            cursor = messages[0].mTime.toString()
        }
        // Loads at most 15 older messages per page.
        val list = PlayDbManager.getInstance().getMessageList(uid, mTalkTo, 15, cursor)

        val countPre = messages.size
        val count = list.size

        // Rows are only prepended while a view is attached; for example, 20 loaded plus 15 fetched
        // calls onLoadMoreComplete(20, 15) and leaves 35.
        if (hasValue()) {
            if (count > 0) {
                messages.addAll(0, list)
            }
            value?.onLoadMoreComplete(countPre, count)
        }
    }

    /**
     * 发送陪玩文本消息
     * @param text 消息内容
     * @param grpId 陪玩群id
     */
    fun sendTextMessage(text: String?, grpId: String?) {
        val message = ChatMessage.createGamemateTextMessage(text, mTalkTo, grpId)
        if (message != null) {
            sendMessage(message)
        }
    }

    /**
     * 发送陪玩语音消息
     * @param filePath 语音文件路径
     * @param duration 时长
     */
    fun sendVoiceMessage(filePath: String?, duration: Int) {
        val currentUser = ChatSessionCore.getCurrentUser()
        // Needs a logged-in user with a uid and a non-empty path, otherwise nothing is uploaded.
        if (currentUser == null || AppContext.isEmpty(currentUser!!.uid) || AppContext.isEmpty(filePath)) {
            return
        }
        val f = File(filePath!!)
        val uploader = Router.getInstance().get(Uploader::class.java)
        // The voice file is uploaded first and the message carries the returned url; if no
        // Uploader is registered, nothing is sent.
        uploader?.upload("300", f, object : Uploader.Callback {
            override fun onStart() {

            }

            override fun onProgress(progress: Int) {

            }

            // The message is built only if a view is still attached when the upload ends.
            override fun onSuccess(result: Uploader.UploadResult?) {
                if (hasValue()) {
                    val message = ChatMessage.createGamemateVoiceSendMessage(result?.url, duration, mTalkTo)
                    sendMessage(message)
                }
            }

            override fun onFailure(key: String?, msg: String?, e: Throwable?) {

            }
        })
    }

    /**
     * 发送图片消息
     * @param result 图片
     */
    fun sendImageMessages(result: List<MediaBean>) {
        for (bean in result) {
            // Only beans with a missing size are measured; sizes already set are trusted as given.
            if (bean.width == 0 || bean.height == 0) {
                try {
                    val options = BitmapFactory.Options()
                    // Decodes only the bounds, so no pixel memory is allocated.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(bean.originalPath, options)

                    // For 90 or 270 degree rotation the decoded sides are swapped; for example, a
                    // 4000x3000 file rotated 90 gives width 3000 and height 4000.
                    val r = ImageFormatDetector.getRotation(bean.originalPath)
                    if (r == 90 || r == 270) {
                        bean.width = options.outHeight
                        bean.height = options.outWidth
                    } else {
                        bean.width = options.outWidth
                        bean.height = options.outHeight
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        // All beans are sent together, including any whose measuring threw and kept its old size.
        ChatManager.getInstance().sendImages(mTalkTo, result, 2)
    }

    /**
     * 更新发送状态
     * @param messageId 消息id
     */
    fun updateMessageState(messageId: String?) {
        if (AppContext.isEmpty(messages) || messageId.isNullOrEmpty()) {
            return
        }
        // Scans the whole list, so every image message with a matching local id is updated and
        // redrawn.
        for (i in messages.indices) {
            val message = messages[i]
            if (message.mMessageBody is ImageBody && !AppContext.isEmpty(message.mLocalId) && message.mLocalId == messageId) {
                (message.mMessageBody as ImageBody).mState = 3
                if (hasValue()) {
                    value?.notifyItemChangedAt(i)
                }
            }
        }
    }

    /**
     * 将消息发送出去
     * @param message 消息内容
     */
    private fun sendMessage(message: ImMessage) {
        ImApi.sendMessage(message, ImMessageCallback())
    }

    /**
     * 更新狀態
     * @param orderInfo 订单信息
     */
    fun updateOrderState(orderInfo: OrderInfo) {
        // No order card loaded yet, so there is nothing to match.
        if (remix == null) {
            return
        }
        // Applies only to remix type 2 whose targetKey matches the order id by IdUtils.isSameId.
        if (remix!!.type == 2 && IdUtils.isSameId(orderInfo.id, remix!!.targetKey)) {
            if (remix!!.meta != null) {
                remix!!.meta?.orderState = orderInfo.state
            }
            // Unlike most callbacks here, this does not check hasValue; a null view is skipped by
            // the safe call.
            value?.updateOrderStatus(orderInfo.state)
        }
    }
}
