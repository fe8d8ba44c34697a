/*
 * Wraps an Android log tag so callers can log an error message with its throwable through
 * android.util.Log at error level.
 */
package unified.vpn.sdk;

import android.util.Log;

import androidx.annotation.NonNull;

class Logger {
    @NonNull
    private final String tag;

    private Logger(@NonNull String tag) {
        this.tag = tag;
    }

    @NonNull
    public static Logger create(@NonNull String tag) {
        return new Logger(tag);
    }

    public void error(@NonNull Throwable throwable, @NonNull String message) {
        Log.e(tag, message, throwable);
    }
}
