/*
 * Holds one danmaku message: its text, an optional rich-text form, sender fields and an attached
 * gift, and toString dumps them for logging.
 */
package tv.miroro.apollo.danma;

import java.util.ArrayList;

import tv.miroro.zues.toolkit.richtext.RichTextItem;

/**
 * 弹幕信息
 */
public class DanmaInfo {

    /***礼物信息***/
    public GiftInfo gift;

    /**
     * 弹幕显示的文字
     */
    public String content = "";
    public Object extraData;//额外数据
    /**
     * 消息类型
     */
    public String type = "1";
    /**
     * content的富文本形式，可选
     */
    public ArrayList<RichTextItem> contentRichText;
    /**
     * 用户ID,可选
     */
    public String userId;
    /**
     * 用户昵称,可选
     */
    public String userNickname;

    /**
     * Sets type to an empty string, replacing the "1" from the field initializer, which runs
     * first; userId, userNickname, gift and contentRichText start non-null, while extraData stays
     * null.
     */
    public DanmaInfo() {
        super();
        type = "";
        userId = "";
        userNickname = "";
        gift = new GiftInfo();
        contentRichText = new ArrayList<>();
    }

    @Override
    public String toString() {
        // The labels use m-prefixed names that differ from the fields, and extraData is left out.
        return "DanmaInfo{" +
                "mContent='" + content + '\'' +
                ", mType='" + type + '\'' +
                ", mUserID='" + userId + '\'' +
                ", mUserNickname='" + userNickname + '\'' +
                ", mGift=" + gift +
                ", mContentRichText=" + contentRichText +
                '}';
    }
}
