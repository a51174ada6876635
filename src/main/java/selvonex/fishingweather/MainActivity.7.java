package selvonex.fishingweather;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.specialUtils.WeatherConverter;
import selvonex.fishingweather.utils.ConnectionFeatures;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.DevLog;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Units;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Each array is indexed by cityNumber, so all three need one entry per city slot in the same
     * order; index 0 is the unsuffixed key.
     */
    public static final StorageManager.Item[] lastOpenData = {
            StorageManager.Keys.last_open,
            StorageManager.Keys.last_open1,
            StorageManager.Keys.last_open2,
            StorageManager.Keys.last_open3,
            StorageManager.Keys.last_open4,
            StorageManager.Keys.last_open5,
    };
    private static final StorageManager.Item[] currentWeatherData = {
            StorageManager.Keys.jsonsave_current,
            StorageManager.Keys.jsonsave_current1,
            StorageManager.Keys.jsonsave_current2,
            StorageManager.Keys.jsonsave_current3,
            StorageManager.Keys.jsonsave_current4,
            StorageManager.Keys.jsonsave_current5,
    };
    private static final StorageManager.Item[] previousCityData = {
            StorageManager.Keys.b8_before,
            StorageManager.Keys.b8_before1,
            StorageManager.Keys.b8_before2,
            StorageManager.Keys.b8_before3,
            StorageManager.Keys.b8_before4,
            StorageManager.Keys.b8_before5,
    };
    String lastDataUpDateState;
    private static ViewPager mViewPager;
    private final Handler handler = new Handler();
    private final String[][] weatherData;
    private final int[] weatherIcon;
    private final String[] arrayWindDegreesTranslate;
    private ImageView weatherImage;
    private LoadUpdateWeather loadUpdateWeather;
    private ConnectionFeatures connectionFeatures;
    private FishMethods fishMethods;
    private CitySearchMethods citySearchMethods;
    private StorageManager storageManager;
    private TextRemake textRemake;
    private Converter converter;
    private TimeHelper timeHelper;
    private WeatherConverter weatherConverter;
    private Units units;
    private TextView textViewTemperature;
    private TextView textViewLastUpdate;
    private PagerTabStripAdapter pagerTabStripAdapter;
    private TextView[] textViewCurrentWeather;
    private int sunRiseMinutes;
    private int sunSetMinutes;
    private int windDirectionCurrent;
    private int weatherIconCurrent;
    private double pressureCorrectionFactor;
    private int pressureSensor;
    private String errorsOnCurrent;
    private String[] errorsOnForecast;
    private boolean animationRepeat;
    private int cityNumber;

    private class WeatherService1 {
        boolean newWeatherDataCur = false;
        boolean newWeatherDataFor = false;
    }

    private class WeatherService2 {
        boolean newWeatherData = false;

        void updateWeather(String cityNameOrKey) {
            new Thread(() -> {
                DevLog.print("Прогноз погоды 2: запрос данных");
                String urlRequest = "http://api.weatherapi.com/v1/forecast.json?key="
                        + getResources().getString(R.string.weaherapi) + "&q="
                        + cityNameOrKey + "&days=6&aqi=no&alerts=no";
                JSONObject json = connectionFeatures.getHttpJSON(urlRequest);
                // Views and storage are touched only inside this post, on the handler's thread,
                // while the download itself runs on the worker thread.
                handler.post(() -> {
                    // Toolbar buttons are unlocked whether or not the request succeeded.
                    citySearchMethods.lockToolbarButtons(false);
                    if (json != null) {
                        DevLog.print("Прогноз погоды 2: (\u2713) данные получены");
                        // The request time is saved before parsing because currentWeather reads it
                        // back for the last-update label and forecastWeather uses it to pick the
                        // first slot.
                        storageManager.save(lastOpenData[cityNumber],
                                String.valueOf(System.currentTimeMillis()));
                        loadUpdateWeather.setCurrentDate();
                        newWeatherData = true;
                        parsingWeather(json);
                    } else {
                        DevLog.print("Прогноз погоды 2: (X) ошибка получения данных");
                    }
                });
            }).start();
        }

        void parsingWeather(JSONObject json) {
            // Reset to "0" before every parse so a value left by an earlier successful parse
            // cannot let a failed one pass the check below.
            errorsOnForecast = new String[]{"0", "0", "0",};
            animationRepeat = false;
            currentWeather(json);
            forecastWeather(json);
            errorWeatherParsing(1);
            // Slot 24's condition text is the commit gate: it is only overwritten once the
            // forecast loop reaches slot 24, so any parse failure before then leaves "0" and
            // nothing is saved, rated or shown.
            if ((!errorsOnForecast[0].equals("0"))) {
                // Only a fresh download is persisted; replaying stored JSON leaves newWeatherData
                // false and skips the saves and the archive write.
                if (newWeatherData) {
                    storageManager.save(forecastWeatherData[cityNumber], json.toString());
                    storageManager.save(previousCityData[cityNumber], 1);
                    new WeatherArchive().saveData();
                    newWeatherData = false;
                }
                fishMethods.fishNibbleForecastCurrent();
                fishMethods.fishNibbleForecast();
                new WeatherArchive().initializeArrays();
                // The barometer branch is taken instead of attaching or refreshing the pager, so
                // in that case the pager update is left to pressureSensor().
                if (pressureSensor == 1 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)) pressureSensor();
                else if (mViewPager.getAdapter() == null) {
                    mViewPager.setAdapter(pagerTabStripAdapter);
                } else pagerTabStripAdapter.notifyDataSetChanged();
            }
        }
        private void currentWeather(JSONObject json) {
            // Set to "1" both here and on success, so this value does not tell a failed current
            // parse from a successful one.
            errorsOnCurrent = "1";
            try {
                JSONObject jsonCurrent = json.getJSONObject("current");
                // Температура
                weatherData[0][1] = jsonCurrent.getString("temp_c");
                textViewTemperature.setText(units.temperature(weatherData[0][1], 0, true));
                // Время восхода и заката
                JSONObject array0 = json.getJSONObject("forecast");
                JSONArray array0a = array0.getJSONArray("forecastday");
                JSONObject array0b = array0a.getJSONObject(0);
                JSONObject array0c = array0b.getJSONObject("astro");
                // Sunrise and sunset come from forecast day 0 only and are reused for the icons of
                // all later slots.
                sunRiseMinutes = timeHelper.time12ToMinutesOfDay(array0c.getString("sunrise"));
                sunSetMinutes = timeHelper.time12ToMinutesOfDay(array0c.getString("sunset"));
                textViewCurrentWeather[3].setText(textRemake.sizeColorMainMenu(getString(R.string.sun), timeHelper.minutesOfDayToTimeShortFormat(sunRiseMinutes) + " - " + timeHelper.minutesOfDayToTimeShortFormat(sunSetMinutes)));
                // Погода и иконка
                weatherIconCurrent = weatherConverter.weatherToIconNumber(jsonCurrent.getJSONObject("condition").getString("text").toLowerCase(), timeHelper.getMinutesOfDay(),
                        sunRiseMinutes, sunSetMinutes);
                weatherData[0][2] = weatherConverter.iconNumberToWeatherRU(weatherIconCurrent);
                weatherImage.setImageResource(weatherConverter.iconNumberToImage(weatherIconCurrent));
                textViewCurrentWeather[10].setText(weatherConverter.iconNumberToWeather(weatherIconCurrent));
                // Перевод давления из милибар в миллиметры ртутного столба
                weatherData[0][3] = converter.stringDecimalPlaces(jsonCurrent.getDouble("pressure_mb") / 1.333223684 + pressureCorrectionFactor, 2); // Корректировка давления
                textViewCurrentWeather[1].setText(textRemake.sizeColorMainMenu(getString(R.string.pressure), units.pressure(weatherData[0][3], 1, true)));
                // Скорость ветра
                JSONObject jsonCurrent1 = json.getJSONObject("current");
                weatherData[0][4] = (jsonCurrent1.getString("wind_mph"));
                // Перевод градусов в стороны света
                windDirectionCurrent = jsonCurrent1.getInt("wind_degree");
                weatherData[0][5] = weatherConverter.windDirNumberToWordRU(windDirectionCurrent);
                textViewCurrentWeather[2].setText(textRemake.sizeColorMainMenu(getString(R.string.wind), units.windSpeed(weatherData[0][4], 0, true) + " - " + weatherConverter.windDirNumberToWord(windDirectionCurrent)));
                weatherData[0][6] = (String.format(Locale.getDefault(), "%.0f", jsonCurrent.getDouble("humidity")));
                textViewCurrentWeather[6].setText(textRemake.sizeColorMainMenu(getString(R.string.humidity), weatherData[0][6] + "%"));
                weatherData[0][7] = (String.format(Locale.getDefault(), "%.0f", jsonCurrent.getDouble("cloud")));
                textViewCurrentWeather[7].setText(textRemake.sizeColorMainMenu(getString(R.string.cloudsProcent), weatherData[0][7] + "%"));
                lastDataUpDateState = String.format("%s%s", getString(R.string.last_update) + " ", timeHelper.unixToDateTime(storageManager.loadLong(lastOpenData[cityNumber])));
                textViewLastUpdate.setText(lastDataUpDateState);
                // Если все без ошибок
                errorsOnCurrent = "1";
                // Saved only after every field above parsed, so a partial current block is never
                // stored.
                if (newWeatherData) storageManager.save(currentWeatherData[cityNumber], json.toString());
                DevLog.print("Прогноз погоды 2: (\u2713) данные текущей погоды обработаны");
            } catch (Exception e) {
                DevLog.print(e, "Прогноз погоды 2: (X) ошибка обработки данных текущей погоды");
            }
        }
        /**
         * Fills rows 1-8 with the next eight 3-hour readings and rows 9-40 with 32 readings
         * starting at the next day; any missing key aborts the rest through the catch, leaving
         * earlier rows filled.
         */
        private void forecastWeather(JSONObject json) {
            int day = 0;
            int hour = 0;
            try {
                // Первый трёхчасовой отсчёт после текущего времени (или после последнего обновления)
                searchStart:
                for (; day < 5; day++) {
                    JSONArray hours = json.getJSONObject("forecast").getJSONArray("forecastday")
                            .getJSONObject(day).getJSONArray("hour");
                    // If no hour matches, the loops end with day 5 and hour 24, so the reads below
                    // are expected to throw into the catch.
                    for (hour = 0; hour < hours.length(); hour++) {
                        long time = hours.getJSONObject(hour).getLong("time_epoch") * 1000L;
                        boolean threeHourStep = timeHelper.unixToHour24(time) % 3 == 0;
                        if ((timeHelper.getUnix() < time
                                || timeHelper.getUnixFromUnix(storageManager.loadLong(lastOpenData[cityNumber]), 2) < time)
                                && threeHourStep) {
                            break searchStart;
                        }
                    }
                }
                // Ближайшие восемь отсчётов с шагом 3 часа
                for (int slot = 1; slot < 9; slot++) {
                    // Moving past 23 rolls over into the next forecast day; for example hour 21 +
                    // 3 = 24 becomes hour 0 of day + 1.
                    if (hour > 23) {
                        hour -= 24;
                        day++;
                    }
                    JSONObject jsonHour = json.getJSONObject("forecast").getJSONArray("forecastday")
                            .getJSONObject(day).getJSONArray("hour").getJSONObject(hour);
                    // Stores the slot time as minutes of the day, which is also passed as the time
                    // for the day or night icon choice against the current day's sunrise and
                    // sunset.
                    weatherData[slot][0] = String.valueOf(timeHelper.unixToMinutesOfDay(jsonHour.getLong("time_epoch") * 1000L));
                    weatherData[slot][1] = jsonHour.getString("temp_c");
                    weatherIcon[slot] = weatherConverter.weatherToIconNumber(jsonHour.getJSONObject("condition").getString("text").toLowerCase(),
                            converter.stringToInteger(weatherData[slot][0]), sunRiseMinutes, sunSetMinutes);
                    weatherData[slot][2] = weatherConverter.iconNumberToWeatherRU(weatherIcon[slot]);
                    weatherData[slot][3] = converter.stringDecimalPlaces(jsonHour.getDouble("pressure_mb") / 1.333223684 + pressureCorrectionFactor, 2);
                    // wind_kph is read as a whole number before dividing by 3.6, so the fraction
                    // is dropped first; 19.8 km/h is read as 19 and stored as about 5.28 m/s.
                    weatherData[slot][4] = String.valueOf(jsonHour.getLong("wind_kph") / 3.6);
                    int windDegree = jsonHour.getInt("wind_degree");
                    weatherData[slot][5] = weatherConverter.windDirNumberToWordRU(windDegree);
                    arrayWindDegreesTranslate[slot] = weatherConverter.windDirNumberToWord(windDegree);
                    hour += 3;
                }
                // Первый трёхчасовой отсчёт следующих дней
                int nextDay;
                // Same search as above, but the matched hour must fall on a later calendar day
                // than today, on a day other than the saved last-open day and after its shifted
                // time, or be in the fourth or later forecast day.
                searchNextDays:
                for (nextDay = 0; nextDay < 5; nextDay++) {
                    JSONArray hours = json.getJSONObject("forecast").getJSONArray("forecastday")
                            .getJSONObject(nextDay).getJSONArray("hour");
                    for (hour = 0; hour < hours.length(); hour++) {
                        long time = hours.getJSONObject(hour).getLong("time_epoch") * 1000L;
                        boolean threeHourStep = timeHelper.unixToHour24(time) % 3 == 0;
                        boolean laterDay = timeHelper.unixToDay(time) > timeHelper.getDay();
                        boolean afterLastOpenDay = timeHelper.getDayFromUnix(storageManager.loadLong(lastOpenData[cityNumber]), 2) != timeHelper.unixToDay(time)
                                && timeHelper.getUnixFromUnix(storageManager.loadLong(lastOpenData[cityNumber]), 2) < time;
                        if ((laterDay || afterLastOpenDay || nextDay > 2) && threeHourStep) {
                            break searchNextDays;
                        }
                    }
                }
                // 32 slots at 3-hour steps cover 96 hours, so starting at day n this reads up to
                // day n + 3; with days=6 the request returns at most indices 0-5.
                for (int slot = 9; slot < 41; slot++) {
                    if (hour > 23) {
                        hour -= 24;
                        nextDay++;
                    }
                    JSONObject jsonHour = json.getJSONObject("forecast").getJSONArray("forecastday")
                            .getJSONObject(nextDay).getJSONArray("hour").getJSONObject(hour);
                    weatherData[slot][0] = String.valueOf(timeHelper.unixToMinutesOfDay(jsonHour.getLong("time_epoch") * 1000L));
                    weatherData[slot][1] = jsonHour.getString("temp_c");
                    weatherIcon[slot] = weatherConverter.weatherToIconNumber(jsonHour.getJSONObject("condition").getString("text").toLowerCase(),
                            converter.stringToInteger(weatherData[slot][0]), sunRiseMinutes, sunSetMinutes);
                    weatherData[slot][2] = weatherConverter.iconNumberToWeatherRU(weatherIcon[slot]);
                    weatherData[slot][3] = converter.stringDecimalPlaces(jsonHour.getDouble("pressure_mb") / 1.333223684 + pressureCorrectionFactor, 2);
                    weatherData[slot][4] = String.valueOf(jsonHour.getLong("wind_kph") / 3.6);
                    int windDegree = jsonHour.getInt("wind_degree");
                    weatherData[slot][5] = weatherConverter.windDirNumberToWordRU(windDegree);
                    arrayWindDegreesTranslate[slot] = weatherConverter.windDirNumberToWord(windDegree);
                    // Slots 24, 32 and 40 are the later checkpoints; their condition text replaces
                    // the "0" markers the parse checks.
                    if (slot == 24) {
                        errorsOnForecast[0] = jsonHour.getJSONObject("condition").getString("text");
                    } else if (slot == 32) {
                        errorsOnForecast[1] = jsonHour.getJSONObject("condition").getString("text");
                    } else if (slot == 40) {
                        errorsOnForecast[2] = jsonHour.getJSONObject("condition").getString("text");
                    }
                    hour += 3;
                }
                DevLog.print("Прогноз погоды 2: (\u2713) данные прогноза погоды обработаны");
            } catch (Exception e) {
                DevLog.print(e, "Прогноз погоды 2: (X) ошибка обработки данных прогноза погоды");
            }
        }
    }
}
