package selvonex.fishingweather;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import selvonex.fishingweather.specialUtils.CityList;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.specialUtils.VoteDialog;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.DevLog;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.TimeHelper;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Groups the start-up load, refresh, spinner animation and auto-update steps; every method
     * reads and writes the enclosing activity's fields for the slot selected by cityNumber.
     */
    private class LoadUpdateWeather{
        Timer timer;

        void setCurrentDate() {
            textViewCurrentWeather[0].setText(textRemake.sizeColorMainMenu(getString(R.string.date), timeHelper.getWeekdayDate()));

            // cityNumber indexes the six-entry key arrays, so it must stay within 0..5 or every
            // lookup below throws.
            long lastOpen = storageManager.loadLong(lastOpenData[cityNumber]);

            // Saved data younger than two days: dates are counted from now
            long future = lastOpen + (24 * 3_600_000 * 2);

            // When the saved time is older than two days, the forecast dates stay anchored to that
            // saved time so they match the stored data rather than today.
            if (future > timeHelper.getUnix()) {
                lastOpen = timeHelper.getUnix();
            }

            // Five days are filled, so dateWeather and date must each hold at least five entries.
            for (int i = 0; i < 5; i++) {
                dateWeather[i] = timeHelper.getDayMonthFromUnix(lastOpen, i);
                MainActivity.this.date[i] = timeHelper.getWeekdayAndDayMonthFromUnix(lastOpen, i);
            }
        }

        void loadWeatherAndGeoData(Context context) {
            citySearchMethods.setWhiteCircleIndicators();

            // Nothing is loaded while change_language_recreate is nonzero, leaving the screen to
            // the language-change recreation path.
            if (storageManager.loadInt(StorageManager.Keys.change_language_recreate) == 0) {
                // An empty primary city key means no city was ever saved, so the location path in
                // the else branch is taken instead.
                if (!storageManager.load(StorageManager.Keys.city).isEmpty()) {
                    // The presence checks below test only the first slot's keys, while the data is
                    // read from the slot chosen by cityNumber.
                    cityName = storageManager.load(cityData[cityNumber]);

                    if (storageManager.contains(StorageManager.Keys.geomagnetic)) {
                        geomagnetic.parsingData(storageManager.load(StorageManager.Keys.geomagnetic));
                    } else {
                        geomagnetic.updateData();
                    }

                    if (storageManager.contains(StorageManager.Keys.jsonsave_google)) {
                        try {
                            // The flag is set before parsing, so it stays true even when parsing
                            // throws and the fallback geocodes by name.
                            cityInOfflineDataBase = true;
                            geocoding.parsingAndProcessingData(true, new JSONObject(storageManager.load(geoData[cityNumber])));
                        } catch (Exception e) {
                            geocoding.googleGeoCoding(true, cityName);
                        }
                    } else {
                        geocoding.googleGeoCoding(true, cityName);
                    }

                    if (storageManager.contains(StorageManager.Keys.jsonsave_current)) {
                        try {
                            // Index of the weather service the saved data came from
                            int which = storageManager.loadb8BeforeInt(previousCityData[cityNumber]);

                            // Each failure branch sets isWeatherNeedUpdate and geocodes again, so
                            // one missing or corrupt block can start several geocoding requests in
                            // a single load.
                            if (which == 0)
                                weatherService1.parsingCurrentWeather(new JSONObject(storageManager.load(currentWeatherData[cityNumber])));
                            else if (which == 1)
                                weatherService2.parsingWeather(new JSONObject(storageManager.load(currentWeatherData[cityNumber])));
                            else if (which == 2)
                                weatherService3.parsingWeather(new JSONObject(storageManager.load(currentWeatherData[cityNumber])));
                        } catch (Exception e) {
                            isWeatherNeedUpdate = true;
                            geocoding.googleGeoCoding(true, cityName);
                        }
                    } else {
                        isWeatherNeedUpdate = true;
                        geocoding.googleGeoCoding(true, cityName);
                    }

                    if (storageManager.contains(StorageManager.Keys.jsonsave_forecast)) {
                        try {
                            int which = storageManager.loadb8BeforeInt(previousCityData[cityNumber]);

                            // Forecast is parsed from storage only for service 0; the other
                            // services take it from the single document parsed above.
                            if (which == 0)
                                weatherService1.parsingForecastWeather(new JSONObject(storageManager.load(forecastWeatherData[cityNumber])));
                        } catch (Exception e) {
                            isWeatherNeedUpdate = true;
                            geocoding.googleGeoCoding(true, cityName);
                        }
                    } else {
                        isWeatherNeedUpdate = true;
                        geocoding.googleGeoCoding(true, cityName);
                    }
                } else {
                    // Request code 1 identifies this permission request when the result comes back
                    // to the activity.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    } else {
                        // The spinner starts before the GPS check, so the disabled-GPS path must
                        // stop it elsewhere.
                        startUpdateAnimation();

                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            startGpsRequest();
                        } else {
                            showGPSDisabledAlertToUser();
                        }
                    }
                }
            }
        }

        void refreshWeather() {
            startUpdateAnimation();
            isWeatherNeedUpdate = true;
            // The error counter is reset so each manual or automatic refresh starts from zero
            // failures.
            errorHub = 0;

            if (storageManager.contains(StorageManager.Keys.jsonsave_google)) {
                try {
                    cityInOfflineDataBase = true;
                    geocoding.parsingAndProcessingData(true, new JSONObject(storageManager.load(geoData[cityNumber])));
                } catch (Exception ignored) {
                }
            } else {
                // When no city is known, a fallback name from CityList is used so geocoding always
                // receives a non-empty name.
                if (storageManager.load(StorageManager.Keys.city).isEmpty() || cityName == null || cityName.isEmpty()) {
                    cityName = cityList.errorCityAtStart();
                }
                geocoding.googleGeoCoding(true, cityName);
            }
        }

        void startUpdateAnimation() {
            // The timer keeps replaying the one-second spin while this flag is true; clearing it
            // stops the spin at the next tick.
            animationRepeat = true;

            ImageView actionbarRefresh = findViewById(R.id.actionbar_refresh);
            AnimationSet animSet = new AnimationSet(true);
            animSet.setInterpolator(new DecelerateInterpolator());
            animSet.setFillAfter(true);
            animSet.setFillEnabled(true);

            // A full counter-clockwise turn about the view's centre, lasting one second to match
            // the timer period.
            RotateAnimation animation = new RotateAnimation(0.0f, -360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(1000);
            animation.setFillAfter(false);
            animSet.addAnimation(animation);
            actionbarRefresh.startAnimation(animSet);

            // Each call creates a new timer without cancelling the earlier one, and
            // expressStopAnimation cancels only the latest.
            timer = new Timer();
            timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // The timer runs on a background thread, so view changes are posted to
                            // the UI thread.
                            runOnUiThread(() -> {
                                if (!animationRepeat) {
                                    actionbarRefresh.clearAnimation();
                                    timer.cancel();
                                    timer.purge();
                                } else {
                                    actionbarRefresh.startAnimation(animSet);
                                }
                            });
                        }
                    }, 1000, 1000);
        }

        /**
         * Stops the spin immediately rather than waiting for the next timer tick.
         */
        void expressStopAnimation(){
            animationRepeat = false;
            findViewById(R.id.actionbar_refresh).clearAnimation();
            // The timer is null when no animation was ever started.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        }

        void autoUpdate() {
            // Auto-update runs only when a city is saved, b3 is 0 and no language recreation is
            // pending.
            if (!storageManager.load(StorageManager.Keys.city).isEmpty() && storageManager.loadInt(StorageManager.Keys.b3) == 0 && storageManager.loadInt(StorageManager.Keys.change_language_recreate) == 0) {
                long lastOpen = converter.stringToLong(storageManager.load(lastOpenData[cityNumber]));
                // The weather is refreshed when the last open was more than one hour (3_600_000
                // ms) ago.
                long actualOpen = lastOpen + 1_000 * 60 * 60;

                if (actualOpen < System.currentTimeMillis()) {
                    DevLog.print(("Автообновление погодных данных"));
                    refreshWeather();
                } else {
                    DevLog.print(("Автообновление погоды не требуется, оно было в " + timeHelper.unixToTime24(lastOpen)));
                }
            }
        }

        void rateApp(Context context) {
            if (!storageManager.load(StorageManager.Keys.city).isEmpty()) {
                int vote = storageManager.loadInt(StorageManager.Keys.vote);

                vote++;
                // The vote dialog appears only when the counter reaches exactly 3; the counter
                // still grows after that, so the dialog never returns.
                if (vote == 3)
                    new VoteDialog(context).dialogVote();
                storageManager.save(StorageManager.Keys.vote, vote);
            }
        }
    }

    private record ItemSlideMenu1(int imgId, String title) {
    }

    private record ItemSlideMenu(int imgId, String title) {
    }

    /**
     * Each key array has one entry per city slot, six in all, indexed by cityNumber; the order
     * must stay aligned across arrays.
     */
    public static final StorageManager.Item[] geoData = {StorageManager.Keys.jsonsave_google, StorageManager.Keys.jsonsave_google1, StorageManager.Keys.jsonsave_google2, StorageManager.Keys.jsonsave_google3, StorageManager.Keys.jsonsave_google4, StorageManager.Keys.jsonsave_google5};
    private static final StorageManager.Item[] cityData = {StorageManager.Keys.city, StorageManager.Keys.city1, StorageManager.Keys.city2, StorageManager.Keys.city3, StorageManager.Keys.city4, StorageManager.Keys.city5};
    public static final StorageManager.Item[] lastOpenData = {StorageManager.Keys.last_open, StorageManager.Keys.last_open1, StorageManager.Keys.last_open2, StorageManager.Keys.last_open3, StorageManager.Keys.last_open4, StorageManager.Keys.last_open5};
    private static final StorageManager.Item[] currentWeatherData = {StorageManager.Keys.jsonsave_current, StorageManager.Keys.jsonsave_current1, StorageManager.Keys.jsonsave_current2, StorageManager.Keys.jsonsave_current3, StorageManager.Keys.jsonsave_current4, StorageManager.Keys.jsonsave_current5};
    private static final StorageManager.Item[] previousCityData = {StorageManager.Keys.b8_before, StorageManager.Keys.b8_before1, StorageManager.Keys.b8_before2, StorageManager.Keys.b8_before3, StorageManager.Keys.b8_before4, StorageManager.Keys.b8_before5};

    private StorageManager storageManager;
    private Converter converter;
    private TextRemake textRemake;
    private LocationManager locationManager;
    private TimeHelper timeHelper;
    private CityList cityList;
    private Geomagnetic geomagnetic;

    private boolean animationRepeat;

    private String cityName;

    private int cityNumber;

    private int errorHub;
    private boolean isWeatherNeedUpdate;

    private WeatherService1 weatherService1;
    private WeatherService2 weatherService2;
    private WeatherService3 weatherService3;
    private Geocoding geocoding;

    private final String[] dateWeather;
    private final String[] date;

    private TextView[] textViewCurrentWeather;

    private CitySearchMethods citySearchMethods;
    private boolean cityInOfflineDataBase;
}
