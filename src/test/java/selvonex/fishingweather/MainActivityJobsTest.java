/*
 * Drives MainActivity under Robolectric against places seeded into shared storage, and checks that
 * each job on the main screen changes both the visible views and the stored keys. Each test seeds
 * storage through store before starting the activity with launch, so the activity finds a place
 * and its weather on its first load. Clicks go through real views, drawer list rows and the latest
 * popup menu or dialog that Robolectric's shadows record. The steps inside a test must run in the
 * order written, because each lookup of the latest dialog or popup picks up whatever the previous
 * click opened.
 */
package selvonex.fishingweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;

import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.specialUtils.StorageManager;

/** The main screen's jobs on a stored place: fish, own forecasts, favourites, modes, barometer, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {

    /**
     * Built on the same application context the activity gets, so values saved here before launch
     * are the ones the activity loads, and values it writes are the ones the asserts read back.
     */
    private final StorageManager storage = new StorageManager(RuntimeEnvironment.getApplication());

    /** Stores a place and its weather in a slot ("" or "1".."5"), with no automatic download. */
    private void store(String slot, String city, double temp) throws Exception {
        // Slot "" is the main place and slots "1" to "5" are favourites:
        // favouritesCycleMoveAndDelete reads slot "1" and slot "2" back as city1 and city2.
        StoredForecast.save(slot, city, temp);
        // The key is the base name with the slot appended, so slot "2" writes "b8_before2" and the
        // main slot writes the bare base name.
        storage.saveByStringKey("b8_before" + slot, 0);
        storage.save(StorageManager.Keys.b3, 1); // no automatic download
    }

    private static MainActivity launch() {
        // setup() runs create, start and resume in turn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the work the activity posted to the main looper during setup, so views that
        // posted work fills are ready before any assert.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View root, int id) {
        // The id must exist under root and belong to a TextView, or the test fails with an
        // exception rather than with an assertion message.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void pick(PopupMenu menu, int index) {
        // Calls the popup's listener directly with the item at that position, since Robolectric
        // shows no real menu to tap; index counts from zero in menu order.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(index));
    }

    @Test
    public void fishChosenInTheRightDrawerAndItsFactorsShown() throws Exception {
        store("", "Lakeside", 12.3);
        MainActivity activity = launch();
        // The asserts below treat element 0 of the first row as the fish name that is shown and
        // element 1 as a number in text form.
        String[] first = new FishParameters(activity).sortFishByName()[0];

        activity.onClickFish(null);
        ((ListView) activity.findViewById(R.id.slidingMenuRight)).performItemClick(null, 1, 1);
        assertTrue(text(activity.findViewById(R.id.fish), R.id.textView).endsWith(first[0]));
        // The chosen fish is stored as (number + 1) * 10, so a fish whose number text is "4" is
        // saved as 50. A chosen own forecast is stored as -1 instead.
        assertEquals((Integer.parseInt(first[1]) + 1) * 10, storage.loadInt(StorageManager.Keys.fish_numeric));

        // The icon sits in the first weather page of the pager; tapping it must open a dialog
        // whose first text is not empty.
        activity.findViewById(R.id.pager).findViewById(R.id.weatherInfo1).findViewById(R.id.icon).performClick();
        Dialog factors = ShadowDialog.getLatestDialog();
        assertTrue(factors.isShowing());
        assertTrue(text(factors.findViewById(R.id.constraintLayout), R.id.t0).length() > 0);
    }

    @Test
    public void ownForecastMadeFromCalendarNotesIsChosenAndDeleted() throws Exception {
        store("", "Lakeside", 12.3);
        // One weather record of twelve fields joined by "%:%:%", reused for both calendar notes
        // below.
        String weather = String.join("%:%:%", "Time: 06:30", "Weather: 3", "Temperature: 12 ℃",
                "Pressure: 755 -> 757 mmHg", "Wind: 3 m/s - ", "2", "Humidity: 70%", "Cloudiness: 20%",
                "Kp: 2", "Moon day: 14", "04:10", "19:45");
        // Two calendar notes, each made of day, month, year, a number, a comment and the weather
        // record, separated by ":!:!:". Both carry 3 in the fourth field, and the popup below must
        // offer exactly one fish, the one name(3) returns.
        storage.save(StorageManager.Keys.calendar_data_save,
                "12:!:!:4:!:!:2024:!:!:3:!:!:Caught two:!:!:" + weather + ":!:!:"
                        + "20:!:!:5:!:!:2024:!:!:3:!:!: :!:!:" + weather + ":!:!:");
        MainActivity activity = launch();
        ListView fish = activity.findViewById(R.id.slidingMenuRight);
        String fishName = new FishParameters(activity).name(3);

        activity.onClickFish(null);
        // Row 0 of the fish list opens the dialog for making an own forecast rather than choosing
        // a fish.
        fish.performItemClick(null, 0, 0);
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.button_addfish).performClick();
        PopupMenu notedFish = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(1, notedFish.getMenu().size());
        assertEquals(fishName, notedFish.getMenu().getItem(0).getTitle().toString());
        pick(notedFish, 0);
        ((EditText) add.findViewById(R.id.editText_comm)).setText("Home lake");
        // Confirming saves the own forecast; the comment typed above is what the fish tile later
        // shows after a '*'.
        add.findViewById(R.id.b_ok).performClick();

        activity.onClickFish(null);
        shadowOf(Looper.getMainLooper()).idle(); // the drawer lays out the new row
        // Once the own forecast exists it takes row 1, ahead of the fish, so the same position now
        // picks it.
        fish.performItemClick(null, 1, 1);
        assertTrue(text(activity.findViewById(R.id.fish), R.id.textView).endsWith("*Home lake"));
        // -1 in place of a scaled fish number marks the own forecast as the chosen one.
        assertEquals(-1, storage.loadInt(StorageManager.Keys.fish_numeric));

        // The row's second image asks to delete the forecast. Confirming empties ownFishForecast,
        // and because the chosen forecast is gone, a positive fish number is stored again.
        fish.getChildAt(1).findViewById(R.id.item_img2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bYes).performClick();
        assertEquals("", storage.load(StorageManager.Keys.ownFishForecast));
        assertTrue(storage.loadInt(StorageManager.Keys.fish_numeric) > 0);
    }

    @Test
    public void deletingTheChosenOwnForecastInTheSummaryFallsBackToTheFirstFish() throws Exception {
        store("", "Lakeside", 12.3);
        // A hand-made own forecast: a name, a fish, then 73 values of 3, all joined by ":%:",
        // because repeat writes ":%:3" 73 times.
        storage.save(StorageManager.Keys.ownFishForecast, "Evening pike:%:pike" + ":%:3".repeat(73));
        // Marks that forecast as chosen before the activity starts.
        storage.save(StorageManager.Keys.fish_numeric, -1);
        // The controller is kept so the main activity can be paused, stopped and later restarted
        // around the summary screen, as when a user leaves and comes back.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.actionbar_menu).performClick();
        ListView menu = main.get().findViewById(R.id.slidingMenuLeft);
        // Idles after the drawer opens so the list has laid-out children; without layout,
        // getChildAt(0) returns null.
        shadowOf(Looper.getMainLooper()).idle();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        // Robolectric does not start the summary screen by itself, so its intent is taken here and
        // replayed into a SummaryNibbleActivity built separately.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();

        SummaryNibbleActivity summary = Robolectric.buildActivity(SummaryNibbleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) summary.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.switchButton).performClick();
        // The switch on the first summary row asks to delete the chosen own forecast, and yes
        // confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.bYes).performClick();
        // Bringing the main activity back to resumed lets it load the choice from storage again.
        // It must fall back to the first fish by name, both in storage and on screen.
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // summary only supplies a Context here; any activity of the app would give the same order.
        String[] first = new FishParameters(summary).sortFishByName()[0];
        assertEquals((Integer.parseInt(first[1]) + 1) * 10, storage.loadInt(StorageManager.Keys.fish_numeric));
        assertTrue(text(main.get().findViewById(R.id.fish), R.id.textView).endsWith(first[0]));
    }

    @Test
    public void favouritesCycleMoveAndDelete() throws Exception {
        store("", "Lakeside", 12.3);
        store("1", "Hillside", 5.2);
        store("2", "Riverside", 8.8);
        MainActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        // With a main place and two favourites stored, the screen opens on the slot-1 favourite
        // rather than on the main place.
        assertEquals("Hillside", text(root, R.id.textViewCity));
        // Tapping the city name steps forward to the next favourite, and tapping the region steps
        // back.
        root.findViewById(R.id.textViewCity).performClick();
        assertEquals("Riverside", text(root, R.id.textViewCity));
        root.findViewById(R.id.textViewRegion).performClick();
        assertEquals("Hillside", text(root, R.id.textViewCity));

        activity.findViewById(R.id.textViewCity).performLongClick();
        // The second item of the long-press popup opens the dialog for editing favourites.
        pick(ShadowPopupMenu.getLatestPopupMenu(), 1);
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.tv2).performClick();
        // After that click the first two slots have traded places.
        assertEquals("Riverside", storage.load(StorageManager.Keys.city1));
        assertEquals("Hillside", storage.load(StorageManager.Keys.city2));

        // Deleting the first favourite moves the second up into slot 1 and empties slot 2. The
        // screen then shows that place with its own stored weather: 5.2 makes the temperature
        // start with "5".
        edit.findViewById(R.id.buttonDelete1).performClick();
        assertEquals("Hillside", storage.load(StorageManager.Keys.city1));
        assertEquals("", storage.load(StorageManager.Keys.city2));
        assertEquals("Hillside", text(root, R.id.textViewCity));
        assertTrue(text(root, R.id.textViewTemperature).startsWith("5"));
    }

    @Test
    public void favouriteKeepsItsWeatherServiceAndIsCleared() throws Exception {
        store("", "Lakeside", 12.3);
        storage.save(StorageManager.Keys.b8, 2); // the informer was changed after the weather came
        MainActivity activity = launch();
        activity.findViewById(R.id.textViewCity).performLongClick();
        // Item 0 of the long-press popup saves the current place as the first favourite.
        pick(ShadowPopupMenu.getLatestPopupMenu(), 0);
        assertEquals("Lakeside", storage.load(StorageManager.Keys.city1));

        // A second launch must show the favourite with the weather stored for it; 12.3 makes the
        // temperature start with "12".
        MainActivity reopened = launch();
        View root = reopened.getWindow().getDecorView();
        assertTrue(text(root, R.id.textViewTemperature).startsWith("12"));

        reopened.findViewById(R.id.textViewCity).performLongClick();
        // Item 2 clears the favourite, and the main place stays on screen.
        pick(ShadowPopupMenu.getLatestPopupMenu(), 2);
        assertEquals("", storage.load(StorageManager.Keys.city1));
        assertEquals("Lakeside", text(root, R.id.textViewCity));
    }

    @Test
    public void archiveAndWavesModes() throws Exception {
        store("", "Lakeside", 12.3);
        JSONArray days = new JSONArray();
        // Six days of eight slots with times 0 to 1260 in steps of 180, each slot holding the same
        // values.
        for (int d = 0; d < 6; d++) {
            JSONArray slots = new JSONArray();
            for (int s = 0; s < 8; s++) {
                slots.put(new JSONObject().put("time", s * 180).put("temp", "11").put("condition", "2")
                        .put("pressure1", "755").put("pressure2", "756").put("windSpeed", "3").put("windDir", "1").put("moonDay", "9"));
            }
            // d + 1 is zero-padded to two digits by %02d, so day 0 gets "01" at the start of its
            // date.
            days.put(new JSONObject().put("date", String.format("%02d.05.2024", d + 1)).put("forecast", slots));
        }
        // One archive entry carries the stored place's city and region.
        storage.save(StorageManager.Keys.archiveWeatherData, new JSONArray().put(new JSONObject()
                .put("city", "Lakeside").put("region", "Lake Region").put("days", days)));
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        View root = activity.getWindow().getDecorView();

        // After the first press the pager holds 2 pages and the mode label reads the waves name.
        activity.onClickWaves(null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.wavesName), text(root, R.id.textViewWaves));

        activity.onClickWaves(null);
        // The second press has posted work behind it, so the looper is drained before the pager is
        // read; the pager then holds 5 pages, the update line starts with the wave-height label,
        // and the lake view has text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(text(root, R.id.textViewLastUpdate).startsWith(activity.getString(R.string.wavesHeight)));
        assertTrue(text(pager, R.id.lake).length() > 0);

        // A third press brings the label back to the archive name.
        activity.onClickWaves(null);
        assertEquals(activity.getString(R.string.archive), text(root, R.id.textViewWaves));
    }

    @Test
    public void barometerCorrectsThePressureWhenTheSettingAsks() throws Exception {
        store("", "Lakeside", 12.3);
        // Turns the pressure-sensor setting on, and gives the shadow package manager and sensor
        // manager a barometer so the activity has a sensor to listen to.
        storage.save(StorageManager.Keys.pressureSensor, 1);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensors).addSensor(barometer);
        MainActivity activity = launch();

        // A single reading of 1000 hPa reaches the listeners. The tile must then show 750, which
        // is 1000 hPa converted at about 0.75006 mmHg per hPa.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(barometer).setValues(new float[]{1000f}).build());
        assertTrue(text(activity.findViewById(R.id.pressure), R.id.textView).contains("750"));
        // The pager still holds five pages after the reading.
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void feedbackOpensAMailToTheAuthors() throws Exception {
        store("", "Lakeside", 12.3);
        MainActivity activity = launch();
        ListView menu = activity.findViewById(R.id.slidingMenuLeft);
        activity.onClickMenu(null);
        // Position 16 opens a section of the menu, and position 19 is an entry inside it once it
        // is open.
        menu.performItemClick(null, 16, 16);
        menu.performItemClick(null, 19, 19);

        // The mail goes out through a chooser that wraps an ACTION_SEND intent of type
        // message/rfc822, the MIME type of an email message, and the test checks its first
        // recipient.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
