/*
 * Renders scrolling danmaku comments on a DanmakuFlameMaster texture view. The constructor copies
 * DanmuConfig values and calls init, which configures the DanmakuContext, starts playback once the
 * empty parser is prepared, and enables the drawing cache. showSelfDanmu and showDanmu filter
 * incoming DanmaInfo and pass it to addDanmu. addDanmu builds a styled SpannableBuilder for each
 * message type, can expand rich-text items through processRichText, attaches a gift icon, and
 * queues a right-to-left danmaku at the current time plus an offset. unInit releases the view and
 * nulls context and danmakuContext, after which addDanmu returns without adding anything.
 */
package tv.miroro.apollo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuTextureView;

import tv.miroro.apollo.danma.DanmaInfo;
import tv.miroro.apollo.danma.DanmaTextConverter;
import tv.miroro.zues.toolkit.richtext.RichTextItem;
import tv.miroro.zues.toolkit.richtext.RichTextConverter;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.utils.IntentUtils;
import tv.miroro.zues.widget.text.CenteredImageSpan;
import tv.miroro.zues.widget.text.SpannableBuilder;

/**
 * 视频弹幕布局
 */
public class CSVideoPlayDanmuLayout extends DanmakuTextureView {

    /**
     * Hex strings with a 0x prefix, converted by parseFontColor; addDanmu reads only index 0, as
     * the default white text color.
     */
    public static final String[] FONT_COLOR_ARR = {"0xFFFFFF", "0xFE0302", "0xFF7204", "0xFFAA02", "0xFFD302", "0xFFFF00", "0xA0EE00", "0x00CD00",
            "0x019899", "0x4266BE", "0x89D5FF", "0xCC0273", "0x222222", "0x9B9B9B", "0xD4D4D4"};   //弹幕字体颜色
    /**
     * getFontSize clamps any size between entries 0 and 2, so with these values 30 becomes 20 sp
     * and 8 becomes 12 sp.
     */
    public static final String[] FONT_SIZE_ARR = {"12", "16", "20"};  //字体大小 sp  0-最小 1-默认 2-最大
    /**
     * addDanmu reads only index 1, so alignGravity always starts at 1.
     */
    public static final int[] FONT_GRAVITY = new int[]{5, 1, 4};    //弹幕对齐方式

    /**
     * Application context; unInit sets it to null, and addDanmu then returns without adding
     * anything.
     */
    private Context context = null;
    private DanmakuContext danmakuContext;
    /**
     * Multiplies every danmaku text size, and through fontSize also scales gift and rich-text
     * image heights.
     */
    private float fontScale = 1.0F;
    private String userId;
    private boolean isFullScreen;
    /**
     * Upper bound in ms for randomDelay, and the fixed offset added to the user's own danmaku.
     */
    private int maxDelay;
    /**
     * Set from config.isAutoScroll; it picks the stroke style in init and decides whether addDanmu
     * writes textShadowColor.
     */
    private boolean isStrokeEnabled;
    /**
     * Passed as the single style value to setDanmakuStyle.
     */
    private int textScale;
    /**
     * Copied into borderColor of the user's own danmaku in addDanmu.
     */
    private int marginTop;
    /**
     * Created in init with a 14dp size, and used to convert plain content and rich-text items of
     * ordinary danmaku.
     */
    private RichTextConverter converter;

    /**
     * Needs a non-null context and config. fontScale is 0.8 when config.isVip is false and 1.0
     * otherwise. init runs last because it reads context, isStrokeEnabled and textScale.
     */
    public CSVideoPlayDanmuLayout(Context context, DanmuConfig config, String userId) {
        super(context);
        this.context = context.getApplicationContext();
        this.danmakuContext = DanmakuContext.create();
        this.userId = userId;
        isFullScreen = config.isVip;
        maxDelay = config.randomDelayRange;
        isStrokeEnabled = config.isAutoScroll;
        textScale = config.fontSizeLevel;
        marginTop = config.offsetTop;
        if (!isFullScreen) {//非全屏时字体缩小为0.8倍
            fontScale = 0.8f;
        } else {
            fontScale = 1.0f;
        }
        init();
    }

    /**
     * Only affects later showDanmu calls, which compare each sender against this id.
     */
    public void updateUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 自己发送的弹幕
     */
    public void showSelfDanmu(String content, ArrayList<RichTextItem> contentRichText) {
        // Empty content is dropped; the message is marked as type 1 and sent with isMine true so
        // it gets the higher priority.
        if (!AppContext.isEmpty(content)) {
            DanmaInfo danmaInfo = new DanmaInfo();
            danmaInfo.content = content;
            danmaInfo.type = "1";
            if (!AppContext.isEmpty(contentRichText)) {
                danmaInfo.contentRichText = contentRichText;
            }
            // Uses the full maxDelay instead of a random one, so own messages are timed exactly
            // maxDelay ms after the current time.
            addDanmu(danmaInfo, getCurrentTime() + maxDelay, true);
        }

    }

    /**
     * 展示弹幕
     */
    public void showDanmu(DanmaInfo danmaInfo) {
        if (danmaInfo != null) {
            if (AppContext.isEmpty(danmaInfo.type) || (!danmaInfo.type.equals("3") && !danmaInfo.type.equals("4"))) {//类型3、4的弹幕不展示
                // 跳过自己发送的类型1弹幕
                if (!(AppContext.isEmpty(danmaInfo.type) || !danmaInfo.type.equals("1") || (AppContext.isEmpty(userId)) || (!userId.equals(danmaInfo.userId)))) {
                    return;
                }
                // Other messages get a random offset in [0, maxDelay) so that a burst of messages
                // spreads out over time.
                addDanmu(danmaInfo, getCurrentTime() + randomDelay(), false);
            }
        }

    }

    /**
     * 初始化
     */
    public void init() {
        // Converter for plain text, with 14dp converted to pixels as its size.
        converter = new DanmaTextConverter(IntentUtils.dpToPx(context, 14f), context);
        // Key 1 is the right-to-left scroll type, so preventOverlapping keeps the scrolling
        // danmaku from overlapping each other.
        HashMap<Integer, Boolean> maxLinesPair = new HashMap<>();
        maxLinesPair.put(1, true);
        // Duplicate merging is off, so repeated identical texts are all shown; filterCallback is
        // handed to the cache stuffer for releasing resources.
        danmakuContext.setDanmakuStyle(isStrokeEnabled ? IDisplayer.DANMAKU_STYLE_STROKEN : IDisplayer.DANMAKU_STYLE_NONE, new float[]{textScale}) // 开启描边时使用样式2
                .setCacheStuffer(new SpannedCacheStuffer(), filterCallback)
                .setDuplicateMergingEnabled(false)
                .preventOverlapping(maxLinesPair);
        // Only prepared does anything: it starts playback once preparation finishes.
        setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                CSVideoPlayDanmuLayout.this.start();
            }

            @Override
            public void updateTimer(DanmakuTimer danmakuTimer) {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {

            }

            @Override
            public void drawingFinished() {

            }
        });
        // Avoids preparing twice if init is called again; the parser returns an empty Danmakus
        // because every danmaku here is added live through addDanmaku.
        if (!isPrepared()) {
            prepare(new BaseDanmakuParser() {
                @Override
                protected IDanmakus parse() {
                    return f();
                }

                protected Danmakus f() {
                    return new Danmakus();
                }
            }, danmakuContext);
        }
        enableDanmakuDrawingCache(true);
    }

    /**
     * 清空所有弹幕
     */
    public void clearAllcommentViews() {
        removeAllDanmakus(true);
    }

    /**
     * 根据弹幕信息构建弹幕并加入显示
     **/
    private void addDanmu(DanmaInfo danmaInfo, long delayMs, boolean isMine) {
        // Null info or empty content is ignored, and so is any call after unInit, because context
        // is then null.
        if (danmaInfo != null && !AppContext.isEmpty(danmaInfo.content)) {
            if (context == null) {
                return;
            }
            // Defaults are alignment 1, white text, a black shadow and the middle size; e.g. 16 sp
            // is converted to pixels and then multiplied by 0.8 when fontScale is reduced.
            int alignGravity = FONT_GRAVITY[1];
            int textColor = parseFontColor(FONT_COLOR_ARR[0]);
            int shadowColor = Color.parseColor("#000000");
            float fontSize = getFontSize(FONT_SIZE_ARR[1]);
            fontSize = (fontSize <= 0 ? getFontSize(FONT_SIZE_ARR[1]) : fontSize) * fontScale;
            String text = danmaInfo.content;
            SpannableBuilder spannable = new SpannableBuilder();
            // Type 3 puts the nickname in the gift color in front, type 2 uses the alarm color,
            // and any other or null type goes through the converter.
            if (danmaInfo.type != null) {
                if (danmaInfo.type.equals("3")) {// 礼物
                    spannable.appendSpan(danmaInfo.userNickname + ":  ",
                            new ForegroundColorSpan(context.getResources().getColor(R.color.apollo_gift_color)));
                    // Without rich items the gift content is plain text colored 0xFFC94D through
                    // textColor; otherwise the items are appended in the gift color, with no
                    // converter.
                    if (isNullRichText(context, spannable, danmaInfo.contentRichText)) {//无图文混排
                        textColor = parseFontColor("0xFFC94D");
                        spannable.append(danmaInfo.content);
                    } else {//图文混排
                        processRichText(context, spannable, danmaInfo.contentRichText, ContextCompat.getColor(context, R.color.apollo_gift_color), -1, null, (int) fontSize, null);
                    }
                } else if (danmaInfo.type.equals("2")) {// 系统消息
                    if (isNullRichText(context, spannable, danmaInfo.contentRichText)) {//无图文混排
                        textColor = parseFontColor("0xFF6464");
                        spannable.append(danmaInfo.content);
                    } else {//图文混排
                        // processRichText returns true if any image or type-1 item was seen; only
                        // a list made entirely of other item types returns false, which keeps the
                        // red text color.
                        if (processRichText(context, spannable, danmaInfo.contentRichText, ContextCompat.getColor(context, R.color.apollo_alarm_color), -1, null, (int) fontSize, null)) {
                            shadowColor = 0;
                        } else {
                            textColor = parseFontColor("0xFF6464");
                        }
                    }
                } else {
                    if (isNullRichText(context, spannable, danmaInfo.contentRichText)) {//无图文混排
                        spannable.append(converter.convert(danmaInfo.content));
                    } else {//图文混排
                        if (processRichText(context, spannable, danmaInfo.contentRichText, ContextCompat.getColor(context, R.color.apollo_white), -1, null, (int) fontSize, converter)) {
                            shadowColor = 0;
                        }
                    }
                }
            } else {
                if (isNullRichText(context, spannable, danmaInfo.contentRichText)) {//无图文混排
                    spannable.append(converter.convert(danmaInfo.content));
                } else {//图文混排
                    if (processRichText(context, spannable, danmaInfo.contentRichText, ContextCompat.getColor(context, R.color.apollo_white), -1, null, (int) fontSize, converter)) {
                        shadowColor = 0;
                    }
                }
            }

            if (alignGravity <= 0) {
                alignGravity = 1;
            }
            // Every danmaku scrolls right to left, whatever alignGravity holds.
            BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
            if (danmaku != null) {
                danmaku.isLive = true;
                // The shadow color is set only in stroke mode; otherwise the danmaku keeps its
                // existing value.
                if (isStrokeEnabled) {
                    danmaku.textShadowColor = shadowColor;
                }
                if (alignGravity == 5 && alignGravity == 4) {
                    int pad = 20;
                    danmaku.padding = pad;
                }
                // The user's own messages get priority 100 and carry marginTop in borderColor; all
                // others get priority 0.
                if (isMine) {
                    danmaku.priority = 100;
                    danmaku.borderColor = marginTop;
                } else {
                    danmaku.priority = 0;
                }
                // For gifts a trailing space is appended and then covered by the icon. The icon is
                // looked up in the drawable cache under danmaku_gift_ plus the icon value, loaded
                // and cached on a miss, and replaced by the bundled default drawable if it still
                // cannot be found. danmaInfo.gift must be non-null here.
                if ("3".equals(danmaInfo.type)) {
                    spannable.append(" ");
                    String gifKey = "danmaku_gift_" + danmaInfo.gift.giftIcon;
                    Drawable drawable = AppContext.getDrawableFromCache(gifKey);
                    if (drawable == null) {
                        drawable = AppContext.loadDrawable(danmaInfo.gift.giftIcon);
                        if (drawable != null) {
                            AppContext.cacheDrawable(gifKey, drawable);
                        } else {
                            drawable = null;
                        }
                    }
                    if (drawable == null) {
                        drawable = context.getResources().getDrawable(R.drawable.apollo_default_gift_color);
                    }

                    if (drawable != null) {
                        int width = drawable.getIntrinsicWidth();
                        int height = drawable.getIntrinsicHeight();
                        int imagePadding = 3;
                        // Icon height is the font size plus 3dp, and the width keeps the aspect
                        // ratio; e.g. a 40x20 icon with a 40px font and 3dp as 3px gives 43px high
                        // and 40*43/20 = 86px wide.
                        int textSize = (int) fontSize + (int) IntentUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imagePadding, context);
                        int imageWidth = width * textSize / height;
                        drawable.setBounds(0, 0, imageWidth, textSize);
                        ImageSpan span = new ImageSpan(drawable);
                        // The span covers only the last character, which is the space appended
                        // above.
                        spannable.setSpan(span, spannable.length() - 1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    danmaku.text = spannable;
                    // Gift danmaku always end up with no shadow, overriding the stroke shadow set
                    // earlier.
                    danmaku.textShadowColor = 0;
                } else {
                    danmaku.text = spannable;
                }
                // delayMs is an absolute play time, meaning the current time plus the chosen
                // offset.
                danmaku.setTime(delayMs);
                danmaku.textSize = fontSize;
                danmaku.textColor = textColor;
                // extraData is carried as the danmaku tag, and releaseResource clears it again.
                if (danmaInfo.extraData != null) {
                    danmaku.setTag(danmaInfo.extraData);
                }
                this.addDanmaku(danmaku);
            }
        }
    }

    /**
     * Returns a value in [0, maxDelay), or 0 when maxDelay is zero or negative; each call creates
     * a new Random seeded with the clock.
     */
    private int randomDelay() {
        Random random = new Random(System.currentTimeMillis());
        return maxDelay > 0 ? random.nextInt(maxDelay) : 0;
    }

    /**
     * Clamps the parsed sp value between FONT_SIZE_ARR entries 0 and 2 and converts the result to
     * pixels.
     */
    private float getFontSize(String size) {
        int defaultValue = Math.max(AppContext.parseInt(size), AppContext.parseInt(FONT_SIZE_ARR[0]));
        return IntentUtils.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                Math.min(defaultValue, AppContext.parseInt(FONT_SIZE_ARR[2])),
                context);
    }

    /**
     * Turns "0xRRGGBB" into "#RRGGBB" for Color.parseColor, e.g. "0xFF6464" becomes "#FF6464";
     * null, or any string without the 0x prefix, gives white.
     */
    private int parseFontColor(String colorHexStr) {
        return colorHexStr != null && colorHexStr.startsWith("0x") ? Color.parseColor(colorHexStr.replace("0x", "#")) : Color.parseColor("#FFFFFF");
    }


    /**
     * After this the view is not reused: addDanmu returns early because context is null.
     */
    public void unInit() {
        release();
        context = null;
        danmakuContext = null;
    }

    /**
     * True tells callers to fall back to plain content: this happens when context or spannable is
     * null, or when there are no rich items.
     */
    public static boolean isNullRichText(Context context, SpannableBuilder spannable, ArrayList<RichTextItem> contentRichText) {
        if (context == null || spannable == null || AppContext.isEmpty(contentRichText)) {
            return true;
        }
        return false;
    }

    /**
     * @param contentRichText 数据
     * @param alarmColor      告警color
     * @param alpha           透明度
     * @param endStr          尾结束字符
     * @param textSize        文字大小，用于计算图片高度
     * @return true:不需要染黑 false:该数据必要染黑
     */
    public static boolean processRichText(Context context, SpannableBuilder spannable, ArrayList<RichTextItem> contentRichText,
                                          @ColorInt int alarmColor, @IntRange(from = -1, to = 255) int alpha, String endStr, int textSize, RichTextConverter callback) {//true:不需要染黑
        // upDateValue records that an image item was seen and isOnlyText that a type-1 item was
        // seen; either one makes the result true, whatever was actually appended.
        boolean upDateValue = false;
        boolean isOnlyText = false;
        for (int i = 0; i < contentRichText.size(); i++) {
            RichTextItem item = contentRichText.get(i);
            // Each image is copied from its constant state so that setting bounds does not resize
            // the cached instance. Height is textSize plus 3dp and width keeps the aspect ratio;
            // e.g. a 30x30 image with textSize 40 and 3dp as 3px gives 43x43. An image that fails
            // to load is skipped but still counts toward the result.
            if (item.mType == 2) {//图片
                Drawable drawable = AppContext.getDrawableFromCache(item.mImage);
                if (drawable == null) {
                    drawable = AppContext.loadDrawable(item.mImage);
                }
                if (null != drawable) {
                    tv.miroro.zues.utils.Logger.log("DanmakuTextureView", ": null != drawable");
                    drawable = drawable.getConstantState().newDrawable();
                    int width = drawable.getIntrinsicWidth();
                    int height = drawable.getIntrinsicHeight();
                    int imagePadding = 3;
                    int imageHeight = (int) IntentUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imagePadding, context) + textSize;
                    int imageWidth = width * imageHeight / height;
                    drawable.setBounds(0, 0, imageWidth, imageHeight);
                    // Each image is attached to a single space character.
                    spannable.appendImageSpan(" ", new CenteredImageSpan(drawable));
                }
                upDateValue = true;
            } else if (item.mType == 1) {//带样式的文本
                if (!AppContext.isEmpty(item.mContent)) {
                    ArrayList<Object> extraObj = new ArrayList<>();
                    if (!AppContext.isEmpty(item.mBackgroundColor)) {
                        extraObj.add(new BackgroundColorSpan(Color.parseColor(applyAlpha(item.mBackgroundColor, alpha))));
                    }
                    if (!AppContext.isEmpty(item.mFontColor)) {
                        extraObj.add(new ForegroundColorSpan(Color.parseColor(applyAlpha(item.mFontColor, alpha))));
                    }
                    if (item.mFontStyle == 1) {
                        extraObj.add(new StyleSpan(Typeface.BOLD));
                    } else if (item.mFontStyle == 2) {// slanted text
                        extraObj.add(new TypefaceSpan("monospace"));
                        extraObj.add(new StyleSpan(Typeface.ITALIC));
                    } else if (item.mFontStyle == 4) {
                        extraObj.add(new UnderlineSpan());
                    } else {
                        extraObj.add(new StyleSpan(Typeface.NORMAL));
                    }
                    String content = item.mContent;
                    CharSequence text = content;

                    if (!AppContext.isEmpty(endStr) && !content.endsWith(endStr)) {//补上尾结束字符
                        content = new StringBuilder(content).append(endStr).toString();
                        text = content;
                    }
                    // The converter runs after endStr has been appended, so the suffix is
                    // converted as well.
                    if (callback != null) {
                        text = callback.convert(content);
                    }
                    if (extraObj.size() > 0) {
                        spannable.appendSpans(text, extraObj);
                    } else {
                        spannable.append(text);
                    }
                }
                isOnlyText = true;
            } else {//其他类型按告警色显示
                if (!AppContext.isEmpty(item.mContent)) {
                    String content = item.mContent;
                    CharSequence text = content;
                    if (!AppContext.isEmpty(endStr) && !content.endsWith(endStr)) {//补上尾结束字符
                        content = new StringBuilder(content).append(endStr).toString();
                        text = content;
                    }
                    if (callback != null) {
                        text = callback.convert(content);
                    }
                    // The int color becomes hex; an opaque color such as 0xFFFFC94D gives
                    // "#ffffc94d", which is already 9 characters, so applyAlpha returns it
                    // unchanged.
                    String sAlarmColor = "#" + Integer.toHexString(alarmColor);
                    sAlarmColor = applyAlpha(sAlarmColor, alpha);
                    spannable.appendSpan(text, new ForegroundColorSpan(Color.parseColor(sAlarmColor)));
                }
            }
        }
        return upDateValue || isOnlyText;
    }

    /**
     * @param color #333333
     * @param alpha 0-255
     */
    private static String applyAlpha(String color, @IntRange(from = 0, to = 255) int alpha) {
        if (TextUtils.isEmpty(color)) {
            return color;
        }
        // Only #RRGGBB strings get an alpha; longer strings already carry one. With alpha 128,
        // "#333333" becomes "#80333333"; a negative alpha, such as the -1 from addDanmu, leaves
        // the color unchanged.
        if (color.length() > 7) {
            return color;
        }
        if (alpha < 0) {
            return color;
        }
        color = color.replace("#", "#" + Integer.toHexString(alpha));
        return color;
    }

    /**
     * Given to setCacheStuffer in init. When the library releases a danmaku, releaseResource drops
     * its text, tag, cache and obj references; prepareDrawing does nothing.
     */
    private BaseCacheStuffer.Proxy filterCallback = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {

        }

        /**
         * 清空弹幕引用的内容
         * **/
        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            if (danmaku != null) {
                danmaku.text = null;
                danmaku.tag = null;
                danmaku.cache = null;
                danmaku.obj = null;
            }
        }
    };
}
