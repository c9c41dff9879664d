/*
 * Turns a live status message into a ChatUser and pushes it into ChatSessionCore's conversation
 * cache.
 */
package tv.miroro.im.core.bridge;

import tv.miroro.athena.model.message.ChatUser;
import tv.miroro.im.client.app.AppImUserLiveStatusListener;
import tv.miroro.im.client.message.category.user.ImUserLiveStatusMessage;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.im.core.ChatSessionCore;

/**
 * The app's live status listener until a session is connected (connect2 installs its own): a
 * user's online flag goes into the conversation cache (1 online, 2 offline).
 */
public class UserLiveStatusBridge implements AppImUserLiveStatusListener {
    @Override
    public void onLiveStatusChanged(ImUserLiveStatusMessage message) {
        // A message without a user is dropped and the cache is not touched.
        if (message == null || message.getUser() == null) {
            return;
        }
        ImUser user = message.getUser();
        ChatUser chatUser = ChatUser.fromImUser(user);
        // Set after fromImUser, so the cache always gets the flag from this message, whatever the
        // conversion put there.
        chatUser.mOnlineStatus = user.isOnline() ? 1 : 2;
        ChatSessionCore.getInstance().updateConversation(chatUser);
    }
}
