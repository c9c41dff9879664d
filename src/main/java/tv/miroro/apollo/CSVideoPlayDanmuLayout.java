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

import master.flame.danmaku.danmaku.a.a.b;
import master.flame.danmaku.danmaku.a.a.c;
import master.flame.danmaku.danmaku.a.a.e;
import master.flame.danmaku.danmaku.a.a.j;
import master.flame.danmaku.danmaku.a.d;
import master.flame.danmaku.danmaku.a.f;
import master.flame.danmaku.danmaku.a.l;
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

    public static final String[] FONT_COLOR_ARR = {"", "", "", "", "", "", "", "", "", "",
            "", "", "", "", ""};   //弹幕字体颜色
    public static final String[] FONT_SIZE_ARR = {"", "", ""};  //字体大小 sp  0-最小 1-默认 2-最大
    public static final int[] FONT_GRAVITY = new int[]{5, 1, 4};    //弹幕对齐方式

    private Context context = null;
    private c danmakuContext;
    private float fontScale = 1.0F;
    private String userId;
    private boolean isFullScreen;
    private int maxDelay;
    private boolean isStrokeEnabled;
    private int textScale;
    private int marginTop;
    private RichTextConverter converter;

    public CSVideoPlayDanmuLayout(Context context, DanmuConfig config, String userId) {
        super(context);
        this.context = context.getApplicationContext();
        this.danmakuContext = c.a();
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

    public void updateUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 自己发送的弹幕
     */
    public void showSelfDanmu(String content, ArrayList<RichTextItem> contentRichText) {
        if (!AppContext.isEmpty(content)) {
            DanmaInfo danmaInfo = new DanmaInfo();
            danmaInfo.content = content;
            danmaInfo.type = "1";
            if (!AppContext.isEmpty(contentRichText)) {
                danmaInfo.contentRichText = contentRichText;
            }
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
                addDanmu(danmaInfo, getCurrentTime() + randomDelay(), false);
            }
        }

    }

    /**
     * 初始化
     */
    public void init() {
        converter = new DanmaTextConverter(IntentUtils.dpToPx(context, 14f), context);
        HashMap<Integer, Boolean> maxLinesPair = new HashMap<>();
        maxLinesPair.put(1, true);
        danmakuContext.a(isStrokeEnabled ? 2 : 0, new float[]{textScale}) // 开启描边时使用样式2
                .a(new j(), filterCallback)
                .a(false)
                .a(maxLinesPair);
        setCallback(new master.flame.danmaku.a.c.a_2() {
            @Override
            public void a() {
                CSVideoPlayDanmuLayout.this.start();
            }

            @Override
            public void a(f danmakuTimer) {

            }

            @Override
            public void a(d danmaku) {

            }

            @Override
            public void b() {

            }
        });
        if (!isPrepared()) {
            prepare(new master.flame.danmaku.danmaku.b.a_2() {
                @Override
                protected l d() {
                    return f();
                }

                protected e f() {
                    return new e();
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
        if (danmaInfo != null && !AppContext.isEmpty(danmaInfo.content)) {
            if (context == null) {
                return;
            }
            int alignGravity = FONT_GRAVITY[1];
            int textColor = parseFontColor(FONT_COLOR_ARR[0]);
            int shadowColor = Color.parseColor("");
            float fontSize = getFontSize(FONT_SIZE_ARR[1]);
            fontSize = (fontSize <= 0 ? getFontSize(FONT_SIZE_ARR[1]) : fontSize) * fontScale;
            String text = danmaInfo.content;
            SpannableBuilder spannable = new SpannableBuilder();
            if (danmaInfo.type != null) {
                if (danmaInfo.type.equals("3")) {// 礼物
                    spannable.appendSpan(danmaInfo.userNickname + ":  ",
                            new ForegroundColorSpan(context.getResources().getColor(R.color.apollo_gift_color)));
                    if (isNullRichText(context, spannable, danmaInfo.contentRichText)) {//无图文混排
                        textColor = parseFontColor("");
                        spannable.append(danmaInfo.content);
                    } else {//图文混排
                        processRichText(context, spannable, danmaInfo.contentRichText, ContextCompat.getColor(context, R.color.apollo_gift_color), -1, null, (int) fontSize, null);
                    }
                } else if (danmaInfo.type.equals("2")) {// 系统消息
                    if (isNullRichText(context, spannable, danmaInfo.contentRichText)) {//无图文混排
                        textColor = parseFontColor("");
                        spannable.append(danmaInfo.content);
                    } else {//图文混排
                        if (processRichText(context, spannable, danmaInfo.contentRichText, ContextCompat.getColor(context, R.color.apollo_alarm_color), -1, null, (int) fontSize, null)) {
                            shadowColor = 0;
                        } else {
                            textColor = parseFontColor("");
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
            d danmaku = danmakuContext.v.a(1);
            if (danmaku != null) {
                danmaku.y = true;
                if (isStrokeEnabled) {
                    danmaku.j = shadowColor;
                }
                if (alignGravity == 5 && alignGravity == 4) {
                    int pad = 20;
                    danmaku.n = pad;
                }
                if (isMine) {
                    danmaku.o = 100;
                    danmaku.m = marginTop;
                } else {
                    danmaku.o = 0;
                }
                if ("3".equals(danmaInfo.type)) {
                    spannable.append("");
                    String gifKey = "" + danmaInfo.gift.icon;
                    Drawable drawable = AppContext.getDrawableFromCache(gifKey);
                    if (drawable == null) {
                        drawable = AppContext.loadDrawable(danmaInfo.gift.icon);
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
                        int textSize = (int) fontSize + (int) IntentUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imagePadding, context);
                        int imageWidth = width * textSize / height;
                        drawable.setBounds(0, 0, imageWidth, textSize);
                        ImageSpan span = new ImageSpan(drawable);
                        spannable.setSpan(span, spannable.length() - 1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    danmaku.c_3 = spannable;
                    danmaku.j = 0;
                } else {
                    danmaku.c_3 = spannable;
                }
                danmaku.d(delayMs);
                danmaku.l = fontSize;
                danmaku.g = textColor;
                if (danmaInfo.extraData != null) {
                    danmaku.a(danmaInfo.extraData);
                }
                this.addDanmaku(danmaku);
            }
        }
    }

    private int randomDelay() {
        Random random = new Random(System.currentTimeMillis());
        return random.nextInt(maxDelay);
    }

    private float getFontSize(String size) {
        int defaultValue = Math.max(AppContext.parseInt(size), AppContext.parseInt(FONT_SIZE_ARR[0]));
        return IntentUtils.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                Math.min(defaultValue, AppContext.parseInt(FONT_SIZE_ARR[2])),
                context);
    }

    private int parseFontColor(String colorHexStr) {
        return colorHexStr != null && colorHexStr.startsWith("") ? Color.parseColor(colorHexStr.replace("", "#")) : Color.parseColor("");
    }


    public void unInit() {
        release();
        context = null;
        danmakuContext = null;
    }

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
        boolean upDateValue = false;
        boolean isOnlyText = false;
        for (int i = 0; i < contentRichText.size(); i++) {
            RichTextItem item = contentRichText.get(i);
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
                    spannable.appendImageSpan("", new CenteredImageSpan(drawable));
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
        if (color.length() > 7) {
            return color;
        }
        if (alpha < 0) {
            return color;
        }
        color = color.replace("#", "#" + Integer.toHexString(alpha));
        return color;
    }

    private b.a_2 filterCallback = new b.a_2() {
        @Override
        public void a(d danmaku, boolean isShown) {

        }

        /**
         * 清空弹幕引用的内容
         * **/
        @Override
        public void a(d danmaku) {
            if (danmaku != null) {
                danmaku.c_3 = null;
                danmaku.f = null;
                danmaku.x = null;
                danmaku.e = null;
            }
        }
    };
}
