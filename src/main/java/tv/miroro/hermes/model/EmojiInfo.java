/*
 * Serializable record for one emoji cell: its string, description, drawable ids, type and nested
 * result entries. EmojViewPager also builds synthetic instances with the strings "space" and
 * "backspace" to pad the last page. EmojiIconAdapter draws an image only when mStaticDrawableId is
 * positive.
 */
package tv.miroro.hermes.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EmojiInfo implements Serializable {

    private static final long serialVersionUID = -1366068165500212477L;
    /**
     * 表情字符串
     */
    public String mEmojiStr = "";

    /**
     * 表情描述
     */
    public String mDesc = "";

    /**
     * 表情图片资源id
     */
    public int mDrawableId;

    public int mStaticDrawableId;

    public int mDrawableIdRight;
    /**
     * 表情类型
     */
    public String mType = "";
    /**
     * 表情结果
     */
    public ArrayList<EmojiResult> mResultList;

    public static class EmojiResult implements Serializable {
        private static final long serialVersionUID = -7048692757792493493L;
        /**
         * 表情id
         */
        public String mResuleId = "";

        /**
         * 表情图片资源id
         */
        public int mResuleDrawableId;

        public int mResultDrawableIdRight;
    }
}
