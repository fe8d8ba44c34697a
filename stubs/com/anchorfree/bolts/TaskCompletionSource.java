// Stand-in for the SDK maker's own tasks library, not to be had here: hands on to bolts-tasks.
package com.anchorfree.bolts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TaskCompletionSource<T> {
    @NonNull
    private final bolts.TaskCompletionSource<T> source = new bolts.TaskCompletionSource<>();
    @NonNull
    private final Task<T> task = new Task<>(source.getTask());

    @NonNull
    public Task<T> getTask() {
        return task;
    }

    public boolean trySetResult(@Nullable T result) {
        return source.trySetResult(result);
    }

    public void setResult(@Nullable T result) {
        source.setResult(result);
    }

    public boolean trySetError(@NonNull Exception error) {
        return source.trySetError(error);
    }

    public boolean trySetCancelled() {
        return source.trySetCancelled();
    }
}
