package selvonex.fishingweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.specialUtils.StorageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Runs the main looper until the app's background work has shown what the check waits for. */
    private static void waitFor(BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void firstStartTakesThePlaceFromTheLocationFix() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        TextView city = activity.findViewById(R.id.textViewCity);
        waitFor(() -> city.getText().length() > 0);
        assertEquals("Berlin", city.getText().toString());
        assertEquals("Berlin", new StorageManager(activity).load(StorageManager.Keys.city));
    }

    @Test
    public void savedPlaceShowsItsStoredWeather() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONObject place = new JSONObject().put("status", "OK").put("results", new JSONArray().put(new JSONObject()
                .put("address_components", new JSONArray()
                        .put(new JSONObject().put("long_name", "Lakeside").put("types", new JSONArray().put("locality")))
                        .put(new JSONObject().put("long_name", "Lake Region").put("types", new JSONArray().put("administrative_area_level_1"))))
                .put("formatted_address", "Lakeside, Lake Region")
                .put("geometry", new JSONObject().put("viewport", new JSONObject()
                        .put("northeast", new JSONObject().put("lat", "55.1").put("lng", "37.1"))
                        .put("southwest", new JSONObject().put("lat", "54.9").put("lng", "36.9"))))));
        JSONObject current = new JSONObject()
                .put("weather", new JSONArray().put(new JSONObject().put("id", 800)))
                .put("main", new JSONObject().put("temp", 12.3).put("pressure", 1013).put("humidity", 70))
                .put("wind", new JSONObject().put("speed", 3).put("deg", 180))
                .put("clouds", new JSONObject().put("all", 20))
                .put("sys", new JSONObject().put("sunrise", now - 6 * 3600).put("sunset", now + 6 * 3600));
        JSONArray list = new JSONArray();
        for (int i = 1; i <= 40; i++) {
            list.put(new JSONObject().put("dt", now - now % 10800 + i * 10800L)
                    .put("main", new JSONObject().put("temp", 10 + i % 8).put("pressure", 1010))
                    .put("weather", new JSONArray().put(new JSONObject().put("id", 801).put("description", "few clouds")))
                    .put("wind", new JSONObject().put("speed", 2).put("deg", 90)));
        }
        StorageManager storage = new StorageManager(RuntimeEnvironment.getApplication());
        storage.save(StorageManager.Keys.city, "Lakeside");
        storage.save(StorageManager.Keys.jsonsave_google, place);
        storage.save(StorageManager.Keys.jsonsave_current, current);
        storage.save(StorageManager.Keys.jsonsave_forecast, new JSONObject().put("list", list));
        storage.save(StorageManager.Keys.last_open, System.currentTimeMillis());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Lakeside", ((TextView) activity.findViewById(R.id.textViewCity)).getText().toString());
        assertEquals("Lake Region", ((TextView) activity.findViewById(R.id.textViewRegion)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.textViewTemperature)).getText().toString().startsWith("12"));
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
