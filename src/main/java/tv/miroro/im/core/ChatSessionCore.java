/*
 * Holds per-session chat state: the logged-in user, a self profile in two forms, and known
 * conversation partners. It also provides static converters that turn incoming IM messages into
 * ChatMessages grouped by conversation id. ChatManager.connect2 sets the user through
 * setCurrentUser, and ChatManager.close calls release, which clears both maps and the static user.
 * Partners stored by updateConversation live in conversations, while placeholders that
 * getConversation creates for unknown ids live in tempConversations. The convert methods only
 * append to the map the caller passes in.
 */
package tv.miroro.im.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.model.message.ChatMessage;
import tv.miroro.athena.model.message.ChatUser;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.im.client.message.category.barrier.ImChatBarrierMessage;
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserUnSupportChatMessage;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.im.core.util.ImUtils;
import tv.miroro.internal.core.executor.TaskExecutor;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.utils.Logger;

/**
 * IM会话状态
 */
public class ChatSessionCore
{
	/**
	 * Conversation ids that getOnlineStatus reports as online (1), whatever the maps hold.
	 */
	private static final Set<String> specialConversations = new HashSet<>(1);

	static
	{
		specialConversations.add("playSystemConversation");
	}

	public static boolean isSpecialConversation(String conversationId)
	{
		return specialConversations.contains(conversationId);
	}

	private static ChatSessionCore instance;

	public static ChatSessionCore getInstance()
	{
		if (instance == null)
		{
			synchronized (ChatSessionCore.class)
			{
				if (instance == null)
				{
					instance = new ChatSessionCore();
				}
			}
		}

		return instance;
	}

	/**
	 * Package-private and called from ChatManager.close; the next getInstance builds a new
	 * instance with empty maps.
	 */
	static void release()
	{
		if (instance != null)
		{
			synchronized (ChatSessionCore.class)
			{
				if (instance != null)
				{
					instance.reset();
					instance = null;
				}
			}
		}
	}

	private void reset()
	{
		conversations.clear();
		tempConversations.clear();

		selfUser = null;
		selfConversation = null;
		currentUser = null;
	}

	/**
	 * Static, so it outlives any single instance. reset sets it to null, and the constructor
	 * builds the self objects from it when it is already set.
	 */
	private static volatile IMUserInfo currentUser;

	private final LinkedHashMap<String, ChatUser> conversations = new LinkedHashMap<>();

	private final ArrayMap<String, ChatUser> tempConversations = new ArrayMap<>();

	private ChatUser selfConversation;
	private ImUser selfUser;

	public static IMUserInfo getCurrentUser()
	{
		return currentUser;
	}

	/**
	 * Rebuilds selfConversation (online status 1) and selfUser from the given user. A null user
	 * clears only currentUser and leaves the previous self objects in place.
	 */
	void setCurrentUser(IMUserInfo user)
	{
		currentUser = user;

		if (currentUser != null)
		{
			selfConversation = new ChatUser(currentUser.uid);
			selfConversation.mImage = currentUser.avatar;
			selfConversation.mName = currentUser.nickname;
			selfConversation.mAutograph = currentUser.signature;
			selfConversation.mGender = currentUser.gender;

			selfConversation.mOnlineStatus = 1;

			selfUser = new ImUser();
			selfUser.setNickname(currentUser.nickname);
			selfUser.setAvatar(currentUser.avatar);
			selfUser.setUid(AppContext.toLong(selfConversation.mId));
		}
	}

	private ChatSessionCore()
	{
		if (currentUser != null)
		{
			selfConversation = new ChatUser(currentUser.uid);
			selfConversation.mImage = currentUser.avatar;
			selfConversation.mName = currentUser.nickname;
			selfConversation.mAutograph = currentUser.signature;
			selfConversation.mGender = currentUser.gender;

			selfConversation.mOnlineStatus = 1;

			selfUser = new ImUser();
			selfUser.setNickname(currentUser.nickname);
			selfUser.setAvatar(currentUser.avatar);
			selfUser.setUid(AppContext.toLong(currentUser.uid));
		}
	}

	/**
	 * Never returns null. It looks in conversations, then in tempConversations, and for an unknown
	 * id stores a new placeholder in tempConversations, so repeated calls for id "a" return the
	 * same object.
	 */
	public ChatUser getConversation(String conversationId)
	{
		ChatUser conversation = conversations.get(conversationId);

		if (conversation == null)
		{
			conversation = tempConversations.get(conversationId);

			if (conversation == null)
			{
				conversation = new ChatUser(conversationId);

				tempConversations.put(conversationId, conversation);
			}
		}

		return conversation;
	}

	/**
	 * For a known id, it copies the online status unconditionally and copies name, image and
	 * gender only when non-empty, so an update with an empty name keeps the stored one. An unknown
	 * id stores the passed object itself, and any placeholder in tempConversations stays there
	 * unmerged.
	 */
	public void updateConversation(ChatUser conversation)
	{
		if (conversation == null)
		{
			return;
		}

		ChatUser chatUser = conversations.get(conversation.mId);
		if (chatUser != null)
		{
			chatUser.mOnlineStatus = conversation.mOnlineStatus;

			if (!AppContext.isEmpty(conversation.mName))
			{
				chatUser.mName = conversation.mName;
			}
			if (!AppContext.isEmpty(conversation.mImage))
			{
				chatUser.mImage = conversation.mImage;
			}
			if (!AppContext.isEmpty(conversation.mGender))
			{
				chatUser.mGender = conversation.mGender;
			}
		}
		else
		{
			conversations.put(conversation.mId, conversation);
		}
	}

	/**
	 * Unlike updateConversation, it leaves online status alone and writes into whatever object
	 * getConversation returns, creating a temp placeholder for an unknown id.
	 */
	public void mergeConversation(ChatUser conversation)
	{
		ChatUser user = getConversation(conversation.mId);
		if (!AppContext.isEmpty(conversation.mName))
		{
			user.mName = conversation.mName;
		}
		if (!AppContext.isEmpty(conversation.mImage))
		{
			user.mImage = conversation.mImage;
		}
		if (!AppContext.isEmpty(conversation.mGender))
		{
			user.mGender = conversation.mGender;
		}
	}

	/**
	 * Special ids report 1. Other ids are read from conversations only, so an id missing there,
	 * even one present in tempConversations, reports 2.
	 */
	public int getOnlineStatus(String conversationId)
	{
		int status;
		if (isSpecialConversation(conversationId))
		{
			status = 1;
		}
		else
		{
			ChatUser conversation = conversations.get(conversationId);
			status = conversation != null
				? conversation.mOnlineStatus : 2;
		}

		return status;
	}

	public ChatUser getSelfConversation()
	{
		return selfConversation;
	}

	public ImUser getSelfUser()
	{
		return selfUser;
	}

	/**
	 * Overwrites both self objects with the given values, including empty or null ones.
	 */
	public void updateSelfProfile(String name, String avatar)
	{
		if (selfConversation != null)
		{
			selfConversation.mImage = avatar;
			selfConversation.mName = name;
		}
		if (selfUser != null)
		{
			selfUser.setAvatar(avatar);
			selfUser.setNickname(name);
		}
	}

	/**
	 * @param msg  文本消息
	 * @param sessionsMap  接收消息存储的地方
	 */
	@WorkerThread
	public static ChatMessage convertTextMessage(@NonNull ImUserTextChatMessage msg,
		@NonNull Map<String, ArrayList<ChatMessage>> sessionsMap)
	{
		Logger.debug("ChatSessionCore", "receive text msg : " + msg.toString());

		ChatMessage chatMessage = null;

		// extraInfo is parsed as JSON: type "1" or "2" builds an emoji message with its resultid.
		// Any other type, an empty extraInfo or invalid JSON falls back to a text message built
		// with 1.
		String extraInfo = msg.getExtraInfo();
		if (!AppContext.isEmpty(extraInfo))
		{
			try
			{
				JSONObject object = new JSONObject(extraInfo);
				String type = object.optString("type");
				String resultid = object.optString("resultid");
				if ("1".equals(type) || "2".equals(type))
				{
					chatMessage = ChatMessage.createEmojiMessage(msg, type, resultid);
				}
			}
			catch (JSONException e)
			{
			}
		}

		if (chatMessage == null)
		{
			chatMessage = ChatMessage.createTextMessage(msg, 1);
		}

		addToConversation(sessionsMap, chatMessage);

		return chatMessage;
	}

	@WorkerThread
	public static ChatMessage convertAudioMessage(@NonNull ImUserAudioChatMessage msg,
		@NonNull Map<String, ArrayList<ChatMessage>> sessionsMap)
	{
		Logger.debug("ChatSessionCore", "receive audio msg: " + msg.toString());

		ChatMessage chatMessage = ChatMessage.createVoiceMessage(msg);

		addToConversation(sessionsMap, chatMessage);

		return chatMessage;
	}

	@WorkerThread
	public static ChatMessage convertImageMessage(@NonNull ImUserImageChatMessage msg,
		@NonNull Map<String, ArrayList<ChatMessage>> sessionsMap)
	{
		Logger.debug("ChatSessionCore",
			"receive image message that others sent to me : " + msg.toString());

		ChatMessage chatMessage = ChatMessage.createImageReceiveMessage(msg);

		addToConversation(sessionsMap, chatMessage);

		return chatMessage;
	}

	@WorkerThread
	public static ChatMessage convertUnsupportedMessage(@NonNull ImUserUnSupportChatMessage msg,
		@NonNull Map<String, ArrayList<ChatMessage>> sessionsMap)
	{
		Logger.error("ChatSessionCore", "receive unspport meesge:" + msg.toString());

		// Copies the shared fields into a text message, so unsupported content is stored like
		// ordinary text, with the same argument 1.
		ImUserTextChatMessage textChatMessage = new ImUserTextChatMessage();
		textChatMessage.setContent(msg.getContent());
		textChatMessage.setToUid(msg.getToUid());
		textChatMessage.setUser(msg.getUser());
		textChatMessage.setCreatedTime(msg.getCreatedTime());
		textChatMessage.setNew(msg.isNew());
		textChatMessage.setId(msg.getId());

		ChatMessage chatMessage = ChatMessage.createTextMessage(textChatMessage, 1);

		addToConversation(sessionsMap, chatMessage);

		return chatMessage;
	}

	@WorkerThread
	@Nullable
	public static ChatMessage convertBarrierMessage(ImChatBarrierMessage msg,
		Map<String, ArrayList<ChatMessage>> sessionsMap)
	{
		ChatMessage chatMessage = null;

		// Code 1801 is handed to ImUtils through TaskExecutor, and the method returns null without
		// adding anything. Otherwise only chatType 0 becomes a text message, built with 5 instead
		// of 1 and addressed to targetKey parsed as a long; every other case returns null.
		if (msg.getCode() == 1801)
		{
			Logger.debug("ChatSessionCore", "special barriermsg " + msg.toString());

			TaskExecutor.getInstance().post(() -> ImUtils.handleBarrierMessage(msg));
		}
		else if (msg.getChatType() == 0)
		{
			Logger.debug("ChatSessionCore", "user notify receive " + msg.toString());

			ImUserTextChatMessage textChatMessage = new ImUserTextChatMessage();
			textChatMessage.setId(msg.getId());
			textChatMessage.setToUid(AppContext.toLong(msg.getTargetKey()));
			textChatMessage.setContent(msg.getContent());
			textChatMessage.setCreatedTime(msg.getCreatedTime());
			textChatMessage.setUser(msg.getUser());

			chatMessage = ChatMessage.createTextMessage(textChatMessage, 5);

			addToConversation(sessionsMap, chatMessage);
		}

		return chatMessage;
	}

	/**
	 * Appends the message to the list for its conversation id, creating the list on first use, so
	 * each conversation keeps messages in call order. Null messages and empty ids are dropped.
	 */
	public static void addToConversation(Map<String, ArrayList<ChatMessage>> sessionsMap,
		ChatMessage chatMessage)
	{
		if (chatMessage == null)
		{
			return;
		}

		String conversationId = chatMessage.mConversation;
		if (AppContext.isEmpty(conversationId))
		{
			return;
		}

		ArrayList<ChatMessage> list = sessionsMap.get(conversationId);
		if (list == null)
		{
			list = new ArrayList<>();
			sessionsMap.put(conversationId, list);
		}
		list.add(chatMessage);
	}
}
