/*
 * Robolectric tests of SummaryNibbleActivity. Each test seeds StorageManager where it needs to.
 * open() then starts the activity with the ForecastExtra summary as its weatherDataInfo extra, and
 * the test clicks views by id. Results are checked both on screen and in the storage keys the
 * screen writes. rows() has to run before list children are read.
 */
package selvonex.fishingweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.specialUtils.StorageManager;

@RunWith(RobolectricTestRunner.class)
public class SummaryNibbleActivityTest {
    // An own forecast as the calendar saves it: note, fish, then 73 ratings.
    private static final String PIKE = "Evening pike:%:pike" + ":%:3".repeat(73);
    private final Context app = RuntimeEnvironment.getApplication();
    private final ForecastExtra forecast = new ForecastExtra(app);
    private final StorageManager storage = new StorageManager(app);

    private SummaryNibbleActivity open() {
        // The main screen fills in one visibility flag per fish before this screen opens.
        storage.loadAllChecked(StorageManager.Keys.ALL_CHECKED);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // on return.
        Intent intent = new Intent(app, SummaryNibbleActivity.class).putExtra("weatherDataInfo", forecast.summary());
        return Robolectric.buildActivity(SummaryNibbleActivity.class, intent).setup().get();
    }

    private static RecyclerView rows(SummaryNibbleActivity activity) {
        // Running the posted main-thread work lets the RecyclerView lay out its rows; before that,
        // getChildAt can return null.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * row is a child index among laid-out views, so it matches the adapter position only for rows
     * visible from the top.
     */
    private static String name(RecyclerView rows, int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void pagesShowBiteMarksPerOwnForecastAndFish() {
        storage.save(StorageManager.Keys.ownFishForecast, PIKE);
        SummaryNibbleActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.pager);
        // There are five pages: the first is titled with the "now" string and page 1 with
        // forecast.date[1].
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.now), pager.getAdapter().getPageTitle(0));
        assertEquals(forecast.date[1], pager.getAdapter().getPageTitle(1));
        RecyclerView rows = rows(activity);
        // The one saved own forecast adds a single row ahead of the standard fish and is shown
        // first.
        assertEquals(1 + new FishParameters(activity).length(), rows.getAdapter().getItemCount());
        assertEquals("Evening pike", name(rows, 0));
        ImageView marks = rows.getChildAt(1).findViewById(R.id.imageView);
        // The first standard fish row draws its bite marks as a LayerDrawable with eight layers.
        assertEquals(8, ((LayerDrawable) marks.getDrawable()).getNumberOfLayers());
        assertEquals("15", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void fishSwitchAndBiteFactorsAreSavedForTheMainScreen() {
        SummaryNibbleActivity activity = open();
        int fish = rows(activity).getAdapter().getItemCount();
        rows(activity).getChildAt(0).findViewById(R.id.switchButton).performClick();
        // The flags are colon-joined, one per row in order; switching row 0 sets the first flag to
        // 0 while the next ones stay 1.
        assertTrue(storage.loadAllChecked(StorageManager.Keys.ALL_CHECKED).startsWith("0:1:1"));
        activity.findViewById(R.id.imageView3).performClick();
        // With VISIBILITY at 1 the switched-off row leaves the list, so the count drops by exactly
        // one.
        assertEquals(1, storage.loadInt(StorageManager.Keys.VISIBILITY));
        assertEquals(fish - 1, rows(activity).getAdapter().getItemCount());

        activity.findViewById(R.id.imageView2).performClick();
        PopupMenu factors = ShadowPopupMenu.getLatestPopupMenu();
        // Item i2 controls the third of the eight factor flags.
        factors.getMenu().performIdentifierAction(R.id.i2, 0);
        factors.dismiss();
        assertEquals("1:1:0:1:1:1:1:1", storage.load(StorageManager.Keys.nibble_factors));
    }

    @Test
    public void binDeletesAnOwnForecast() {
        // Two own forecasts are joined by %%%; deleting the first must leave only the second, with
        // no separator.
        storage.save(StorageManager.Keys.ownFishForecast, PIKE + "%%%" + PIKE.replace("Evening pike", "Morning perch"));
        storage.save(StorageManager.Keys.fish_numeric, -1);
        SummaryNibbleActivity activity = open();
        rows(activity).getChildAt(0).findViewById(R.id.switchButton).performClick();
        // Here, clicking the first row's switchButton opens a confirm dialog, and bYes confirms
        // the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.bYes).performClick();
        assertEquals(PIKE.replace("Evening pike", "Morning perch"), storage.load(StorageManager.Keys.ownFishForecast));
        // Once the own forecast is gone, fish_numeric moves from -1 to a positive value.
        assertTrue(storage.loadInt(StorageManager.Keys.fish_numeric) > 0);
        assertEquals("Morning perch", name(rows(activity), 0));
    }

    @Test
    public void settingsMenuOpensTheHelp() {
        SummaryNibbleActivity activity = open();
        activity.findViewById(R.id.imageView1).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.iTitle1, 0);
        Dialog help = ShadowDialog.getLatestDialog();
        ListView list = help.findViewById(R.id.listView);
        // The help array holds two strings per list row, so half its length is the row count.
        assertEquals(activity.getResources().getStringArray(R.array.helpSummaryNibble).length / 2, list.getAdapter().getCount());
    }
}
