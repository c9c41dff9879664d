/*
 * Renders danmaku text with emoji by passing the context and text size given to the constructor to
 * the shared EmojiManager on each convert call.
 */
package tv.miroro.apollo.danma;

import android.content.Context;

import tv.miroro.hermes.EmojiManager;
import tv.miroro.zues.toolkit.richtext.RichTextConverter;

/**
 * 弹幕文本转换
 */
public class DanmaTextConverter implements RichTextConverter {

    private int textSize;
    private Context context;

    public DanmaTextConverter(int size, Context context) {
        textSize = size;
        this.context = context;
    }

    @Override
    public CharSequence convert(String content) {
        return EmojiManager.getInstance().toEmojiText(context, content, textSize, null);
    }
}
