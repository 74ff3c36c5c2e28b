// Stand-in for the Play services ApiException: the failure a task carries when a call's status is
// not a success.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final Status status;

    public ApiException(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return this.status;
    }
}
