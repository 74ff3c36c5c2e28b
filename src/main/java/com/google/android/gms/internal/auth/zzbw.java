package com.google.android.gms.internal.auth;

/**
 * Request that zzt hands to the zzd service method; no field is read on this side.
 */
public final class zzbw {
}
