/*
 * Opens chat screens through the H5Service that the Router returns; when no such service is
 * registered, each call does nothing.
 */
package tv.miroro.athena.navigation;

import android.app.Activity;
import android.content.Context;

import com.jalvebex.chudian.common.service.H5Service;

import tv.miroro.basis.router.Router;

public class ChatNavigator {

    /**
     * 打开会话
     */
    public static void openConversation(Context context, final String peerId, final String name) {
        H5Service h5Service = Router.getInstance().get(H5Service.class);
        if (h5Service != null) {
            h5Service.openConversation(context, peerId, name);
        }
    }

    /**
     * 打开私聊列表页
     */
    public static void openChatPage(Context context) {
        H5Service h5Service = Router.getInstance().get(H5Service.class);
        if (h5Service != null) {
            // A non-Activity context is swapped for the service's top context, then for the
            // application if that is null, before opening the chat list.
            if (!(context instanceof Activity)) {
                context = h5Service.getTopContext();
            }
            if (context == null) {
                context = Router.application();
            }
            h5Service.openChatList(context, null);
        }
    }
}
