/*
 * Callback that takes a non-null value and may throw any checked exception.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

interface Consumer<T> {
    void accept(@NonNull T t) throws Exception;
}
