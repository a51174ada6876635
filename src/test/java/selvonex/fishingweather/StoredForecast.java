/*
 * Saves one complete weather load through StorageManager so a test can open a screen on stored
 * data: a place shaped like a geocoding result, current conditions, a 40-step forecast and the
 * geomagnetic record. Every key except the geomagnetic one gets the slot string as a suffix. All
 * times come from the clock at the moment of the call, so the saved data always surrounds now.
 */
package selvonex.fishingweather;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import selvonex.fishingweather.specialUtils.StorageManager;

/** Stores a place, its OpenWeatherMap weather and the Kp forecast as the main screen saves them after a load. */
final class StoredForecast {

    /**
     * Fills the default slot "" with the place Lakeside and a current temperature of 12.3.
     */
    static void save() throws Exception {
        save("", "Lakeside", 12.3);
    }

    /** The place in a slot ("" or "1".."5"). */
    static void save(String slot, String city, double temp) throws Exception {
        // These are Unix seconds. Sunrise and sunset below sit six hours either side of now, so
        // the call always falls between them.
        long now = System.currentTimeMillis() / 1000;
        JSONObject place = new JSONObject().put("status", "OK").put("results", new JSONArray().put(new JSONObject()
                .put("address_components", new JSONArray()
                        .put(new JSONObject().put("long_name", city).put("types", new JSONArray().put("locality")))
                        .put(new JSONObject().put("long_name", "Lake Region").put("types", new JSONArray().put("administrative_area_level_1"))))
                .put("formatted_address", city + ", Lake Region")
                .put("geometry", new JSONObject().put("viewport", new JSONObject()
                        .put("northeast", new JSONObject().put("lat", "55.1").put("lng", "37.1"))
                        .put("southwest", new JSONObject().put("lat", "54.9").put("lng", "36.9"))))));
        JSONObject current = new JSONObject()
                .put("weather", new JSONArray().put(new JSONObject().put("id", 800)))
                .put("main", new JSONObject().put("temp", temp).put("pressure", 1013).put("humidity", 70))
                .put("wind", new JSONObject().put("speed", 3).put("deg", 180))
                .put("clouds", new JSONObject().put("all", 20))
                .put("sys", new JSONObject().put("sunrise", now - 6 * 3600).put("sunset", now + 6 * 3600));
        JSONArray list = new JSONArray();
        for (int i = 1; i <= 40; i++) {
            // Each dt is the last 3-hour (10800 s) boundary at or before now, plus i steps, so the
            // 40 entries span 120 hours ahead: now = 10900 gives 21600 as the first dt.
            // Temperatures cycle 11..17 and then 10, since i = 8 gives 10 + 0.
            list.put(new JSONObject().put("dt", now - now % 10800 + i * 10800L)
                    .put("main", new JSONObject().put("temp", 10 + i % 8).put("pressure", 1010))
                    .put("weather", new JSONArray().put(new JSONObject().put("id", 801).put("description", "few clouds")))
                    .put("wind", new JSONObject().put("speed", 2).put("deg", 90)));
        }
        StorageManager storage = new StorageManager(RuntimeEnvironment.getApplication());
        storage.saveByStringKey("city" + slot, city);
        storage.saveByStringKey("jsonsave_google" + slot, place);
        storage.saveByStringKey("jsonsave_current" + slot, current);
        storage.saveByStringKey("jsonsave_forecast" + slot, new JSONObject().put("list", list));
        // This value is in milliseconds, while the weather fields above use seconds.
        storage.saveByStringKey("last_open" + slot, System.currentTimeMillis());
        // The geomagnetic key has no slot suffix, so saving any slot replaces the one shared
        // record.
        storage.save(StorageManager.Keys.geomagnetic, standin.StandInServer.noaa(true)); // no Kp fetch left running
    }
}
