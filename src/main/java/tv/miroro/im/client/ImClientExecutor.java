/*
 * Keeps one process-wide IM client and its state, and rebuilds and logs in that client on a single
 * background thread. init queues an InitTask when the client is missing, is disconnected or has a
 * state code other than 0. The task creates the client, starts the survive guard once and sends a
 * login message built from the configured ClientInfoFetcher. send passes a message to the client
 * only while the state code is 0; otherwise it reports the stored state through the callback.
 */
package tv.miroro.im.client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.connection.ImClient;
import tv.miroro.im.client.guard.SurviveGuard;
import tv.miroro.im.client.http.cache.OfflineNotifier;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.login.ImLoginMessage;

public final class ImClientExecutor {
	private static final ImLogger LOG = ClientConfig.getLogger();
	private static volatile ImClient IM_CLIENT;
	private static volatile String IM_CLIENT_ID = "";
	private static volatile int IM_CLIENT_STATE_CODE = ErrorResponse.NOT_CONNECTED_CODE;
	private static volatile String IM_CLIENT_STATE_MESSAGE = ErrorResponse.NOT_CONNECTED_MESSAGE;
	private static volatile SurviveGuard imClientSurviveGuard;
	
	private static Object SYNC_LOCK = new Object();
	/**
	 * One thread runs the queued InitTasks one after another, so two rebuilds never overlap.
	 */
	private static ExecutorService INIT_EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

	public static void init() {
		synchronized (SYNC_LOCK) {
			if (IM_CLIENT == null || !IM_CLIENT.isConnected()
					|| IM_CLIENT_STATE_CODE != 0) {
				LOG.info("[ImClientExecutor] Recreate IM client.");

				INIT_EXECUTOR_SERVICE.submit(new InitTask());
			}
		}
	}
	
	public static boolean isConnected() {
		return IM_CLIENT != null && IM_CLIENT.isConnected();
	}
	
	public static void send(ImMessage message, ImMessageSendCallback callback) {
		if (IM_CLIENT == null || !IM_CLIENT.isConnected()) {
			ImClientExecutor.init();
		}
		// init only queues the task and does not wait for it, so this check reads whatever state
		// code is stored at this moment.
		if (IM_CLIENT_STATE_CODE != 0) {
			callback.onError(new ErrorResponse(IM_CLIENT_STATE_CODE,
					IM_CLIENT_STATE_MESSAGE), message);
		} else {
			IM_CLIENT.send(message);
			callback.onSuccess(message);
		}
	}
	
	public static void ping() {
		if (IM_CLIENT != null) {
			IM_CLIENT.sendHeartbeat();
		}
	}
	
	public static void close() {
		synchronized (SYNC_LOCK) {
			if (IM_CLIENT != null) {
				IM_CLIENT.close();
			}

			if (imClientSurviveGuard != null) {
				imClientSurviveGuard.stop();
				// Clearing the field lets the next InitTask that builds a client start a new
				// guard.
				imClientSurviveGuard = null;
			}

			OfflineNotifier.notifyOffline();
		}
	}

	private static class InitTask implements Runnable {
		@Override
		public void run() {
			try {
				if (IM_CLIENT == null || !IM_CLIENT.isConnected()) {
					setImClientState(ErrorResponse.EMPTY_IM_CLIENT_ID,
							ErrorResponse.NOT_CONNECTED_CODE,
							ErrorResponse.NOT_CONNECTED_MESSAGE);

					IM_CLIENT = new ImClient();
					setImClientState(ErrorResponse.EMPTY_IM_CLIENT_ID,
							ErrorResponse.NOT_LOGIN_CODE,
							ErrorResponse.NOT_LOGIN_MESSAGE);
					LOG.info("[ImClientExecutor] Create IM client success.");

					if (imClientSurviveGuard == null) {
						imClientSurviveGuard = new SurviveGuard();
						imClientSurviveGuard.start();
						LOG.info("[ImClientExecutor] survive guard task start success.");
					}
				}
				// Login is sent only over a live connection whose state is neither 0 nor 403; a
				// client left at 403 is not logged in again by this task.
				if (IM_CLIENT.isConnected()
						&& IM_CLIENT_STATE_CODE != 0
						&& IM_CLIENT_STATE_CODE != 403) {
					ClientInfo clientInfo = ClientConfig.getClientInfoFetcher()
							.get();
					ImLoginMessage loginMessage = new ImLoginMessage();
					loginMessage.setAppKey(clientInfo.getAppKey());
					loginMessage.setAppSource(clientInfo.getAppSource());
					loginMessage.setAppVersion(clientInfo.getAppVersion());
					loginMessage.setIdentify(clientInfo.getIdentify());
					loginMessage.setToken(clientInfo.getToken());
					IM_CLIENT.send(loginMessage);
					LOG.info("[ImClientExecutor] Send IM login message success.");
				}
			} catch (Exception e) {
				// Failures are only logged, and the stored state stays at whatever the last
				// setImClientState call wrote, for example 901 if building the login message
				// throws.
				LOG.error("[ImClientExecutor] init error.", e);
			}
		}
	}
	
	public static void setImClientState(String imClientId, int errorCode,
			String errorMessage) {
		synchronized (SYNC_LOCK) {
			IM_CLIENT_STATE_CODE = errorCode;
			IM_CLIENT_STATE_MESSAGE = errorMessage;
			IM_CLIENT_ID = imClientId;
		}
		// The listener is called after the lock is released, on the calling thread; for InitTask,
		// that is the executor thread.
		ClientConfig.getClientStateListener().onStateChanged(errorCode, errorMessage);
	}
	
	public static String getImClientId() {
		return IM_CLIENT_ID;
	}
}
