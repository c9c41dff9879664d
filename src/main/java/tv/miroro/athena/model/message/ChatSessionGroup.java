/*
 * Groups child sessions into one session: trimming passes down to every child, while display text
 * and last time come from one current child, picked lazily as the first child.
 */
package tv.miroro.athena.model.message;

import java.util.List;

/**
 * 会话组
 */
public class ChatSessionGroup extends ChatSession {

    private List<ChatSession> children;

    /**
     * 当前展示的Session
     */
    private transient ChatSession current;

    @Override
    public void trim(int size) {
        for (ChatSession session : children) {
            session.trim(size);
        }
    }

    @Override
    public String getDisplayText(boolean containUserName) {
        if (current == null && children.size() > 0) {
            current = children.get(0);
        }
        return current != null ? current.getDisplayText(containUserName) : "";
    }

    @Override
    public long getLastTime() {
        // Returns 0 until getDisplayText has picked a current child, or when there are no
        // children.
        return current != null ? current.getLastTime() : 0;
    }

    public List<ChatSession> getChildren() {
        return children;
    }
}
