/*
 * RemoteCall that sends the stored AccountChangeEventsRequest to zze on the connected client's zzp
 * service. The zzz callback it passes later forwards the Status, the AccountChangeEventsResponse
 * and the task source to zzab.zzf.
 */
package com.google.android.gms.internal.auth;

import com.google.android.gms.auth.AccountChangeEventsRequest;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzu implements RemoteCall {
    public final zzab zza;
    public final AccountChangeEventsRequest zzb;

    public zzu(zzab client, AccountChangeEventsRequest parcel) {
        this.zza = client;
        this.zzb = parcel;
    }

    @Override
    public final void accept(Object apiClient, Object taskSource) {
        GmsClient gmsClient = (zzi) apiClient;
        TaskCompletionSource source = (TaskCompletionSource) taskSource;
        ((zzp) gmsClient.getService()).zze(new zzz(this.zza, source), this.zzb);
    }
}
