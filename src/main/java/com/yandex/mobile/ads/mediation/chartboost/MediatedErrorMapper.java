/*
 * Builds mediation request errors. It translates Chartboost cache error codes and offers
 * fixed-code helpers for invalid requests and internal failures. The translation and the
 * internal-error helper replace a null message with "Unknown reason".
 */
package com.yandex.mobile.ads.mediation.chartboost;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chartboost.sdk.events.CacheError;
import com.monetization.ads.mediation.base.MediatedAdRequestError;

public final class MediatedErrorMapper {

    @NonNull
    public static MediatedAdRequestError fromChartboostError(final int errorCode, @Nullable final String errorMessage) {
        // Starts from code 1, which is kept for INTERNAL and for any code that matches none of the
        // Chartboost codes checked below.
        int resultCode = 1;
        String resultMessage = "Unknown reason";
        if (errorMessage != null) {
            resultMessage = errorMessage;
        }
        final int internalErrorCode = CacheError.Code.INTERNAL.getErrorCode();
        // Compares against the SDK's CacheError values at run time. For example, the NO_AD_FOUND
        // code yields 4, while INTERNET_UNAVAILABLE, NETWORK_FAILURE and ASSET_DOWNLOAD_FAILURE
        // all yield 3.
        if (internalErrorCode == errorCode) {
            resultCode = 1;
        } else {
            final int internetUnavailableErrorCode = CacheError.Code.INTERNET_UNAVAILABLE.getErrorCode();
            if (internetUnavailableErrorCode == errorCode) {
                resultCode = 3;
            } else {
                final int networkFailureErrorCode = CacheError.Code.NETWORK_FAILURE.getErrorCode();
                if (networkFailureErrorCode == errorCode) {
                    resultCode = 3;
                } else {
                    final int noAdFoundErrorCode = CacheError.Code.NO_AD_FOUND.getErrorCode();
                    if (noAdFoundErrorCode == errorCode) {
                        resultCode = 4;
                    } else {
                        final int assetDownloadErrorCode = CacheError.Code.ASSET_DOWNLOAD_FAILURE.getErrorCode();
                        if (assetDownloadErrorCode == errorCode) {
                            resultCode = 3;
                        }
                    }
                }
            }
        }
        return new MediatedAdRequestError(resultCode, resultMessage);
    }


    @NonNull
    public static MediatedAdRequestError createInvalidRequestError(
            @NonNull final String reason
    ) {
        // Always code 2, with the caller's reason used as the message unchanged.
        return new MediatedAdRequestError(2, reason);
    }

    @NonNull
    public static MediatedAdRequestError createInternalError(@Nullable final String message) {
        String resultMessage = "Unknown reason";
        if (message != null) {
            resultMessage = message;
        }
        return new MediatedAdRequestError(1, resultMessage);
    }
}
