/*
 * Creates RewardedLoader instances whose collaborators are built lazily on first use. Those
 * collaborators are then shared by every loader this provider makes, and with the single provider
 * held in AdapterComponents they are shared process-wide. Each loader still gets its own
 * SdkVersionChecker.
 */
package com.yandex.mobile.ads.mediation.chartboost;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class RewardedAdFactoryProvider {

    public final Lazy<ChartboostPrivacySettings> privacySettings = LazyKt.lazy(ChartboostPrivacySettings::new);

    /**
     * Reads the lazily created privacy settings, so both objects come into existence on the first
     * loader request.
     */
    public final Lazy<SdkInitializer> sdkInitializer = LazyKt.lazy(
            () -> new SdkInitializer(privacySettings.getValue())
    );

    public final Lazy<ChartboostRewardedFactory> rewardedFactory = LazyKt.lazy(ChartboostRewardedFactory::new);
    public final Lazy<MediationFactory> mediationFactory = LazyKt.lazy(MediationFactory::new);
    public final Lazy<AdCacheHelper> cacheHelper = LazyKt.lazy(AdCacheHelper::new);


    @MainThread
    @NonNull
    public final RewardedLoader createRewardedAdLoader(@NonNull Context context) {
        return new RewardedLoader(
                context,
                sdkInitializer.getValue(),
                rewardedFactory.getValue(),
                mediationFactory.getValue(),
                cacheHelper.getValue(),
                new SdkVersionChecker()
        );
    }

}
