/*
 * Builds the adapter description for the mediation layer from a fixed adapter version, the network
 * name "chartboost" and the Chartboost SDK version, which is read fresh on each call.
 */
package com.yandex.mobile.ads.mediation.chartboost;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.chartboost.sdk.Chartboost;
import com.monetization.ads.mediation.base.MediatedAdapterInfo;

import kotlin.text.StringsKt;

public final class AdapterInfoProvider {


    @NonNull
    public final ChartboostSdkVersionProvider sdkVersionSource;


    public AdapterInfoProvider(@NonNull final ChartboostSdkVersionProvider sdkVersionSource) {
        this.sdkVersionSource = sdkVersionSource;
    }


    @MainThread
    @NonNull
    public final MediatedAdapterInfo buildAdapterInfo() {
        final String adapterInfoVersion = "9.3.1.27";
        final MediatedAdapterInfo.Builder builder = new MediatedAdapterInfo.Builder();
        builder.setAdapterVersion(adapterInfoVersion);
        builder.setNetworkName("chartboost");
        String networkSdkVersion = null;
        // Any Throwable from the SDK call is swallowed, so building the info never fails because
        // of it; the version then counts as unknown.
        try {
            networkSdkVersion = Chartboost.getSDKVersion();
        } catch (Throwable error) {
            // version stays unknown
        }
        // A null or blank version, such as "  ", is reported as the four-letter string "null"
        // instead of being left unset.
        final boolean isVersionEmpty = networkSdkVersion == null
                || StringsKt.isBlank(networkSdkVersion);
        String versionValue = "null";
        if (!isVersionEmpty) {
            versionValue = networkSdkVersion;
        }
        builder.setNetworkSdkVersion(versionValue);
        return builder.build();
    }

}
