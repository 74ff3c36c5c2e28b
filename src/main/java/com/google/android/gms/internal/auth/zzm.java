package com.google.android.gms.internal.auth;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

import u2c8u674.u2bd_2;

/**
 * Callback that receives a status together with a response object from a remote service call.
 */
public interface zzm extends IInterface {
    void zzb(Status status, u2bd_2 response);
}
