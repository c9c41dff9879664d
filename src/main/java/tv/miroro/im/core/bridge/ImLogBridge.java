package tv.miroro.im.core.bridge;

import tv.miroro.basis.router.ServiceRouter;
import tv.miroro.im.client.log.ImLogger;

/**
 * Forwards every IM SDK log line to the router's logger under the fixed tag "imSdk".
 */
public class ImLogBridge implements ImLogger {
    @Override
    public void info(String message) {
        ServiceRouter.getLogger().info("imSdk", message);
    }

    @Override
    public void debug(String message) {
        ServiceRouter.getLogger().debug("imSdk", message);
    }

    @Override
    public void warn(String message) {
        ServiceRouter.getLogger().warn("imSdk", message);
    }

    @Override
    public void error(String message, Exception e) {
        ServiceRouter.getLogger().error("imSdk", message, e);
    }
}
