package selvonex.fishingweather;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.specialUtils.WeatherConverter;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.DevLog;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Units;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    public static final StorageManager.Item[] lastOpenData = {StorageManager.Keys.last_open, StorageManager.Keys.last_open1, StorageManager.Keys.last_open2, StorageManager.Keys.last_open3, StorageManager.Keys.last_open4, StorageManager.Keys.last_open5};
    private static final StorageManager.Item[] previousCityData = {StorageManager.Keys.b8_before, StorageManager.Keys.b8_before1, StorageManager.Keys.b8_before2, StorageManager.Keys.b8_before3, StorageManager.Keys.b8_before4, StorageManager.Keys.b8_before5};
    private static final StorageManager.Item[] currentWeatherData = {StorageManager.Keys.jsonsave_current, StorageManager.Keys.jsonsave_current1, StorageManager.Keys.jsonsave_current2, StorageManager.Keys.jsonsave_current3, StorageManager.Keys.jsonsave_current4, StorageManager.Keys.jsonsave_current5};

    private static ViewPager mViewPager;
    private PagerTabStripAdapter pagerTabStripAdapter;

    private TextView textViewTemperature, textViewLastUpdate;
    private TextView[] textViewCurrentWeather;
    private ImageView weatherImage;

    private TextRemake textRemake;
    private Converter converter;
    private TimeHelper timeHelper;
    private WeatherConverter weatherConverter;
    private StorageManager storageManager;
    private Units units;

    private FishMethods fishMethods;
    private boolean animationRepeat;

    private final int[] weatherIcon;
    private int sunRiseMinutes, sunSetMinutes, weatherIconCurrent, windDirectionCurrent;
    private double pressureCorrectionFactor;
    private final String[] arrayWindDegreesTranslate;
    private int cityNumber, pressureSensor;
    String lastDataUpDateState;
    private String errorsOnCurrent;
    private String[] errorsOnForecast;
    private final String[][] weatherData;

    private class WeatherService3 {
        boolean newWeatherData = false;
        int[] stepData = new int[3];
        int[] tzHourAndMin = new int[2];

        /**
         * Order matters here. checkNeededTimes sets tzHourAndMin and stepData, and getSunRiseSet
         * sets the sunrise and sunset minutes. Both parsers below read those values.
         */
        void parsingWeather(JSONObject resultJight) {
            errorsOnForecast = new String[]{"0", "0", "0"};
            MainActivity.this.animationRepeat = false;


            checkNeededTimes(resultJight);
            getSunRiseSet(resultJight);

            parsingWeatherCurrent(resultJight);
            parsingForecastWeather(resultJight);

            errorWeatherParsing(2);

            // errorsOnForecast[0] is still "0" only when the forecast loop failed before reaching
            // day entry 24. In that case nothing is saved, and the fish and pager updates are
            // skipped.
            if (errorsOnForecast[0].equals("0")) return;


            // Only fresh data is saved. The flag is cleared afterwards, so parsing the same data
            // again does not write it a second time.
            if (newWeatherData) {
                storageManager.save(forecastWeatherData[cityNumber], resultJight.toString());
                storageManager.save(previousCityData[cityNumber], 2);
                new WeatherArchive().saveData();
                newWeatherData = false;
            }

            fishMethods.fishNibbleForecastCurrent();
            fishMethods.fishNibbleForecast();


            new WeatherArchive().initializeArrays();


            // A pressure sensor is used only when the setting is 1 and the device has a barometer.
            // Otherwise the pager adapter is attached the first time and just refreshed on later
            // calls.
            if (pressureSensor == 1 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER))
                pressureSensor();
            else {
                if (mViewPager.getAdapter() == null) mViewPager.setAdapter(pagerTabStripAdapter);
                else {
                    pagerTabStripAdapter.notifyDataSetChanged();
                }
            }

        }

        /**
         * Fills row 0 of weatherData and the current-weather views. errorsOnCurrent becomes "1"
         * only if every field parsed. A failure part-way leaves earlier views already updated.
         */
        void parsingWeatherCurrent(JSONObject resultJight) {
            errorsOnCurrent = "0";
            String nextX_Hours;

            try {
                JSONArray getJSONArr_properties = resultJight.getJSONObject("properties").getJSONArray("timeseries");
                JSONObject details = getJSONArr_properties.getJSONObject(stepData[0]).getJSONObject("data").getJSONObject("instant").getJSONObject("details");

                // Entries further out carry only a 6-hour summary, so the code falls back to it
                // when there is no 1-hour one.
                nextX_Hours = getJSONArr_properties.getJSONObject(stepData[0]).getJSONObject("data").has("next_1_hours") ? "next_1_hours" : "next_6_hours";

                weatherData[0][1] = details.getString("air_temperature");
                textViewTemperature.setText(units.temperature(weatherData[0][1], 0, true));

                weatherData[0][2] = getJSONArr_properties.getJSONObject(stepData[0]).getJSONObject("data").getJSONObject(nextX_Hours).getJSONObject("summary").getString("symbol_code").toLowerCase();
                // "cloudy" is renamed before the icon lookup. The same mapping is applied in both
                // forecast loops.
                if (weatherData[0][2].equals("cloudy"))
                    weatherData[0][2] = "overcast_cloud";

                weatherIconCurrent = weatherConverter.weatherToIconNumber(weatherData[0][2], timeHelper.getMinutesOfDay(), sunRiseMinutes, sunSetMinutes);
                weatherData[0][2] = weatherConverter.iconNumberToWeatherRU(weatherIconCurrent);
                weatherImage.setImageResource(weatherConverter.iconNumberToImage(weatherIconCurrent));
                textViewCurrentWeather[10].setText(weatherConverter.iconNumberToWeather(weatherIconCurrent));

                // Converts hPa to mmHg (1 mmHg ≈ 1.333 hPa), then adds the user's correction.
                // Example: 1013.25 / 1.333223684 ≈ 760.00.
                weatherData[0][3] = converter.stringDecimalPlaces((details.getDouble("air_pressure_at_sea_level") / 1.333223684) + pressureCorrectionFactor, 2);
                textViewCurrentWeather[1].setText(textRemake.sizeColorMainMenu(getString(R.string.pressure), units.pressure(weatherData[0][3], 1, true)));

                weatherData[0][4] = details.getString("wind_speed");
                windDirectionCurrent = details.getInt("wind_from_direction");
                weatherData[0][5] = weatherConverter.windDirNumberToWordRU(windDirectionCurrent);
                textViewCurrentWeather[2].setText(textRemake.sizeColorMainMenu(getString(R.string.wind), units.windSpeed(weatherData[0][4], 0, true) + " - " + weatherConverter.windDirNumberToWord(windDirectionCurrent)));

                weatherData[0][6] = String.format(Locale.getDefault(), "%.0f", details.getDouble("relative_humidity"));
                textViewCurrentWeather[6].setText(textRemake.sizeColorMainMenu(getString(R.string.humidity), weatherData[0][6] + "%"));

                weatherData[0][7] = String.format(Locale.getDefault(), "%.0f", details.getDouble("cloud_area_fraction"));
                textViewCurrentWeather[7].setText(textRemake.sizeColorMainMenu(getString(R.string.cloudsProcent), weatherData[0][7] + "%"));

                lastDataUpDateState = String.format("%s%s", getString(R.string.last_update) + " ", timeHelper.unixToDateTime(storageManager.loadLong(lastOpenData[cityNumber])));
                textViewLastUpdate.setText(lastDataUpDateState);

                errorsOnCurrent = "1";
                if (newWeatherData) storageManager.save(currentWeatherData[cityNumber], resultJight.toString());

                DevLog.print("Прогноз погоды 3: (✓) данные текущей погоды обработаны");
            } catch (Exception e) {
                DevLog.print(e, "Прогноз погоды 3: (X) ошибка обработки данных текущей погоды");
            }
        }

        /**
         * Fills rows 1–8 (the near 3-hour slots from stepData[1]) and rows 9–40 (32 slots, 8 per
         * day, from stepData[2]). Column 0 holds the local minute of day as a string. Any
         * exception stops the loop, leaving the later rows as they were before.
         */
        void parsingForecastWeather(JSONObject resultJight) {
            String nextX_Hours;
            JSONObject details;
            try {
                JSONArray getJSONArr_properties = resultJight.getJSONObject("properties").getJSONArray("timeseries");
                int newStep = stepData[1], timeToAdd = 1;

                for (int i = 1; i < 9; i++) {
                    details = getJSONArr_properties.getJSONObject(newStep).getJSONObject("data").getJSONObject("instant").getJSONObject("details");
                    nextX_Hours = getJSONArr_properties.getJSONObject(newStep).getJSONObject("data").has("next_1_hours") ? "next_1_hours" : "next_6_hours";

                    String getTimeString = getJSONArr_properties.getJSONObject(newStep).getString("time");
                    String[] splitTime = getTimeString.split("-");
                    String[] splitTimeFull = splitTime[2].split("T");
                    String[] timeHourMinut = splitTimeFull[1].split(":");

                    int hourTmz = converter.stringToInteger(timeHourMinut[0]) + tzHourAndMin[0];
                    int minuteTmz = converter.stringToInteger(timeHourMinut[1]) + tzHourAndMin[1];

                    // a 6-hour entry is used twice, the second time 3 hours later
                    if (timeToAdd == 0) hourTmz = hourTmz + 3;
                    // "> 60" lets a sum of exactly 60 minutes through without carrying an hour.
                    // With whole-hour offsets the minutes stay 0, so the loop does nothing.
                    while (minuteTmz > 60) {
                        hourTmz += 1;
                        minuteTmz -= 60;
                    }
                    while (minuteTmz < 0) {
                        hourTmz -= 1;
                        minuteTmz += 60;
                    }
                    while (hourTmz > 23) hourTmz -= 24;
                    while (hourTmz < 0) hourTmz += 24;

                    weatherData[i][0] = String.valueOf((hourTmz * 60) + minuteTmz);
                    weatherData[i][1] = details.getString("air_temperature");

                    String symName = getJSONArr_properties.getJSONObject(newStep).getJSONObject("data").getJSONObject(nextX_Hours).getJSONObject("summary").getString("symbol_code").toLowerCase();
                    if (symName.equals("cloudy")) symName = "overcast_cloud";

                    weatherIcon[i] = weatherConverter.weatherToIconNumber(symName, converter.stringToInteger(weatherData[i][0]), sunRiseMinutes, sunSetMinutes);
                    weatherData[i][2] = weatherConverter.iconNumberToWeatherRU(weatherIcon[i]);

                    weatherData[i][3] = converter.stringDecimalPlaces((details.getDouble("air_pressure_at_sea_level") / 1.333223684) + pressureCorrectionFactor, 2);
                    weatherData[i][4] = details.getString("wind_speed");

                    int windDirNumber = details.getInt("wind_from_direction");
                    weatherData[i][5] = weatherConverter.windDirNumberToWordRU(windDirNumber);
                    arrayWindDegreesTranslate[i] = weatherConverter.windDirNumberToWord(windDirNumber);

                    // Stepping through 1-hour entries moves 3 indexes, giving one slot every 3
                    // hours. A 6-hour entry fills two slots: first as is, then 3 hours later
                    // (timeToAdd == 0), and only after that does the index move on.
                    if (getJSONArr_properties.getJSONObject(newStep).getJSONObject("data").has("next_1_hours")) newStep = newStep + 3;
                    else {
                        if (timeToAdd != 0) {
                            timeToAdd = 0;
                        } else {
                            newStep = newStep + 1;
                            timeToAdd = 1;
                        }
                    }
                }

                newStep = stepData[2];
                timeToAdd = 1;
                int hourShift = 0;
                for (int i = 9; i <= 40; i++) {
                    details = getJSONArr_properties.getJSONObject(newStep).getJSONObject("data").getJSONObject("instant").getJSONObject("details");
                    nextX_Hours = getJSONArr_properties.getJSONObject(newStep).getJSONObject("data").has("next_1_hours") ? "next_1_hours" : "next_6_hours";

                    String getTimeString = getJSONArr_properties.getJSONObject(newStep).getString("time");
                    String[] splitTime = getTimeString.split("-");
                    String[] splitTimeFull = splitTime[2].split("T");
                    String[] timeHourMinut = splitTimeFull[1].split(":");

                    int hourTmz = converter.stringToInteger(timeHourMinut[0]) + tzHourAndMin[0];
                    int minuteTmz = converter.stringToInteger(timeHourMinut[1]) + tzHourAndMin[1];

                    if (timeToAdd == 0) hourTmz = hourTmz + 3;
                    while (minuteTmz > 60) {
                        hourTmz += 1;
                        minuteTmz -= 60;
                    }
                    while (minuteTmz < 0) {
                        hourTmz -= 1;
                        minuteTmz += 60;
                    }

                    while (hourTmz > 23) hourTmz -= 24;
                    while (hourTmz < 0) hourTmz += 24;


                    // the shift decided on the first day entry applies to all following entries
                    if (i == 9 && hourTmz >= 3) hourShift = 3;
                    // Wraps only at the low end. With hourShift at most 3 and hourTmz already in
                    // 0..23, the result stays in 0..23.
                    hourTmz = hourTmz - hourShift;

                    while (hourTmz < 0) hourTmz += 24;

                    weatherData[i][0] = String.valueOf((hourTmz * 60) + minuteTmz);
                    weatherData[i][1] = details.getString("air_temperature");

                    String symName = getJSONArr_properties.getJSONObject(newStep).getJSONObject("data").getJSONObject(nextX_Hours).getJSONObject("summary").getString("symbol_code").toLowerCase();
                    if (symName.equals("cloudy")) symName = "overcast_cloud";

                    weatherIcon[i] = weatherConverter.weatherToIconNumber(symName, converter.stringToInteger(weatherData[i][0]), sunRiseMinutes, sunSetMinutes);
                    weatherData[i][2] = weatherConverter.iconNumberToWeatherRU(weatherIcon[i]);

                    weatherData[i][3] = converter.stringDecimalPlaces((details.getDouble("air_pressure_at_sea_level") / 1.333223684) + pressureCorrectionFactor, 2);
                    weatherData[i][4] = details.getString("wind_speed");

                    int windDirNumber = details.getInt("wind_from_direction");
                    weatherData[i][5] = weatherConverter.windDirNumberToWordRU(windDirNumber);
                    arrayWindDegreesTranslate[i] = weatherConverter.windDirNumberToWord(windDirNumber);

                    // Records the raw pressure of the last slot of days 2, 3 and 4. parsingWeather
                    // checks slot [0] to tell whether the forecast reached that far.
                    if (i == 24) errorsOnForecast[0] = details.getString("air_pressure_at_sea_level");
                    else if (i == 32) errorsOnForecast[1] = details.getString("air_pressure_at_sea_level");
                    else if (i == 40) errorsOnForecast[2] = details.getString("air_pressure_at_sea_level");

                    if (getJSONArr_properties.getJSONObject(newStep).getJSONObject("data").has("next_1_hours")) newStep = newStep + 3;
                    else {
                        if (timeToAdd != 0) {
                            timeToAdd = 0;
                        } else {
                            newStep = newStep + 1;
                            timeToAdd = 1;
                        }
                    }
                }

                DevLog.print("Прогноз погоды 3: (✓) данные прогноза погоды обработаны");
            } catch (Exception e) {
                DevLog.print(e, "Прогноз погоды 3: (X) ошибка обработки данных прогноза погоды");
            }
        }

        /**
         * Picks three start indexes in "timeseries": stepData[0] is the entry for the current
         * conditions, stepData[1] is the first later entry on a 3-hour mark, and stepData[2] is
         * the first entry on a 3-hour mark from a later day. Each stage waits for the one before
         * it, so the three indexes never decrease. If an index is never found it keeps its old
         * value, which is 0 on a new instance.
         */
        void checkNeededTimes(JSONObject resultJight) {
            try {
                tzHourAndMin = timeHelper.getTimeZoneHourAndMinutes();
                // hours counted with 31-day months and 372-day years
                int calendarTimeByDayCurrent = timeHelper.getYear() * 8928 + timeHelper.getMonth() * 744 + (timeHelper.getDay() - 1) * 24;
                int calendarTimeByHourCurrent = timeHelper.getHour() + calendarTimeByDayCurrent;
                int calendarTimeByHour, calendarTimeByDay, calendarTimeByHourSave = 0, calendarTimeByDaySave = 0;
                boolean isThreeHourMark;
                int stepState = 0;

                JSONArray tm3 = resultJight.getJSONObject("properties").getJSONArray("timeseries");
                for (int i = 0; i < tm3.length(); i++) {
                    String getTimeString = tm3.getJSONObject(i).getString("time");
                    String[] split = getTimeString.split("-");

                    int year = converter.stringToInteger(split[0]);
                    int month = converter.stringToInteger(split[1]);

                    split = split[2].split("T");
                    int day = converter.stringToInteger(split[0]);

                    split = split[1].split(":");
                    int hour = converter.stringToInteger(split[0]);
                    int hourTz = converter.stringToInteger(split[0]) + tzHourAndMin[0];
                    int minuteTz = converter.stringToInteger(split[1]) + tzHourAndMin[1];

                    while (minuteTz > 60) {
                        hourTz += 1;
                        minuteTz -= 60;
                    }
                    while (minuteTz < 0) {
                        hourTz -= 1;
                        minuteTz += 60;
                    }

                    // A time-zone shift across midnight moves the day counter. It is not wrapped
                    // into the month; day 32 simply sorts after day 31 under the 31-day scheme.
                    while (hourTz > 23) {
                        hourTz -= 24;
                        day++;
                    }
                    while (hourTz < 0) {
                        hourTz += 24;
                        day--;
                    }

                    // Month and day are made zero-based so they match the "current" value built
                    // above. That value uses timeHelper.getMonth() without subtracting 1, so the
                    // two bases must stay in step.
                    month = month - 1;
                    day = day - 1;
                    calendarTimeByDay = year * 8928 + month * 744 + day * 24;
                    calendarTimeByHour = hourTz + calendarTimeByDay;

                    if (i == 0) {
                        calendarTimeByHourSave = calendarTimeByHour;
                        calendarTimeByDaySave = calendarTimeByDay;
                    }

                    // Uses the UTC hour, not hourTz. The 3-hour grid is therefore tied to the
                    // series itself, whatever the local offset.
                    isThreeHourMark = hour % 3 == 0;

                    // The "+ 96" and "+ 120" limits choose an entry even when the device clock is
                    // far past the data, once the series runs 96 or 120 hours beyond its first
                    // entry. stepData[0] steps back one entry so the current reading is the last
                    // one not later than now.
                    if (stepState == 0 && (calendarTimeByHour > calendarTimeByHourCurrent || calendarTimeByHour > calendarTimeByHourSave + 96)) {
                        stepData[0] = i > 0 ? i - 1 : i;
                        stepState = 1;
                    }

                    if (stepState == 1 && (calendarTimeByHour > calendarTimeByHourCurrent || calendarTimeByHour > calendarTimeByHourSave + 96) && isThreeHourMark) {
                        stepData[1] = i;
                        stepState = 2;
                    }

                    if (stepState == 2 && (calendarTimeByDay > calendarTimeByDayCurrent || calendarTimeByDay > calendarTimeByDaySave + 120) && isThreeHourMark) {
                        stepData[2] = i;
                        stepState = 3;
                    }
                }
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
            }

        }

        /**
         * Reads sunrise and sunset from "astrodata". Characters 11–16 of an ISO time are "HH:mm".
         * Both are shifted to local minutes of day in 0..1439 by a single wrap.
         */
        void getSunRiseSet(JSONObject getFullJSON) {

            try {
                JSONObject jsonData = getFullJSON.getJSONObject("astrodata");

                String sunrise = jsonData.getJSONObject("properties").getJSONObject("sunrise").getString("time");
                String sunriseShort = sunrise.substring(11, 16);
                String[] splitTime0 = sunriseShort.split(":");

                String sunset = jsonData.getJSONObject("properties").getJSONObject("sunset").getString("time");
                String sunsetShort = sunset.substring(11, 16);
                String[] splitTime1 = sunsetShort.split(":");

                sunRiseMinutes = (converter.stringToInteger(splitTime0[0]) + tzHourAndMin[0]) * 60 + (converter.stringToInteger(splitTime0[1]) + tzHourAndMin[1]);
                // A single wrap is enough because the offset keeps the sum within one day of
                // 0..1439. Example: 22:30 UTC at +3:00 is 1530, which wraps to 90 (01:30).
                if (sunRiseMinutes >= 1440) sunRiseMinutes = sunRiseMinutes - 1440;
                else if (sunRiseMinutes < 0) sunRiseMinutes += 1440;

                sunSetMinutes = (converter.stringToInteger(splitTime1[0]) + tzHourAndMin[0]) * 60 + (converter.stringToInteger(splitTime1[1]) + tzHourAndMin[1]);
                if (sunSetMinutes >= 1440) sunSetMinutes = sunSetMinutes - 1440;
                else if (sunSetMinutes < 0) sunSetMinutes += 1440;

                textViewCurrentWeather[3].setText(textRemake.sizeColorMainMenu(getString(R.string.sun), timeHelper.minutesOfDayToTimeShortFormat(sunRiseMinutes) + " - " + timeHelper.minutesOfDayToTimeShortFormat(sunSetMinutes)));

            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "errorCatch", e);
            }
        }
    }

}
