/*
 * Builds the emoji catalogue once, in a lazily created singleton, and serves it to the panel, text
 * views and message code. The constructor fills one list per category and a code-to-emoji map
 * through add, which names each emoji by its category and position. convertText and insertEmoji
 * use that map to turn codes in text into ImageSpans. loadEmoji and toEmojiString pick the images
 * and the random result of a big emoji message. Delayed callbacks go through a main-looper
 * Handler.
 */
package tv.miroro.hermes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.miroro.hermes.model.EmojiCategory;
import tv.miroro.hermes.model.EmojiInfo;
import tv.miroro.hermes.model.EmojiOptions;

/**
 * The emoji catalogue and the text work around it. Four categories (ids 1-4, one tab each):
 * category 1 holds small emoji (type "") that go into the text as codes like "[cs1_3]" and are
 * drawn as images wherever the text is shown; categories 2-4 hold big emoji (type "1") sent as a
 * message of their own, two of them (type "2") landing on a random result (three and six results).
 */
public final class EmojiManager {

    /** Told when a result emoji has finished its roll and the result image should be shown. */
    public interface EmojiCallback {
        /**
         * Called once for each loadEmoji call that passes a callback, ROLL_MILLIS later, on the
         * main thread.
         */
        void onFinish();
    }

    public static final List<Integer> CATEGORY_IDS = Collections.unmodifiableList(Arrays.asList(1, 2, 3, 4));
    /**
     * The static block below fills it with ids 1-4; it is a plain, mutable HashMap.
     */
    public static final Map<Integer, EmojiCategory> CATEGORY_MAP = new HashMap<>();

    /** How long a result emoji rolls before its result shows, in ms. */
    private static final long ROLL_MILLIS = 1500L;
    /**
     * Matches codes such as [cs1_3] or [cs12_40]. The digits are not limited to known categories,
     * so the byCode lookup decides whether a match is an emoji.
     */
    private static final Pattern EMOJI_CODE = Pattern.compile("\\[cs\\d+_\\d+\\]");
    private static final Random RANDOM = new Random();

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built catalogue
     * to other threads.
     */
    private static volatile EmojiManager instance;

    /**
     * LinkedHashMap keeps the categories in CATEGORY_IDS order; each list holds its emoji in the
     * order add was called.
     */
    private final Map<Integer, ArrayList<EmojiInfo>> emojiLists = new LinkedHashMap<>();
    /**
     * Maps each code to its emoji across all categories; codes are unique because each takes its
     * list's next index.
     */
    private final Map<String, EmojiInfo> byCode = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    static {
        // Each row is one category's tab icon pair, normal then selected; the row index plus one
        // is the category id.
        int[][] icons = {
                {R.drawable.hermes_emoticon_01_n, R.drawable.hermes_emoticon_01_p},
                {R.drawable.hermes_emoticon_02_n, R.drawable.hermes_emoticon_02_p},
                {R.drawable.hermes_emoticon_03_n, R.drawable.hermes_emoticon_03_p},
                {R.drawable.hermes_emoticon_04_n, R.drawable.hermes_emoticon_04_p}};
        for (int i = 0; i < icons.length; i++) {
            EmojiCategory category = new EmojiCategory();
            category.id = i + 1;
            category.name = "cs" + (i + 1);
            category.iconRes = icons[i][0];
            category.iconSelectedRes = icons[i][1];
            CATEGORY_MAP.put(category.id, category);
        }
    }

    private EmojiManager() {
        // The lists must exist before the add calls below, which look up their category and would
        // throw on a missing one.
        for (Integer id : CATEGORY_IDS) {
            emojiLists.put(id, new ArrayList<EmojiInfo>());
        }
        // Category 1 has sixteen small emoji of type "", with codes [cs1_1] to [cs1_16] and no
        // mirrored image or results.
        add(1, "", R.drawable.cs1_1, R.drawable.cs1_1_s, 0, null);
        add(1, "", R.drawable.cs1_2, R.drawable.cs1_2_s, 0, null);
        add(1, "", R.drawable.cs1_3, R.drawable.cs1_3_s, 0, null);
        add(1, "", R.drawable.cs1_4, R.drawable.cs1_4_s, 0, null);
        add(1, "", R.drawable.cs1_5, R.drawable.cs1_5_s, 0, null);
        add(1, "", R.drawable.cs1_6, R.drawable.cs1_6_s, 0, null);
        add(1, "", R.drawable.cs1_7, R.drawable.cs1_7_s, 0, null);
        add(1, "", R.drawable.cs1_8, R.drawable.cs1_8_s, 0, null);
        add(1, "", R.drawable.cs1_9, R.drawable.cs1_9_s, 0, null);
        add(1, "", R.drawable.cs1_10, R.drawable.cs1_10_s, 0, null);
        add(1, "", R.drawable.cs1_11, R.drawable.cs1_11_s, 0, null);
        add(1, "", R.drawable.cs1_12, R.drawable.cs1_12_s, 0, null);
        add(1, "", R.drawable.cs1_13, R.drawable.cs1_13_s, 0, null);
        add(1, "", R.drawable.cs1_14, R.drawable.cs1_14_s, 0, null);
        add(1, "", R.drawable.cs1_15, R.drawable.cs1_15_s, 0, null);
        add(1, "", R.drawable.cs1_16, R.drawable.cs1_16_s, 0, null);
        add(2, "1", R.drawable.cs2_1, R.drawable.cs2_1_s, 0, null);
        add(2, "1", R.drawable.cs2_2, R.drawable.cs2_2_s, 0, null);
        add(2, "1", R.drawable.cs2_3, R.drawable.cs2_3_s, 0, null);
        add(2, "1", R.drawable.cs2_4, R.drawable.cs2_4_s, 0, null);
        add(2, "1", R.drawable.cs2_5, R.drawable.cs2_5_s, 0, null);
        add(2, "1", R.drawable.cs2_6, R.drawable.cs2_6_s, 0, null);
        add(2, "1", R.drawable.cs2_7, R.drawable.cs2_7_s, 0, null);
        add(2, "1", R.drawable.cs2_8, R.drawable.cs2_8_s, 0, null);
        add(2, "1", R.drawable.cs2_9, R.drawable.cs2_9_s, 0, null);
        add(2, "1", R.drawable.cs2_10, R.drawable.cs2_10_s, 0, null);
        add(2, "1", R.drawable.cs2_11, R.drawable.cs2_11_s, 0, null);
        add(2, "1", R.drawable.cs2_12, R.drawable.cs2_12_s, 0, null);
        add(2, "1", R.drawable.cs2_13, R.drawable.cs2_13_s, 0, null);
        add(2, "1", R.drawable.cs2_14, R.drawable.cs2_14_s, 0, null);
        add(2, "1", R.drawable.cs2_15, R.drawable.cs2_15_s, 0, null);
        add(2, "1", R.drawable.cs2_16, R.drawable.cs2_16_s, 0, null);
        // The first two emoji of category 3 are type "2". [cs3_1] has a mirrored main image and
        // three results, each with a mirrored image. [cs3_2] has six results and no mirrored
        // images (0 means none).
        add(3, "2", R.drawable.cs3_1, R.drawable.cs3_1_s, R.drawable.cs3_1_2, new int[][]{{R.drawable.cs3_1_r_1, R.drawable.cs3_1_r_1_2}, {R.drawable.cs3_1_r_2, R.drawable.cs3_1_r_2_2}, {R.drawable.cs3_1_r_3, R.drawable.cs3_1_r_3_2}});
        add(3, "2", R.drawable.cs3_2, R.drawable.cs3_2_s, 0, new int[][]{{R.drawable.cs3_2_r_1, 0}, {R.drawable.cs3_2_r_2, 0}, {R.drawable.cs3_2_r_3, 0}, {R.drawable.cs3_2_r_4, 0}, {R.drawable.cs3_2_r_5, 0}, {R.drawable.cs3_2_r_6, 0}});
        add(3, "1", R.drawable.cs3_3, R.drawable.cs3_3_s, 0, null);
        add(3, "1", R.drawable.cs3_4, R.drawable.cs3_4_s, 0, null);
        add(3, "1", R.drawable.cs3_5, R.drawable.cs3_5_s, 0, null);
        add(3, "1", R.drawable.cs3_6, R.drawable.cs3_6_s, 0, null);
        add(3, "1", R.drawable.cs3_7, R.drawable.cs3_7_s, 0, null);
        add(3, "1", R.drawable.cs3_8, R.drawable.cs3_8_s, 0, null);
        add(3, "1", R.drawable.cs3_9, R.drawable.cs3_9_s, 0, null);
        add(3, "1", R.drawable.cs3_10, R.drawable.cs3_10_s, 0, null);
        add(3, "1", R.drawable.cs3_11, R.drawable.cs3_11_s, 0, null);
        add(3, "1", R.drawable.cs3_12, R.drawable.cs3_12_s, 0, null);
        add(3, "1", R.drawable.cs3_13, R.drawable.cs3_13_s, 0, null);
        add(3, "1", R.drawable.cs3_14, R.drawable.cs3_14_s, 0, null);
        add(3, "1", R.drawable.cs3_15, R.drawable.cs3_15_s, 0, null);
        add(3, "1", R.drawable.cs3_16, R.drawable.cs3_16_s, 0, null);
        add(3, "1", R.drawable.cs3_17, R.drawable.cs3_17_s, 0, null);
        add(3, "1", R.drawable.cs3_18, R.drawable.cs3_18_s, 0, null);
        add(4, "1", R.drawable.cs4_1, R.drawable.cs4_1_s, 0, null);
        add(4, "1", R.drawable.cs4_2, R.drawable.cs4_2_s, 0, null);
        add(4, "1", R.drawable.cs4_3, R.drawable.cs4_3_s, 0, null);
        add(4, "1", R.drawable.cs4_4, R.drawable.cs4_4_s, 0, null);
        add(4, "1", R.drawable.cs4_5, R.drawable.cs4_5_s, 0, null);
        add(4, "1", R.drawable.cs4_6, R.drawable.cs4_6_s, 0, null);
        add(4, "1", R.drawable.cs4_7, R.drawable.cs4_7_s, 0, null);
        add(4, "1", R.drawable.cs4_8, R.drawable.cs4_8_s, 0, null);
        add(4, "1", R.drawable.cs4_9, R.drawable.cs4_9_s, 0, null);
        add(4, "1", R.drawable.cs4_10, R.drawable.cs4_10_s, 0, null);
        add(4, "1", R.drawable.cs4_11, R.drawable.cs4_11_s, 0, null);
        add(4, "1", R.drawable.cs4_12, R.drawable.cs4_12_s, 0, null);
        add(4, "1", R.drawable.cs4_13, R.drawable.cs4_13_s, 0, null);
        add(4, "1", R.drawable.cs4_14, R.drawable.cs4_14_s, 0, null);
        add(4, "1", R.drawable.cs4_15, R.drawable.cs4_15_s, 0, null);
        add(4, "1", R.drawable.cs4_16, R.drawable.cs4_16_s, 0, null);
    }

    /** One emoji: its gif and static image, the image mirrored for own messages, and its results. */
    private void add(int category, String type, int drawableId, int staticDrawableId, int drawableIdRight,
                     int[][] results) {
        ArrayList<EmojiInfo> list = emojiLists.get(category);
        EmojiInfo info = new EmojiInfo();
        // The code is built from the category and the list size before adding: the third add to
        // category 1 sees size 2 and gets [cs1_3].
        info.mEmojiStr = "[cs" + category + "_" + (list.size() + 1) + "]";
        info.mType = type;
        info.mDrawableId = drawableId;
        info.mStaticDrawableId = staticDrawableId;
        info.mDrawableIdRight = drawableIdRight;
        // Results are numbered from 1 by position: row i gives result id i+1, with its image in
        // column 0 and the mirrored one in column 1.
        if (results != null) {
            info.mResultList = new ArrayList<>();
            for (int i = 0; i < results.length; i++) {
                EmojiInfo.EmojiResult result = new EmojiInfo.EmojiResult();
                result.mResuleId = String.valueOf(i + 1);
                result.mResuleDrawableId = results[i][0];
                result.mResultDrawableIdRight = results[i][1];
                info.mResultList.add(result);
            }
        }
        list.add(info);
        byCode.put(info.mEmojiStr, info);
    }

    public static EmojiManager getInstance() {
        // The first check runs without the lock; the second runs under it, so two racing threads
        // build only one instance.
        if (instance == null) {
            synchronized (EmojiManager.class) {
                if (instance == null) {
                    instance = new EmojiManager();
                }
            }
        }
        return instance;
    }

    /**
     * The categories the panel shows: one when options.categoryId names a category, else all;
     * the small-emoji tab only when options.showEmojiTab.
     */
    public List<Integer> getCategoryIds(EmojiOptions options) {
        List<Integer> ids = new ArrayList<>(CATEGORY_IDS);
        if (options == null) {
            return ids;
        }
        try {
            int only = Integer.parseInt(options.categoryId);
            // A null or non-numeric categoryId throws NumberFormatException, which is caught below
            // and keeps all ids. An id outside 1-4 is ignored: "7" keeps [1, 2, 3, 4], while "3"
            // gives [3].
            if (CATEGORY_IDS.contains(only)) {
                ids.retainAll(Collections.singletonList(only));
            }
        } catch (NumberFormatException ignored) {
        }
        // The small-emoji tab is dropped only when other tabs remain. With showEmojiTab false, all
        // ids give [2, 3, 4], but categoryId "1" keeps [1].
        if (!options.showEmojiTab && ids.size() > 1) {
            ids.remove(Integer.valueOf(1));
        }
        return ids;
    }

    public List<EmojiInfo> getEmojiList(int categoryId) {
        // Returns the catalogue's own list, not a copy; an unknown id gives null.
        return emojiLists.get(categoryId);
    }

    public EmojiInfo getEmoji(String code) {
        // Needs an exact match with the brackets included; an unknown code gives null.
        return byCode.get(code);
    }

    /** The text with each known emoji code drawn as its image, size x size px. */
    public SpannableStringBuilder formatEmoji(Context context, String text, int size, Drawable.Callback callback) {
        return new SpannableStringBuilder(convertText(context, text, size, callback));
    }

    public SpannableStringBuilder parse(Context context, String text, int size, Drawable.Callback callback) {
        return formatEmoji(context, text, size, callback);
    }

    public CharSequence toEmojiText(Context context, String text, int size, Drawable.Callback callback) {
        return convertText(context, text, size, callback);
    }

    /**
     * Replaces the emoji codes in the text by image spans; with a callback the gif image is used
     * and redraws through it, else the static one.
     */
    public CharSequence convertText(Context context, String text, int size, Drawable.Callback callback) {
        // Null text gives an empty string rather than null, so callers can set the result
        // directly.
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = EMOJI_CODE.matcher(text);
        // Each match is looked up, and an unknown code such as [cs9_1] stays as plain text.
        while (matcher.find()) {
            EmojiInfo info = byCode.get(matcher.group());
            if (info == null) {
                continue;
            }
            Drawable drawable = emojiDrawable(context, info, size, callback);
            if (drawable != null) {
                // The span covers exactly the code's characters, so the text still holds [cs1_3]
                // when copied or sent. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside
                // the span.
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    private static Drawable emojiDrawable(Context context, EmojiInfo info, int size, Drawable.Callback callback) {
        // The image depends only on whether a callback is given, not on the emoji's type.
        int res = callback != null ? info.mDrawableId : info.mStaticDrawableId;
        Drawable drawable = ContextCompat.getDrawable(context, res);
        // A null drawable returns null, and convertText then leaves that code as text.
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the bounds and callback set next do not
        // reach other users of the same resource.
        drawable = drawable.mutate();
        drawable.setBounds(0, 0, size, size);
        if (callback != null) {
            drawable.setCallback(callback);
        }
        return drawable;
    }

    /**
     * The images of a big emoji message: {image, result image} (the result image is the image
     * itself when there is no result), mirrored ones for own messages; null for an unknown emoji.
     * With a callback, onFinish comes on the main thread once the roll is over.
     */
    public int[] loadEmoji(Context context, String text, String resultId, final EmojiCallback callback,
                           boolean isReceive) {
        // text is the whole message text and must be exactly one code.
        EmojiInfo info = byCode.get(text);
        if (info == null) {
            return null;
        }
        // A sent emoji (isReceive false) uses the mirrored image when it has one. [cs3_1] sent
        // gives its mirrored image, while [cs3_2] has none and keeps its own.
        int image = !isReceive && info.mDrawableIdRight != 0 ? info.mDrawableIdRight : info.mDrawableId;
        int resultImage = image;
        if (info.mResultList != null) {
            // A null or unknown resultId matches nothing and leaves resultImage as the main image;
            // so does an emoji without results. A matched result follows the same mirrored-first
            // rule.
            for (EmojiInfo.EmojiResult result : info.mResultList) {
                if (result.mResuleId.equals(resultId)) {
                    resultImage = !isReceive && result.mResultDrawableIdRight != 0
                            ? result.mResultDrawableIdRight : result.mResuleDrawableId;
                }
            }
        }
        if (callback != null) {
            // Posted for every known emoji that gets a callback, whether or not it has results;
            // the image ids are returned at once without waiting.
            handler.postDelayed(callback::onFinish, ROLL_MILLIS);
        }
        return new int[]{image, resultImage};
    }

    /**
     * The extra info sent with a big emoji message: {"type": "1" or "2", "resultid": ...}, with a
     * result drawn at random for a type "2" emoji.
     */
    public static String toEmojiString(EmojiInfo emoji) {
        // JSONObject.put throws only on a null key or a non-finite number, and neither occurs
        // here.
        JSONObject json = new JSONObject();
        try {
            json.put("type", emoji.mType);
            String resultId = "";
            if (emoji.mResultList != null && !emoji.mResultList.isEmpty()) {
                // Picks uniformly by position: for [cs3_2]'s six results, nextInt(6) returns 0-5,
                // giving result ids "1" to "6".
                resultId = emoji.mResultList.get(RANDOM.nextInt(emoji.mResultList.size())).mResuleId;
            }
            json.put("resultid", resultId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * Puts the emoji's code, drawn as its image, at the cursor (replacing a selection); the
     * backspace cell deletes one character (or emoji) before the cursor. size -1 = the field's
     * text size.
     */
    public static void insertEmoji(EditText editText, EmojiInfo emoji, int size) {
        if (editText == null || emoji == null) {
            return;
        }
        if ("backspace".equals(emoji.mEmojiStr)) {
            Editable text = editText.getText();
            int cursor = editText.getSelectionStart();
            // No cursor (-1), or a cursor at the start, leaves the text unchanged.
            if (cursor <= 0) {
                return;
            }
            // By default one code point is removed, so a surrogate-pair character goes as a whole.
            int from = Character.offsetByCodePoints(text, cursor, -1);
            // If an emoji code ends right at the cursor, the whole code goes instead: "hi[cs1_3]"
            // with the cursor at 9 deletes 2..9 and leaves "hi".
            Matcher matcher = EMOJI_CODE.matcher(text.subSequence(0, cursor));
            while (matcher.find()) {
                if (matcher.end() == cursor) {
                    from = matcher.start();
                }
            }
            // Only text before the selection start is removed; a selected range itself stays.
            text.delete(from, cursor);
            return;
        }
        // Spacer cells and emoji without a static image insert nothing, because the field shows
        // the static image.
        if ("space".equals(emoji.mEmojiStr) || emoji.mStaticDrawableId == 0) {
            return;
        }
        // Any size of zero or less falls back to the field's text size in px.
        int px = size > 0 ? size : (int) editText.getTextSize();
        // With no callback the static image is used; the inserted text is the code itself carrying
        // its span.
        CharSequence emojiText = getInstance().convertText(editText.getContext(), emoji.mEmojiStr, px, null);
        Editable editable = editText.getText();
        // getSelectionStart and getSelectionEnd return -1 when the field has no selection, so both
        // are clamped to 0 and the emoji goes at the start. min and max handle a selection made
        // backwards.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), emojiText);
    }
}
