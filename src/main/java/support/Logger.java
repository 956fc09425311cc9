/*
 * Thin static wrappers over Android's Log, one per level, each with the caller's own tag except
 * category logging.
 */
package support;

import android.util.Log;

/** The library's log, on Android's log. */
public final class Logger {

    /**
     * The category decides the tag suffix in log.
     */
    public enum Category {
        Web
    }

    private static final String TAG = "Betdroid";

    private Logger() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Logs at error level like error, but with no throwable.
     */
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Logs at debug level under the library tag, a dot and the category name, so Web gives a tag
     * ending in .Web.
     */
    public static void log(Category category, String message) {
        Log.d(TAG + "." + category.name(), message);
    }
}
