/*
 * Forwards IM client log calls at four levels to the Router logger, tagging every entry "imSdk" so
 * SDK output can be told apart from other app logs.
 */
package tv.miroro.im.core.bridge;

import tv.miroro.basis.router.Router;
import tv.miroro.im.client.log.ImLogger;

public class ImLogBridge implements ImLogger {
    @Override
    public void info(String message) {
        Router.logger().info("imSdk", message);
    }

    @Override
    public void debug(String message) {
        Router.logger().debug("imSdk", message);
    }

    @Override
    public void warn(String message) {
        Router.logger().warn("imSdk", message);
    }

    @Override
    public void error(String message, Exception e) {
        Router.logger().error("imSdk", message, e);
    }
}
