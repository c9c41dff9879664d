/*
 * Bundles the four inputs that ChatManager.connect2 reads: the client info fetcher, the logged-in
 * user, and the two listeners that connect2 starts, feeds and finishes. Values are set on the
 * Builder in any order and copied by build, and any value left unset stays null.
 */
package tv.miroro.im.core;

import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.im.client.ClientInfoFetcher;
import tv.miroro.im.core.bridge.listener.ImSyncListener;
import tv.miroro.im.core.bridge.listener.ImUpdateListener;

/**
 * 聊天室基本配置
 */
public class ChatConfig
{
	ClientInfoFetcher fetcher;

	IMUserInfo userInfo;
	ImUpdateListener chatStore;
	ImSyncListener chatListener;

	private ChatConfig(Builder builder)
	{
		fetcher = builder.fetcher;
		userInfo = builder.userInfo;
		chatStore = builder.chatStore;
		chatListener = builder.chatListener;
	}

	public static class Builder
	{
		ClientInfoFetcher fetcher;
		IMUserInfo userInfo;
		ImUpdateListener chatStore;
		ImSyncListener chatListener;

		public Builder setFetcher(ClientInfoFetcher fetcher)
		{
			this.fetcher = fetcher;
			return this;
		}

		public Builder setUserInfo(IMUserInfo info)
		{
			this.userInfo = info;
			return this;
		}

		public Builder setChatStore(ImUpdateListener store)
		{
			this.chatStore = store;
			return this;
		}

		public Builder setChatListener(ImSyncListener listener)
		{
			this.chatListener = listener;
			return this;
		}

		/**
		 * Each call makes a new ChatConfig, so one Builder can produce several configs, and later
		 * setter calls do not change configs already built.
		 */
		public ChatConfig build()
		{
			return new ChatConfig(this);
		}
	}
}
