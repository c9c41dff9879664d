package tv.miroro.zues.utils;

import android.util.Log;

/**
 * Static logging for the app, over the toolkit logger (tv.miroro.internal.core.log.Logger).
 * A Throwable among the extra arguments is logged with its stack trace.
 */
public final class Logger {
    private Logger() {
    }

    private static tv.miroro.internal.core.log.Logger core() {
        return tv.miroro.internal.core.log.Logger.getInstance();
    }

    public static void verbose(String tag, String msg, Object... extra) {
        core().write(Log.VERBOSE, tag, msg, extra);
    }

    public static void debug(String tag, String msg, Object... extra) {
        core().write(Log.DEBUG, tag, msg, extra);
    }

    public static void d(String tag, String msg, Object... extra) {
        debug(tag, msg, extra);
    }

    public static void log(String tag, String msg, Object... extra) {
        debug(tag, msg, extra);
    }

    public static void info(String tag, String msg, Object... extra) {
        core().write(Log.INFO, tag, msg, extra);
    }

    public static void warn(String tag, String msg, Object... extra) {
        core().write(Log.WARN, tag, msg, extra);
    }

    public static void error(String tag, String msg, Object... extra) {
        core().write(Log.ERROR, tag, msg, extra);
    }

    public static void e(String tag, String msg, Object... extra) {
        error(tag, msg, extra);
    }
}
