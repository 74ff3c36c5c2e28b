package com.google.android.gms.internal.auth;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Client that the deferred calls zzq to zzu belong to.
 */
public final class zzab {
    /**
     * Completes the task with the response on a successful status, otherwise with an ApiException
     * that carries the status.
     */
    static void zzf(Status status, Object response, TaskCompletionSource taskSource) {
        // setResult and setException throw on a task already completed, so each callback may
        // answer only once.
        if (status.isSuccess()) {
            taskSource.setResult(response);
        } else {
            taskSource.setException(new ApiException(status));
        }
    }
}
