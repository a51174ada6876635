/*
 * Stores the r0 callback as the function a; the Context and zmu arguments are not stored.
 */
package com.yandex.mobile.ads.mediation.maticoo;

import android.content.Context;

import kotlin.jvm.functions.Function1;

public final class zmo {
    public final Function1 a;

    public zmo(Context context, zmu contextHolder, r0 callback) {
        this.a = callback;
    }
}
