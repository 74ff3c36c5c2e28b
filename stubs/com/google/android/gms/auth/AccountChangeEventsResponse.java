// Stand-in for the Play services auth response parcel (play-services-auth-base, whose served .aar
// also holds this project's own com.google.android.gms.internal.auth classes): carries the value
// the service answers with.
package com.google.android.gms.auth;

public final class AccountChangeEventsResponse {
    public final String value;

    public AccountChangeEventsResponse(String value) {
        this.value = value;
    }
}
