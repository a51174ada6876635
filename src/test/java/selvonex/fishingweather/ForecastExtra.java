/*
 * Builds a made-up 41-row forecast and flattens it into the colon-separated strings the summary
 * and graph screens read. Each row holds minutes of day, temperature, weather word, pressure, a
 * value Waves turns into wave data, and wind direction, alongside a Kp value per row and five day
 * labels. The constructor fills every array, so summary() and graphs() only read them; graphs()
 * also derives three wave pairs per row. Numbers are formatted with Locale.US so they always use a
 * dot decimal.
 */
package selvonex.fishingweather;

import android.content.Context;

import java.util.Locale;

import selvonex.fishingweather.specialUtils.Waves;
import selvonex.fishingweather.specialUtils.WeatherConverter;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Units;

/** Builds the extra weatherDataInfo as MainActivity does for its left menu entries 0 and 1 from a made-up forecast. */
final class ForecastExtra {
    /**
     * Indexed [row][column]: 0 minutes of day, 1 temperature, 2 weather word, 3 pressure, 4 the
     * value fed to Waves, 5 wind direction word.
     */
    final String[][] weatherData = new String[41][6];
    /**
     * One value per row of weatherData; the constructor cycles it through 1..5.
     */
    final int[] geomagneticStorm = new int[41];
    final String[] date = new String[5], dateWeather = new String[5];
    final int[] moonDays = {12, 13, 14, 15, 16};
    final int sunRiseMinutes = 300, sunSetMinutes = 1230;
    private final Context context;

    ForecastExtra(Context context) {
        this.context = context;
        WeatherConverter weatherConverter = new WeatherConverter(context);
        TimeHelper timeHelper = new TimeHelper(context);
        long lastOpen = System.currentTimeMillis();
        // Row 0 is now (12:00), rows 1..8 the next 24 hours, rows 9..40 the next four days from
        // midnight, three hours apart.
        for (int i = 0; i < 41; i++) {
            // Row 0 gives 12*60 = 720. Row 4 gives (12+12)%24 = 0. Row 9 restarts at 0 and row 10
            // gives 3*60 = 180.
            weatherData[i][0] = String.valueOf((i < 9 ? 12 + 3 * i : 3 * (i - 9)) % 24 * 60);
            // Temperature swings between 6 and 18.
            weatherData[i][1] = String.format(Locale.US, "%.1f", 12 + 6 * Math.sin(i / 2.5));
            weatherData[i][2] = weatherConverter.iconNumberToWeatherRU(i % 10);
            // Pressure stays between 743 and 753, with two decimals.
            weatherData[i][3] = String.format(Locale.US, "%.2f", 748 + 5 * Math.cos(i / 6.0));
            // Ranges from 2 to 7, so Waves always gets a positive input.
            weatherData[i][4] = String.format(Locale.US, "%.1f", 2 + 2.5 * (1 + Math.sin(i / 4.0)));
            weatherData[i][5] = weatherConverter.windDirNumberToWordRU(i * 45 % 360);
            geomagneticStorm[i] = 1 + i % 5;
        }
        for (int i = 0; i < 5; i++) {
            // Offset i counts days from now, so index 0 is today and index 1 is tomorrow.
            date[i] = timeHelper.getWeekdayAndDayMonthFromUnix(lastOpen, i);
            dateWeather[i] = timeHelper.getDayMonthFromUnix(lastOpen, i);
        }
    }

    /** Left menu 0: the summary's 291 fields. */
    String summary() {
        StringBuilder weatherDataInfo = new StringBuilder();
        // Seven blocks of rows 1..40, with -1 marking the Kp block. That gives 7*40 = 280 fields,
        // and the 4 dates, 5 moon days and 2 sun times after them bring the total to 291.
        for (int column : new int[]{3, 2, 4, 5, -1, 0, 1})
            for (int i = 1; i < 41; i++) weatherDataInfo.append(column < 0 ? String.valueOf(geomagneticStorm[i]) : weatherData[i][column]).append(":");
        // Starts at 1, so today's label is left out.
        for (int i = 1; i < 5; i++) weatherDataInfo.append(date[i]).append(":");
        for (int i = 0; i < 5; i++) weatherDataInfo.append(moonDays[i]).append(":");
        return weatherDataInfo.append(sunRiseMinutes).append(":").append(sunSetMinutes).append(":").toString();
    }

    /** Left menu 1: the graphs' 228 fields. */
    String graphs() {
        TimeHelper timeHelper = new TimeHelper(context);
        Units units = new Units(context);
        StringBuilder weatherDataInfo = new StringBuilder();
        // Uses only rows 9..40, the four days from midnight. Five blocks of 32 give 160 fields,
        // the hours make 192, and each wave slot below is one field, which makes 224.
        for (int column : new int[]{3, 1, 4, 5, -1})
            for (int i = 9; i < 41; i++) weatherDataInfo.append(column < 0 ? String.valueOf(geomagneticStorm[i]) : weatherData[i][column]).append(":");
        for (int i = 9; i < 41; i++) weatherDataInfo.append(timeHelper.minutesOfDayToHour24(weatherData[i][0])).append(":");
        for (int i = 9; i < 41; i++) {
            // Each row's wave data gives three height/value pairs, joined by '&' into one field,
            // for example h0&p0&h1&p1&h2&p2.
            String[][] waveData = new Waves().calculate(new Converter().stringToDouble(weatherData[i][4]), 2);
            for (int j = 0; j < 3; j++)
                weatherDataInfo.append(units.wavesHeight(waveData[0][j], 2, false)).append("&").append(waveData[1][j]).append(j < 2 ? "&" : ":");
        }
        // The four date labels finish the 228 fields; the last has no trailing colon, so
        // split(":") yields exactly 228 parts.
        return weatherDataInfo.append(dateWeather[1]).append(":").append(dateWeather[2]).append(":").append(dateWeather[3])
                .append(":").append(dateWeather[4]).toString();
    }
}
