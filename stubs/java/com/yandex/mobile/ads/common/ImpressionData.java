// Stand-in for Yandex Mobile Ads (ad service): data of a shown ad (none is ever shown).
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
