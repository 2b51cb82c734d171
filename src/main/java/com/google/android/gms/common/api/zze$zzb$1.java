/*
 * Defers handling of a ResolveAccountResponse: run passes the stored response and zze instance to
 * the static accessor access$2300, on whichever thread executes this Runnable.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.internal.ResolveAccountResponse;

class zze$zzb$1
implements Runnable {
    final zze$zzb c;
    final zze a;
    final ResolveAccountResponse b;

    zze$zzb$1(zze$zzb resolveAccountCallback, zze apiClientImpl, ResolveAccountResponse resolveAccountResponse) {
        this.c = resolveAccountCallback;
        this.a = apiClientImpl;
        this.b = resolveAccountResponse;
    }

    @Override
    public void run() {
        zze.access$2300(this.a, this.b);
    }
}
