// Stand-in for the Play services Task: the outcome a TaskCompletionSource sets once.
package com.google.android.gms.tasks;

public final class Task {
    boolean complete;
    Object result;
    Exception exception;

    Task() {
    }

    public Object getResult() {
        if (!this.complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (this.exception != null) {
            // Plain RuntimeException here; Play services throws RuntimeExecutionException.
            throw new RuntimeException(this.exception);
        }
        return this.result;
    }

    public Exception getException() {
        return this.exception;
    }
}
