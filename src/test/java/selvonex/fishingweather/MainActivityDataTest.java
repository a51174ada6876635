/*
 * Drives MainActivity through choosing a place, fetching weather and Kp, and refreshing, then
 * checks what it shows and stores. A place comes from permission refusal, a location fix, the map
 * screen, or a typed search with its fallbacks and refusals. The @Before hook starts
 * StandInServer, and the system property standin.googleOverQuota switches its geocoding answer;
 * tests clear it in finally so later tests see the normal answer. Because the app works in the
 * background, checks poll through waitFor, which advances the main looper's clock and real time
 * together. Most tests seed StorageManager with a place before start() so the app opens on a known
 * city.
 */
package selvonex.fishingweather;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;

/** The main screen's places, weather and Kp, from the stand-in web services (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDataTest {
    /**
     * Reads and writes the same preferences the app uses, so tests can seed settings before
     * start() and inspect them afterwards.
     */
    private final StorageManager storage = new StorageManager(RuntimeEnvironment.getApplication());

    @Before
    public void server() {
        standin.StandInServer.start();
    }

    /** Runs the main looper and its clock until the app's background work has shown what the check waits for. */
    private static void waitFor(BooleanSupplier shown) throws InterruptedException {
        // At most 400 steps of 50 ms, about 20 seconds. It returns quietly on timeout, so callers
        // assert afterwards.
        run(400, shown);
    }

    private static void run(int steps, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            // Advancing the looper clock runs delayed posts; the sleep gives background threads
            // real time to finish and post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The app, with a soft keyboard that covers half the screen while shown (the visible frame is the display's). */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // Halving the display height while the keyboard is shown, then relaying out, lets the
        // app's layout-based keyboard check see it open and close.
        shadowOf(activity.getSystemService(InputMethodManager.class)).setSoftInputVisibilityHandler(shown -> {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(shown ? decor.getHeight() / 2 : decor.getHeight());
            decor.requestLayout();
        });
        return activity;
    }

    private static boolean keyboardShown(Activity activity) {
        return shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible();
    }

    private static void hideKeyboard(Activity activity) {
        activity.getSystemService(InputMethodManager.class).hideSoftInputFromWindow(activity.findViewById(R.id.editTextCity).getWindowToken(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next layout pass sees it gone
    }

    /** A place chosen before: its name and the geocoding answer for it, as the app keeps them. */
    private void storedPlace(String name) throws Exception {
        // Saves both the name and the geocoding JSON for it, so the app can start on this place
        // from storage.
        storage.save(StorageManager.Keys.city, name);
        try (InputStream in = new URL("https://maps.googleapis.com/maps/api/geocode/json?address=" + name + "&language=en").openStream()) {
            storage.save(StorageManager.Keys.jsonsave_google, new String(in.readAllBytes(), UTF_8));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A line of the current weather: its label, a line break and the value. */
    private static String line(Activity activity, int id) {
        // Each weather line is an included layout whose inner textView holds the label and value.
        return ((TextView) activity.findViewById(id).findViewById(R.id.textView)).getText().toString();
    }

    private static boolean weatherShown(Activity activity) {
        // A non-empty temperature means the weather has been drawn.
        return !text(activity, R.id.textViewTemperature).isEmpty();
    }

    private static void waitForPlace(Activity activity, String city, String region) throws InterruptedException {
        // Waits for the city and the weather together, because the city can appear before the
        // weather arrives.
        waitFor(() -> text(activity, R.id.textViewCity).equals(city) && weatherShown(activity));
        assertEquals(city, text(activity, R.id.textViewCity));
        assertEquals(region, text(activity, R.id.textViewRegion));
        assertTrue(weatherShown(activity));
    }

    /** The user opens the search, types a name and presses Enter; an accepted name hides the field, and the keyboard with it. */
    private static void search(Activity activity, String name) throws InterruptedException {
        activity.findViewById(R.id.actionbar_search_city).performClick();
        // The search button shows the field and the keyboard; typing waits until the keyboard is
        // up.
        waitFor(() -> keyboardShown(activity));
        EditText field = activity.findViewById(R.id.editTextCity);
        field.setText(name);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A refused name leaves the field and keyboard open for the caller to check the toast
        // first.
        if (field.getVisibility() != View.VISIBLE) hideKeyboard(activity);
    }

    private static void locationFix(Activity activity) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // A fix the tests expect to resolve to Kazan, Republic of Tatarstan.
        fix.setLatitude(55.79);
        fix.setLongitude(49.12);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    @Test
    public void firstStartAsksForThePlace() throws Exception {
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The location permission is asked with request code 1.
        assertEquals(1, asked.requestCode);
        assertEquals(ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        // refused: the search opens; the user closes the keyboard with no name and gets the default place
        activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> keyboardShown(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editTextCity).getVisibility());
        hideKeyboard(activity);
        // The default place has an empty region line.
        waitForPlace(activity, "New York", "");
    }

    @Test
    public void placeFromTheLocationFix() throws Exception {
        MainActivity activity = start();
        // The permission is granted before the result is delivered, so the app's own check passes
        // when it asks for location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        locationFix(activity);
        waitForPlace(activity, "Kazan", "Republic of Tatarstan");
    }

    @Test
    public void placeFromTheMap() throws Exception {
        storedPlace("Kazan");
        MainActivity activity = start();
        waitForPlace(activity, "Kazan", "Republic of Tatarstan");
        activity.findViewById(R.id.actionbar_search_city).performClick();
        // Waits for the popup window that holds the map icon.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.map_icon).performClick();

        ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChoosePlaceActivity.class.getName(), map.intent.getComponent().getClassName());
        // The map screen is started for result with request code 101; its answer is a
        // "latitude,longitude" string under "intent_choose_place".
        assertEquals(101, map.requestCode);
        shadowOf(activity).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("intent_choose_place", "51.5072,-0.1276"));
        waitForPlace(activity, "London", "England");
    }

    @Test
    public void searchTakesTheOfflineListThenGoogle() throws Exception {
        storedPlace("Kazan");
        MainActivity activity = start();
        waitForPlace(activity, "Kazan", "Republic of Tatarstan");
        search(activity, "Москва");
        waitForPlace(activity, "Москва", "Московская область"); // the app's own list
        search(activity, "Yekaterinburg");
        waitForPlace(activity, "Yekaterinburg", "Sverdlovsk Oblast");
    }

    @Test
    public void searchTakesOpenWeatherMapWhenGoogleIsOverQuota() throws Exception {
        storedPlace("Kazan");
        MainActivity activity = start();
        waitForPlace(activity, "Kazan", "Republic of Tatarstan");
        // Set only around this search so the starting place resolves normally first.
        System.setProperty("standin.googleOverQuota", "true");
        try {
            search(activity, "Novosibirsk");
            waitForPlace(activity, "Novosibirsk", "Russia"); // OpenWeatherMap names the country only
        } finally {
            System.clearProperty("standin.googleOverQuota");
        }
    }

    @Test
    public void aStoredNameIsLookedUpWithOpenWeatherMapWhenGoogleIsOverQuota() throws Exception {
        // Only the name is stored, with no geocoding JSON, so the app has to look the name up
        // itself.
        storage.save(StorageManager.Keys.city, "Novosibirsk");
        System.setProperty("standin.googleOverQuota", "true");
        try {
            waitForPlace(start(), "Novosibirsk", "Russia");
        } finally {
            System.clearProperty("standin.googleOverQuota");
        }
    }

    @Test
    public void searchRefusesShortNamesWatersAndFish() throws Exception {
        storedPlace("Kazan");
        MainActivity activity = start();
        waitForPlace(activity, "Kazan", "Republic of Tatarstan");
        // Each pair is a name to type and the toast text it must raise: one letter is too short,
        // while a river and a fish name are refused as not places.
        String[][] refused = {{"K", activity.getString(R.string.mainEnterCityName)},
                {"река Волга", activity.getString(R.string.mainEnterCityFishOrWaterObject)},
                {"Zander", activity.getString(R.string.mainEnterCityFishOrWaterObject)}};
        for (String[] name : refused) {
            search(activity, name[0]);
            // The toast uses a custom view whose toastText holds the message.
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(name[1], ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.editTextCity).getVisibility());
            // Reset so the next name's wait sees only its own toast.
            ShadowToast.reset();
            hideKeyboard(activity);
        }
        // None of the refused names replaced the place.
        assertEquals("Kazan", text(activity, R.id.textViewCity));
    }

    @Test
    public void weatherFromTheServiceTheSettingPicks() throws Exception {
        for (int service = 0; service < 3; service++) { // OpenWeatherMap, weatherapi.com, MET Norway
            // The loop runs in one test, so the preferences are cleared by hand to give each
            // service a fresh start.
            RuntimeEnvironment.getApplication().getSharedPreferences("my_settings", 0).edit().clear().commit();
            storedPlace("Kazan");
            // b8 picks the weather service, and b8_before records which service's data is now
            // shown, so the two match after a fetch.
            storage.save(StorageManager.Keys.b8, service);
            MainActivity activity = start();
            waitForPlace(activity, "Kazan", "Republic of Tatarstan");
            assertEquals(service, storage.loadInt(StorageManager.Keys.b8_before));
            assertEquals(5, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
            if (service == 1) { // the current wind in m/s, like the rest
                double kph = new JSONObject(storage.load(StorageManager.Keys.jsonsave_current)).getJSONObject("current").getDouble("wind_kph");
                // weatherapi.com reports kph, so the line must show kph/3.6 rounded to whole m/s.
                // For example, 18 kph becomes "5".
                assertTrue(line(activity, R.id.wind).startsWith(activity.getString(R.string.wind) + "\n" + String.format(Locale.getDefault(), "%.0f", kph / 3.6) + " "));
            }
        }
    }

    @Test
    public void storedWeatherThatFailsToParseIsFetchedFromTheNextService() throws Exception {
        storedPlace("Kazan");
        // Data said to come from service 1, too fresh to be fetched again by age, but "{}" cannot
        // be parsed, so the app must fall through to service 2.
        storage.save(StorageManager.Keys.b8_before, 1);
        storage.save(StorageManager.Keys.jsonsave_current, "{}");
        storage.save(StorageManager.Keys.jsonsave_forecast, "{}");
        storage.save(StorageManager.Keys.last_open, System.currentTimeMillis());
        MainActivity activity = start();
        waitFor(() -> storage.loadInt(StorageManager.Keys.b8_before) == 2);
        assertEquals(2, storage.loadInt(StorageManager.Keys.b8_before)); // MET Norway's answer, after weatherapi.com's
        waitForPlace(activity, "Kazan", "Republic of Tatarstan");
    }

    @Test
    public void refreshFetchesOnlyDataOlderThanAnHour() throws Exception {
        storedPlace("Kazan");
        MainActivity activity = start();
        waitForPlace(activity, "Kazan", "Republic of Tatarstan");
        // 1,800,000 ms is thirty minutes.
        long halfAnHourAgo = System.currentTimeMillis() - 1_800_000L;
        storage.save(StorageManager.Keys.last_open, halfAnHourAgo);
        activity.findViewById(R.id.actionbar_refresh).performClick();
        // 30 steps, about 1.5 seconds, with a condition that never holds, so any fetch the refresh
        // starts has time to change last_open.
        run(30, () -> false);
        assertEquals(halfAnHourAgo, storage.loadLong(StorageManager.Keys.last_open));

        // Ninety minutes ago, older than an hour, so this refresh must fetch and move last_open
        // forward.
        storage.save(StorageManager.Keys.last_open, halfAnHourAgo - 3_600_000L);
        activity.findViewById(R.id.actionbar_refresh).performClick();
        waitFor(() -> storage.loadLong(StorageManager.Keys.last_open) > halfAnHourAgo);
        assertTrue(storage.loadLong(StorageManager.Keys.last_open) > halfAnHourAgo);
    }

    @Test
    public void kpValuesReachTheBiteForecast() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // a device at UTC: NOAA's days are its days
        try {
            kpOnThisDevice();
        } finally {
            // Restores the zone so other tests keep the device's own.
            TimeZone.setDefault(zone);
        }
    }

    private void kpOnThisDevice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        MainActivity activity = start();
        locationFix(activity); // a first start: Kp and weather are fetched together
        waitForPlace(activity, "Kazan", "Republic of Tatarstan");
        // The raw Kp table text is stored once it arrives.
        waitFor(() -> storage.contains(StorageManager.Keys.geomagnetic));
        // The activity's private per-row Kp values and bite factor texts, read by reflection.
        int[] kp = ReflectionHelpers.getField(activity, "geomagneticStorm");
        String[][] factors = ReflectionHelpers.getField(activity, "klevDescriptionAll");
        // Row 0's Kp is the one shown in the current weather.
        assertEquals(activity.getString(R.string.geomagnetic) + "\n" + kp[0], line(activity, R.id.geomagnetic));
        boolean fromNoaa = false;
        for (int i = 1; i < 41; i++) {
            // At least one row must differ from 1, so the values did come from the table.
            fromNoaa |= kp[i] != 1;
            // Factor 7 for row i is entry i-1, opened by a score in brackets. The score is 5 for
            // Kp up to 2 and 7 minus Kp, floored at 0, above that. For example, Kp 3 gives "(4)"
            // and Kp 8 gives "(0)".
            assertTrue(factors[7][i - 1].startsWith("(" + (kp[i] <= 2 ? 5 : Math.max(0, 7 - kp[i])) + ")"));
        }
        assertTrue(fromNoaa);
        // Rows 9 to 16 are tomorrow from midnight: the second day's column of NOAA's table.
        int slot = 0;
        // Rows like "00-03UT ..." are three-hour slots. After splitting on whitespace, part 0 is
        // the slot and part 2 is the second day's value.
        for (String row : storage.load(StorageManager.Keys.geomagnetic).split("\n"))
            if (row.matches("\\d\\d-\\d\\dUT.*"))
                assertEquals(new Converter().stringToInteger(row.split("\\s+")[2]), kp[9 + slot++]);
        // Eight three-hour slots, one full day, matched rows 9..16.
        assertEquals(8, slot);
    }
}
