/*
 * Chooses a Chartboost banner size for a request. resolveSize takes width and height from the
 * server extras as strings, or else from the local extras as integers. findBestSize then rejects
 * sizes larger than the screen in density-independent units. Among the three SDK sizes accepted by
 * FitsInSizeFilter for the requested size, it picks the one with the largest area. A null result
 * makes the adapter fail the request as invalid.
 */
package com.yandex.mobile.ads.mediation.chartboost;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chartboost.sdk.ads.Banner;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;

public final class BannerSizeResolver {

    public final BannerSizeCalculator sizeProvider;

    public BannerSizeResolver() {
        this(new BannerSizeCalculator());
    }

    public BannerSizeResolver(final BannerSizeCalculator sizeProvider) {
        this.sizeProvider = sizeProvider;
    }

    @Nullable
    public final Banner.BannerSize resolveSize(@NonNull final ChartboostMediationDataParser request) {
        // A missing value, or one that does not parse as an int such as "320px", leaves this
        // dimension null.
        Integer serverWidth;
        try {
            final String value = (String) request.serverExtras.get("width");
            if (value != null) {
                serverWidth = Integer.parseInt(value);
            } else {
                serverWidth = null;
            }
        } catch (Exception e) {
            serverWidth = null;
        }
        Integer serverHeight;
        try {
            final String value = (String) request.serverExtras.get("height");
            if (value != null) {
                serverHeight = Integer.parseInt(value);
            } else {
                serverHeight = null;
            }
        } catch (Exception e) {
            serverHeight = null;
        }
        // The server values are used only when both parse. If, say, only the server width is
        // present, both local values are used instead.
        Integer localWidth = null;
        try {
            // A local value that is not an Integer, for example the string "320", throws
            // ClassCastException here and leaves the dimension null.
            localWidth = (Integer) request.localExtras.get("width");
        } catch (Exception e) {
            // not an integer value, size stays unknown
        }
        Integer localHeight = null;
        try {
            localHeight = (Integer) request.localExtras.get("height");
        } catch (Exception e) {
            // not an integer value, size stays unknown
        }
        // The size from the server extras takes precedence over the local one
        return serverWidth != null && serverHeight != null
                ? findBestSize(serverWidth, serverHeight)
                : findBestSize(localWidth, localHeight);
    }

    public final @Nullable Banner.BannerSize findBestSize(
            @Nullable final Integer adWidth,
            @Nullable final Integer adHeight
    ) {
        // If either dimension is missing, no size can be chosen.
        if (adWidth == null || adHeight == null) {
            return null;
        }

        final BannerSizeKey adSize = new BannerSizeKey(adWidth, adHeight);

        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Pixels are divided by density and rounded. For example, 1080 px at density 2.625 gives
        // 411, so a requested width of 728 returns null on that screen.
        final int screenWidth = MathKt.roundToInt(displayMetrics.widthPixels / displayMetrics.density);
        final int screenHeight = MathKt.roundToInt(displayMetrics.heightPixels / displayMetrics.density);
        if (adWidth > screenWidth || adHeight > screenHeight) {
            return null;
        }

        final List<Banner.BannerSize> availableBannerSizes = CollectionsKt.listOf(
                Banner.BannerSize.LEADERBOARD,
                Banner.BannerSize.MEDIUM,
                Banner.BannerSize.STANDARD
        );
        // For this three-element list, coerceAtLeast raises the computed map capacity to 16.
        final int width = CollectionsKt.collectionSizeOrDefault(availableBannerSizes, 10);
        final int x = MapsKt.mapCapacity(width);
        final int capacity = RangesKt.coerceAtLeast(x, 16);
        final Map<BannerSizeKey, Banner.BannerSize> sizesMap = new LinkedHashMap<>(capacity);
        // The LinkedHashMap keeps the insertion order LEADERBOARD, MEDIUM, STANDARD, and that
        // order decides ties below.
        for (final Banner.BannerSize availableBannerSize : availableBannerSizes) {
            final BannerSizeKey bannerSizeKey = new BannerSizeKey(
                    availableBannerSize.getWidth(),
                    availableBannerSize.getHeight()
            );
            sizesMap.put(bannerSizeKey, availableBannerSize);
        }

        final Set<BannerSizeKey> sizeKeys = sizesMap.keySet();
        final Iterator<BannerSizeKey> sizesNotGreater = SequencesKt.filter(
                CollectionsKt.asSequence(sizeKeys),
                new FitsInSizeFilter(adSize)
        ).iterator();

        // The largest fitting size by area wins
        BannerSizeKey selectedSize = null;
        // Because of the strict less-than, the earliest candidate wins when two areas tie; if
        // nothing passes the filter, the result is null.
        if (sizesNotGreater.hasNext()) {
            selectedSize = sizesNotGreater.next();
            int maxArea = selectedSize.area;
            while (sizesNotGreater.hasNext()) {
                final BannerSizeKey candidate = sizesNotGreater.next();
                if (maxArea < candidate.area) {
                    selectedSize = candidate;
                    maxArea = candidate.area;
                }
            }
        }

        // A new key built from the same width and height equals the stored key, so this lookup
        // finds the SDK size it came from.
        return selectedSize != null
                ? sizesMap.get(selectedSize)
                : null;
    }
}
