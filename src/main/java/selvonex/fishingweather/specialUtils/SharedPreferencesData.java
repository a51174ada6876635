/*
 * Stores app settings as strings in one private SharedPreferences file and parses numbers back
 * through Converter on load. Writes use apply(), which updates the in-memory values at once and
 * writes to disk in the background. disableAllSettings fills in a default for each listed key that
 * is missing, without touching keys already present. It then seeds the "b8_before" keys from "b8".
 */
package selvonex.fishingweather.specialUtils;

import android.content.Context;
import android.content.SharedPreferences;

import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.utils.Converter;

import static android.content.Context.MODE_PRIVATE;

public class SharedPreferencesData {

    private final Context context;
    private final Converter converter = new Converter();
    /**
     * Every method opens the store by this name, so they all read and write the same key set.
     */
    private static final String APP_PREFERENCES = "my_settings";

    /**
     * The context is kept for the object's lifetime, because each method fetches the preferences
     * again instead of caching them.
     */
    public SharedPreferencesData(Context context){
        this.context = context;
    }

    public void save(String key, String data){
        SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE).edit();
        editor.putString(key,data);
        editor.apply();
    }

    /**
     * Numbers are stored as decimal strings, so load(key) can read them and loadInt or loadLong
     * can parse them back.
     */
    public void saveInt(String key, int data){
        SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE).edit();
        editor.putString(key, String.valueOf(data));
        editor.apply();
    }

    public void saveLong(String key, long data){
        SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE).edit();
        editor.putString(key, String.valueOf(data));
        editor.apply();
    }

    /**
     * An absent key returns "". Many defaults written by disableAllSettings are also "", so use
     * contains to tell the two apart.
     */
    public String load(String key){
        return context.getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE).getString(key,"");
    }

    /**
     * An absent key passes "" to Converter, so the result for a missing key is whatever
     * stringToInteger returns for an empty string.
     */
    public int loadInt(String key){
        String x = context.getSharedPreferences(APP_PREFERENCES,MODE_PRIVATE).getString(key,"");
        return converter.stringToInteger(x);
    }

    /**
     * Nothing here saves doubles, so this reads strings written by save, such as the "0.90"
     * default for textContrast.
     */
    public double loadDouble(String key){
        String x = context.getSharedPreferences(APP_PREFERENCES,MODE_PRIVATE).getString(key,"");
        return converter.stringToDouble(x);
    }

    public long loadLong(String key){
        String x = context.getSharedPreferences(APP_PREFERENCES,MODE_PRIVATE).getString(key,"");
        return converter.stringToLong(x);
    }

    public boolean contains(String key){
        return context.getSharedPreferences(APP_PREFERENCES,MODE_PRIVATE).contains(key);
    }

    public void delete(String key){
        SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES,MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Only keys missing from the store get a default, so calling this again keeps values the user
     * has changed.
     */
    public void disableAllSettings(){
        SharedPreferences mSettings = context.getSharedPreferences(APP_PREFERENCES,MODE_PRIVATE);
        String string1 = "1";
        StringBuilder b = new StringBuilder(string1);
        // Both branches end with one "1" per fish. With ALL_CHECKED absent and length() = 3,
        // the first loop builds "1:1:1" and the second adds nothing. With it present, b is "1",
        // split gives one entry, and the second loop adds two more to reach "1:1:1".
        if(!mSettings.contains("ALL_CHECKED")) {
            // The loop starts at 1 because b already holds the first "1".
            for (int i = 1; i < new FishParameters(context).length(); i++) {
                b.append(":").append(string1);
            }
        }
        String[] nibbleFactors = b.toString().split(":");
        // The bound recomputes length() on each pass but compares it with the length fixed
        // before the loop.
        for(int i=0;i<new FishParameters(context).length()-nibbleFactors.length;i++){
            b.append(":").append(string1);
        }
        // This array and the defaults below are parallel by index. For example, index 8
        // "vibrationTimeMS" gets "10", 15 "text_scale" gets "-4" and 16 "textContrast" gets
        // "0.90", so adding a key means inserting its default at the same position.
        String[] s_saveParameters = {"ALL_CHECKED","maptype","vote","markers","markers_uni","markers_stop",
                "fish_numeric","b1","vibrationTimeMS","b3","b4","b5","b6","b7","b8","text_scale",
                "textContrast","black_background","VISIBILITY","measuringCircles","calendar_data_save",
                "city1","jsonsave_current1","jsonsave_forecast1","jsonsave_google1","last_open1",
                "jsonsave_current2","city2","jsonsave_forecast2","jsonsave_google2","last_open2",
                "jsonsave_current3","city3","jsonsave_forecast3","jsonsave_google3","last_open3",
                "jsonsave_current4","city4","jsonsave_forecast4","jsonsave_google4","last_open4",
                "jsonsave_current5","city5","jsonsave_forecast5","jsonsave_google5","last_open5",
                "nibble_factors","track","unit_pres","unit_wind",
                "unit_temp","unit_date","unit_way","unit_speed","unit_time","unit_weight","unit_height","map_settings1","save_city",
                "markers_uni_info","change_language","change_language_recreate","rss_image_visibility","graphs_expand",
                "rss_webview","arrowHeadOnTrack","pressureSensor","lineSpacing","maptypeChoosePlace","notesFormatView",
                "ownFishForecast","nightMode","graphOrder","emailForSaveData","calendarMoonActive",
                "personalADS","personalADSchecked","mapSelectedIcon","update_notice_version","city","archiveWeatherData"};
       // Index 0 is the per-fish "1:…" string built above, so ALL_CHECKED starts with every fish
       // enabled.
       String[] s_saveParametersDefault = {b.toString(),"4","0","","",
                "","10","0","10","0","0","0",
                "0","1","0","-4","0.90","0",
                "0","0","","","",
               "", "", "", "", "", "", "",
               "", "", "", "", "", "","","",
                "","","","","","",
                "","","1:1:1:1:1:1:1:1","","0","0","0",
                "0","0","1","0","0",
                "0","4::0::5::1::2::5","","",
                "0","0","1","0","0",
                "240","0","1.4","4","0",
               "", "0","0:1:2:3:4","","0","1","0","1","1.0","",""};
        // The loop is bounded by the defaults array, so it must never be longer than the key array
        // or the lookup at index i fails.
        for(int i=0;i<s_saveParametersDefault.length;i++){
            if(!mSettings.contains(s_saveParameters[i])){
                SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES,MODE_PRIVATE).edit();
                editor.putString(s_saveParameters[i], s_saveParametersDefault[i]);
                editor.apply();
            }
        }
        // These keys copy whatever "b8" holds now, a user value or the default just written.
        String[] s_saveParametersForB8before = {"b8_before","b8_before1","b8_before2","b8_before3","b8_before4","b8_before5"};
        for (String s : s_saveParametersForB8before) {
            if (!mSettings.contains(s)) {
                SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE).edit();
                // The earlier apply() has already updated the in-memory map, so on a fresh store
                // load("b8") returns the "0" default rather than "".
                editor.putString(s, load("b8"));
                editor.apply();
            }
        }
    }
}
