// Stand-in for the SDK maker's own tasks library, not to be had here: hands on to bolts-tasks.
package com.anchorfree.bolts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Task<T> {
    @NonNull
    private final bolts.Task<T> task;

    Task(@NonNull bolts.Task<T> task) {
        this.task = task;
    }

    @Nullable
    public T getResult() {
        return task.getResult();
    }

    @Nullable
    public Exception getError() {
        return task.getError();
    }
}
