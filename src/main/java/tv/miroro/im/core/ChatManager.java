/*
 * Connects the IM socket client to the app's chat layer as a process-wide singleton. init fills
 * the static ClientConfig once; connect2 then takes a ChatConfig, sets the current user in
 * ChatSessionCore, starts both listeners, registers connection, presence and message callbacks,
 * and starts ImClientExecutor. release closes these in roughly reverse order. Outgoing images go
 * through compress, upload and then socket send, with progress and failures reported through each
 * ChatMessage's StatusListener. Connection, presence and send-failure handling runs through
 * postToMainThread, while message callbacks call the listeners directly.
 */
package tv.miroro.im.core;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import tv.miroro.athena.model.body.ImageBody;
import tv.miroro.athena.model.message.ChatMessage;
import tv.miroro.athena.model.message.ChatUser;
import tv.miroro.athena.model.payload.IdName;
import tv.miroro.athena.model.StatusListener;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.navigation.ChatNavigator;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.api.callback.ResultCallback;
import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.app.AppImMessageListener;
import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.im.core.bridge.HttpRequestBridge;
import tv.miroro.im.core.bridge.ImLogBridge;
import tv.miroro.im.core.bridge.UserLiveStatusBridge;
import tv.miroro.im.core.bridge.listener.ImSyncListener;
import tv.miroro.im.core.bridge.listener.ImUpdateListener;
import tv.miroro.im.core.util.ImApi;
import tv.miroro.internal.core.executor.TaskExecutor;
import tv.miroro.zues.event.RxBus;
import tv.miroro.zues.toolkit.image.CompressResult;
import tv.miroro.zues.toolkit.image.ImageCompressor;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.utils.Logger;
import com.jalvebex.chudian.common.service.Uploader;
import com.jalvebex.chudian.common.config.AppConfig;

public class ChatManager
{
	/**
	 * Double-checked singleton, volatile so that a thread seeing a non-null reference also sees a
	 * fully built object. release sets it back to null, so the next getInstance builds a new,
	 * unconnected manager.
	 */
	private static volatile ChatManager instance;

	private ImUpdateListener chatStore;
	private ImSyncListener chatListener;
	/**
	 * Set true only at the end of connect2 and set back to false in close; while true it makes
	 * connect2 return early.
	 */
	private boolean connected = false;

	private static volatile boolean initialized = false;

	/**
	 * Last connection state as mapped by the ClientConfig state listener (ids 1, 2, 4, 5 or 6). It
	 * is static so it can be read without an instance, and close sets it to null.
	 */
	private static volatile IdName connectStatus;

	public static void init(ChatInitCallback callback)
	{
		synchronized (ChatManager.class)
		{
			// The class lock makes concurrent calls configure ClientConfig only once per process,
			// because initialized is never reset. The live-status bridge set here is replaced
			// later by the listener that connect2 registers.
			if (!initialized)
			{
				ClientConfig.setClientId(AppConfig.getClientId());
				ClientConfig.setPort(AppConfig.getPort());
				// the IM HTTP calls (offline notice) go to the API host of the same hosts setting
				ClientConfig.setClientVersion(AppConfig.getApiHost());
				ClientConfig.setHttpRequester(new HttpRequestBridge());
				ClientConfig.setUserLiveStatusListener(new UserLiveStatusBridge());
				ClientConfig.setLogger(new ImLogBridge());

				initialized = true;
			}
		}
	}

	public static boolean isInitialized()
	{
		return initialized;
	}

	private static void setConnectStatus(IdName status)
	{
		connectStatus = status;
	}

	public static IdName getConnectStatus()
	{
		return connectStatus;
	}

	public static ChatManager getInstance()
	{
		if (instance == null)
		{
			synchronized (ChatManager.class)
			{
				if (instance == null)
				{
					instance = new ChatManager();
				}
			}
		}

		return instance;
	}

	private ChatManager()
	{
	}

	/**
	 * Called by app code and also by the state listener on status id 5; it does nothing when no
	 * instance exists.
	 */
	public static void release()
	{
		if (instance != null)
		{
			synchronized (ChatManager.class)
			{
				if (instance != null)
				{
					instance.close();
					instance = null;
				}
			}
		}
	}

	private void close()
	{
		// Flags are cleared first. Both listeners then get onFinish before being dropped, session
		// state is reset, and the socket client is closed last.
		connected = false;

		connectStatus = null;

		if (chatStore != null)
		{
			chatStore.onFinish();
		}
		chatStore = null;

		if (chatListener != null)
		{
			chatListener.onFinish();
		}
		chatListener = null;

		ChatSessionCore.release();

		Logger.debug("ChatManager", "ImClientExecutor.close()");
		ImClientExecutor.close();
	}

	public boolean isConnected()
	{
		return connected;
	}

	public void connect2(ChatConfig config)
	{
		Logger.debug("ChatManager", "connect()<----");

		// A second call on a connected instance ignores its config entirely, so release must run
		// before connecting with a different user.
		if (connected)
		{
			Logger.error("ChatManager", "connect() already inited---->");
			return;
		}

		chatListener = config.chatListener;
		chatStore = config.chatStore;

		ChatSessionCore.getInstance().setCurrentUser(config.userInfo);

		if (chatListener != null)
		{
			chatListener.onStart();
		}

		if (chatStore != null)
		{
			chatStore.onStart();
		}

		ImApi.fetchOnlineStatus();

		ClientConfig.setClientInfoFetcher(config.fetcher);

		// Maps client codes to IdName ids: 900 or 500 to 4, 901 to 2, 0 to 1, 1000 to 5, and
		// anything else to 6. For example, code 1000 with msg "x" stores IdName(5, "x") at once,
		// then broadcasts it on RxBus from the posted task.
		ClientConfig.setClientStateListener((code, msg) -> {
			IdName status = null;
			if (code == 900 || code == 500)
			{
				Logger.error("ChatManager", "im connect status : occurs error, error code=" + code
					+ " error msg=" + msg);
				status = new IdName(4, msg);
				setConnectStatus(status);
			}
			else if (code == 901)
			{
				Logger.debug("ChatManager", "im connect status : logining, error code=" + code
					+ " error msg=" + msg);
				status = new IdName(2, msg);
				setConnectStatus(status);
			}
			else if (code == 0)
			{
				Logger.debug("ChatManager", "im connect status : success , code=" + code);
				status = new IdName(1, null);
				setConnectStatus(status);
			}
			else if (code == 1000)
			{
				Logger.error("ChatManager", "im connect status : startLogin , code=" + code
					+ " error msg=" + msg);
				status = new IdName(5, msg);
				setConnectStatus(status);
			}
			else
			{
				Logger.error("ChatManager", "im connect status : unknown error , code=" + code
					+ " error msg=" + msg);
				status = new IdName(6, msg);
				setConnectStatus(status);
			}

			final IdName finalStatus = status;
			postToMainThread(() -> {
				RxBus.post(finalStatus);

				// Status id 5 (from code 1000) tears the whole manager down, but only after the
				// status has been posted on RxBus.
				if (finalStatus.id == 5)
				{
					release();
				}
			});
		});

		// Presence becomes a ChatUser with status 1 for online and 2 for offline. These are the
		// same values that ChatSessionCore.getOnlineStatus returns.
		ClientConfig.setUserLiveStatusListener(message -> {
			if (message == null || message.getUser() == null)
			{
				return;
			}

			ImUser user = message.getUser();
			ChatUser chatUser = ChatUser.fromImUser(user);
			chatUser.mOnlineStatus = user.isOnline() ? 1 : 2;

			// chatStore and chatListener are read when the task runs, not when the event arrives,
			// so a release in between skips both listener calls.
			postToMainThread(() -> {
				ChatSessionCore.getInstance().updateConversation(chatUser);
				if (chatStore != null)
				{
					chatStore.onUserUpdated(chatUser);
				}
				if (chatListener != null)
				{
					chatListener.onLiveStatusChanged(message);
				}
			});

		});

		// Single-chat messages go to chatListener.onMessagesLoaded and mic-room messages go to
		// chatListener.onMessagesRemoved. From the grouped map, only the bucket under key 4
		// reaches chatStore.
		ClientConfig.setMessageListener(new AppImMessageListener()
		{
			@Override
			public void onSingleChatMessageReceived(List<ImMessage> messages)
			{
				if (chatListener != null)
				{
					chatListener.onMessagesLoaded(messages);
				}
			}

			@Override
			public void onMicRoomMessageReceived(List<ImMessage> messages)
			{
				if (chatListener != null)
				{
					chatListener.onMessagesRemoved(messages);
				}
			}

			@Override
			public void onMessageReceived(Map<Integer, List<ImMessage>> messages)
			{
				if (messages == null || messages.isEmpty())
				{
					return;
				}

				List<ImMessage> list = messages.get(4);
				if (!AppContext.isEmpty(list) && chatStore != null)
				{
					chatStore.onMessagesLoaded(list);
				}
			}
		});

		// Started only after every callback above is registered; connected becomes true only after
		// this returns, so a throw here leaves the manager unconnected.
		ImClientExecutor.init();

		connected = true;

		Logger.debug("ChatManager", "connect()---->");
	}

	/**
	 * Builds one outgoing message per MediaBean and starts its compress-and-upload, then hands the
	 * batch, keyed by conversation, to one listener. An empty conversation or list does nothing;
	 * with no current user it opens the chat page instead of sending.
	 */
	public void sendImages(String conversation, List<MediaBean> images, int chatCategory)
	{
		if (AppContext.isEmpty(conversation) || AppContext.isEmpty(images))
		{
			return;
		}

		IMUserInfo currentUser = ChatSessionCore.getCurrentUser();
		if (currentUser == null)
		{
			ChatNavigator.openChatPage(null);
			return;
		}

		ArrayList<ChatMessage> list = new ArrayList<>();

		// One timestamp string is shared by every message in the batch.
		String time = String.valueOf(System.currentTimeMillis());
		ChatMessage msg;

		for (MediaBean image : images)
		{
			msg = ChatMessage.createImageSendMessage(conversation, image, time, chatCategory);

			compressAndUpload(msg, currentUser);

			list.add(msg);
		}

		Map<String, ArrayList<ChatMessage>> listMap = new HashMap<>();
		listMap.put(conversation, list);

		// Category 2 goes to chatStore and category 1 goes to chatListener; any other category
		// still uploads the images but notifies neither listener.
		if (chatCategory == 2)
		{
			if (chatStore != null)
			{
				chatStore.onGroupedMessagesLoaded(listMap);
			}
		}
		else if (chatCategory == 1)
		{
			if (chatListener != null)
			{
				chatListener.onGroupedMessagesLoaded(listMap);
			}
		}
	}

	/**
	 * Compresses on the IO scheduler, then on the main thread copies the compressed size and file
	 * path into the ImageBody and uploads the file under tag 301 through the Uploader from Router.
	 * On success it stores the URL and sends the socket message. Failures set mState to 3 and call
	 * onBuffer with -1 for a failed upload or -4 for a compression error.
	 */
	@SuppressLint("CheckResult")
	private void compressAndUpload(final ChatMessage chatMessage, final IMUserInfo currentUser)
	{
		final ImageBody body = (ImageBody) chatMessage.mMessageBody;

		ImageCompressor.getInstance().compressToFileAsync(body.mLocalPath, ImageCompressor.defaultOptions)
			.subscribeOn(io.reactivex.schedulers.Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe((CompressResult<File> d) -> {
				Logger.debug("ChatManager", "compress bitmap success , msg localId:" + chatMessage.mLocalId);

				Logger.debug("ChatManager", "bitmap origin width:" + body.mWidth + " compressed width:" + d.getWidth());
				Logger.debug("ChatManager", "bitmap origin height:" + body.mHeight + " compressed height:" + d.getHeight() + " imageFormat:" + d.getMimeType());

				body.mWidth = d.getWidth();
				body.mHeight = d.getHeight();
				body.mLocalPath = d.getData().getAbsolutePath();

				Uploader uploader = Router.getInstance().get(Uploader.class);
				if (null == uploader)
				{
					throw new Exception("Upload is null");
				}

				uploader.upload("301", d.getData(), new Uploader.Callback()
				{
					@Override
					public void onStart()
					{
						Logger.debug("ChatManager", "begin to upload group image to qiniu , msg localId:" + chatMessage.mLocalId);

						StatusListener listener = chatMessage.getListener();
						if (listener != null)
						{
							listener.onStart();
						}
					}

					@Override
					public void onProgress(int progress)
					{
						// Values from 95 up are all reported as 95 (98 becomes 95), and nothing
						// here ever reports 100.
						if (progress >= 95)
						{
							progress = 95;
						}

						StatusListener listener = chatMessage.getListener();
						if (listener != null)
						{
							listener.onProgress(progress);
						}
					}

					@Override
					public void onSuccess(Uploader.UploadResult uploadResult)
					{
						Logger.debug("ChatManager", "upload image to qiniu success, msg localId:" + chatMessage.mLocalId);

						// Once mOriginUrl is set, a later sendMessage for this message skips
						// compression and upload.
						body.mOriginUrl = uploadResult.getUrl();
						sendImageMessage(chatMessage);
					}

					@Override
					public void onFailure(String tag, @Nullable String code, @Nullable Throwable throwable)
					{
						Logger.debug("ChatManager", "upload image to qiniu failed, msg localId:" + chatMessage.mLocalId);

						body.mState = 3;
						StatusListener listener = chatMessage.getListener();
						if (listener != null)
						{
							listener.onBuffer(-1);
						}
					}
				}, "");
			}, e -> {
				Logger.debug("ChatManager", "compressed bitmap failed, msg localId:" + chatMessage.mLocalId);

				body.mState = 3;
				StatusListener listener = chatMessage.getListener();
				if (listener != null)
				{
					listener.onBuffer(-4);
				}
			});
	}

	/**
	 * If the ChatMessage yields no ImMessage, the method returns without any state change or
	 * listener call. Only failure is reported, as mState 3 and onBuffer(-2) posted through
	 * postToMainThread.
	 */
	private void sendImageMessage(final ChatMessage chatMessage)
	{
		ImMessage message = ChatMessage.createImageSendMessage(chatMessage);
		if (message == null)
		{
			return;
		}

		ImApi.sendMessage(message, new ResultCallback<ImMessage>()
		{
			@Override
			public void onStart()
			{
				Logger.debug("ChatManager", "begin to send group image message to socket, msg localId:" + chatMessage.mLocalId);
			}

			@Override
			public void onSuccess(ImMessage imMessage)
			{
			}

			@Override
			public void onFailure(int errorCode, String errorMsg, Throwable throwable)
			{
				Logger.debug("ChatManager", "group image message send to socket failed, msg localId:" + chatMessage.mLocalId);

				postToMainThread(() -> {
					ImageBody body = (ImageBody) chatMessage.mMessageBody;
					body.mState = 3;
					StatusListener listener = chatMessage.getListener();
					if (listener != null)
					{
						listener.onBuffer(-2);
					}
				});
			}
		});
	}

	/**
	 * Resends one message and casts its body to ImageBody, so only image messages may be passed.
	 * State becomes 1. With no mOriginUrl, the local file must exist and must not be a directory,
	 * otherwise state becomes 3 and onBuffer(-3) is called; an existing file is compressed and
	 * uploaded. With a URL already present, only the socket send runs.
	 */
	public void sendMessage(ChatMessage chatMessage)
	{
		IMUserInfo currentUser = ChatSessionCore.getCurrentUser();
		if (currentUser == null)
		{
			ChatNavigator.openChatPage(null);
			return;
		}

		ImageBody body = (ImageBody) chatMessage.mMessageBody;

		body.mState = 1;

		if (AppContext.isEmpty(body.mOriginUrl))
		{
			File file = new File(body.mLocalPath);
			if (file.isDirectory() || !file.exists())
			{
				body.mState = 3;

				StatusListener listener = chatMessage.getListener();
				if (listener != null)
				{
					listener.onBuffer(-3);
				}
				return;
			}

			compressAndUpload(chatMessage, currentUser);
		}
		else
		{
			sendImageMessage(chatMessage);
		}
	}

	/**
	 * Runs the task through TaskExecutor.post.
	 */
	private void postToMainThread(Runnable runnable)
	{
		TaskExecutor.getInstance().post(runnable);
	}

	public ImUpdateListener getChatStore()
	{
		return chatStore;
	}
}
