/*
 * Checks how MainActivity gets its place on start. On a first start it takes the place from a
 * simulated location fix, and the name it then shows is also saved under the city key. When a
 * place was saved earlier by StoredForecast, it shows that place with its stored weather. The
 * location case needs waitFor, because the name arrives from background work and not from the main
 * looper alone.
 */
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
        // At most 200 rounds of 50 ms, about ten seconds. A lookup that never finishes ends the
        // loop, and the test then fails on its assert instead of hanging; the sleep gives other
        // threads time between idles.
        for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void firstStartTakesThePlaceFromTheLocationFix() throws Exception {
        // The permission is granted before setup so the activity can ask for location as it
        // starts.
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
        StoredForecast.save();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Lakeside", ((TextView) activity.findViewById(R.id.textViewCity)).getText().toString());
        assertEquals("Lake Region", ((TextView) activity.findViewById(R.id.textViewRegion)).getText().toString());
        // The stored 12-degree weather makes the shown temperature start with "12".
        assertTrue(((TextView) activity.findViewById(R.id.textViewTemperature)).getText().toString().startsWith("12"));
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
