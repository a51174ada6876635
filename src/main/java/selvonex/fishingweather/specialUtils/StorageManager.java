/*
 * Wraps one private SharedPreferences file as a typed key store in which every value is written as
 * a string and read back either raw or through a Converter as int, double or long. Each key is an
 * Item record that pairs the preference name with the default string returned while nothing is
 * stored, and Keys holds the fixed set of them. Two helpers also write values: loadAllChecked
 * builds or pads a colon-separated flag list to the fish count read at construction, and
 * loadb8BeforeInt seeds a key from b8. Writes use apply(), so they reach memory at once and disk
 * in the background.
 */
package selvonex.fishingweather.specialUtils;

import android.content.Context;
import android.content.SharedPreferences;

import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.utils.Converter;

public class StorageManager {
    private final SharedPreferences prefs;
    /**
     * Read once from FishParameters in the constructor, and loadAllChecked sizes its list to this
     * value. A count that changes later is only picked up by a new StorageManager.
     */
    private final int fishCount;
    private final Converter converter = new Converter();

    public StorageManager(Context context) {
        prefs = context.getSharedPreferences("my_settings", Context.MODE_PRIVATE);
        fishCount = new FishParameters(context).length();
    }

    /**
     * Each constant names a preference and its default. load returns the default but never writes
     * it, so contains stays false until save is called for that key.
     */
    public static final class Keys {
        public static final Item ALL_CHECKED = new Item("ALL_CHECKED", "1");
        public static final Item b8_before = new Item("b8_before", "0");
        public static final Item b8_before1 = new Item("b8_before1", "0");
        public static final Item b8_before2 = new Item("b8_before2", "0");
        public static final Item b8_before3 = new Item("b8_before3", "0");
        public static final Item b8_before4 = new Item("b8_before4", "0");
        public static final Item b8_before5 = new Item("b8_before5", "0");
        public static final Item city = new Item("city", "");
        public static final Item city1 = new Item("city1", "");
        public static final Item city2 = new Item("city2", "");
        public static final Item city3 = new Item("city3", "");
        public static final Item city4 = new Item("city4", "");
        public static final Item city5 = new Item("city5", "");
        /**
         * This default is computed once, when Keys is first loaded. Every read of an absent
         * last_open during that process therefore returns the same class-load time rather than the
         * current time.
         */
        public static final Item last_open = new Item("last_open", String.valueOf(System.currentTimeMillis()));
        public static final Item b1 = new Item("b1", "0");
        public static final Item vibrationTimeMS = new Item("vibrationTimeMS", "10");
        public static final Item b3 = new Item("b3", "0");
        public static final Item b4 = new Item("b4", "0");
        public static final Item b5 = new Item("b5", "0");
        public static final Item b7 = new Item("b7", "1");
        public static final Item b8 = new Item("b8", "0");
        public static final Item text_scale = new Item("text_scale", "-4");
        public static final Item textContrast = new Item("textContrast", "0.90");
        public static final Item black_background = new Item("black_background", "0");
        public static final Item VISIBILITY = new Item("VISIBILITY", "0");
        public static final Item measuringCircles = new Item("measuringCircles", "0");
        public static final Item temporarilyTrackWayData = new Item("temporarilyTrackWayData", "");
        public static final Item maptype = new Item("maptype", "4");
        public static final Item vote = new Item("vote", "0");
        public static final Item markers = new Item("markers", "");
        public static final Item markers_uni = new Item("markers_uni", "");
        public static final Item markers_stop = new Item("markers_stop", "");
        public static final Item fish_numeric = new Item("fish_numeric", "10");
        public static final Item calendar_data_save = new Item("calendar_data_save", "");
        public static final Item update_notice_time = new Item("update_notice_time", "0");
        public static final Item chooseFishForAnalitic = new Item("chooseFishForAnalitic", "0");
        public static final Item jsonsave_google = new Item("jsonsave_google", "");
        public static final Item jsonsave_current = new Item("jsonsave_current", "");
        public static final Item jsonsave_forecast = new Item("jsonsave_forecast", "");
        public static final Item geomagnetic = new Item("geomagnetic", "");
        public static final Item jsonsave_current1 = new Item("jsonsave_current1", "");
        public static final Item jsonsave_forecast1 = new Item("jsonsave_forecast1", "");
        public static final Item jsonsave_google1 = new Item("jsonsave_google1", "");
        public static final Item last_open1 = new Item("last_open1", "");
        public static final Item jsonsave_current2 = new Item("jsonsave_current2", "");
        public static final Item jsonsave_forecast2 = new Item("jsonsave_forecast2", "");
        public static final Item jsonsave_google2 = new Item("jsonsave_google2", "");
        public static final Item last_open2 = new Item("last_open2", "");
        public static final Item jsonsave_current3 = new Item("jsonsave_current3", "");
        public static final Item jsonsave_forecast3 = new Item("jsonsave_forecast3", "");
        public static final Item jsonsave_google3 = new Item("jsonsave_google3", "");
        public static final Item last_open3 = new Item("last_open3", "");
        public static final Item jsonsave_current4 = new Item("jsonsave_current4", "");
        public static final Item jsonsave_forecast4 = new Item("jsonsave_forecast4", "");
        public static final Item jsonsave_google4 = new Item("jsonsave_google4", "");
        public static final Item last_open4 = new Item("last_open4", "");
        public static final Item jsonsave_current5 = new Item("jsonsave_current5", "");
        public static final Item jsonsave_forecast5 = new Item("jsonsave_forecast5", "");
        public static final Item jsonsave_google5 = new Item("jsonsave_google5", "");
        public static final Item last_open5 = new Item("last_open5", "");
        /**
         * Colon-separated defaults such as this one, graphOrder and map_settings1 are stored as
         * single strings. Splitting them and giving meaning to each part is left to callers.
         */
        public static final Item nibble_factors = new Item("nibble_factors", "1:1:1:1:1:1:1:1");
        public static final Item track = new Item("track", "");
        public static final Item unit_pres = new Item("unit_pres", "0");
        public static final Item unit_wind = new Item("unit_wind", "0");
        public static final Item unit_temp = new Item("unit_temp", "0");
        public static final Item unit_date = new Item("unit_date", "0");
        public static final Item unit_way = new Item("unit_way", "0");
        public static final Item unit_speed = new Item("unit_speed", "1");
        public static final Item unit_time = new Item("unit_time", "0");
        public static final Item unit_weight = new Item("unit_weight", "0");
        public static final Item unit_height = new Item("unit_height", "0");
        public static final Item map_settings1 = new Item("map_settings1", "4::0::5::1::2::5");
        public static final Item save_city = new Item("save_city", "");
        public static final Item markers_uni_info = new Item("markers_uni_info", "");
        public static final Item change_language = new Item("change_language", "0");
        public static final Item change_language_recreate = new Item("change_language_recreate", "0");
        public static final Item rss_image_visibility = new Item("rss_image_visibility", "1");
        public static final Item graphs_expand = new Item("graphs_expand", "0");
        public static final Item rss_webview = new Item("rss_webview", "0");
        public static final Item arrowHeadOnTrack = new Item("arrowHeadOnTrack", "240");
        public static final Item pressureSensor = new Item("pressureSensor", "0");
        public static final Item lineSpacing = new Item("lineSpacing", "1.4");
        public static final Item maptypeChoosePlace = new Item("maptypeChoosePlace", "4");
        public static final Item notesFormatView = new Item("notesFormatView", "0");
        public static final Item ownFishForecast = new Item("ownFishForecast", "");
        public static final Item nightMode = new Item("nightMode", "0");
        public static final Item graphOrder = new Item("graphOrder", "0:1:2:3:4");
        public static final Item emailForSaveData = new Item("emailForSaveData", "");
        public static final Item calendarMoonActive = new Item("calendarMoonActive", "0");
        public static final Item mapSelectedIcon = new Item("mapSelectedIcon", "1");
        public static final Item update_notice_version = new Item("update_notice_version", "1.0");
        public static final Item archiveWeatherData = new Item("archiveWeatherData", "");
        public static final Item rss0 = new Item("rss0", "");
        public static final Item rss1 = new Item("rss1", "");
        public static final Item rss2 = new Item("rss2", "");
        public static final Item rssLanguage = new Item("rssLanguage", "0");
        public static final Item last_open_rss = new Item("last_open_rss", "0");
    }

    /**
     * String.valueOf turns any value into its text, and null into "null". The original type is not
     * kept, so the reader must choose the matching load method.
     */
    public void save(Item key, Object value) {
        prefs.edit().putString(key.key(), String.valueOf(value)).apply();
    }

    /**
     * Returns the Item's default only when the key is absent. A stored empty string is returned as
     * it is.
     */
    public String load(Item key) {
        return prefs.getString(key.key(), key.defVal());
    }

    /**
     * Parses the string from load, which is either the stored value or the default, through
     * Converter. loadDouble and loadLong below work the same way.
     */
    public int loadInt(Item key) {
        return converter.stringToInteger(load(key));
    }

    public double loadDouble(Item key) {
        return converter.stringToDouble(load(key));
    }

    public long loadLong(Item key) {
        return converter.stringToLong(load(key));
    }

    /**
     * After removal, load returns the Item's default again.
     */
    public void delete(Item key) {
        prefs.edit().remove(key.key()).apply();
    }

    public boolean contains(Item key) {
        return prefs.contains(key.key());
    }

    /**
     * Returns a colon-separated list with one entry per fish, saving it whenever it had to be
     * built or extended. If the key is absent it writes all ones: with fishCount 4 that is
     * "1:1:1:1", and with a count of 0 or 1 it is just "1". A stored list of the right length is
     * returned untouched.
     */
    public String loadAllChecked(Item key) {
        if (!prefs.contains(key.key())) {
            StringBuilder sB = new StringBuilder("1");
            for (int i = 1; i < fishCount; i++) {
                sB.append(":1");
            }
            save(key, sB.toString());
            return sB.toString();
        } else {
            String sBString = load(key);
            String[] sBArray = sBString.split(":");
            if (sBArray.length == fishCount) {
                return sBString;
            }
            // A shorter list is padded with ":1" for each missing entry, and existing flags are
            // kept: stored "1:0" with fishCount 4 becomes "1:0:1:1". For a longer list the loop
            // runs zero times, so the list is saved back unchanged.
            StringBuilder sBNew = new StringBuilder(sBString);
            for (int i = 0; i < (fishCount - sBArray.length); i++) {
                sBNew.append(":1");
            }
            save(key, sBNew.toString());
            return sBNew.toString();
        }
    }

    /**
     * An absent key is first given the current b8 value, or b8's default "0" if b8 was never
     * saved. That copy is saved, so later changes to b8 no longer affect this key.
     */
    public int loadb8BeforeInt(Item key) {
        if (!contains(key)) {
            save(key, load(Keys.b8));
        }
        return loadInt(key);
    }

    /**
     * Takes keys built at runtime instead of Items. The matching loader falls back to an empty
     * string, not to any Item default.
     */
    public void saveByStringKey(String key, Object value) {
        prefs.edit().putString(key, String.valueOf(value)).apply();
    }

    public String loadByStringKey(String key) {
        return prefs.getString(key, "");
    }

    /**
     * key is the SharedPreferences name, and defVal is the string load returns when that name has
     * no stored value.
     */
    public record Item(String key, String defVal) {
    }
}
