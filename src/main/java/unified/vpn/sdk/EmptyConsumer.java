/*
 * Supplies one shared no-op Consumer. It ignores its argument, so the single raw-typed instance is
 * handed out for any element type.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

class EmptyConsumer implements Consumer {
    @NonNull
    private static final Consumer EMPTY_CONSUMER = new EmptyConsumer();

    private EmptyConsumer() {
    }

    @NonNull
    public static <T> Consumer<T> getEmptyConsumer() {
        return EMPTY_CONSUMER;
    }

    @Override
    public void accept(@NonNull Object o) {
        // do nothing
    }
}
