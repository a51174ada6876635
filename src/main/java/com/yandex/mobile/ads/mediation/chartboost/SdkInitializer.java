/*
 * Applies consent settings to Chartboost and starts the SDK at most once per process. On every
 * call, initialize turns the optional GDPR and COPPA flags into Chartboost consent objects. It
 * then uses a static AtomicBoolean so only the first caller goes on to startSdk. startSdk requests
 * a start only if Chartboost does not already report itself started, and it passes the start
 * result to logStartError.
 */
package com.yandex.mobile.ads.mediation.chartboost;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.COPPA;
import com.chartboost.sdk.privacy.model.GDPR;

import j$.util.Objects;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SdkInitializer {

    // Makes sure the SDK start is requested only once per process
    @NonNull
    public static final AtomicBoolean initialized = new AtomicBoolean();

    @NonNull
    public final ChartboostPrivacySettings privacySettings;

    public SdkInitializer(@NonNull final ChartboostPrivacySettings privacySettings) {
        this.privacySettings = privacySettings;
    }


    @MainThread
    public final void initialize(
            @NonNull final Context context,
            @NonNull final String appId,
            @NonNull final String appSignature,
            @Nullable final Boolean consentData,
            @Nullable final Boolean coppa
    ) {
        // Consent calls use the application context, while startSdk receives the context exactly
        // as passed.
        final Context applicationContext = context.getApplicationContext();
        // A null flag leaves that consent untouched; true maps to BEHAVIORAL and false to
        // NON_BEHAVIORAL.
        if (consentData != null) {
            final GDPR.GDPR_CONSENT consent = consentData.booleanValue()
                    ? GDPR.GDPR_CONSENT.BEHAVIORAL
                    : GDPR.GDPR_CONSENT.NON_BEHAVIORAL;
            Chartboost.addDataUseConsent(applicationContext, new GDPR(consent));
        }
        // A non-null COPPA flag is passed to the SDK as it is.
        if (coppa != null) {
            final boolean coppaValue = coppa;
            Chartboost.addDataUseConsent(applicationContext, new COPPA(coppaValue));
        }

        final boolean haveDefaultValue = false;
        // compareAndSet switches false to true for exactly one caller, even across threads.
        // Nothing in this class clears the flag, so later calls, even with another app ID, only
        // update consent.
        if (initialized.compareAndSet(haveDefaultValue, true)) {
            startSdk(context, appId, appSignature);
        }
    }


    public static void startSdk(
            @NonNull final Context context,
            @NonNull final String appId,
            @NonNull final String appSignature
    ) {
        // A second guard: if the SDK is already started in this process, no new start request is
        // made.
        if (!Chartboost.isSdkStarted()) {
            final StartCallback startCallback = new StartCallback() {
                @Override
                public void onStartCompleted(StartError startError) {
                    logStartError(appId, appSignature, startError);
                }
            };

            // The start outcome arrives later through startCallback, whose error argument may be
            // null.
            Chartboost.startWithAppId(
                    context,
                    appId,
                    appSignature,
                    startCallback
            );
        }
    }

    public static void logStartError(
            @NonNull final String appId,
            @NonNull final String appSignature,
            @Nullable final StartError startError
    ) {
        // The error details are read but not reported anywhere
        if (startError != null) {
            final StartError.Code code = startError.getCode();
            final Throwable error = startError.getException();
            if (error != null) {
                error.getMessage();
            }
            Objects.toString(code);
            final Throwable exception = startError.getException();
            if (exception != null) {
                exception.getMessage();
            }
        }
    }

}
