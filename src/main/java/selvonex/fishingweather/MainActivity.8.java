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
import java.util.Random;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /***   ПРООБЯВЛЕНИЕ ПЕРЕМЕННЫХ   ******************************************************************/

    private final Handler handler = new Handler();
    private Units units;
    private TimeHelper timeHelper;
    private TextRemake textRemake;
    private StorageManager storageManager;
    private Converter converter;
    private ConnectionFeatures connectionFeatures;
    private WeatherConverter weatherConverter;

    public static final StorageManager.Item[] lastOpenData = {
            StorageManager.Keys.last_open, StorageManager.Keys.last_open1, StorageManager.Keys.last_open2,
            StorageManager.Keys.last_open3, StorageManager.Keys.last_open4, StorageManager.Keys.last_open5};
    private static final StorageManager.Item[] currentWeatherData = {
            StorageManager.Keys.jsonsave_current, StorageManager.Keys.jsonsave_current1, StorageManager.Keys.jsonsave_current2,
            StorageManager.Keys.jsonsave_current3, StorageManager.Keys.jsonsave_current4, StorageManager.Keys.jsonsave_current5};
    private static final StorageManager.Item[] previousCityData = {
            StorageManager.Keys.b8_before, StorageManager.Keys.b8_before1, StorageManager.Keys.b8_before2,
            StorageManager.Keys.b8_before3, StorageManager.Keys.b8_before4, StorageManager.Keys.b8_before5};

    String lastDataUpDateState;

    private static ViewPager mViewPager;
    private PagerTabStripAdapter pagerTabStripAdapter;
    private CitySearchMethods citySearchMethods;
    private FishMethods fishMethods;
    private LoadUpdateWeather loadUpdateWeather;
    private TextView textViewLastUpdate, textViewTemperature;
    private TextView[] textViewCurrentWeather;

    private int pressureSensor, sunRiseMinutes, sunSetMinutes, weatherIconCurrent, windDirectionCurrent;
    private double pressureCorrectionFactor;
    private boolean animationRepeat;
    private final String[][] weatherData;
    private final int[] weatherIcon;
    private final String[] arrayWindDegreesTranslate;
    private String[] errorsOnForecast;
    private String errorsOnCurrent;

    private ImageView weatherImage;

    private int cityNumber;


    /***   СЛУЖБА ПРОГНОЗА ПОГОДЫ 1   *****************************************************************/

    private class WeatherService1 {
        boolean newWeatherDataCur = false, newWeatherDataFor = false;

        void updateCurrentWeather(String cityName) {
            new Thread(()-> {
                DevLog.print("Прогноз погоды 1: запрос данных текущей погоды");
                String[] arrayID1 = getResources().getStringArray(R.array.open_weather_maps_app_id);
                // Two mirrors of the same request, each with a key picked at random from the first
                // seven entries of the key array. getHttpJSON receives both URLs.
                String link = "http://api.openweathermap.org/data/2.5/weather?" + cityName + "&units=metric&lang=ru&mode=json&appid=" + arrayID1[new Random().nextInt(7)];
                String Link = "http://ru.api.openweathermap.org/data/2.5/weather?" + cityName + "&units=metric&lang=ru&mode=json&appid=" + arrayID1[new Random().nextInt(7)];
                JSONObject json = connectionFeatures.getHttpJSON(link, Link);
                // Parsing touches views, so it is posted to the main thread. The toolbar buttons
                // are unlocked whether or not the request succeeded.
                handler.post(()-> {
                    citySearchMethods.lockToolbarButtons(false);
                    if (json != null) {
                        DevLog.print("Прогноз погоды 1: (\u2713) данные текущей погоды получены");
                        // The fetch time is saved before parsing because parsingCurrentWeather
                        // reads it back for the last-update label.
                        storageManager.save(lastOpenData[cityNumber], String.valueOf(System.currentTimeMillis()));
                        loadUpdateWeather.setCurrentDate();
                        newWeatherDataCur = true;
                        parsingCurrentWeather(json);
                    } else DevLog.print("Прогноз погоды 1: (X) ошибка получения данных текущей погоды");
                });
            }).start();
        }

        void parsingCurrentWeather(JSONObject json) {
            // "0" marks current weather as not parsed, and it becomes "1" only after every field
            // below is read. The forecast parser checks this flag before it builds the current
            // fishing forecast.
            errorsOnCurrent = "0";
            try {
                animationRepeat = false;
                weatherData[0][1] = json.getJSONObject("main").getString("temp");
                textViewTemperature.setText(units.temperature(weatherData[0][1], 0, true));
                // The API gives sunrise and sunset in Unix seconds. They are multiplied by 1000
                // because timeHelper takes milliseconds.
                sunRiseMinutes = timeHelper.unixToMinutesOfDay(json.getJSONObject("sys").getLong("sunrise") * 1000);
                sunSetMinutes = timeHelper.unixToMinutesOfDay(json.getJSONObject("sys").getLong("sunset") * 1000);
                textViewCurrentWeather[3].setText(textRemake.sizeColorMainMenu(getString(R.string.sun), timeHelper.minutesOfDayToTimeShortFormat(sunRiseMinutes) + " - " + timeHelper.minutesOfDayToTimeShortFormat(sunSetMinutes)));
                // The icon depends on whether the current minute of the day falls between sunrise
                // and sunset, so sunRiseMinutes and sunSetMinutes must be set first. The forecast
                // rows reuse these same values.
                weatherIconCurrent = weatherConverter.weatherToIconNumber(json.getJSONArray("weather").getJSONObject(0).getString("id"), timeHelper.getMinutesOfDay(), sunRiseMinutes, sunSetMinutes);
                weatherData[0][2] = weatherConverter.iconNumberToWeatherRU(weatherIconCurrent);
                weatherImage.setImageResource(weatherConverter.iconNumberToImage(weatherIconCurrent));
                textViewCurrentWeather[10].setText(weatherConverter.iconNumberToWeather(weatherIconCurrent));
                // OpenWeatherMap reports pressure in hPa, and dividing by 1.333223684 gives mmHg.
                // For example 1013.25 / 1.333223684 ≈ 760.0, before pressureCorrectionFactor is
                // added.
                weatherData[0][3] = converter.stringDecimalPlaces(json.getJSONObject("main").getDouble("pressure") / 1.333223684 + pressureCorrectionFactor, 2);
                textViewCurrentWeather[1].setText(textRemake.sizeColorMainMenu(getString(R.string.pressure), units.pressure(weatherData[0][3], 1, true)));
                weatherData[0][4] = json.getJSONObject("wind").getString("speed");
                windDirectionCurrent = json.getJSONObject("wind").getInt("deg");
                weatherData[0][5] = weatherConverter.windDirNumberToWordRU(windDirectionCurrent);
                textViewCurrentWeather[2].setText(textRemake.sizeColorMainMenu(getString(R.string.wind), units.windSpeed(weatherData[0][4], 0, true) + " - " + weatherConverter.windDirNumberToWord(windDirectionCurrent)));
                weatherData[0][6] = json.getJSONObject("main").getString("humidity");
                textViewCurrentWeather[6].setText(textRemake.sizeColorMainMenu(getString(R.string.humidity), weatherData[0][6] + "%"));
                weatherData[0][7] = json.getJSONObject("clouds").getString("all");
                textViewCurrentWeather[7].setText(textRemake.sizeColorMainMenu(getString(R.string.cloudsProcent), weatherData[0][7] + "%"));
                // The time shown comes from the saved last-open time, which is written only when a
                // new download succeeds. Reparsing stored JSON therefore shows the original fetch
                // time.
                lastDataUpDateState = String.format("%s%s", getString(R.string.last_update) + " ", timeHelper.unixToDateTime(storageManager.loadLong(lastOpenData[cityNumber])));
                textViewLastUpdate.setText(lastDataUpDateState);
                errorsOnCurrent = "1";
                // Builds the current fishing forecast only if the forecast has already reached row
                // 24. Otherwise the forecast parser does it later.
                if (!errorsOnForecast[0].equals("0"))
                    fishMethods.fishNibbleForecastCurrent();
                // Only freshly downloaded JSON is stored, and the flag is cleared so the next
                // parse does not store it again.
                if (newWeatherDataCur) {
                    newWeatherDataCur = false;
                    storageManager.save(currentWeatherData[cityNumber], json.toString());
                }
                DevLog.print("Прогноз погоды 1: (\u2713) данные текущей погоды обработаны");
            } catch (Exception e) {
                DevLog.print(e, "Прогноз погоды 1: (X) ошибка обработки данных текущей погоды");
            }
        }

        void updateForecastWeather(String cityName) {
            new Thread(()-> {
                DevLog.print("Прогноз погоды 1: запрос данных прогноза погоды");
                String[] arrayID2 = getResources().getStringArray(R.array.open_weather_maps_app_id);
                String link = "http://api.openweathermap.org/data/2.5/forecast?" + cityName + "&units=metric&lang=ru&mode=json&appid=" + arrayID2[new Random().nextInt(7)];
                String Link = "http://ru.api.openweathermap.org/data/2.5/forecast?" + cityName + "&units=metric&lang=ru&mode=json&appid=" + arrayID2[new Random().nextInt(7)];
                JSONObject json = connectionFeatures.getHttpJSON(link, Link);
                // On failure nothing is parsed, and the previously shown forecast stays unchanged.
                handler.post(()-> {
                    if (json != null) {
                        DevLog.print("Прогноз погоды 1: (\u2713) данные прогноза погоды получены");
                        newWeatherDataFor = true;
                        parsingForecastWeather(json);
                    } else DevLog.print("Прогноз погоды 1: (X) ошибка получения данных прогноза погоды");
                });
            }).start();
        }

        /**
         * Parses the forecast list into rows 1 to 40 of weatherData, weatherIcon and
         * arrayWindDegreesTranslate. Rows 1 to 8 are the nearest periods and rows 9 to 40 are 32
         * periods starting from a day boundary. Any parsing exception leaves the rows filled so
         * far and keeps errorsOnForecast[0] at "0".
         */
        void parsingForecastWeather(JSONObject json) {
            // "0" in each slot means not parsed. The slots are replaced by the descriptions at
            // rows 24, 32 and 40, so a non-"0" errorsOnForecast[0] shows the loop reached at least
            // row 24.
            errorsOnForecast = new String[]{"0", "0", "0"};
            animationRepeat = false;
            try {
                int index3 = 0;
                // Skips periods whose time is not later than the current time and also not later
                // than the value derived from the saved last-open time. This runs before the reads
                // below, so rows 1 to 8 start at the first period after these times.
                while (index3 < json.getJSONArray("list").length() && timeHelper.getUnix() >= json.getJSONArray("list").getJSONObject(index3).getLong("dt") * 1000
                        && timeHelper.getUnixFromUnix(storageManager.loadLong(lastOpenData[cityNumber]), 2) >= json.getJSONArray("list").getJSONObject(index3).getLong("dt") * 1000) {
                    // A list shorter than 32 entries cannot supply the 32 rows of the second block
                    // after skipping, so reading starts again from the first entry.
                    if (json.getJSONArray("list").length() < 32) {
                        index3 = 0;
                        break;
                    }
                    index3++;
                }
                // Eight consecutive entries from index3. If fewer than eight remain, getJSONObject
                // throws and the catch below ends parsing.
                for (int firstIndex = 1; firstIndex < 9; firstIndex++) {
                    JSONObject jsonObject = json.getJSONArray("list").getJSONObject(index3);
                    weatherData[firstIndex][0] = String.valueOf(timeHelper.unixToMinutesOfDay((long) jsonObject.getLong("dt") * 1000));
                    weatherData[firstIndex][1] = jsonObject.getJSONObject("main").getString("temp");
                    weatherIcon[firstIndex] = weatherConverter.weatherToIconNumber(jsonObject.getJSONArray("weather").getJSONObject(0).getString("id"), converter.stringToInteger(weatherData[firstIndex][0]), sunRiseMinutes, sunSetMinutes);
                    weatherData[firstIndex][2] = weatherConverter.iconNumberToWeatherRU(weatherIcon[firstIndex]);
                    weatherData[firstIndex][3] = converter.stringDecimalPlaces(jsonObject.getJSONObject("main").getDouble("pressure") / 1.333223684 + pressureCorrectionFactor, 2);
                    weatherData[firstIndex][4] = jsonObject.getJSONObject("wind").getString("speed");
                    int windDeg = jsonObject.getJSONObject("wind").getInt("deg");
                    weatherData[firstIndex][5] = weatherConverter.windDirNumberToWordRU(windDeg);
                    arrayWindDegreesTranslate[firstIndex] = weatherConverter.windDirNumberToWord(windDeg);
                    index3++;
                }
                int secondIndex = 0;
                // Finds the first entry of a new day. Condition1 needs a day other than today and
                // a time after now. Condition2 is the same test against values derived from the
                // saved last-open time. Condition3 applies only to short lists and breaks at the
                // first change of day between neighbouring entries.
                while (secondIndex < json.getJSONArray("list").length()) {
                    long lastPeriodDateTime = json.getJSONArray("list").getJSONObject((secondIndex > 0) ? secondIndex - 1 : secondIndex).getLong("dt") * 1000;
                    long currentPeriodDateTime = json.getJSONArray("list").getJSONObject(secondIndex).getLong("dt") * 1000;
                    boolean condition1 = timeHelper.getDay() != timeHelper.unixToDay(currentPeriodDateTime) && timeHelper.getUnix() < currentPeriodDateTime;
                    boolean condition2 = timeHelper.getDayFromUnix(storageManager.loadLong(lastOpenData[cityNumber]), 2) != timeHelper.unixToDay(currentPeriodDateTime) && timeHelper.getUnixFromUnix(storageManager.loadLong(lastOpenData[cityNumber]), 2) < currentPeriodDateTime;
                    boolean condition3 = secondIndex > 0 && json.getJSONArray("list").length() < 32 && timeHelper.unixToDay(lastPeriodDateTime) != timeHelper.unixToDay(currentPeriodDateTime);
                    if (condition1 || condition2 || condition3) break;
                    secondIndex++;
                }
                // Rows 9 to 40 need 32 entries from secondIndex onward. A list that runs out
                // throws, so the later descriptions stay "0".
                for (int thirdIndex = 9; thirdIndex < 41; thirdIndex++) {
                    JSONObject jsonObject = json.getJSONArray("list").getJSONObject(secondIndex);
                    weatherData[thirdIndex][0] = String.valueOf(timeHelper.unixToMinutesOfDay((long) jsonObject.getLong("dt") * 1000));
                    weatherData[thirdIndex][1] = jsonObject.getJSONObject("main").getString("temp");
                    weatherIcon[thirdIndex] = weatherConverter.weatherToIconNumber(jsonObject.getJSONArray("weather").getJSONObject(0).getString("id"), converter.stringToInteger(weatherData[thirdIndex][0]), sunRiseMinutes, sunSetMinutes);
                    weatherData[thirdIndex][2] = weatherConverter.iconNumberToWeatherRU(weatherIcon[thirdIndex]);
                    weatherData[thirdIndex][3] = converter.stringDecimalPlaces(jsonObject.getJSONObject("main").getDouble("pressure") / 1.333223684 + pressureCorrectionFactor, 2);
                    weatherData[thirdIndex][4] = jsonObject.getJSONObject("wind").getString("speed");
                    int windDeg = jsonObject.getJSONObject("wind").getInt("deg");
                    weatherData[thirdIndex][5] = weatherConverter.windDirNumberToWordRU(windDeg);
                    arrayWindDegreesTranslate[thirdIndex] = weatherConverter.windDirNumberToWord(windDeg);

                    if (thirdIndex == 24) errorsOnForecast[0] = jsonObject.getJSONArray("weather").getJSONObject(0).getString("description");
                    else if (thirdIndex == 32) errorsOnForecast[1] = jsonObject.getJSONArray("weather").getJSONObject(0).getString("description");
                    else if (thirdIndex == 40) errorsOnForecast[2] = jsonObject.getJSONArray("weather").getJSONObject(0).getString("description");

                    secondIndex++;
                }
                DevLog.print("Прогноз погоды 1: (\u2713) данные прогноза погоды обработаны");
            } catch (Exception e) {
                DevLog.print(e, "Прогноз погоды 1: (X) ошибка обработки данных прогноза погоды");
            }

            // Runs whether parsing succeeded or not, before the check on errorsOnForecast[0].
            errorWeatherParsing(0);

            // Everything below needs at least row 24, so saving and the fishing forecast are
            // skipped when the forecast did not parse that far.
            if (!errorsOnForecast[0].equals("0")) {
                // Saves only data just downloaded. A reparse of stored JSON leaves
                // newWeatherDataFor false and is not written back or archived again.
                if (newWeatherDataFor) {
                    storageManager.save(forecastWeatherData[cityNumber], json.toString());
                    storageManager.save(previousCityData[cityNumber], 0);
                    new WeatherArchive().saveData();
                    newWeatherDataFor = false;
                }
                // The current-period fishing forecast needs both the current and the forecast
                // data. Whichever of the two parsers finishes second triggers it, so the order of
                // the replies does not matter.
                if (!errorsOnCurrent.equals("0")) fishMethods.fishNibbleForecastCurrent();
                fishMethods.fishNibbleForecast();
                new WeatherArchive().initializeArrays();
                // With the pressure sensor option on and a barometer present, the pager update is
                // left to pressureSensor(). Otherwise the adapter is set on the first load and
                // only notified afterwards.
                if (pressureSensor == 1 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)) pressureSensor();
                else {
                    if (mViewPager.getAdapter() == null) mViewPager.setAdapter(pagerTabStripAdapter);
                    else pagerTabStripAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
