/*
 * Maps a non-null input to a non-null result and may throw.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

interface Function<T, R> {
    @NonNull
    R apply(@NonNull T t) throws Exception;
}
