/*
 * Serializable value object for one segment of rich text, with public mutable fields and int
 * constants for the item type and the font style. Which fields matter depends on mType, and the
 * color fields hold strings rather than parsed ints.
 */
package tv.miroro.zues.toolkit.richtext;

import java.io.Serializable;

/**
 * One piece of rich text: styled text ({@link #TYPE_TEXT}) or a picture ({@link #TYPE_IMAGE}).
 */
public class RichTextItem implements Serializable {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;

    /**
     * Style values are bit flags combined by OR: 3 means bold and italic, and 7 means all three.
     */
    public static final int FONT_STYLE_BOLD = 1;
    public static final int FONT_STYLE_ITALIC = 2;
    public static final int FONT_STYLE_UNDERLINE = 4;

    /** 1 = styled text, 2 = picture */
    public int mType;
    /** the picture's url (type 2) */
    public String mImage;
    /** the text (type 1) */
    public String mContent;
    /** "#rrggbb" or "#aarrggbb" */
    public String mBackgroundColor;
    /** "#rrggbb" or "#aarrggbb" */
    public String mFontColor;
    /** 1 = bold, 2 = italic, 4 = underlined */
    public int mFontStyle;

    @Override
    public String toString() {
        // Colors and font style are left out of this string.
        return "RichTextItem{type=" + mType + ", image=" + mImage + ", content=" + mContent + "}";
    }
}
