package selvonex.fishingweather;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.ConnectionFeatures;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.DevLog;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.Units;
import selvonex.fishingweather.utils.Utils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private Utils utils;
    private final Handler handler = new Handler();
    private final Handler handlerGpsWait = new Handler();
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private WeatherService1 weatherService1;
    private WeatherService2 weatherService2;
    private WeatherService3 weatherService3;
    private Geocoding geocoding;
    private AutoCompleteTextView editTextCity;
    private TextView textViewLastUpdate, textViewArchive, textViewWaves;
    private TextView[] textViewCurrentWeather;
    private Size size;
    private Dialog dialogNewUpdate;
    String lastDataUpDateState;
    private ConnectionFeatures connectionFeatures;
    private final Handler handlerYandex = new Handler();
    boolean yadsTimesOver = false, yadsPause = true, yadsClose = true;
    private LocationListener listenerGPS, listenerNetwork;
    private LocationManager locationManager;
    private LoadUpdateWeather loadUpdateWeather;
    private double[] latLon;
    private String gpsCoordinates;
    boolean gpsListenerActive;
    private final String[][] weatherData;
    private final int[] weatherIcon;
    private static ViewPager mViewPager;
    private final String[] arrayWindDegreesTranslate;
    private CitySearchMethods citySearchMethods;
    private int cityNumber;
    private boolean isWeatherNeedUpdate;
    private static final StorageManager.Item[] cityData=
            {StorageManager.Keys.city,
                    StorageManager.Keys.city1,
                    StorageManager.Keys.city2,
                    StorageManager.Keys.city3,
                    StorageManager.Keys.city4,
                    StorageManager.Keys.city5};
    public static final StorageManager.Item lastOpenData[] = {
    StorageManager.Keys.last_open,
    StorageManager.Keys.last_open1,
    StorageManager.Keys.last_open2,
    StorageManager.Keys.last_open3,
    StorageManager.Keys.last_open4,
    StorageManager.Keys.last_open5
    };
    private final String[] klevInfo;
    private CustomToast customToast;
    private FishMethods fishMethods;
    private String ownFishingForecastSplitPrevious;
    private final int[] enabledNibbleFactors;
    private boolean animationRepeat;
    public int wavesFragment;
    private PagerTabStripAdapter pagerTabStripAdapter;
    private int enadbleGpsResumeParameter;
    private boolean isSearchViewsActive, isNewWindowOpenActive;
    private int errorHub;
    private String[] errorsOnForecast;
    private Converter converter;
    private Units units;
    private double pressureCorrectionFactor;
    private int pressureSensor;
    private int archiveDaysNumber;
    private TextRemake textRemake;
    private String lat, lng;
    private BannerAdView mBannerAdView;
    private StorageManager storageManager;

    void errorWeatherParsing(int apiNumber) {
        if (errorsOnForecast[0].equals("0")) {
            if (errorHub < 2) {
                // Fallback chain runs only when the first forecast slot failed, at most two extra
                // attempts (errorHub 0 and 1), and only if this city's data was saved within the
                // last hour (3600000 ms); older data is left as is.
                if (converter.stringToLong(storageManager.load(lastOpenData[cityNumber])) + 3600000L >= System.currentTimeMillis()) {
                    errorHub++;
                    // Each service hands off to the next: 0 tries service 2 with "lat,lng", 1
                    // tries service 3 with query-style coordinates, 2 goes back to service 1 for
                    // both current and forecast data.
                    if (apiNumber == 0) {
                        weatherService2.updateWeather(lat + "," + lng);
                    } else if (apiNumber == 1) {
                        weatherService3.updateWeather("lat=" + lat + "&lon=" + lng);
                    } else if (apiNumber == 2) {
                        weatherService1.updateCurrentWeather("lat=" + lat + "&lon=" + lng);
                        weatherService1.updateForecastWeather("lat=" + lat + "&lon=" + lng);
                    }
                }
            }
        } else if (errorsOnForecast[1].equals("0") || errorsOnForecast[2].equals("0")) {
            int dayTemp, dayVal;
            // Shift of 16 rows fills rows 25..40 from rows 9..24; shift of 8 fills rows 33..40
            // from rows 25..32. The loop runs up to 40 because the arrays hold 41 rows.
            if (errorsOnForecast[1].equals("0")) {
                dayTemp = 25;
                dayVal = 16;
            } else {
                dayTemp = 33;
                dayVal = 8;
            }
            for (int i = dayTemp; i < 41; ++i) {
                // Only the first 6 columns of each row are copied; icon and wind direction are
                // copied separately so the three arrays stay aligned.
                System.arraycopy(weatherData[i - dayVal], 0, weatherData[i], 0, 6);
                weatherIcon[i] = weatherIcon[i - dayVal];
                arrayWindDegreesTranslate[i] = arrayWindDegreesTranslate[i - dayVal];
            }
        }
    }
    void pressureSensor() {
        SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        sensorManager.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Converts the sensor reading in hPa to mmHg, for example 1013.25 / 1.333223684 ≈
                // 760.0.
                double conversion = event.values[0] / 1.333223684;
                // Offset between the device reading and the forecast's current pressure with its
                // correction factor removed. It is added to every row so the whole forecast moves
                // by the same amount.
                double mm = conversion - (converter.stringToDouble(weatherData[0][3]) - pressureCorrectionFactor);
                // Rows 1..40 are adjusted before row 0, because row 0 is still needed unchanged to
                // work out mm above.
                for (int i = 1; i < 41; ++i)
                    weatherData[i][3] = String.valueOf(converter.stringToDouble(weatherData[i][3]) + mm);
                weatherData[0][3] = String.valueOf(converter.stringToDouble(weatherData[0][3]) + mm);
                textViewCurrentWeather[1].setText(textRemake.sizeColorMainMenu(getString(R.string.pressure), units.pressure(weatherData[0][3],1, true)));
                // A single reading is enough, so the listener removes itself after the first event
                // and the offset is not applied twice.
                sensorManager.unregisterListener(this);
                // The adapter is set the first time only; after that a data refresh is signalled
                // so the pages redraw with the corrected pressure.
                if (mViewPager.getAdapter() == null)
                    mViewPager.setAdapter(pagerTabStripAdapter);
                else pagerTabStripAdapter.notifyDataSetChanged();
            }
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {}
        }, sensor, SensorManager.SENSOR_DELAY_UI);
    }
    private void dialogWeatherFactors(Activity activity) {
        utils.vibrate();
        isNewWindowOpenActive = true;
        Dialog dialogWeatherFactors = new Dialog(activity);
        dialogWeatherFactors.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWeatherFactors.setCancelable(true);
        dialogWeatherFactors.setContentView(R.layout.main_dialog_weather_factors);
        Window window = dialogWeatherFactors.getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView textViewHeadLine = dialogWeatherFactors.findViewById(R.id.textViewHeadLine);
        TextView textViewOk = dialogWeatherFactors.findViewById(R.id.textViewOK);
        ImageView[] imageViewNibbleFactorsViews = {
                (ImageView) dialogWeatherFactors.findViewById(R.id.i0),
                (ImageView) dialogWeatherFactors.findViewById(R.id.i1),
                (ImageView) dialogWeatherFactors.findViewById(R.id.i2),
                (ImageView) dialogWeatherFactors.findViewById(R.id.i3),
                (ImageView) dialogWeatherFactors.findViewById(R.id.i4),
                (ImageView) dialogWeatherFactors.findViewById(R.id.i5),
                (ImageView) dialogWeatherFactors.findViewById(R.id.i6),
                (ImageView) dialogWeatherFactors.findViewById(R.id.i7)};
        TextView[] textViewNibbleFactorsViews = {
                (TextView) dialogWeatherFactors.findViewById(R.id.t0),
                (TextView) dialogWeatherFactors.findViewById(R.id.t1),
                (TextView) dialogWeatherFactors.findViewById(R.id.t2),
                (TextView) dialogWeatherFactors.findViewById(R.id.t3),
                (TextView) dialogWeatherFactors.findViewById(R.id.t4),
                (TextView) dialogWeatherFactors.findViewById(R.id.t5),
                (TextView) dialogWeatherFactors.findViewById(R.id.t6),
                (TextView) dialogWeatherFactors.findViewById(R.id.t7)};
        // Dialog gets shorter for each disabled factor
        int dialogWidth = 560;
        // Each disabled factor takes 60 off the base width of 560, so with all eight disabled the
        // width is 80.
        for (int i = 0; i < 8; ++i)
            if (enabledNibbleFactors[i] == 0) dialogWidth -= 60;
        size.setSize(dialogWeatherFactors.findViewById(R.id.constraintLayout), dialogWidth, 340);
        size.setHeightAndTextSize(textViewHeadLine, 35, 16);
        size.setSizeAndTextSize(textViewOk, 25, 120, 14);
        for (int i = 0; i < 8; ++i) {
            size.setTextSize(textViewNibbleFactorsViews[i], 14);
            size.setPaddingRight(textViewNibbleFactorsViews[i],10);
            size.setWidth(imageViewNibbleFactorsViews[i],42);
            size.setPadding(imageViewNibbleFactorsViews[i],10,0,10,0);
        }
        for (int i = 0; i < 8; ++i)
            textViewNibbleFactorsViews[i].setText(klevInfo[i]);
        for (int i = 0; i < 8; ++i)
            if (enabledNibbleFactors[i] == 0) textViewNibbleFactorsViews[i].setVisibility(View.GONE);
        textViewOk.setOnClickListener(v -> {
            utils.vibrate();
            dialogWeatherFactors.dismiss();
        });
        dialogWeatherFactors.setOnDismissListener(dialog -> isNewWindowOpenActive=false);
        dialogWeatherFactors.show();
    }
    private void startGpsRequest() {
        // Resetting to 0 means "no fix yet"; the timeout below relies on latLon[0] still being 0.
        latLon = new double[]{0, 0};
        citySearchMethods.lockToolbarButtons(true);
        try {
            // The request goes ahead if either fine or coarse location is granted; with neither,
            // the method returns before any listener is registered or the timeout is scheduled.
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)&&(ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                return;
            }
            gpsListenerActive = true;
            // Both providers are asked at once with no minimum time or distance, so whichever
            // answers first can supply the fix.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listenerGPS);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listenerNetwork);
        } catch (Exception e) {
        }
        // Give up if no location arrives within 25 seconds
        handlerGpsWait.postDelayed(() -> {
            // A real fix at exactly latitude 0 would also be treated here as no fix.
            if (latLon[0] == 0) {
                gpsListenerActive = false;
                citySearchMethods.openSearchViews(true,500);
                customToast.toast(getString(R.string.mainGpsNotFoundCity));
                // Both listeners are removed on timeout so they do not keep running after the
                // search view has opened.
                locationManager.removeUpdates(listenerGPS);
                locationManager.removeUpdates(listenerNetwork);
            }
        }, 25000);
    }
    private void showGPSDisabledAlertToUser(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.mainGpsQuestion))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.mainOpenGpsSettings),(dialog, id) -> {
                    utils.vibrate();
                    // Value 2 tells onResume to check the GPS provider again when the user comes
                    // back from the settings screen.
                    enadbleGpsResumeParameter = 2;
                    try {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        customToast.toast(getString(R.string.error));
                    }
                })
                .setNegativeButton(getString(R.string.doNotTurnOn),(dialog, id) -> {
                    utils.vibrate();
                    animationRepeat=false;
                    // The search view only opens if no primary city is saved, so a user with a
                    // saved city keeps seeing the current weather.
                    if (storageManager.load(StorageManager.Keys.city).isEmpty()) {
                        citySearchMethods.openSearchViews(true,1000);
                    }
                    dialog.cancel();
                });
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 carries the chosen place's coordinates under "intent_choose_place"; the city
        // then goes into slot 0.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data.getExtras() != null) {
                latLon = new double[]{0, 0};
                loadUpdateWeather.startUpdateAnimation();
                isWeatherNeedUpdate=true;
                gpsCoordinates = data.getExtras().getString("intent_choose_place");
                geocoding.googleGeoCoding(false, gpsCoordinates);
                cityNumber = 0;
                citySearchMethods.setWhiteCircleIndicators();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 1: if permission is denied, the user is sent to manual city search instead.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadUpdateWeather.startUpdateAnimation();
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) startGpsRequest();
                else showGPSDisabledAlertToUser();
            } else {
                utils.vibrate();
                citySearchMethods.openSearchViews(true,500);
            }
        } else if (requestCode == 2) {
            // Request 2 sets enadbleGpsResumeParameter to 1 before showing the GPS prompt, while
            // request 1 leaves it unchanged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                latLon = new double[]{0, 0};
                loadUpdateWeather.startUpdateAnimation();
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) startGpsRequest();
                else {
                    enadbleGpsResumeParameter = 1;
                    showGPSDisabledAlertToUser();
                }
            }
        }
    }
    private class WeatherService3 {
        boolean newWeatherData = false;
        int[] stepData = new int[3];
        int[] tzHourAndMin = new int[2];
        void updateWeather(String latLon) {
            new Thread(() -> { DevLog.print("Прогноз погоды 3: запрос данных");
                String url = "https://api.met.no/weatherapi/locationforecast/2.0/compact?" + latLon;
                JSONObject jsonObject = connectionFeatures.getHttpJSON(url);
                String daySunInfoUrl = "https://api.met.no/weatherapi/sunrise/3.0/sun?"
                        + latLon
                        + "&date="
                        + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
                JSONObject daySunInfoJsonObject = connectionFeatures.getHttpJSON(daySunInfoUrl);
                if (jsonObject != null && daySunInfoJsonObject != null) {
                    handler.post(() -> {
                        DevLog.print("Прогноз погоды 3: (✓) данные получены");
                        citySearchMethods.lockToolbarButtons(false);
                        // Append the sun data to the forecast JSON as "astrodata"
                        String requestBrings = jsonObject.toString().substring(0, jsonObject.toString().length()-1) + "," + "\"astrodata\":" + daySunInfoJsonObject + "}";
                        // If the combined text cannot be parsed this stays null and is still
                        // passed to parsingWeather; the timestamp is saved either way.
                        JSONObject forecastWeatherJson=null;
                        try {
                            forecastWeatherJson = new JSONObject(requestBrings);
                        } catch (Exception e) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
                        }
                        // The save time is what the one-hour checks in errorWeatherParsing and
                        // onClickRefreshWeather compare against.
                        storageManager.save(lastOpenData[cityNumber], String.valueOf(System.currentTimeMillis()));
                        loadUpdateWeather.setCurrentDate();
                        newWeatherData=true;
                        parsingWeather(forecastWeatherJson);
                    });
                } else handler.post(() -> {
                    DevLog.print("Прогноз погоды 3: (X) ошибка получения данных");
                    citySearchMethods.lockToolbarButtons(false);
                });
            }).start();
        }
    }
    //Обновление интерфейса, настроенное на нажатия
    public void onClickMenu(View view) {
        utils.vibrate();
        if (isSearchViewsActive) {
            utils.hideKeyboard(this);
        } else if (drawerLayout.isDrawerOpen(Gravity.START)) drawerLayout.closeDrawer(Gravity.START);
        else {
            drawerLayout.closeDrawer(Gravity.END);
            drawerLayout.openDrawer(Gravity.START);
        }
    }
    public void onClickCity(View view) {
        utils.vibrate();
        int mLastCityId = cityNumber;
        // Cycles through slots 1..5, for example 5 gives 1 and 0 gives 1. Slot 0 is reached only
        // through the fallback below.
        cityNumber = (cityNumber %5)+1;
        // An empty next slot sends the cycle back to slot 0 when starting from 0, and otherwise to
        // slot 1.
        if (storageManager.load(cityData[cityNumber]).isEmpty()) {
            if (mLastCityId == 0) cityNumber = 0;
            else cityNumber = 1;
        }
        // Weather is reloaded only when the slot really changes, so tapping with a single saved
        // city does nothing.
        if (mLastCityId != cityNumber) {
            loadUpdateWeather.loadWeatherAndGeoData(this);
            loadUpdateWeather.autoUpdate();
        }
    }
    public void onClickFish(View view) {
        utils.vibrate();
        if (isSearchViewsActive && editTextCity!=null) {
            editTextCity.getText().clear();
        } else {
            // The fish list is rebuilt only when the saved own-forecast setting differs from the
            // last value seen.
            if (!ownFishingForecastSplitPrevious.equals(storageManager.load(StorageManager.Keys.ownFishForecast)))
                fishMethods.checkFishVisible();
            if (drawerLayout.isDrawerOpen(Gravity.END)) drawerLayout.closeDrawer(Gravity.END);
            else {
                drawerLayout.closeDrawer(Gravity.START);
                drawerLayout.openDrawer(Gravity.END);
            }
        }
    }
    public void onClickRefreshWeather(View view) {
        utils.vibrate();
        loadUpdateWeather.startUpdateAnimation();
        isWeatherNeedUpdate=true;
        // Data is fetched again only when it is more than an hour old; otherwise the update
        // animation is told to stop.
        if (converter.stringToLong(storageManager.load(lastOpenData[cityNumber])) + 3600000L < System.currentTimeMillis()) {
            loadUpdateWeather.refreshWeather();
        } else animationRepeat=false;
    }
    public void onClickSearchCity(View view) {
        utils.vibrate();
        citySearchMethods.openSearchViews(true, 0);
    }
    public void onClickWaves(View view) {
        if (isSearchViewsActive)return;
        utils.vibrate();
        // Each case sets the header for the page that comes next, not the current one; the index
        // then moves on modulo 3 (0 → 1 → 2 → 0).
        switch (wavesFragment) {
            case 0:
                // The archive label is shown only when archiveDaysNumber is 0.
                textViewArchive.setVisibility(archiveDaysNumber == 0 ? View.VISIBLE :View.INVISIBLE);
                textViewLastUpdate.setText(lastDataUpDateState);
                textViewWaves.setText(getString(R.string.wavesName));
                break;
            case 1:
                textViewArchive.setVisibility(View.INVISIBLE);
                textViewLastUpdate.setText(getString(R.string.wavesHeight) + "  |  " + getString(R.string.wavesPeriod));
                textViewWaves.setText(getString(R.string.weather));
                break;
            case 2:
                textViewArchive.setVisibility(View.INVISIBLE);
                textViewLastUpdate.setText(lastDataUpDateState);
                textViewWaves.setText(getString(R.string.archive));
                break;
        }
        wavesFragment = (wavesFragment +1)%3;
        pagerTabStripAdapter.notifyDataSetChanged();
    }
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        actionBarDrawerToggle.syncState();
    }
    public void onResume() {
        super.onResume();
        setSavedParameters(false);
        // Only value 2, set from the settings button, causes a GPS recheck here; it is reset first
        // so the check runs once.
        if (enadbleGpsResumeParameter==2) {
            enadbleGpsResumeParameter = 0;
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) startGpsRequest();
            else {
                animationRepeat = false;
                if (storageManager.load(StorageManager.Keys.city).isEmpty()) {
                    citySearchMethods.openSearchViews(true,1000);
                }
            }
        }
        yadsPause=false;
        try {
            // The banner reloads on resume only after yadsTimesOver has been set, and the flag is
            // cleared right after.
            if (mBannerAdView != null && yadsTimesOver) {
                mBannerAdView.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception ignore) {}
        yadsTimesOver=false;
        isNewWindowOpenActive=false;
    }
    public void onPause() {
        super.onPause();
        utils.hideKeyboard(this);
        if (dialogNewUpdate!=null)dialogNewUpdate.cancel();
        yadsPause=true;
    }
    public void onDestroy() {
        super.onDestroy();
        animationRepeat=false;
        yadsClose=true;
        yadsPause=true;
        // Removing pending ad callbacks stops them from running after the activity is destroyed.
        if (handlerYandex != null) handlerYandex.removeCallbacksAndMessages(null);
    }
}
