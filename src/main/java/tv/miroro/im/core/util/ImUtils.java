/*
 * Helpers for the chat UI: voice file names and paths, conversation icon, title and summary text,
 * syncing the self profile from incoming users, voice-duration and relative message-time
 * formatting, and applying a server reply to a sent image message. Titles for unknown users are
 * filled in lazily. getConversationTitle starts a limited number of fetches through ImApi and
 * posts an RxBus payload when one succeeds, so the UI has to redraw to see the name.
 */
package tv.miroro.im.core.util;

import android.content.Context;

import com.jalvebex.chudian.common.StoragePaths;
import com.jalvebex.chudian.common.widget.AvatarPlaceholder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tv.miroro.athena.R;
import tv.miroro.athena.model.StatusListener;
import tv.miroro.athena.model.body.ImageBody;
import tv.miroro.athena.model.message.ChatMessage;
import tv.miroro.athena.model.message.ChatSession;
import tv.miroro.athena.model.message.ChatSessionGroup;
import tv.miroro.athena.model.message.ChatUser;
import tv.miroro.athena.model.payload.Payload;
import tv.miroro.basis.router.api.callback.ResultCallback;
import tv.miroro.im.client.message.category.barrier.ImChatBarrierMessage;
import tv.miroro.im.client.message.category.chat.ImUserChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.internal.core.io.IoUtils;
import tv.miroro.internal.core.util.StringEncoder;
import tv.miroro.zues.event.RxBus;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.utils.Logger;

public class ImUtils {
    /**
     * These shared formatters are used only by formatMessageTime; formatChatTime and
     * formatTimeOfDay create new instances on each call.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

    public static String getVoiceFileName(String fileName) {
        if (AppContext.isEmpty(fileName)) {
            return "";
        }
        // StringEncoder turns the source name into the file stem and a fixed .m4a extension is
        // added; an empty name gives an empty string.
        return StringEncoder.encode(fileName) + ".m4a";
    }

    /**
     * 获取录音文件路径
     */
    public static String getVoiceFilePath(Context context, String fileName) {
        String audioSavePath = "";
        if (AppContext.isEmpty(fileName)) {
            return audioSavePath;
        }
        // The voice directory is created on demand before the path is built. An empty name returns
        // an empty path without touching storage.
        File f = new File(StoragePaths.voicePath);
        IoUtils.mkdirs(f);
        audioSavePath = f.getAbsolutePath() + File.separator + getVoiceFileName(fileName);
        return audioSavePath;
    }

    public static int getConversationIconRes(ChatSession info) {
        return getIconResByType(info.name);
    }

    public static int getIconResByType(String session) {
        int iconRes;
        // Only the play system conversation has its own icon; every other session gets the
        // placeholder that forGender returns for a null gender.
        if ("playSystemConversation".equals(session)) {
            iconRes = R.drawable.im_icon_play;
        } else {
            iconRes = AvatarPlaceholder.INSTANCE.forGender(null);
        }
        return iconRes;
    }

    public static String getConversationTitle(final ChatSession info) {
        // The avatar field holds the display title here. The play system conversation always gets
        // the localised title. Other sessions without a title take the name of the cached ChatUser
        // with the same id.
        if ("playSystemConversation".equals(info.name)) {
            info.avatar = AppContext.getContext().getString(R.string.im_play_title);
        } else if (AppContext.isEmpty(info.avatar)) {
            ChatUser user = ChatSessionCore.getInstance().getConversation(info.name);
            info.avatar = user.mName;
        }
        if (AppContext.isEmpty(info.avatar) && !ChatSessionCore.isSpecialConversation(info.name)) {
            // cachedIndex limits the lookups per session. Starting from 0, calls at 0, 1 and 2
            // each increment it and start a fetch, and from the fourth call on the empty title is
            // returned at once.
            if (info.cachedIndex >= 3) {
                return info.avatar;
            } else {
                info.cachedIndex++;
            }
            // The fetch is asynchronous, so this call still returns the empty title. On success, a
            // Payload with code 12 is posted on RxBus.
            ImApi.fetchUserInfo(info.name, new ResultCallback<ChatUser>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(ChatUser chatUser) {
                    if (chatUser != null) {
                        // The name becomes the title, the avatar image goes into lastText and the
                        // gender into subtitle.
                        info.avatar = chatUser.mName;
                        info.lastText = chatUser.mImage;
                        info.subtitle = chatUser.mGender;
                        RxBus.post(new Payload(12, null));

                    }
                }

                @Override
                public void onFailure(int i, String s, Throwable throwable) {
                }
            });
        }
        return info.avatar;
    }

    public static String getConversationSummary(ChatSession info) {
        String content;
        // Group sessions ask getDisplayText for the group form. Only single sessions fall back to
        // the play conversation's default text when their text is empty.
        if (info instanceof ChatSessionGroup) {
            content = info.getDisplayText(true);
        } else {
            content = info.getDisplayText(false);
            if (AppContext.isEmpty(content) && "playSystemConversation".equals(info.name)) {
                content = AppContext.getContext().getString(R.string.im_converation_play_last);
            }
        }
        return content;
    }

    public static boolean updateSelfUserInfo(ImUserChatMessage chatMessage) {
        boolean isSelf = false;
        ChatUser selfUser = ChatSessionCore.getInstance().getSelfConversation();
        // The self user is identified by comparing the message sender's numeric uid, as text, with
        // the self conversation's id. On a match, the sender's nickname and avatar replace the
        // self profile.
        if (selfUser != null && String.valueOf(chatMessage.getUser().getUid()).equals(selfUser.mId)) {
            isSelf = true;
            ChatSessionCore.getInstance().updateSelfProfile(chatMessage.getUser().getNickname(), chatMessage.getUser().getAvatar());
        }
        return isSelf;
    }

    public static boolean syncSelfUser(ImUser user) {
        boolean isSelf = false;
        ChatUser selfUser = ChatSessionCore.getInstance().getSelfConversation();
        // Same check as updateSelfUserInfo, but reading the ImUser directly.
        if (selfUser != null && String.valueOf(user.getUid()).equals(selfUser.mId)) {
            isSelf = true;
            ChatSessionCore.getInstance().updateSelfProfile(user.getNickname(), user.getAvatar());
        }
        return isSelf;
    }

    /**
     * 语音时长显示
     */
    public static String formatVoiceDuration(Context ctx, int myvoicelength) {
        String strLength;
        // Lengths are in seconds, and 1 or less always shows as 1″. For 125, secs is 2 and
        // acssecods 5. For 3725, the three values are 1, 2 and 5.
        if (myvoicelength <= 1) {
            strLength = "1″";
        } else if (myvoicelength > 1 && myvoicelength < 60) {
            strLength = ctx.getString(R.string.im_voice_length01, myvoicelength);
        } else if (myvoicelength >= 60 && myvoicelength < 60 * 60) {
            int secs = myvoicelength / 60;
            int acssecods = myvoicelength % 60;
            strLength = ctx.getString(R.string.im_voice_length02, secs, acssecods);
        } else {
            int hs = (myvoicelength / 3600);
            int ms = (int) (myvoicelength % 3600 / 60);
            int sz = (int) (myvoicelength % 3600 % 60);
            strLength = ctx.getString(R.string.im_voice_length03, hs, ms, sz);
        }
        return strLength;
    }

    /**
     * 获取会话时间
     */
    public static String formatMessageTime(long time) {
        // Zero or negative timestamps give an empty string.
        if (time <= 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        // Local midnight today splits the cases. From midnight on, including future times, the
        // result is HH:mm. The 24 hours before that give the yesterday string. Older dates in the
        // same week give a weekday name, and anything else gives yyyy/MM/dd.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Date todayDate = calendar.getTime();
        Date yesterdayDate = new Date(todayDate.getTime() - 1000 * 60 * 60 * 24);
        Date date = new Date(time);
        String formatTime;
        if (!date.before(todayDate)) {
            formatTime = TIME_FORMAT.format(date);
        } else if (!date.before(yesterdayDate)) {
            formatTime = AppContext.getContext().getResources().getString(R.string.im_time_yesterday);
        } else {
            boolean isSameWeek = isSameWeek(date, new Date());
            if (isSameWeek) {
                formatTime = getWeekdayName(date);
            } else {
                formatTime = DATE_FORMAT.format(date);
            }

        }
        return formatTime;
    }

    /**
     * 获取会话内消息时间
     */
    public static String formatChatTime(long timestamp, boolean isOnlyDate) {
        Date chatDate = new Date(timestamp);
        Date nowDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date todayDate = calendar.getTime();
        Date yesday = new Date(todayDate.getTime() - 1000 * 60 * 60 * 24);
        // A third relative day, the day before yesterday, is checked before falling back to a
        // weekday name or yyyy-MM-dd.
        Date theDayBeforeYesterday = new Date(yesday.getTime() - 1000 * 60 * 60 * 24);

        String formatMonthDay = "";
        Context context = AppContext.getContext();
        if (!chatDate.before(todayDate)) {
            // 今天
            formatMonthDay = context.getResources().getString(R.string.im_time_today);
        } else if (!chatDate.before(yesday)) {
            // 昨天
            formatMonthDay = context.getResources().getString(R.string.im_time_yesterday);
        } else if (!chatDate.before(theDayBeforeYesterday)) {
            // 前天
            formatMonthDay = context.getResources().getString(R.string.im_time_thedaybeforeyesterday);
        } else {
            boolean isSameWeek = isSameWeek(chatDate, nowDate);
            if (isSameWeek) {
                formatMonthDay = getWeekdayName(chatDate);
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                formatMonthDay = dateFormat.format(chatDate);
            }
        }
        SimpleDateFormat hourMinute = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String formatHourMinute = hourMinute.format(chatDate);
        // With isOnlyDate, only today's times are replaced by the period-of-day form, and other
        // days keep just the date label. Otherwise HH:mm is appended, for example the yesterday
        // string followed by " 14:05".
        if (isOnlyDate) {
            if (!chatDate.before(todayDate)) {
                formatMonthDay = formatTimeOfDay(chatDate);
            }
        } else {
            formatMonthDay = formatMonthDay + " " + formatHourMinute;
        }
        return formatMonthDay;
    }

    private static String getWeekdayName(Date date) {
        Context context = AppContext.getContext();
        String[] weakdayName = new String[]{
                context.getString(R.string.im_time_sunday),
                context.getString(R.string.im_time_monday),
                context.getString(R.string.im_time_tuesday),
                context.getString(R.string.im_time_wednesday),
                context.getString(R.string.im_time_thursday),
                context.getString(R.string.im_time_friday),
                context.getString(R.string.im_time_saturday),
        };
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes the Sunday-first
        // array.
        int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return weakdayName[weekday];
    }

    private static boolean isSameWeek(Date date, Date otherDate) {
        Calendar calendar = Calendar.getInstance();
        Calendar secondTime = Calendar.getInstance();
        calendar.setTime(date);
        secondTime.setTime(otherDate);
        // Within one year, the WEEK_OF_YEAR numbers are compared directly. Across adjacent years,
        // they are compared only when the earlier date falls in December, because late December
        // can carry week 1 of the next year. Dates further apart are never the same week.
        int year = calendar.get(Calendar.YEAR) - secondTime.get(Calendar.YEAR);
        boolean isSameWeek = false;
        if (year == 0) {
            isSameWeek = (calendar.get(Calendar.WEEK_OF_YEAR) == secondTime.get(Calendar.WEEK_OF_YEAR));
        } else if (1 == year && Calendar.DECEMBER == secondTime.get(Calendar.MONTH)) {
            isSameWeek = (calendar.get(Calendar.WEEK_OF_YEAR) == secondTime.get(Calendar.WEEK_OF_YEAR));
        } else if (-1 == year && Calendar.DECEMBER == calendar.get(Calendar.MONTH)) {
            isSameWeek = (calendar.get(Calendar.WEEK_OF_YEAR) == secondTime.get(Calendar.WEEK_OF_YEAR));
        }
        return isSameWeek;
    }

    private static String formatTimeOfDay(Date chatDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(chatDate);
        SimpleDateFormat sdf = new SimpleDateFormat("KK:mm", Locale.getDefault());
        SimpleDateFormat sdf11 = new SimpleDateFormat("hh:mm", Locale.getDefault());
        // The hour of day picks the period: 0 to 4 and 5 to 11 use KK:mm (hours 00 to 11), while
        // 12 to 17 and 18 to 23 use hh:mm (12-hour). For example, 15:30 becomes the afternoon
        // label followed by 03:30.
        int timeOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        String timeOfHour = "";
        Context ctx = AppContext.getContext();
        if (timeOfDay >= 0 && timeOfDay < 5) {
            timeOfHour = ctx.getString(R.string.im_time_daybreak);
            timeOfHour += sdf.format(chatDate);
        } else if (timeOfDay >= 5 && timeOfDay < 12) {
            timeOfHour = ctx.getString(R.string.im_time_morning);
            timeOfHour += sdf.format(chatDate);
        } else if (timeOfDay >= 12 && timeOfDay < 18) {
            timeOfHour = ctx.getString(R.string.im_time_afternoon);
            timeOfHour += sdf11.format(chatDate);
        } else if (timeOfDay >= 18 && timeOfDay < 24) {
            timeOfHour = ctx.getString(R.string.im_time_evening);
            timeOfHour += sdf11.format(chatDate);
        }
        return timeOfHour;
    }

    public static boolean isWithinFiveMinutes(long firstTimestamp, long secondTimestamp) {
        // The difference is in whole seconds, truncated toward zero. For example, 299999 ms gives
        // 299, which is true, and 300000 gives 300, which is false. A second timestamp up to 999
        // ms earlier also truncates to 0 and counts as within range.
        long time = (secondTimestamp - firstTimestamp) / 1000;
        if (time >= 0 && time < 300) {
            return true;
        }
        return false;
    }

    public static void handleBarrierMessage(ImChatBarrierMessage barrierMessage) {
        // 屏障消息暂不处理
    }

    public static int boolToInt(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Any non-zero value is true, so boolToInt(intToBool(5)) gives 1.
     */
    public static boolean intToBool(int i) {
        return i != 0;
    }

    public static void updateUserImageMsgStatus(ChatMessage msg, ImUserImageChatMessage imMsg, int errcode) {
        if (msg == null || imMsg == null) {
            return;
        }
        // Null arguments return at once, and non-image bodies are left untouched. For an image,
        // the server's id, time, picture URLs and size are copied in, the state is set to 2 and
        // the local id is cleared.
        if (msg.mMessageBody instanceof ImageBody) {
            msg.misNew = false;
            msg.mMsgId = imMsg.getId();
            if (imMsg.getCreatedTime() != 0) {
                msg.mTime = imMsg.getCreatedTime();
            } else {
                // 如果服务器不给需要自己替换
                msg.mTime = System.currentTimeMillis();
            }
            ImageBody body = (ImageBody) msg.mMessageBody;
            body.mOriginUrl = imMsg.getPicture();
            body.mNormalUrl = imMsg.getNormal();
            body.mThumbnailUrl = imMsg.getThumbnail();
            body.mWidth = imMsg.getWidth();
            body.mHeight = imMsg.getHeight();
            body.mState = 2;
            msg.mLocalId = "";
            // With no listener, a Payload with code 16 carrying errcode is posted on
            // RxBus instead.
            StatusListener listener = msg.getListener();
            // The listener is told to stop so it can end its in-progress display for this message.
            if (listener != null) {
                listener.onStop();
            } else {
                Logger.debug("IMUtils", "updateUserImageMsgStatus: listener is null");
                RxBus.post(new Payload(16, errcode));
            }
        }
    }

    public static int generateMessageId(String id, String name, String msg) {
        // The current time is mixed in, so repeated calls with the same arguments usually give
        // different ids. Math.abs leaves Integer.MIN_VALUE unchanged, so that one hash stays
        // negative.
        String content = id + "_" + name + "_" + System.currentTimeMillis() + msg;
        return Math.abs(content.hashCode());
    }
}
