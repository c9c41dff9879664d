/*
 * Parcelable description of one emoji category: its id, its name, and its tab icon drawables for
 * the unselected and selected states. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together. PageSetViewPager's adapter reads the
 * two icon ids to draw each category's tab.
 */
package tv.miroro.hermes.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;

public class EmojiCategory implements Parcelable {
    /** emoji category */
    public int id;
    public String name;
    /** 未选中状态的指示器资源id */
    @DrawableRes
    public int iconRes;
    /** 选中状态的指示器资源id */
    @DrawableRes
    public int iconSelectedRes;

    public EmojiCategory() {
    }

    protected EmojiCategory(Parcel in) {
        id = in.readInt();
        name = in.readString();
        iconRes = in.readInt();
        iconSelectedRes = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(iconRes);
        dest.writeInt(iconSelectedRes);
    }

    @Override
    public int describeContents() {
        // No special contents such as file descriptors are written, so this stays 0.
        return 0;
    }

    public static final Creator<EmojiCategory> CREATOR = new Creator<EmojiCategory>() {
        @Override
        public EmojiCategory createFromParcel(Parcel in) {
            return new EmojiCategory(in);
        }

        @Override
        public EmojiCategory[] newArray(int size) {
            return new EmojiCategory[size];
        }
    };
}
