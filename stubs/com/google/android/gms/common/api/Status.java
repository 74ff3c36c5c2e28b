// Stand-in for the Play services Status class: the outcome code of a service call.
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Zero is a plain success and negative codes are successes served from a cache.
     */
    public boolean isSuccess() {
        return this.statusCode <= 0;
    }
}
