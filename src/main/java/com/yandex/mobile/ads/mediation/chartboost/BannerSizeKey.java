/*
 * Immutable width and height pair with value equality and a precomputed area, which is used to
 * rank candidate sizes. Equality and hashing ignore area, since area follows from the other two.
 */
package com.yandex.mobile.ads.mediation.chartboost;

public final class BannerSizeKey {

    public final int area;

    public BannerSizeKey(int width, int height) {
        this.width = width;
        this.height = height;
        area = width * height;
    }

    @Override
    public final String toString() {
        return "BannerSize(width = " + width + ", height = " + height + ")";
    }

    @Override
    public final boolean equals(final Object other) {
        if (!(other instanceof BannerSizeKey)) {
            return false;
        } else {
            BannerSizeKey that = (BannerSizeKey) other;
            return this.width == that.width && this.height == that.height;
        }
    }

    @Override
    public final int hashCode() {
        // Example: 300 by 250 hashes to 300 * 31 + 250 = 9550 and has area 75000.
        return this.width * 31 + this.height;
    }

    public final int width;
    public final int height;

}
