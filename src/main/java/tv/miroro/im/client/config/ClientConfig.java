/*
 * Holds the IM client's process-wide settings and pluggable collaborators as static volatile
 * fields. Each field starts as a class from the defaults package and can be replaced at runtime
 * through its setter. Other classes fetch these values when they need them, so a later call sees a
 * replacement. ImClientExecutor, however, copies the logger into a constant when it loads, so
 * calling setLogger after that point does not change its logging.
 */
package tv.miroro.im.client.config;

import tv.miroro.im.client.ClientInfoFetcher;
import tv.miroro.im.client.app.AppImClientStateListener;
import tv.miroro.im.client.app.AppImMessageListener;
import tv.miroro.im.client.app.AppImUserLiveStatusListener;
import tv.miroro.im.client.config.defaults.DefaultClientInfoFetcher;
import tv.miroro.im.client.config.defaults.DefaultClientStateListener;
import tv.miroro.im.client.config.defaults.DefaultHttpRequester;
import tv.miroro.im.client.config.defaults.DefaultLogger;
import tv.miroro.im.client.config.defaults.DefaultMessageListener;
import tv.miroro.im.client.config.defaults.DefaultSigner;
import tv.miroro.im.client.config.defaults.DefaultUserLiveStatusListener;
import tv.miroro.im.client.http.HttpClient;
import tv.miroro.im.client.log.ImLogger;

public class ClientConfig {
	/**
	 * 客户端ID
	 */
	private static volatile String clientId = "";
	/**
	 * 客户端的版本号。
	 */
	private static volatile String clientVersion = "";
	/**
	 * IM服务端口
	 */
	private static volatile int port = 8178;
	/**
	 * 日志相关输出
	 */
	private static volatile ImLogger logger = new DefaultLogger();
	/**
	 * 动态信息获取
	 */
	private static volatile ClientInfoFetcher clientInfoFetcher = new DefaultClientInfoFetcher();
	/**
	 * 消息监听动作，比如在接收到消息的时候。
	 */
	private static volatile AppImMessageListener messageListener = new DefaultMessageListener();
	/**
	 * 主播上下线监听
	 */
	private static volatile AppImUserLiveStatusListener userLiveStatusListener = new DefaultUserLiveStatusListener();
	/**
	 * IM客户端状态监听
	 */
	private static volatile AppImClientStateListener clientStateListener = new DefaultClientStateListener();
	/**
	 * Http请求执行器
	 */
	private static volatile HttpClient httpRequester = new DefaultHttpRequester();
	/**
	 * 请求签名。
	 */
	private static volatile Signer signer = new DefaultSigner();

	public static String getClientId() {
		return clientId;
	}

	public static void setClientId(String clientId) {
		// No setter checks its argument, and a null stored here reaches callers as is; for
		// example, a null state listener would make setImClientState throw after the state is
		// saved.
		ClientConfig.clientId = clientId;
	}

	public static String getClientVersion() {
		return clientVersion;
	}

	/**
	 * The IM HTTP server (ImHttpApi reads it once, when it is first used): a host, or a full URL
	 * such as AppConfig's API host.
	 */
	public static void setClientVersion(String clientVersion) {
		// The value is only stored and returned by getClientVersion; nothing in ClientConfig reads
		// it.
		ClientConfig.clientVersion = clientVersion;
	}

	public static int getPort() {
		return port;
	}

	public static void setPort(int port) {
		// Only code that calls getPort afterwards sees the new port; nothing here touches a
		// connection that is already open.
		ClientConfig.port = port;
	}

	public static ImLogger getLogger() {
		return logger;
	}

	public static void setLogger(ImLogger logger) {
		ClientConfig.logger = logger;
	}

	public static ClientInfoFetcher getClientInfoFetcher() {
		return clientInfoFetcher;
	}

	public static void setClientInfoFetcher(ClientInfoFetcher clientInfoFetcher) {
		ClientConfig.clientInfoFetcher = clientInfoFetcher;
	}

	public static AppImMessageListener getMessageListener() {
		return messageListener;
	}

	public static void setMessageListener(AppImMessageListener messageListener) {
		ClientConfig.messageListener = messageListener;
	}

	public static AppImClientStateListener getClientStateListener() {
		return clientStateListener;
	}

	public static void setClientStateListener(AppImClientStateListener clientStateListener) {
		ClientConfig.clientStateListener = clientStateListener;
	}

	public static HttpClient getHttpRequester() {
		return httpRequester;
	}

	public static void setHttpRequester(HttpClient httpRequester) {
		ClientConfig.httpRequester = httpRequester;
	}

	public static AppImUserLiveStatusListener getUserLiveStatusListener() {
		return userLiveStatusListener;
	}

	public static void setUserLiveStatusListener(
			AppImUserLiveStatusListener userLiveStatusListener) {
		ClientConfig.userLiveStatusListener = userLiveStatusListener;
	}

	public static Signer getSigner() {
		return signer;
	}

	public static void setSigner(Signer signer) {
		ClientConfig.signer = signer;
	}
}
