/*
 * Robolectric tests of small helpers on fixed inputs: TimeHelper's day check, Units under stored
 * unit settings, WeatherConverter codes, the MoonForecast calendar grid and CityList's place
 * filter. JUnit builds a new plain Activity for each test.
 */
package selvonex.fishingweather.specialUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Units;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void isDayAcrossMidnight() {
        TimeHelper timeHelper = new TimeHelper(activity);
        // The arguments are start, end and time. When start is after end the span wraps midnight,
        // so with 900 and 240 both 1200 and 100 fall inside and 600 falls outside.
        assertTrue(timeHelper.isDay(900, 240, 1200));
        assertTrue(timeHelper.isDay(900, 240, 100));
        assertFalse(timeHelper.isDay(900, 240, 600));
        assertTrue(timeHelper.isDay(360, 1200, 720));
        assertFalse(timeHelper.isDay(360, 1200, 1300));
    }

    @Test
    public void unitsFollowTheSettings() {
        Units units = new Units(activity);
        // -0.2 rounds to 0 with no minus sign, and false leaves the unit off.
        assertEquals("0", units.temperature("-0.2", 0, false));
        StorageManager storageManager = new StorageManager(activity);
        storageManager.save(StorageManager.Keys.unit_temp, 1);
        storageManager.save(StorageManager.Keys.unit_wind, 1);
        // Setting 1 gives Fahrenheit: 20 × 9/5 + 32 = 68. Wind setting 1 multiplies by 3.6, so 10
        // gives 36.
        assertEquals("68 \u2109", units.temperature("20", 0, true));
        assertEquals("36", units.windSpeed("10", 0, false));
    }

    @Test
    public void weatherCodesBecomeIcons() {
        WeatherConverter converter = new WeatherConverter(activity);
        // Unlike isDay, the time comes second and the bounds follow it. 720 lies inside 360..1200
        // and gives 0, 1300 gives 1, and an unknown code gives 6.
        assertEquals(0, converter.weatherToIconNumber("800", 720, 360, 1200));
        assertEquals(1, converter.weatherToIconNumber("800", 1300, 360, 1200));
        assertEquals(6, converter.weatherToIconNumber("no such code", 720, 360, 1200));
        assertEquals("Ю", converter.windDirNumberToWordRU(180));
    }

    @Test
    public void moonGridIsMondayFirst() {
        // 1 March 2027 is a Monday; 1 September 2027 a Wednesday.
        String[][] march = new MoonForecast(activity).getMoonForCalendar(55.75, 37.62, 2, 2027);
        // The month is zero-based, so 2 is March. The 42 cells are six weeks of seven. Row 0,
        // column 6 holds the 1st's offset from Monday, and row 1, column 6 holds the month length.
        assertEquals(42, march.length);
        assertEquals("0", march[0][6]);
        assertEquals("31", march[1][6]);
        assertEquals("1", march[0][1]);
        // Cells outside the month hold 99 in column 1 and the neighbouring month's date in column
        // 0. March fills cells 0..30, so cell 31 is 1 April; September starts at cell 2, so cell 1
        // is 31 August.
        assertEquals("99", march[31][1]);
        assertEquals("1", march[31][0]);
        String[][] september = new MoonForecast(activity).getMoonForCalendar(55.75, 37.62, 8, 2027);
        assertEquals("2", september[0][6]);
        assertEquals("99", september[1][1]);
        assertEquals("31", september[1][0]);
        // Moon days run 1..29 and go up by one a day, wrapping after 29.
        for (int i = 3; i < 32; i++) {
            // Cells 2..31 are 1..30 September, and column 2 is the moon day.
            int before = Integer.parseInt(september[i - 1][2]), day = Integer.parseInt(september[i][2]);
            assertEquals(before == 29 ? 1 : before + 1, day);
        }
    }

    @Test
    public void cityFilterMatchesNamePrefixes() throws InterruptedException {
        CityList.AutoCompletePlaceAdapter adapter = new CityList.AutoCompletePlaceAdapter(activity, new ArrayList<>(Arrays.asList(
                new CityList.Places("Moscow", "Russia", ",55.8,55.6,37.7,37.5"),
                new CityList.Places("Mozhaysk", "Russia", ",55.6,55.4,36.1,35.9"),
                new CityList.Places("Omsk", "Russia", ",55.1,54.9,73.5,73.3"))));
        assertEquals(Arrays.asList("Moscow"), filter(adapter, "mosc"));
        assertEquals(Arrays.asList("Moscow", "Mozhaysk"), filter(adapter, "Mo"));
        assertEquals(Arrays.asList(), filter(adapter, "xyz"));
    }

    private List<String> filter(CityList.AutoCompletePlaceAdapter adapter, String text) throws InterruptedException {
        boolean[] done = {false};
        // Filtering runs off the main thread and delivers its result on the main looper. The loop
        // therefore idles the looper every 10 ms, up to 200 times, until the listener sets done.
        adapter.getFilter().filter(text, count -> done[0] = true);
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItem(i).cityName());
        return names;
    }
}
