/*
 * Relays SDK initialization results to the listener b. On success it sets a.c to true before
 * calling b.onSuccess, and on error it passes the SDK error code and message to b.a.
 */
package com.yandex.mobile.ads.mediation.maticoo;

import com.maticoo.sdk.core.InitCallback;

public final class zmf implements InitCallback {
    public final zmh a;
    public final f b;

    public zmf(zmh state, f listener) {
        this.a = state;
        this.b = listener;
    }

    @Override
    public final void onSuccess() {
        this.a.c.set(true);
        this.b.onSuccess();
    }

    @Override
    public final void onError(com.maticoo.sdk.utils.error.InternalError error) {
        this.b.a(error.getErrorCode(), error.getErrorMessage());
    }
}
