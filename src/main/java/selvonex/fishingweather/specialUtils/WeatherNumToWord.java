/*
 * Translates between numeric codes and localized text for weather conditions (codes 0–16) and wind
 * directions (codes 0–7), and maps each condition code to a drawable icon. The forward methods
 * build an array and index it by the code. The reverse methods build the same array and scan it
 * for an exact match, returning the index as an int or a string, or a fallback. Index i means the
 * same condition in every condition array here, so a new condition must be added at the same
 * position in all four lists and conditionLength raised with it; the same holds for wind
 * directions and windDirLength. Strings come from the Context on each call, so they follow the
 * locale at call time.
 */
package selvonex.fishingweather.specialUtils;

import android.content.Context;
import android.text.TextUtils;

import selvonex.fishingweather.R;

public class WeatherNumToWord {
    /**
     * Upper bound of the reverse condition scans; it must equal the entry count of the condition
     * arrays (17), or trailing entries are never matched or the scan runs past the array end.
     */
    public final int conditionLength = 17;
    /**
     * Upper bound of the reverse wind scans; it must equal the eight entries of the wind direction
     * arrays.
     */
    public final int windDirLength = 8;
    /**
     * Held only to resolve string resources at call time, so the localized words always match the
     * current configuration.
     */
    private final Context context;

    public WeatherNumToWord(Context context){
        this.context = context;
    }

    /**
     * Returns the localized name at the given position in the array below, e.g. 2 gives
     * R.string.east; any value outside 0..7 throws ArrayIndexOutOfBoundsException.
     */
    public String windDirNumToWord(int numberOfWindDir){
        String[] windDirStrings = { context.getString(R.string.north),
                context.getString(R.string.northEast),
                context.getString(R.string.east),
                context.getString(R.string.southEast),
                context.getString(R.string.south),
                context.getString(R.string.southWest),
                context.getString(R.string.west),
                context.getString(R.string.northWest) };

        return windDirStrings[numberOfWindDir];
    }

    /**
     * Returns the localized condition text for a code; the code must be 0..16, otherwise the array
     * access throws, and the same code picks the matching icon in conditionNumToDraw.
     */
    public String conditionNumToWord(int numberCondition){
        String[] conditionStrings = { context.getString(R.string.yasno),                    //0
                context.getString(R.string.slightlyCloudy),          //1
                context.getString(R.string.cloudy),    //2
                context.getString(R.string.mainlyCloudy),              //3
                context.getString(R.string.lightRain),            //4
                context.getString(R.string.rain),             //5
                context.getString(R.string.heavyRain),         //6
                context.getString(R.string.fog),                      //7
                context.getString(R.string.thunderstormWithFineRain),    //8
                context.getString(R.string.thunderstormWithRain),        //9
                context.getString(R.string.thunderstormWithHeavyRain), //10
                context.getString(R.string.thunderstorm),              //11
                context.getString(R.string.lightSnow),            //12
                context.getString(R.string.snow),             //13
                context.getString(R.string.heavySnow),         //14
                context.getString(R.string.snowWithRain),        //15
                context.getString(R.string.wetSnow)};               //16

        return conditionStrings[numberCondition];
    }

    /**
     * Returns a drawable resource id, not a string; the array order is parallel to
     * conditionNumToWord, so code 7 gives both R.string.fog and R.drawable.ic_fog.
     */
    public int conditionNumToDraw(int numberCondition){
        int[] drawArray = { R.drawable.ic_sun_clear,
                R.drawable.ic_sun_few_clouds,
                R.drawable.ic_sun_medium_clouds,
                R.drawable.ic_clouds,
                R.drawable.ic_few_rain,
                R.drawable.ic_rain,
                R.drawable.ic_heavy_rain,
                R.drawable.ic_fog,
                R.drawable.ic_lightning_few_rain,
                R.drawable.ic_lightning_rain,
                R.drawable.ic_lightning_heavy_rain,
                R.drawable.ic_lightning,
                R.drawable.ic_light_snow,
                R.drawable.ic_snow,
                R.drawable.ic_heavy_snow,
                R.drawable.ic_light_shower_snow,
                R.drawable.ic_shower_sleet };

        return drawArray[numberCondition];
    }

    /**
     * Inverse of conditionNumToWord: null or empty input returns -1 without touching resources,
     * and a word that matches no entry also returns -1.
     */
    public int conditionWordToNumInt(String conditionWord){
        if (!TextUtils.isEmpty(conditionWord)) {
            String[] conditionNumsArray = {
                    context.getString(R.string.yasno),
                    context.getString(R.string.slightlyCloudy),
                    context.getString(R.string.cloudy),
                    context.getString(R.string.mainlyCloudy),
                    context.getString(R.string.lightRain),
                    context.getString(R.string.rain),
                    context.getString(R.string.heavyRain),
                    context.getString(R.string.fog),
                    context.getString(R.string.thunderstormWithFineRain),
                    context.getString(R.string.thunderstormWithRain),
                    context.getString(R.string.thunderstormWithHeavyRain),
                    context.getString(R.string.thunderstorm),
                    context.getString(R.string.lightSnow),
                    context.getString(R.string.snow),
                    context.getString(R.string.heavySnow),
                    context.getString(R.string.snowWithRain),
                    context.getString(R.string.wetSnow)};

            // Case-sensitive exact comparison against the current locale's strings, so a word
            // saved under another language returns -1; if two resources share a text, the lower
            // index wins.
            for (int i = 0; i < conditionLength; i++) {
                if (conditionWord.equals(conditionNumsArray[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * String variant of the lookup: a matching word becomes its index as text (the lightRain
     * string gives "4"), while null, empty or unmatched input, including an already numeric "5",
     * is returned unchanged, so callers may pass either form.
     */
    public String conditionWordToNum(String conditionWord){
        if (!TextUtils.isEmpty(conditionWord)){
            String[] conditionNumsArray = { context.getString(R.string.yasno),                    //0
                    context.getString(R.string.slightlyCloudy),          //1
                    context.getString(R.string.cloudy),    //2
                    context.getString(R.string.mainlyCloudy),              //3
                    context.getString(R.string.lightRain),            //4
                    context.getString(R.string.rain),             //5
                    context.getString(R.string.heavyRain),         //6
                    context.getString(R.string.fog),                      //7
                    context.getString(R.string.thunderstormWithFineRain),    //8
                    context.getString(R.string.thunderstormWithRain),        //9
                    context.getString(R.string.thunderstormWithHeavyRain), //10
                    context.getString(R.string.thunderstorm),              //11
                    context.getString(R.string.lightSnow),            //12
                    context.getString(R.string.snow),             //13
                    context.getString(R.string.heavySnow),         //14
                    context.getString(R.string.snowWithRain),        //15
                    context.getString(R.string.wetSnow)};               //16

            for (int i = 0; i < conditionLength; i++) {
                if (conditionWord.equals(conditionNumsArray[i])) {
                    return String.valueOf(i);
                }
            }
        }
        return conditionWord;
    }

    /**
     * Inverse of windDirNumToWord: null, empty or unmatched text returns -1, otherwise the
     * position 0..7 of the first equal string.
     */
    public int windDirWordToNumInt(String windDirWord){
        if (!TextUtils.isEmpty(windDirWord)) {
            String[] windDirStrings = { context.getString(R.string.north),
                    context.getString(R.string.northEast),
                    context.getString(R.string.east),
                    context.getString(R.string.southEast),
                    context.getString(R.string.south),
                    context.getString(R.string.southWest),
                    context.getString(R.string.west),
                    context.getString(R.string.northWest) };

            for (int i = 0; i < windDirLength; i++) {
                if (windDirWord.equals(windDirStrings[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Like windDirWordToNumInt but returns the index as text and hands back unmatched, null or
     * empty input as it came in.
     */
    public String windDirWordToNum(String windDirWord){
        if (!TextUtils.isEmpty(windDirWord)) {
            String[] windDirStrings = { context.getString(R.string.north),
                    context.getString(R.string.northEast),
                    context.getString(R.string.east),
                    context.getString(R.string.southEast),
                    context.getString(R.string.south),
                    context.getString(R.string.southWest),
                    context.getString(R.string.west),
                    context.getString(R.string.northWest) };

            for (int i = 0; i < windDirLength; i++) {
                if (windDirWord.equals(windDirStrings[i])) {
                    return String.valueOf(i);
                }
            }
        }
        return windDirWord;
    }
}
