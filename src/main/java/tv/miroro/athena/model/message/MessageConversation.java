/*
 * Holds one conversation's message list and caches its newest message, which drives the preview
 * text and timestamp shown for the session. addMessage and setMessages keep the cache pointing at
 * the list's tail, while trim drops the oldest messages from the front.
 */
package tv.miroro.athena.model.message;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.athena.model.body.EmojiBody;
import tv.miroro.athena.model.body.ImageBody;
import tv.miroro.athena.model.body.MessageBody;
import tv.miroro.athena.model.body.OrderBody;
import tv.miroro.athena.model.body.TextBody;
import tv.miroro.athena.model.body.VoiceBody;
import tv.miroro.basis.router.Router;
import tv.miroro.zues.utils.AppContext;

public class MessageConversation extends ChatSession {

    private final List<ChatMessage> messages = new ArrayList<ChatMessage>();

    public transient ChatMessage lastMessage = null;

    public MessageConversation(String localName) {
        // A new conversation starts with one unread message and priority 0.
        this.unreadCount = 1;
        this.name = localName;
        this.priority = 0;
    }


    /**
     * 只保留最近的size条消息，size为负时保留15条
     */
    @Override
    public void trim(int size) {
        if (size < 0) {
            size = 15;
        }
        int length = messages.size();
        if (length > size) {
            // Removes the oldest entries from the front: with 20 messages and size 15, indices 0
            // to 4 are cleared; size 0 empties the list.
            messages.subList(0, length - size).clear();
        }
    }

    @Override
    public String getDisplayText(boolean containUserName) {
        // Fills the cache from the list tail when it is still unset.
        if (lastMessage == null && messages.size() > 0) {
            lastMessage = messages.get(messages.size() - 1);
        }
        String text = "";
        if (lastMessage != null) {
            MessageBody messageBody = lastMessage.mMessageBody;
            if (messageBody instanceof VoiceBody) {
                text = AppContext.getContext().getString(R.string.im_str_voice_msg);
            } else if (messageBody instanceof EmojiBody || messageBody instanceof ImageBody) {
                text = AppContext.getContext().getString(R.string.im_str_image_msg);
            } else if (messageBody instanceof TextBody) {
                text = ((TextBody) messageBody).mText;
            } else if (messageBody instanceof OrderBody) {
                text = Router.application().getString(R.string.im_str_play_msg);
            }

            // Prefixes the avatar field and a colon, so avatar A and text hi give A:hi; a body of
            // any type not matched above leaves the text empty.
            if (containUserName && !AppContext.isEmpty(this.avatar)) {
                text = this.avatar + ":" + text;
            }
        }
        return text;
    }

    @Override
    public long getLastTime() {
        // Unlike getDisplayText, this does not fall back to the list tail, so it returns 0 until
        // lastMessage is set.
        return lastMessage != null ? lastMessage.mTime : 0;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<ChatMessage> list) {
        // When AppContext.isEmpty reports the list empty, messages and lastMessage are left
        // unchanged rather than cleared.
        if (!AppContext.isEmpty(list)) {
            messages.clear();
            lastMessage = null;
            messages.addAll(list);
            if (list.size() > 0) {
                lastMessage = list.get(list.size() - 1);
            }
        }
    }

    /**
     * 添加消息
     */
    public void addMessage(ChatMessage msg) {
        messages.add(msg);

        lastMessage = msg;
    }

}
