/*
 * Opens the main screen's left menu by position and checks that each entry starts the expected
 * activity, with extras built from the forecast that StoredForecast saved. Each started activity
 * is then built from the recorded intent and checked for the content it shows. Positions shift as
 * sections open: 5 expands the literature section, whose nine entries follow at 6 to 14, and 16
 * expands a section holding the guide at 17 and about at 18.
 */
package selvonex.fishingweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import selvonex.fishingweather.customViewPager.ViewPager;

/** The screens of the main screen's left menu open from there, with the loaded forecast where they need it. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Set up again by openMain before every test, so each test starts from a freshly loaded
     * screen.
     */
    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        StoredForecast.save();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the left menu, taps the entries in turn and returns the screen the last one starts. */
    private Intent tap(int... positions) {
        main.findViewById(R.id.actionbar_menu).performClick();
        ListView menu = main.findViewById(R.id.slidingMenuLeft);
        for (int position : positions) {
            // Idles before each tap so the rows that the previous tap opened are laid out.
            shadowOf(Looper.getMainLooper()).idle();
            // getChildAt counts only the rows on screen, so the adapter position is offset by the
            // first visible one. Position 17 with position 3 first visible is child 14.
            menu.performItemClick(menu.getChildAt(position - menu.getFirstVisiblePosition()), position, position);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if the last tap started nothing. Reading the intent also takes it off the
        // shadow's queue, so the next tap sees only its own.
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails early when the entry started some screen other than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void forecastScreensOpenWithTheLoadedForecast() {
        Intent summary = tap(0);
        // The summary receives the forecast as one text extra that splits into 291 pieces on ':'.
        assertEquals(291, summary.getStringExtra("weatherDataInfo").split(":").length);
        assertEquals(5, ((ViewPager) start(SummaryNibbleActivity.class, summary).findViewById(R.id.pager)).getAdapter().getCount());

        Intent graphs = tap(1);
        // The graphs get a shorter text that splits into 228 pieces, and the pressure chart must
        // plot 32 points from it.
        assertEquals(228, graphs.getStringExtra("weatherDataInfo").split(":").length);
        LineChart pressure = start(GraphsActivity.class, graphs).findViewById(R.id.graphPressure);
        assertEquals(32, ((LineDataSet) pressure.data.dataSets.get(0)).entries.size());

        Intent map = tap(2);
        // Coordinates travel as text extras; the stored place gives 55.0 and 37.0.
        assertEquals(55.0, Double.parseDouble(map.getStringExtra("lat")), 1e-9);
        assertEquals(37.0, Double.parseDouble(map.getStringExtra("lon")), 1e-9);
        assertTrue(start(MapActivity.class, map).findViewById(R.id.relativeLayout_actionbar).isShown());

        Intent calendar = tap(3);
        // The calendar's current weather is twelve fields joined by "%:%:%", the same layout as
        // the calendar notes in MainActivityJobsTest; the third field must start with "*: 12",
        // from the stored temperature.
        String[] now = calendar.getStringExtra("intentWeahterData").split("%:%:%");
        assertEquals(12, now.length);
        assertTrue(now[2].startsWith("*: 12"));
        assertEquals(map.getStringExtra("lat"), calendar.getStringExtra("lat"));
        CalendarActivity month = start(CalendarActivity.class, calendar);
        assertTrue(((TextView) month.findViewById(R.id.tvMonth)).getText().length() > 0);
        // 49 is 7 × 7 cells in the month grid.
        assertEquals(49, ((GridView) month.findViewById(R.id.gridView)).getCount());
    }

    @Test
    public void literatureEntriesOpenTheirSections() {
        int[] titles = {R.string.activityFishBook, R.string.activityFishingRod, R.string.activityFishingReel,
                R.string.activityLine, R.string.activityVobler, R.string.activitySpoon, R.string.activityBobber,
                R.string.activityHook, R.string.activityKnots};
        for (int i = 0; i < 9; i++) {
            // Entry 5 opens the literature section and 6 + i is its i-th entry. The extra must
            // carry i, since -1 is the default when it is missing.
            Intent intent = tap(5, 6 + i);
            assertEquals(i, intent.getIntExtra("LiteratureSelection", -1));
            LiteratureActivity section = start(LiteratureActivity.class, intent);
            assertEquals(main.getString(titles[i]), ((TextView) section.findViewById(R.id.textView)).getText().toString());
        }
    }

    @Test
    public void newsGuideAndAboutOpen() throws InterruptedException {
        ViewPager feeds = start(RssActivity.class, tap(4)).findViewById(R.id.pager);
        // Feeds arrive from background work, so the loop sleeps and advances the looper clock
        // until the adapter is set, for at most 200 rounds.
        for (int i = 0; i < 200 && feeds.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(3, feeds.getAdapter().getCount());
        start(GuideActivity.class, tap(16, 17));
        start(AboutAppActivity.class, tap(16, 18));
    }

    /** The rows of an opened section show their titles, also the rows the list hands back from when it was closed. */
    @Test
    public void openedSectionsShowTheirTitles() {
        ListView menu = main.findViewById(R.id.slidingMenuLeft);
        tap(5);
        // A non-zero height shows that the title was laid out, not only filled in.
        assertTrue(((TextView) menu.getChildAt(6 - menu.getFirstVisiblePosition()).findViewById(R.id.item_title)).getHeight() > 0);
        // tap(5, 16) opens both sections in one pass, so position 17 sits below the nine
        // literature rows.
        tap(5, 16);
        assertTrue(((TextView) menu.getChildAt(17 - menu.getFirstVisiblePosition()).findViewById(R.id.item_title)).getHeight() > 0);
    }
}
