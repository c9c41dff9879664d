/*
 * Declares no members; its instances serve only as the argument type of ChatManager.init.
 */
package tv.miroro.im.core;

public class ChatInitCallback {
}
