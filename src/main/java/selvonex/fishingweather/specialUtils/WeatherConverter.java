/*
 * Turns forecast weather strings into an icon number from 0 to 19 and compass degrees into one of
 * eight sectors, then maps those numbers to labels and drawables. The input strings come in three
 * styles: underscore-joined keys with _day, _night or _polartwilight suffixes, three-digit numeric
 * codes, and lower-case phrases. weatherToIconNumber uses the TimeHelper built in the constructor
 * to split clear and cloudy skies into day and night icons. iconNumberToConditionNumber merges
 * those day/night pairs into 17 condition numbers, which the conditionNum* and conditionWordToNum*
 * methods translate to and from localized words. The wind methods do the same with 8 direction
 * indices, and a static map caches translations of Russian direction abbreviations.
 */
package selvonex.fishingweather.specialUtils;

import android.content.Context;
import android.text.TextUtils;

import selvonex.fishingweather.R;
import selvonex.fishingweather.utils.TimeHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherConverter {

    /**
     * Used to resolve every localized label in this class; ruWindDirToTranslate uses its own
     * parameter instead.
     */
    public final Context context;
    /**
     * Size of the condition-number tables: icon numbers 0–19 with the three day/night pairs merged
     * gives 17 entries, numbered 0–16.
     */
    public final int conditionLength = 17;
    /**
     * Size of the wind-direction tables; the indices 0–7 run clockwise from north, in 45-degree
     * sectors.
     */
    public final int windDirLength = 8;
    /**
     * Decides between the day and night variants in weatherToIconNumber.
     */
    final TimeHelper timeHelper;

    public WeatherConverter(Context context) {
        this.context = context;
        timeHelper = new TimeHelper(context);
    }

    /**
     * Maps a weather string to an icon number by exact, case-sensitive match. time, sunriseIn and
     * sunsetIn matter only for the clear, fair and partly cloudy groups, where they pick between
     * the day and night icons. For example, "heavy rain" gives 9 and "802" gives 2 or 3.
     */
    public int weatherToIconNumber(String weather, int time, int sunriseIn, int sunsetIn) {
        // Java throws NullPointerException when it switches on a null String, so callers must pass
        // a non-null weather value.
        switch (weather) {
            case "overcast":
            case "overcast_cloud":
            case "804":
            // Any string not listed below, including an empty one or a different spelling or
            // capitalisation, falls into this overcast branch and gets icon 6.
            default:
                return 6;
        /*clear*/
            case "clearsky_night":
            case "clearsky_day":
            case "clearsky_polartwilight":
            case "clear":
            case "800":
            case "sunny": {
                // The icon depends only on isDay, not on the key's suffix, so "clearsky_night"
                // still gives 0 when isDay returns true.
                boolean day = timeHelper.isDay(sunriseIn, sunsetIn, time);
                if (day) {
                    return 0;
                } else {
                    return 1;
                }
            }
            // Fair and lightly clouded skies: 2 when isDay is true, else 3.
            case "fair_day":
            case "fair_night":
            case "fair_polartwilight":
            case "801":
            case "802":
            case "partly cloudy": {
                boolean day = timeHelper.isDay(sunriseIn, sunsetIn, time);
                if (day) {
                    return 2;
                } else {
                    return 3;
                }
            }
        /*clouds*/
            case "partlycloudy_night":
            case "partlycloudy_day":
            case "partlycloudy_polartwilight":
            case "cloudy":
            case "803": {
                // Partly cloudy and cloudy skies: 4 for day, 5 for night.
                boolean day = timeHelper.isDay(sunriseIn, sunsetIn, time);
                if (day) {
                    return 4;
                } else {
                    return 5;
                }
            }

        /*rain*/
            case "rain":
            case "moderate rain":
            case "302":
            case "311":
            case "313":
            case "321":
            case "501":
            case "511":
            case "521":
            case "531":
            case "moderate rain at times":
            case "moderate or heavy rain shower":
            case "moderate or heavy freezing rain":
                // Moderate rain gives icon 8. The light rain group below gives 7 and heavy rain
                // gives 9.
                return 8;
            case "heavyrain":
            case "heavyrainshowers_day":
            case "heavyrainshowers_night":
            case "heavyrainshowers_polartwilight":
            case "312":
            case "314":
            case "502":
            case "503":
            case "504":
            case "522":
            case "heavy rain":
            case "heavy rain at times":
            case "torrential rain shower":
                return 9;
            case "sleet":
            case "sleetshowers_day":
            case "sleetshowers_night":
            case "sleetshowers_polartwilight":
            case "lightsleet":
            case "lightsleetshowers_day":
            case "lightsleetshowers_night":
            case "lightsleetshowers_polartwilight":
            case "615":
            case "616":
            case "freezing drizzle":
            case "heavy freezing drizzle":
            case "ice pellets":
            case "patchy freezing drizzle nearby":
                // Sleet and freezing drizzle give icon 18. Heavier sleet below gives 19.
                return 18;
            case "heavysleetshowers_day":
            case "heavysleetshowers_night":
            case "heavysleetshowers_polartwilight":
            case "611":
            case "light sleet":
            case "light sleet showers":
            case "heavysleet":
            case "moderate or heavy sleet showers":
            case "moderate or heavy sleet":
            case "patchy sleet nearby":
                // Some light sleet phrases land here with the heavy sleet keys, so the icon
                // follows this list rather than the intensity in the name.
                return 19;
            case "lightrain":
            case "light rain":
            case "rainshowers_day":
            case "rainshowers_night":
            case "rainshowers_polartwilight":
            case "300":
            case "301":
            case "310":
            case "500":
            case "520":
            case "light drizzle":
            case "patchy light drizzle":
            case "patchy light rain":
            case "light freezing rain":
            case "light rain shower":
            case "patchy rain nearby":
                // Light rain, drizzle and plain rain showers.
                return 7;
            case "fog":
            case "mist":
            case "freezing fog":
            case "701":
            case "711":
            case "721":
            case "741":
                // Fog and mist share icon 10, with no day/night split.
                return 10;
            case "rainandthunder":
            case "rainshowersandthunder_day":
            case "rainshowersandthunder_night":
            case "rainshowersandthunder_polartwilight":
            case "sleetandthunder":
            case "sleetshowersandthunder_day":
            case "sleetshowersandthunder_night":
            case "sleetshowersandthunder_polartwilight":
            case "snowandthunder":
            case "snowshowersandthunder_day":
            case "snowshowersandthunder_night":
            case "snowshowersandthunder_polartwilight":
            case "201":
            case "231":
            case "moderate or heavy snow in area with thunder":
            case "moderate or heavy rain in area with thunder":
                // Thunder with moderate precipitation gives 12. Rain, sleet and snow variants all
                // share this icon.
                return 12;
            case "heavyrainandthunder":
            case "heavyrainshowersandthunder_day":
            case "heavyrainshowersandthunder_night":
            case "heavyrainshowersandthunder_polartwilight":
            case "heavysleetandthunder":
            case "heavysleetshowersandthunder_day":
            case "heavysleetshowersandthunder_night":
            case "heavysleetshowersandthunder_polartwilight":
            case "heavysnowandthunder":
            case "heavysnowshowersandthunder_day":
            case "heavysnowshowersandthunder_night":
            case "heavysnowshowersandthunder_polartwilight":
            case "202":
            case "232": {
                // Thunder with heavy precipitation of any kind.
                return 13;
            }
            case "thundery outbreaks possible":
            case "thundery outbreaks in nearby":
            case "210":
            case "211":
            case "212":
            case "221":
                // Thunder without precipitation.
                return 14;
            case "lightssleetshowersandthunder_day":
            case "lightssleetshowersandthunder_night":
            case "lightssleetshowersandthunder_polartwilight":
            case "lightsleetandthunder":
            case "200":
            case "230":
            case "lightssnowshowersandthunder_night":
            case "lightssnowshowersandthunder_polartwilight":
            case "lightssnowshowersandthunder_day":
            case "lightsnowandthunder":
            case "lightrainshowersandthunder_day":
            case "lightrainshowersandthunder_night":
            case "lightrainshowersandthunder_polartwilight":
            case "lightrainandthunder":
            case "patchy light snow in area with thunder":
            case "patchy light rain in area with thunder": {
                // Thunder with light precipitation gives 11.
                return 11;
            }
        /*snow*/
            case "602":
            case "622":
            case "heavysnow":
            case "heavysnowshowers_day":
            case "heavysnowshowers_night":
            case "heavysnowshowers_polartwilight":
            case "heavy snow":
            case "patchy heavy snow":
            case "blizzard":
                // Heavy snow and blizzard give 17, light snow gives 15, and moderate snow gives
                // 16.
                return 17;
            case "lightsnow":
            case "light snow":
            case "lightsnowshowers_day":
            case "lightsnowshowers_night":
            case "lightsnowshowers_polartwilight":
            case "600":
            case "612":
            case "620":
            case "light snow showers":
            case "patchy light snow":
            case "light showers of ice pellets":
            case "patchy snow nearby":
                return 15;
            case "snow":
            case "snowshowers_day":
            case "snowshowers_night":
            case "snowshowers_polartwilight":
            case "601":
            case "613":
            case "621":
            case "moderate or heavy snow showers":
            case "moderate snow":
            case "blowing snow":
            case "patchy moderate snow":
                return 16;
            case "moderate or heavy showers of ice pellets":
                // The last case, so it returns explicitly; every path out of the switch ends in a
                // return.
                return 16;
        }

    }


    /**
     * Fixed Russian labels indexed by icon number, whatever the device locale. Day and night pairs
     * share one label, and a number outside 0–19 throws ArrayIndexOutOfBoundsException.
     */
    public String iconNumberToWeatherRU(int iconNumber) {
        // The array is rebuilt on every call; its size, 20, is the count of icon numbers.
        String[] weather = new String[20];
        weather[0] = "ясно";
        weather[1] = "ясно";
        weather[2] = "малооблачно";
        weather[3] = "малооблачно";
        weather[4] = "облачно";
        weather[5] = "облачно";
        weather[6] = "пасмурно";
        weather[7] = "небольшой дождь";
        weather[8] = "дождь";
        weather[9] = "сильный дождь";
        weather[10] = "туман";
        weather[11] = "гроза с небольшим дождем";
        weather[12] = "гроза с дождем";
        weather[13] = "гроза с сильным дождем";
        weather[14] = "гроза";
        weather[15] = "небольшой снегопад";
        weather[16] = "снегопад";
        weather[17] = "сильный снегопад";
        weather[18] = "снег с дождем";
        weather[19] = "мокрый снег";
        return weather[iconNumber];
    }

    /**
     * Localized label for an icon number, read from string resources through context, with its
     * first character upper-cased. For example, icon 3 gives the slightlyCloudy string with a
     * capital first letter.
     */
    public String iconNumberToWeather(int iconNumber) {
        String[] weather = new String[20];
        weather[0] = context.getString(R.string.yasno);
        weather[1] = context.getString(R.string.yasno);
        weather[2] = context.getString(R.string.slightlyCloudy);
        weather[3] = context.getString(R.string.slightlyCloudy);
        weather[4] = context.getString(R.string.cloudy);
        weather[5] = context.getString(R.string.cloudy);
        weather[6] = context.getString(R.string.mainlyCloudy);
        weather[7] = context.getString(R.string.lightRain);
        weather[8] = context.getString(R.string.rain);
        weather[9] = context.getString(R.string.heavyRain);
        weather[10] = context.getString(R.string.fog);
        weather[11] = context.getString(R.string.thunderstormWithFineRain);
        weather[12] = context.getString(R.string.thunderstormWithRain);
        weather[13] = context.getString(R.string.thunderstormWithHeavyRain);
        weather[14] = context.getString(R.string.thunderstorm);
        weather[15] = context.getString(R.string.lightSnow);
        weather[16] = context.getString(R.string.snow);
        weather[17] = context.getString(R.string.heavySnow);
        weather[18] = context.getString(R.string.snowWithRain);
        weather[19] = context.getString(R.string.wetSnow);
        // toUpperCase() here uses the default locale. An empty resource string would make
        // substring(0, 1) throw StringIndexOutOfBoundsException.
        return weather[iconNumber].substring(0, 1).toUpperCase() + weather[iconNumber].substring(1);
    }

    /**
     * Drawable resource id for an icon number. Unlike the label methods, day and night icons get
     * different images, such as 0 for sun and 1 for moon.
     */
    public int iconNumberToImage(int iconNumber) {
        int[] image = new int[20];
        image[0] = R.drawable.ic_sun_clear;
        image[1] = R.drawable.ic_moon_clear;
        image[2] = R.drawable.ic_sun_few_clouds;
        image[3] = R.drawable.ic_moon_few_clouds;
        image[4] = R.drawable.ic_sun_medium_clouds;
        image[5] = R.drawable.ic_moon_medium_clouds;
        image[6] = R.drawable.ic_clouds;
        image[7] = R.drawable.ic_few_rain;
        image[8] = R.drawable.ic_rain;
        image[9] = R.drawable.ic_heavy_rain;
        image[10] = R.drawable.ic_fog;
        image[11] = R.drawable.ic_lightning_few_rain;
        image[12] = R.drawable.ic_lightning_rain;
        image[13] = R.drawable.ic_lightning_heavy_rain;
        image[14] = R.drawable.ic_lightning;
        image[15] = R.drawable.ic_light_snow;
        image[16] = R.drawable.ic_snow;
        image[17] = R.drawable.ic_heavy_snow;
        image[18] = R.drawable.ic_light_shower_snow;
        image[19] = R.drawable.ic_shower_sleet;
        // Valid indices are 0–19; any other number throws ArrayIndexOutOfBoundsException.
        return image[iconNumber];
    }

    // конвертируем градусы в кардинальное направление (на руссом)
    public String windDirNumberToWordRU(int windDirDegree) {
        // Returned only when the degree value matches none of the ranges below, that is, when it
        // is negative or above 360.
        String word = "C";
        // North covers 338–360 and 0–22, so 0 and 360 both give north. Both integer ends of each
        // range are inclusive, so 22 is north and 23 is northeast.
        if ((338 <= windDirDegree && windDirDegree <= 360) || (windDirDegree >= 0 && windDirDegree <= 22)) {
            return "С";
        }
        if (23 <= windDirDegree && windDirDegree <= 77) {
            return "СВ";
        }
        if (78 <= windDirDegree && windDirDegree <= 112) {
            return "В";
        }
        if (113 <= windDirDegree && windDirDegree <= 157) {
            return "ЮВ";
        }
        if (158 <= windDirDegree && windDirDegree <= 202) {
            return "Ю";
        }
        if (203 <= windDirDegree && windDirDegree <= 247) {
            return "ЮЗ";
        }
        if (248 <= windDirDegree && windDirDegree <= 292) {
            return "З";
        }
        if (293 <= windDirDegree && windDirDegree <= 337) {
            return "СЗ";
        }
        // For example, -10 or 400 reach this fallback instead of being wrapped modulo 360.
        return word;
    }

    // конвертируем градусы в кардинальное направление
    public String windDirNumberToWord(int windDirDegree) {
        // Uses the same degree ranges as windDirNumberToWordRU and windDirectionToDirectionNumber,
        // but returns localized resource strings. For example, 200 falls in 158–202 and gives the
        // south string.
        if ((338 <= windDirDegree && windDirDegree <= 360) || (windDirDegree >= 0 && windDirDegree <= 22)) {
            return context.getString(R.string.north);
        }
        if (23 <= windDirDegree && windDirDegree <= 77) {
            return context.getString(R.string.northEast);
        }
        if (78 <= windDirDegree && windDirDegree <= 112) {
            return context.getString(R.string.east);
        }
        if (113 <= windDirDegree && windDirDegree <= 157) {
            return context.getString(R.string.southEast);
        }
        if (158 <= windDirDegree && windDirDegree <= 202) {
            return context.getString(R.string.south);
        }
        if (203 <= windDirDegree && windDirDegree <= 247) {
            return context.getString(R.string.southWest);
        }
        if (248 <= windDirDegree && windDirDegree <= 292) {
            return context.getString(R.string.west);
        }
        if (293 <= windDirDegree && windDirDegree <= 337) {
            return context.getString(R.string.northWest);
        }
        // Out-of-range degrees, such as 361 or -1, read as north.
        return context.getString(R.string.north);
    }


    /**
     * Static, so one map serves every instance. It is built once, on the first call with a
     * non-null direction, and keeps the strings resolved from that first call's context even if
     * the locale changes later.
     */
    public static Map<String, String> ruWindDirCache;

    /**
     * Translates a Russian direction abbreviation, in the style of windDirNumberToWordRU's output,
     * into a localized word. The context parameter shadows the field of the same name, so
     * resources come from the caller's context.
     */
    public String ruWindDirToTranslate(Context context, String ruWindDir) {
        // A null direction returns north before the map is touched, so a null input never triggers
        // the map's creation.
        if (ruWindDir == null) {
            return context.getString(R.string.north);
        }

        // The map is built lazily with the eight keys produced by windDirNumberToWordRU, such as
        // "СВ" for northeast.
        if (ruWindDirCache == null) {
            ruWindDirCache = new HashMap<>();
            ruWindDirCache.put("С", context.getString(R.string.north));
            ruWindDirCache.put("СВ", context.getString(R.string.northEast));
            ruWindDirCache.put("В", context.getString(R.string.east));
            ruWindDirCache.put("ЮВ", context.getString(R.string.southEast));
            ruWindDirCache.put("Ю", context.getString(R.string.south));
            ruWindDirCache.put("ЮЗ", context.getString(R.string.southWest));
            ruWindDirCache.put("З", context.getString(R.string.west));
            ruWindDirCache.put("СЗ", context.getString(R.string.northWest));
        }

        // Trimming and upper-casing with Locale.ROOT makes " св " match the key "СВ" whatever the
        // device locale.
        String cacheKey = ruWindDir.trim().toUpperCase(Locale.ROOT);
        String result = ruWindDirCache.get(cacheKey);

        // Any unknown key, including an empty string after trimming, falls back to north.
        return (result != null) ? result : context.getString(R.string.north);
    }

    /**
     * Decimal text of the condition number, so icon 9 gives "6".
     */
    public String iconNumberToConditionNumberString(int action) {
        return String.valueOf(iconNumberToConditionNumber(action));
    }

    /**
     * Decimal text of the 0–7 sector index, so 90 degrees gives "2".
     */
    public String windDirectionToDirectionNumberString(int action) {
        return String.valueOf(windDirectionToDirectionNumber(action));
    }

    /**
     * Localized direction word for a sector index 0–7, in the order produced by
     * windDirectionToDirectionNumber. Other values throw ArrayIndexOutOfBoundsException.
     */
    public String windDirNumToWord(int action) {
        String[] dir = new String[windDirLength];
        dir[0] = context.getString(R.string.north);
        dir[1] = context.getString(R.string.northEast);
        dir[2] = context.getString(R.string.east);
        dir[3] = context.getString(R.string.southEast);
        dir[4] = context.getString(R.string.south);
        dir[5] = context.getString(R.string.southWest);
        dir[6] = context.getString(R.string.west);
        dir[7] = context.getString(R.string.northWest);
        return dir[action];
    }

    /**
     * Localized label for a condition number 0–16. Labels match iconNumberToWeather's without the
     * capitalisation step; for example, condition 3 and icon 6 both use mainlyCloudy.
     */
    public String conditionNumToWord(int action) {
        String[] dir = new String[conditionLength];
        dir[0] = context.getString(R.string.yasno);
        dir[1] = context.getString(R.string.slightlyCloudy);
        dir[2] = context.getString(R.string.cloudy);
        dir[3] = context.getString(R.string.mainlyCloudy);
        dir[4] = context.getString(R.string.lightRain);
        dir[5] = context.getString(R.string.rain);
        dir[6] = context.getString(R.string.heavyRain);
        dir[7] = context.getString(R.string.fog);
        dir[8] = context.getString(R.string.thunderstormWithFineRain);
        dir[9] = context.getString(R.string.thunderstormWithRain);
        dir[10] = context.getString(R.string.thunderstormWithHeavyRain);
        dir[11] = context.getString(R.string.thunderstorm);
        dir[12] = context.getString(R.string.lightSnow);
        dir[13] = context.getString(R.string.snow);
        dir[14] = context.getString(R.string.heavySnow);
        dir[15] = context.getString(R.string.snowWithRain);
        dir[16] = context.getString(R.string.wetSnow);
        return dir[action];
    }

    /**
     * Drawable for a condition number. Conditions 0–2 always use the sun images, because the
     * merged day/night pairs keep only their day variant.
     */
    public int conditionNumToDraw(int action) {
        int[] dir = new int[conditionLength];
        dir[0] = R.drawable.ic_sun_clear;
        dir[1] = R.drawable.ic_sun_few_clouds;
        dir[2] = R.drawable.ic_sun_medium_clouds;
        dir[3] = R.drawable.ic_clouds;
        dir[4] = R.drawable.ic_few_rain;
        dir[5] = R.drawable.ic_rain;
        dir[6] = R.drawable.ic_heavy_rain;
        dir[7] = R.drawable.ic_fog;
        dir[8] = R.drawable.ic_lightning_few_rain;
        dir[9] = R.drawable.ic_lightning_rain;
        dir[10] = R.drawable.ic_lightning_heavy_rain;
        dir[11] = R.drawable.ic_lightning;
        dir[12] = R.drawable.ic_light_snow;
        dir[13] = R.drawable.ic_snow;
        dir[14] = R.drawable.ic_heavy_snow;
        dir[15] = R.drawable.ic_light_shower_snow;
        dir[16] = R.drawable.ic_shower_sleet;
        return dir[action];
    }

    /**
     * Reverse of conditionNumToWord: finds the index whose localized label equals the input
     * exactly. Matching is case-sensitive and does no trimming, so text changed by
     * iconNumberToWeather's capitalisation matches only if it equals the resource string.
     */
    public int conditionWordToNumInt(String action) {
        // TextUtils.isEmpty treats both null and "" as empty, and both go straight to -1.
        if (!TextUtils.isEmpty(action)) {
            String[] dir = new String[conditionLength];
            dir[0] = context.getString(R.string.yasno);
            dir[1] = context.getString(R.string.slightlyCloudy);
            dir[2] = context.getString(R.string.cloudy);
            dir[3] = context.getString(R.string.mainlyCloudy);
            dir[4] = context.getString(R.string.lightRain);
            dir[5] = context.getString(R.string.rain);
            dir[6] = context.getString(R.string.heavyRain);
            dir[7] = context.getString(R.string.fog);
            dir[8] = context.getString(R.string.thunderstormWithFineRain);
            dir[9] = context.getString(R.string.thunderstormWithRain);
            dir[10] = context.getString(R.string.thunderstormWithHeavyRain);
            dir[11] = context.getString(R.string.thunderstorm);
            dir[12] = context.getString(R.string.lightSnow);
            dir[13] = context.getString(R.string.snow);
            dir[14] = context.getString(R.string.heavySnow);
            dir[15] = context.getString(R.string.snowWithRain);
            dir[16] = context.getString(R.string.wetSnow);
            // The scan runs from index 0 upward, so if two resources hold the same text, the lower
            // index is returned.
            for (int i = 0; i < conditionLength; i++) {
                if (action.equals(dir[i])) {
                    return i;
                }
            }
        }
        // -1 marks "not found"; callers must check for it before using the value as an index into
        // the condition tables.
        return -1;
    }

    /**
     * Text form of conditionWordToNumInt, so an unknown word gives "-1".
     */
    public String conditionWordToNum(String action) {
        return String.valueOf(conditionWordToNumInt(action));
    }

    /**
     * Reverse of windDirNumToWord with the same exact, case-sensitive matching. Null, empty or
     * unmatched input gives -1.
     */
    public int windDirWordToNumInt(String action) {
        if (!TextUtils.isEmpty(action)) {
            String[] dir = new String[windDirLength];
            dir[0] = context.getString(R.string.north);
            dir[1] = context.getString(R.string.northEast);
            dir[2] = context.getString(R.string.east);
            dir[3] = context.getString(R.string.southEast);
            dir[4] = context.getString(R.string.south);
            dir[5] = context.getString(R.string.southWest);
            dir[6] = context.getString(R.string.west);
            dir[7] = context.getString(R.string.northWest);
            for (int i = 0; i < windDirLength; i++) {
                if (action.equals(dir[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Text form of windDirWordToNumInt, so an unknown direction gives "-1".
     */
    public String windDirWordToNum(String action) {
        return String.valueOf(windDirWordToNumInt(action));
    }


    /**
     * Merges each day/night icon pair into one condition number and shifts the rest down by three.
     * Icons 0–19 thus map onto conditions 0–16, which index conditionNumToWord and
     * conditionNumToDraw.
     */
    public int iconNumberToConditionNumber(int iconNumber) {
        if ((iconNumber == 0) || (iconNumber == 1)) {
            return 0;
        }
        if ((iconNumber == 2) || (iconNumber == 3)) {
            return 1;
        }
        if ((iconNumber == 4) || (iconNumber == 5)) {
            return 2;
        }
        // Icons 6–19 lose the three merged slots. For example, 6 (overcast) gives 3 and 19 gives
        // 16. Inputs outside 0–19 are not checked, so 20 gives 17, which is past the condition
        // tables.
        return (iconNumber - 3);
    }

    // конвертируем градусы в кардинальное направление
    public int windDirectionToDirectionNumber(int windDirDegree) {
        // The same inclusive ranges as windDirNumberToWord, returning indices 0–7 clockwise from
        // north. For example, 300 degrees gives 7, northwest.
        if ((338 <= windDirDegree && windDirDegree <= 360) || (windDirDegree >= 0 && windDirDegree <= 22)) {
            return 0;
        }
        if (23 <= windDirDegree && windDirDegree <= 77) {
            return 1;
        }
        if (78 <= windDirDegree && windDirDegree <= 112) {
            return 2;
        }
        if (113 <= windDirDegree && windDirDegree <= 157) {
            return 3;
        }
        if (158 <= windDirDegree && windDirDegree <= 202) {
            return 4;
        }
        if (203 <= windDirDegree && windDirDegree <= 247) {
            return 5;
        }
        if (248 <= windDirDegree && windDirDegree <= 292) {
            return 6;
        }
        if (293 <= windDirDegree && windDirDegree <= 337) {
            return 7;
        }
        // Degrees outside 0–360 read as north, index 0.
        return 0;
    }
}
