/*
 * A card bean with top-level display fields, a list of MicTag and a Meta object that itself holds
 * a PkChannelInfo. Every string starts empty, style starts at 1, other numbers at 0, and the list
 * and nested objects start built, so a fresh NavItem has no null getter result. Setters store
 * exactly what they receive, including null. Through JsonObject's bean form the whole tree becomes
 * nested JSON, each getter giving one property.
 */
package tv.miroro.im.client.nav;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a chat card leads (a mic room, a live room, an apply page...): the target and what the card
 * shows; meta holds the room details the target needs.
 */
public class NavItem {
	private int type;
	private String targetKey = "";
	private String name = "";
	private String cover = "";
	/**
	 * metaTargetKey is a plain top-level string, separate from anything inside meta.
	 */
	private String metaTargetKey = "";
	private String desc = "";
	/**
	 * style is the only top-level number that does not start at 0.
	 */
	private int style = 1;
	private String avatar = "";
	private String creator = "";
	private String gameName = "";
	private String gender = "";
	/**
	 * onlineCount and roomId here are ints; Meta has its own long fields with the same names, and
	 * nothing here links the two.
	 */
	private int onlineCount;
	private String ss = "";
	private String fromSource = "";
	private int roomId;
	private String creatorAvatar = "";
	private String creatorNickname = "";
	private String mc = "";
	private String micSignature = "";
	private String micGameId = "";
	/**
	 * Starts as an empty ArrayList, so tags can be added through getMicTagList without a setter
	 * call.
	 */
	private List<MicTag> micTagList = new ArrayList<>();
	private String addictionMessage = "";
	private int addictionOperation;
	private int currentLevel;
	/**
	 * Starts as an empty Meta whose keyInfo is also built, so getMeta().getKeyInfo() works on a
	 * fresh item.
	 */
	private Meta meta = new Meta();

	/**
	 * In the bean form NavItem's properties come out sorted by name: addictionMessage,
	 * addictionOperation, avatar, cover, creator and so on through targetKey and type.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * targetKey and metaTargetKey start empty, and nothing here checks that they are set before
	 * the item is used.
	 */
	public String getTargetKey() {
		return targetKey;
	}

	public void setTargetKey(String targetKey) {
		this.targetKey = targetKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getMetaTargetKey() {
		return metaTargetKey;
	}

	public void setMetaTargetKey(String metaTargetKey) {
		this.metaTargetKey = metaTargetKey;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * creator, creatorAvatar and creatorNickname are separate strings; nothing here fills one from
	 * another.
	 */
	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	/**
	 * NavItem and Meta each keep their own gameName, gender and avatar strings.
	 */
	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getOnlineCount() {
		return onlineCount;
	}

	public void setOnlineCount(int onlineCount) {
		this.onlineCount = onlineCount;
	}

	/**
	 * The bean form writes this as ss, since propertyName lowers only the first letter of Ss.
	 */
	public String getSs() {
		return ss;
	}

	public void setSs(String ss) {
		this.ss = ss;
	}

	public String getFromSource() {
		return fromSource;
	}

	public void setFromSource(String fromSource) {
		this.fromSource = fromSource;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getCreatorAvatar() {
		return creatorAvatar;
	}

	public void setCreatorAvatar(String creatorAvatar) {
		this.creatorAvatar = creatorAvatar;
	}

	public String getCreatorNickname() {
		return creatorNickname;
	}

	public void setCreatorNickname(String creatorNickname) {
		this.creatorNickname = creatorNickname;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getMicSignature() {
		return micSignature;
	}

	public void setMicSignature(String micSignature) {
		this.micSignature = micSignature;
	}

	/**
	 * micGameId is a string, not a number, and starts empty.
	 */
	public String getMicGameId() {
		return micGameId;
	}

	public void setMicGameId(String micGameId) {
		this.micGameId = micGameId;
	}

	/**
	 * Returns the stored list itself, so changes made to it change this item.
	 */
	public List<MicTag> getMicTagList() {
		return micTagList;
	}

	/**
	 * Keeps the caller's list reference; later changes to that list show here, and a null list
	 * makes getMicTagList return null.
	 */
	public void setMicTagList(List<MicTag> micTagList) {
		this.micTagList = micTagList;
	}

	public String getAddictionMessage() {
		return addictionMessage;
	}

	public void setAddictionMessage(String addictionMessage) {
		this.addictionMessage = addictionMessage;
	}

	public int getAddictionOperation() {
		return addictionOperation;
	}

	public void setAddictionOperation(int addictionOperation) {
		this.addictionOperation = addictionOperation;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}

	public Meta getMeta() {
		return meta;
	}

	/**
	 * Keeps the given object; a null meta makes JsonObject's bean form skip the property, since
	 * null properties are not written.
	 */
	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	/**
	 * Static nested class, so a MicTag can be built without a NavItem; id starts at -1, unlike
	 * NavItem's numbers, and the bean form writes -1 as well.
	 */
	public static class MicTag {
		private int id = -1;
		private String name = "";
		private String color = "";

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		@Override
		public String toString() {
			// In NavItem.toString the list prints these through List's own toString, e.g. [MicTag
			// [id=-1, name=, color=]].
			return "MicTag [" + "id=" + id + ", " + "name=" + name + ", " + "color=" + color + "]";
		}
	}

	/**
	 * Static nested bean for meta; every number starts at 0 and every string empty, with keyInfo
	 * already built.
	 */
	public static class Meta {
		private String code = "";
		/**
		 * roomId, uid, subscriberCount and onlineCount are long, the other numbers int.
		 */
		private long roomId;
		private String roomName = "";
		private int categoryId;
		private int mode;
		private long uid;
		private int state;
		private int musicId;
		private int countdown;
		private int liveStatusId;
		private String nickname = "";
		private String avatar = "";
		private String liveType = "";
		private int videoType;
		private int pkId;
		private int pkStyle;
		private int maxPrepareDuration;
		private int maxPKDuration;
		private int maxNewPKDuration;
		private String message = "";
		private String signature = "";
		private String gender = "";
		private long subscriberCount;
		private long onlineCount;
		private String gameName = "";
		/**
		 * expiredTime is kept as a string, not a number.
		 */
		private String expiredTime = "";
		private PkChannelInfo keyInfo = new PkChannelInfo();

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public long getRoomId() {
			return roomId;
		}

		/**
		 * Passing NavItem.getRoomId() here widens from int automatically; the reverse direction
		 * needs a cast.
		 */
		public void setRoomId(long roomId) {
			this.roomId = roomId;
		}

		public String getRoomName() {
			return roomName;
		}

		public void setRoomName(String roomName) {
			this.roomName = roomName;
		}

		public int getCategoryId() {
			return categoryId;
		}

		public void setCategoryId(int categoryId) {
			this.categoryId = categoryId;
		}

		public int getMode() {
			return mode;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}

		public long getUid() {
			return uid;
		}

		public void setUid(long uid) {
			this.uid = uid;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public int getMusicId() {
			return musicId;
		}

		public void setMusicId(int musicId) {
			this.musicId = musicId;
		}

		public int getCountdown() {
			return countdown;
		}

		public void setCountdown(int countdown) {
			this.countdown = countdown;
		}

		public int getLiveStatusId() {
			return liveStatusId;
		}

		public void setLiveStatusId(int liveStatusId) {
			this.liveStatusId = liveStatusId;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getLiveType() {
			return liveType;
		}

		public void setLiveType(String liveType) {
			this.liveType = liveType;
		}

		public int getVideoType() {
			return videoType;
		}

		public void setVideoType(int videoType) {
			this.videoType = videoType;
		}

		public int getPkId() {
			return pkId;
		}

		public void setPkId(int pkId) {
			this.pkId = pkId;
		}

		public int getPkStyle() {
			return pkStyle;
		}

		public void setPkStyle(int pkStyle) {
			this.pkStyle = pkStyle;
		}

		public int getMaxPrepareDuration() {
			return maxPrepareDuration;
		}

		public void setMaxPrepareDuration(int maxPrepareDuration) {
			this.maxPrepareDuration = maxPrepareDuration;
		}

		/**
		 * The bean form property is maxPKDuration, keeping the capital PK, because only the first
		 * letter is lowered.
		 */
		public int getMaxPKDuration() {
			return maxPKDuration;
		}

		public void setMaxPKDuration(int maxPKDuration) {
			this.maxPKDuration = maxPKDuration;
		}

		public int getMaxNewPKDuration() {
			return maxNewPKDuration;
		}

		public void setMaxNewPKDuration(int maxNewPKDuration) {
			this.maxNewPKDuration = maxNewPKDuration;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public long getSubscriberCount() {
			return subscriberCount;
		}

		public void setSubscriberCount(long subscriberCount) {
			this.subscriberCount = subscriberCount;
		}

		/**
		 * Meta's onlineCount is long while NavItem's is int, so copying this value into
		 * NavItem.setOnlineCount needs a cast.
		 */
		public long getOnlineCount() {
			return onlineCount;
		}

		public void setOnlineCount(long onlineCount) {
			this.onlineCount = onlineCount;
		}

		public String getGameName() {
			return gameName;
		}

		public void setGameName(String gameName) {
			this.gameName = gameName;
		}

		public String getExpiredTime() {
			return expiredTime;
		}

		public void setExpiredTime(String expiredTime) {
			this.expiredTime = expiredTime;
		}

		/**
		 * Starts as an empty PkChannelInfo, so reading key or channel needs no null check until
		 * setKeyInfo stores null.
		 */
		public PkChannelInfo getKeyInfo() {
			return keyInfo;
		}

		public void setKeyInfo(PkChannelInfo keyInfo) {
			this.keyInfo = keyInfo;
		}

		/**
		 * Static nested inside Meta: two strings, key and channel, both empty by default; the bean
		 * form writes them as channel then key, in sorted order.
		 */
		public static class PkChannelInfo {
			private String key = "";
			private String channel = "";

			public String getKey() {
				return key;
			}

			public void setKey(String key) {
				this.key = key;
			}

			public String getChannel() {
				return channel;
			}

			public void setChannel(String channel) {
				this.channel = channel;
			}

			@Override
			public String toString() {
				return "PkChannelInfo [" + "key=" + key + ", " + "channel=" + channel + "]";
			}
		}

		@Override
		public String toString() {
			// Prints every Meta field in declaration order and keyInfo through
			// PkChannelInfo.toString.
			return "Meta [" + "code=" + code + ", " + "roomId=" + roomId + ", " + "roomName=" + roomName + ", " + "categoryId=" + categoryId + ", " + "mode=" + mode + ", " + "uid=" + uid + ", " + "state=" + state + ", " + "musicId=" + musicId + ", " + "countdown=" + countdown + ", " + "liveStatusId=" + liveStatusId + ", " + "nickname=" + nickname + ", " + "avatar=" + avatar + ", " + "liveType=" + liveType + ", " + "videoType=" + videoType + ", " + "pkId=" + pkId + ", " + "pkStyle=" + pkStyle + ", " + "maxPrepareDuration=" + maxPrepareDuration + ", " + "maxPKDuration=" + maxPKDuration + ", " + "maxNewPKDuration=" + maxNewPKDuration + ", " + "message=" + message + ", " + "signature=" + signature + ", " + "gender=" + gender + ", " + "subscriberCount=" + subscriberCount + ", " + "onlineCount=" + onlineCount + ", " + "gameName=" + gameName + ", " + "expiredTime=" + expiredTime + ", " + "keyInfo=" + keyInfo + "]";
		}
	}

	@Override
	public String toString() {
		// Prints fields in declaration order, unlike the bean form, which sorts by name; meta and
		// the tag list print through their own toString.
		return "NavItem [" + "type=" + type + ", " + "targetKey=" + targetKey + ", " + "name=" + name + ", " + "cover=" + cover + ", " + "metaTargetKey=" + metaTargetKey + ", " + "desc=" + desc + ", " + "style=" + style + ", " + "avatar=" + avatar + ", " + "creator=" + creator + ", " + "gameName=" + gameName + ", " + "gender=" + gender + ", " + "onlineCount=" + onlineCount + ", " + "ss=" + ss + ", " + "fromSource=" + fromSource + ", " + "roomId=" + roomId + ", " + "creatorAvatar=" + creatorAvatar + ", " + "creatorNickname=" + creatorNickname + ", " + "mc=" + mc + ", " + "micSignature=" + micSignature + ", " + "micGameId=" + micGameId + ", " + "micTagList=" + micTagList + ", " + "addictionMessage=" + addictionMessage + ", " + "addictionOperation=" + addictionOperation + ", " + "currentLevel=" + currentLevel + ", " + "meta=" + meta + "]";
	}
}
