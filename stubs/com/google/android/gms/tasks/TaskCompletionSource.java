// Stand-in for the Play services TaskCompletionSource: completes its task once, with a result or
// an exception.
package com.google.android.gms.tasks;

public final class TaskCompletionSource {
    private final Task task = new Task();

    public Task getTask() {
        return this.task;
    }

    public void setResult(Object result) {
        complete();
        this.task.result = result;
    }

    public void setException(Exception exception) {
        complete();
        this.task.exception = exception;
    }

    private void complete() {
        if (this.task.complete) {
            // Play services throws DuplicateTaskCompletionException here.
            throw new IllegalStateException("Task is already complete");
        }
        this.task.complete = true;
    }
}
