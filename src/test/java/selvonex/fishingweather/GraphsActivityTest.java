/*
 * Opens GraphsActivity with ForecastExtra's graph string in the "weatherDataInfo" extra and checks
 * what the charts plot. It also checks the wave chart's two axes and the three toolbar buttons
 * that reorder graphs, brighten the grid and blacken the background. The button tests read the
 * result back through a StorageManager on the same application context the activity writes to.
 */
package selvonex.fishingweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import selvonex.fishingweather.specialUtils.StorageManager;

@RunWith(RobolectricTestRunner.class)
public class GraphsActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ForecastExtra forecast = new ForecastExtra(app);
    private final StorageManager storage = new StorageManager(app);

    /**
     * setup() drives the new activity through create, start and resume, so the charts are built
     * before it returns.
     */
    private GraphsActivity open() {
        Intent intent = new Intent(app, GraphsActivity.class).putExtra("weatherDataInfo", forecast.graphs());
        return Robolectric.buildActivity(GraphsActivity.class, intent).setup().get();
    }

    /**
     * The entries of data set number set in the chart's line data.
     */
    private static List<Entry> points(LineChart chart, int set) {
        return ((LineDataSet) chart.data.dataSets.get(set)).entries;
    }

    @Test
    public void weatherPageDrawsTheForecast() {
        GraphsActivity activity = open();
        LineChart pressure = activity.findViewById(R.id.graphPressure);
        // 32 points, one for each of rows 9..40.
        assertEquals(32, points(pressure, 0).size());
        assertEquals(Double.parseDouble(forecast.weatherData[9][3]), points(pressure, 0).get(0).y, 0.1);
        // Point 31 is row 40, the last one, checked against the temperature column.
        assertEquals(Double.parseDouble(forecast.weatherData[40][1]), points(activity.findViewById(R.id.graphTemperature), 0).get(31).y, 0.5);
        // Point 1 is row 10, so the Kp chart starts with row 9 like the others.
        assertEquals(forecast.geomagneticStorm[10], points(activity.findViewById(R.id.graphGeomagnetic), 0).get(1).y, 0);
        assertEquals(forecast.dateWeather[1], pressure.getXAxis().valueFormatter.getFormattedValue(4));
        ScatterChart direction = activity.findViewById(R.id.graphWindDirection);
        assertEquals(32, direction.data.dataSets.get(0).entries.size());
        assertNotNull(direction.data.dataSets.get(0).entries.get(0).icon);
        // The vertical label carries the unit.
        assertEquals("Pressure, mmHg", ((TextView) activity.findViewById(R.id.verticalTextViewPressure)).getText().toString());
    }

    @Test
    public void wavesPageDrawsHeightLeftAndPeriodRight() {
        GraphsActivity activity = open();
        LineChart sea = activity.findViewById(R.id.graphSea);
        // Field 192 follows the 5*32 value fields and 32 hours, so it is row 9's wave slot; parts
        // 2 and 3 are its second height/value pair.
        String[] firstSlot = forecast.graphs().split(":")[192].split("&");
        LineDataSet period = (LineDataSet) sea.data.dataSets.get(0);
        // Data set 0 is the period and hangs on the right axis; data set 1 is the height.
        assertEquals(YAxis.AxisDependency.RIGHT, period.axisDependency);
        // Commas become dots so a decimal comma from the unit formatting still parses.
        assertEquals(Double.parseDouble(firstSlot[3].replace(',', '.')), period.entries.get(0).y, 0.001);
        assertEquals(Double.parseDouble(firstSlot[2].replace(',', '.')), points(sea, 1).get(0).y, 0.001);
    }

    @Test
    public void orderPopupMovesAGraphUpAndSavesTheOrder() {
        GraphsActivity activity = open();
        activity.findViewById(R.id.imageView1).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's title item is a disabled heading, not a choice.
        assertFalse(popup.getMenu().findItem(R.id.iTitle).isEnabled());
        popup.getMenu().performIdentifierAction(R.id.i2, 0);
        popup.dismiss();
        // Runs the work posted after the popup closes, which saves the order and moves the views.
        shadowOf(Looper.getMainLooper()).idle();
        // Graph 1 now comes before graph 0 in the saved order, and the next check shows the
        // temperature graph pinned to the top.
        assertEquals("1:0:2:3:4", storage.load(StorageManager.Keys.graphOrder));
        RelativeLayout.LayoutParams top = (RelativeLayout.LayoutParams) activity.findViewById(R.id.graphTemperature).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, top.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
    }

    @Test
    public void gridButtonBrightensTheGrid() {
        GraphsActivity activity = open();
        activity.findViewById(R.id.imageView2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The grid setting is saved as the string "1".
        assertEquals("1", storage.load(StorageManager.Keys.graphs_expand));
        LineChart pressure = activity.findViewById(R.id.graphPressure);
        assertEquals(activity.getColor(R.color.gray), pressure.getAxisLeft().gridColor);
    }

    @Test
    public void blackBackgroundButton() {
        GraphsActivity activity = open();
        activity.findViewById(R.id.imageView3).performClick();
        assertEquals(1, storage.loadInt(StorageManager.Keys.black_background));
        ColorDrawable background = (ColorDrawable) activity.findViewById(R.id.linearLayout).getBackground();
        assertEquals(activity.getColor(R.color.black), background.getColor());
    }
}
