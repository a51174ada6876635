// Stand-in for Yandex Mobile Ads (ad service): an ad request carries nothing.
package com.yandex.mobile.ads.common;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
