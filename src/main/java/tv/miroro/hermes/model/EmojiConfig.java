/*
 * A Parcelable description of one category's offer, so it can travel inside an Intent or Bundle.
 */
package tv.miroro.hermes.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How one emoji category is offered: id = the category, type 1 = open (its emoji pages), any other
 * type = locked (a kind page whose button shows buttonText).
 */
public class EmojiConfig implements Parcelable {
    public int id;
    public int type;
    public String buttonText;

    public EmojiConfig() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    protected EmojiConfig(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        buttonText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(buttonText);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays.
     */
    public static final Creator<EmojiConfig> CREATOR = new Creator<EmojiConfig>() {
        @Override
        public EmojiConfig createFromParcel(Parcel in) {
            return new EmojiConfig(in);
        }

        @Override
        public EmojiConfig[] newArray(int size) {
            return new EmojiConfig[size];
        }
    };
}
