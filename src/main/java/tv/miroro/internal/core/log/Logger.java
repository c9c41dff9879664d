/*
 * Keeps one shared logger that filters by a minimum priority and writes one android.util.Log line
 * per call. Extra arguments are folded into that line. All level methods funnel into write. level
 * is volatile, so a setLevel call on one thread takes effect for callers on other threads.
 */
package tv.miroro.internal.core.log;

import android.util.Log;

/**
 * The toolkit's logger, over android.util.Log. Below {@link #setLevel(int)} nothing is written.
 * An extra Throwable argument is logged with its stack trace; other extra arguments are appended.
 */
public final class Logger {
    private static final Logger instance = new Logger();
    /**
     * Starts at VERBOSE, the lowest Log priority, so everything is written until the level is
     * raised.
     */
    private volatile int level = Log.VERBOSE;

    private Logger() {
    }

    public static Logger getInstance() {
        return instance;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void verbose(String tag, String msg, Object... extra) {
        write(Log.VERBOSE, tag, msg, extra);
    }

    public void debug(String tag, String msg, Object... extra) {
        write(Log.DEBUG, tag, msg, extra);
    }

    public void info(String tag, String msg, Object... extra) {
        write(Log.INFO, tag, msg, extra);
    }

    public void warn(String tag, String msg, Object... extra) {
        write(Log.WARN, tag, msg, extra);
    }

    public void error(String tag, String msg, Object... extra) {
        write(Log.ERROR, tag, msg, extra);
    }

    public void e(String tag, String msg, Object... extra) {
        write(Log.ERROR, tag, msg, extra);
    }

    /** Router.logger().log: a debug-level line. */
    public void log(String tag, String msg, Object... extra) {
        write(Log.DEBUG, tag, msg, extra);
    }

    public void write(int priority, String tag, String msg, Object... extra) {
        // Follows Log's priority order, VERBOSE lowest and ERROR highest. With level WARN, debug
        // and info calls return here, while warn and error are written.
        if (priority < level) {
            return;
        }
        StringBuilder text = new StringBuilder(msg == null ? "null" : msg);
        Throwable throwable = null;
        if (extra != null) {
            for (Object o : extra) {
                // Only the first Throwable is kept for a stack trace. Later ones are appended as
                // text like other extras, and null extras are skipped. For example, msg load with
                // extras 3, null, ex gives load 3, then a new line and ex's stack trace.
                if (o instanceof Throwable && throwable == null) {
                    throwable = (Throwable) o;
                } else if (o != null) {
                    text.append(' ').append(o);
                }
            }
        }
        if (throwable != null) {
            text.append('\n').append(Log.getStackTraceString(throwable));
        }
        // A null tag falls back to miroro.
        Log.println(priority, tag == null ? "miroro" : tag, text.toString());
    }
}
