/*
 * Runs a keep-alive task on one scheduler thread every 30 seconds, starting 30 seconds after
 * start. Each run calls ImClientExecutor.ping and then init, and logs how long the pair took.
 */
package tv.miroro.im.client.guard;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.log.ImLogger;

/**
 * Im Client保活工具类
 */
public class SurviveGuard {
	private static ImLogger logger = ClientConfig.getLogger();
	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	public void start() {
		// Fixed delay counts from the end of each run, so a slow run never overlaps the next.
		executor.scheduleWithFixedDelay(new GuardTask(), 30, 30, TimeUnit.SECONDS);
	}

	public void stop() {
		// After shutdown, calling start on this instance throws RejectedExecutionException.
		executor.shutdown();
	}

	private static class GuardTask implements Runnable {

		@Override
		public void run() {
			// Catching everything matters, because an exception escaping run would cancel all
			// later runs.
			try {
				long start = System.currentTimeMillis();
				ImClientExecutor.ping();
				ImClientExecutor.init();
				long cost = System.currentTimeMillis() - start;
				logger.info("[ImClientSurviveGuard] run IM client survive task success. cost: " + cost + "ms");
			} catch (Exception ex) {
				logger.error("[ImClientSurviveGuard] run error.", ex);
			}
		}
	}
}
