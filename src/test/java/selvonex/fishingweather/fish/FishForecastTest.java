/*
 * Robolectric tests of FishForecast.calculate. Its result table holds the overall rating at [0][0]
 * and per-factor text in later rows. Each case changes one input from the pike() baseline, or
 * changes the stored settings.
 */
package selvonex.fishingweather.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selvonex.fishingweather.R;
import selvonex.fishingweather.specialUtils.StorageManager;

@RunWith(RobolectricTestRunner.class)
public class FishForecastTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Pike by day in May, pressure falling, overcast, light south wind, quiet field. */
    private String[][] pike(String weather) {
        return new FishForecast(context).calculate(new FishParameters(context).getFishNumber(0), 360, 1200, 720, 4,
                760, 758.7, weather, 2.0, "Ю", 5, 1, 15);
    }

    @Test
    public void ratingIsTheWeakestFactor() {
        // The overall rating is the lowest factor: overcast gives 5, while a thunderstorm zeroes
        // the weather factor in row 3 and the total with it.
        assertEquals("5", pike("пасмурно")[0][0]);
        String[][] storm = pike("гроза");
        assertEquals("0", storm[0][0]);
        assertTrue(storm[3][1].startsWith("(0)"));
    }

    @Test
    public void factorSwitchedOffCountsAsIdeal() {
        // Turning off the fourth flag (index 3) lets the same storm rate 5.
        new StorageManager(context).save(StorageManager.Keys.nibble_factors, "1:1:1:0:1:1:1:1");
        assertEquals("5", pike("гроза")[0][0]);
    }

    @Test
    public void ownFishOnMoonDay30TakesTheRatingOfDay29() {
        StringBuilder record = new StringBuilder("Own:%:0");
        // Fields 2..74 are the 73 ratings that follow the name and fish. Only field 74, the last,
        // is 1, so moon day 30 showing the text for 1 proves it reuses that rating.
        for (int field = 2; field < 75; field++) record.append(":%:").append(field == 74 ? "1" : "5");
        new StorageManager(context).save(StorageManager.Keys.ownFishForecast, record.toString());
        // Fish -1 selects the stored own forecast, and the moon day is 30.
        String[][] forecast = new FishForecast(context).calculate(-1, 360, 1200, 720, 4,
                760, 760, "пасмурно", 5.0, "Ю", 30, 1, 15);
        assertEquals(context.getString(R.string.weatherFactorUnicMoon1), forecast[6][1]);
    }

    @Test
    public void unknownWeatherWordRatesTheWeatherZero() {
        assertEquals("0", pike("no such word")[0][0]);
    }
}
