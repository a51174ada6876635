package selvonex.fishingweather;

import android.app.Activity;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.utils.DevLog;
import selvonex.fishingweather.utils.Size;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends AppCompatActivity {
    private final Handler handlerYandex = new Handler();
    private ConstraintLayout constraintLayout;
    private BannerAdView mBannerAdView;

    private Size size;
    private FishParameters fishParameters;

    boolean yadsTimesOver = false, yadsPause = true, yadsClose = true;

    private class CitySearchMethods {

        private boolean checkWrongWords(String cityName) {
            String lowerCaseCityName = cityName.toLowerCase();

            // These word roots are matched as substrings of the lowercased name. A root such as
            // "погод" therefore catches every grammatical form of that word.
            String[] wrongWords = new String[]{"река", "залив", "море", "прогноз", "погод", "рiчка"};
            for (String wrongWord : wrongWords) {
                if (lowerCaseCityName.contains(wrongWord)) return true;

            }

            // A city name that matches a fish name once whitespace is stripped is also rejected.
            // The user text is only lowercased and is not stripped, so it has to be typed without
            // spaces to match.
            for (int i = 0; i < fishParameters.length(); i++) {
                if (cityName.toLowerCase().equals(fishParameters.fishName()[i][0].toLowerCase().replaceAll("\\s", "").trim())) {
                    return true;
                }
            }

            return false;
        }

    }

    private class ADS {
        private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

        /**
         * This method clears all three flags before the consent flow starts, so the first loaded
         * banner schedules its reload.
         */
        private void startAdvertising(Activity activity) {

            MobileAds.initialize(activity, () -> {
            });
            // Lets the banner be reloaded once the delay after the previous banner has passed
            yadsPause = false;
            // Lets a reload be scheduled after each loaded banner
            yadsClose = false;
            /*
              Indicates that the time allotted for the current banner has come to an end
             */
            yadsTimesOver = false;

            consentGDPRcheck(activity);

        }

        private void consentGDPRcheck(Activity activity) {
            // Set tag for under age of consent. Here false means users are not under age
            // of consent.
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
            consentInformation.requestConsentInfoUpdate(
                    activity,
                    params,
                    () -> {
                        // The consent information state was updated; show the form if required.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                activity,
                                loadAndShowError -> {
                                    if (loadAndShowError != null) {
                                        // Consent gathering failed.
                                        DevLog.print(loadAndShowError.getErrorCode() + ": " + loadAndShowError.getMessage());
                                    }

                                    // This check runs whether or not the form failed to load or
                                    // show. Consent stored from before can still allow ads.
                                    if (consentInformation.canRequestAds()) {
                                        advertisingYandex(activity, R.string.yandexSimpleBannerId);
                                    }
                                }
                        );
                    },
                    requestConsentError -> {
                        // Consent information update failed.
                        DevLog.print(requestConsentError.getErrorCode() + ": " + requestConsentError.getMessage());
                    }
            );

            // Consent obtained in the previous session can be used to request ads
            // while the consent information is being updated.
            if (consentInformation.canRequestAds()) {
                advertisingYandex(activity, R.string.yandexSimpleBannerId);
            }

        }

        private void advertisingYandex(Activity activity, int ID) {

            try {

                // The setup is posted so that it runs on the UI thread after layout, whichever
                // thread the consent callback came from.
                constraintLayout.post(() -> {
                    // Only one banner setup may run at a time: the consent callback and the direct
                    // check in consentGDPRcheck can both reach this point, and the first one to
                    // get here wins. Both calls pass the same simple banner ID.
                    if (isMobileAdsInitializeCalled.getAndSet(true)) {
                        return;
                    }

                    mBannerAdView = findViewById(R.id.banner_ad_view);
                    mBannerAdView.setAdUnitId(getString(ID));

                    // Both dimensions are converted from px to dp. The width is the full screen
                    // width, and the height is taken from banner_ad_view_back, which is why this
                    // runs inside post(). Before the first layout pass that view reports a height
                    // of 0.
                    mBannerAdView.setAdSize(BannerAdSize.inlineSize(activity, (int)size.pxToDp(size.getScreenWidth()), (int)size.pxToDp(findViewById(R.id.banner_ad_view_back).getHeight())));

                    mBannerAdView.setBannerAdEventListener(new BannerAdEventListener() {
                        @Override
                        public void onAdLoaded() {

                            if (!yadsClose) {
                                // Each loaded banner schedules the next load 35000 ms later. If
                                // the activity is paused when that time runs out, the reload is
                                // skipped and yadsTimesOver records it.
                                handlerYandex.postDelayed(
                                        () -> {

                                            if (!yadsPause)
                                                mBannerAdView.loadAd(new AdRequest.Builder().build());
                                            else yadsTimesOver = true;
                                        }, 35000);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(AdRequestError adRequestError) {

                            // The fallback runs only when the simple banner fails, so a failed
                            // fallback banner does not start another setup. Without this check, a
                            // failing unit would keep retrying in an endless loop.
                            if (ID == R.string.yandexSimpleBannerId) {
                                // Allow the fallback banner to be set up
                                isMobileAdsInitializeCalled.set(false);
                                advertisingYandex(activity, R.string.yandexBannerId);
                            }
                        }

                        @Override
                        public void onAdClicked() {

                        }

                        @Override
                        public void onLeftApplication() {

                        }

                        @Override
                        public void onReturnedToApplication() {

                        }

                        @Override
                        public void onImpression(ImpressionData impressionData) {

                        }
                    });

                    mBannerAdView.loadAd(new AdRequest.Builder().build());

                });

            } catch (Exception exception) {

            }
        }

    }


}
