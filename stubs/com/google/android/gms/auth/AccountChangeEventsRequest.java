// Stand-in for the Play services auth request parcel (play-services-auth-base, whose served .aar
// also holds this project's own com.google.android.gms.internal.auth classes): carries the value
// sent to the service.
package com.google.android.gms.auth;

public final class AccountChangeEventsRequest {
    public final String value;

    public AccountChangeEventsRequest(String value) {
        this.value = value;
    }
}
