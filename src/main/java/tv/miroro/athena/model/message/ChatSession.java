package tv.miroro.athena.model.message;

/**
 * 会话
 */
public abstract class ChatSession {

    /**
     * The conversation's id (the peer's uid).
     */
    public String mId;

    /**
     * The id of the group holding this session, or null at the top level.
     */
    public String mParentGroup;

    /**
     * 未读数
     */
    public int unreadCount;

    /**
     * 姓名
     */
    public String name;

    /**
     * 头像
     */
    public String avatar;

    /**
     * 二级标题
     */
    public String subtitle;

    /**
     * 上级文字
     */
    public String lastText;

    /**
     * 上级消息时间
     */
    public abstract long getLastTime();

    /**
     * 优先级
     */
    public int priority;

    /**
     * 扩展内容
     */
    public String extra;

    /**
     * 对应的缓存索引
     */
    public transient int cachedIndex;

    /**
     * Implementations cap stored history. MessageConversation treats a negative size as 15.
     */
    public abstract void trim(int size);

    /**
     * containUserName asks for a prefix before the text, and a group delegates to its current
     * child.
     */
    public abstract String getDisplayText(boolean containUserName);

}
