/*
 * Parcelable bundle of display settings that CSEmojiLayout passes to PageSetViewPager and on into
 * each category fragment. The no-arg constructor gives the field defaults, and CSEmojiLayout.init
 * also substitutes a fresh default instance when it is given null. A layoutType of 1 lets
 * PageSetViewPager choose a fragment per category from configs; any other value makes every
 * category a pager page.
 */
package tv.miroro.hermes.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * emoji展示的相关配置参数
 *
 */
public class EmojiOptions implements Parcelable {
    /** 表情id */
    public String id = "0";
    /** 面板中是否显示删除键 */
    public boolean showBackspace = true;
    /** 表情分类的布局模式，为1时按分类配置选择布局 */
    public int layoutType = 0;
    /** 表情分类的配置信息 */
    public ArrayList<EmojiConfig> configs = new ArrayList<>();
    /** 预览时是否显示动图 */
    public boolean animated = true;
    /** 是否显示小表情（插入文字的表情）分类 */
    public boolean showEmojiTab = false;
    /** 只显示该分类，"-1" 为全部分类 */
    public String categoryId = "-1";

    public EmojiOptions() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Booleans travel as single bytes,
     * where any nonzero byte means true.
     */
    protected EmojiOptions(Parcel in) {
        id = in.readString();
        showBackspace = in.readByte() != 0;
        layoutType = in.readInt();
        // Builds a new list, rebuilding each entry through EmojiConfig.CREATOR. It pairs with
        // writeTypedList below, so a null configs list comes back as null rather than empty.
        configs = in.createTypedArrayList(EmojiConfig.CREATOR);
        animated = in.readByte() != 0;
        showEmojiTab = in.readByte() != 0;
        categoryId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeByte((byte) (showBackspace ? 1 : 0));
        dest.writeInt(layoutType);
        dest.writeTypedList(configs);
        dest.writeByte((byte) (animated ? 1 : 0));
        dest.writeByte((byte) (showEmojiTab ? 1 : 0));
        dest.writeString(categoryId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EmojiOptions> CREATOR = new Creator<EmojiOptions>() {
        @Override
        public EmojiOptions createFromParcel(Parcel in) {
            return new EmojiOptions(in);
        }

        @Override
        public EmojiOptions[] newArray(int size) {
            return new EmojiOptions[size];
        }
    };
}
