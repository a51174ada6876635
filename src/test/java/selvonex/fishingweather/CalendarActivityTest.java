/*
 * Drives the calendar screen under Robolectric with a weather block built like the main screen's,
 * on the device's current date. Tests tap grid cells, fill the add-note dialog and pick fish from
 * its popup, then compare the raw stored string and the note list. They also cover deletion,
 * reading notes back in a fresh activity after a note ending in ":!", and handing the notes to
 * AddOwnForecastDialog.
 */
package selvonex.fishingweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.specialUtils.AddOwnForecastDialog;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.specialUtils.WeatherConverter;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.TimeHelper;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TimeHelper timeHelper = new TimeHelper(context);
    private final StorageManager storageManager = new StorageManager(context);
    /**
     * The dates follow the clock, so every expected string is built from these values rather than
     * fixed ones.
     */
    private final int day = timeHelper.getDay(), month = timeHelper.getMonth(), year = timeHelper.getYear();
    /**
     * Another day of the same month, never today: 2 when today is the 1st, else 1.
     */
    private final int otherDay = day == 1 ? 2 : 1;

    /** The main screen's menu entry 3, with its weather of now; temperature "null" without a forecast. */
    private CalendarActivity open(String temperature) {
        // Only the entries read below matter: temperature, pressure now and later, wind speed and
        // the two percentages.
        String[][] weatherData = {{"", temperature, "", "745.12", "3.2", "", "81", "40"}, {}, {"", "", "", "746.03"}};
        String[] geomagneticStorm = {"2"}, moonDays = {"17"};
        Converter converter = new Converter();
        String[] calendarData = new String[12];
        WeatherConverter weatherConverter = new WeatherConverter(context);
        // Parts 5, 10 and 11 carry no "*: " mark; noteText removes the marks from all parts before
        // splitting.
        calendarData[0] = "*: " + timeHelper.unixToTime24(timeHelper.getUnix());
        calendarData[1] = "*: " + weatherConverter.iconNumberToConditionNumberString(6);
        calendarData[2] = "*: " + weatherData[0][1] + " ℃";
        calendarData[3] = "*: " + converter.stringDecimalPlaces(weatherData[0][3], 2) + " -> "
                + converter.stringDecimalPlaces(weatherData[2][3], 2) + " " + context.getString(R.string.mmHg);
        calendarData[4] = "*: " + weatherData[0][4] + " " + context.getString(R.string.metersFull).charAt(0) + "/"
                + context.getString(R.string.second) + " - ";
        // 90 degrees, which the note list shows as the east direction word after the wind speed.
        calendarData[5] = weatherConverter.windDirectionToDirectionNumberString(90);
        calendarData[6] = "*: " + weatherData[0][6] + "%";
        calendarData[7] = "*: " + weatherData[0][7] + "%";
        calendarData[8] = "*: " + geomagneticStorm[0];
        calendarData[9] = "*: " + moonDays[0];
        calendarData[10] = timeHelper.minutesOfDayToTime24(312);
        calendarData[11] = timeHelper.minutesOfDayToTime24(1263);
        StringBuilder calendarWeatherData = new StringBuilder();
        // Separators go only between parts, so splitting gives exactly 12 parts.
        for (int i = 0; i < 11; i++) {
            calendarWeatherData.append(calendarData[i]).append("%:%:%");
        }
        calendarWeatherData.append(calendarData[11]);
        Intent intent20 = new Intent(context, CalendarActivity.class);
        intent20.putExtra("intentWeahterData", calendarWeatherData.toString());
        // Coordinates are passed as strings, which the activity parses.
        intent20.putExtra("lat", "55.75");
        intent20.putExtra("lon", "37.62");
        return Robolectric.buildActivity(CalendarActivity.class, intent20).setup().get();
    }

    /**
     * Searches from position 7 to skip the weekday headings, matching a cell whose text starts
     * with the day number and a line break; -1 means no match.
     */
    private int cell(CalendarActivity activity, int dayOfMonth) {
        AdapterView<?> grid = activity.findViewById(R.id.gridView);
        for (int i = 7; i < grid.getCount(); i++)
            if (grid.getItemAtPosition(i).toString().startsWith(dayOfMonth + "\n")) return i;
        return -1;
    }

    /**
     * Calls the popup's listener directly for each item with the given title, as a tap on it
     * would.
     */
    private void pick(String title) {
        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popupMenu.getMenu().size(); i++) {
            MenuItem item = popupMenu.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(item);
        }
    }

    /** Taps a day, picks a fish (or none) and writes a text in the add-note dialog. */
    private void addNote(CalendarActivity activity, int dayOfMonth, String fish, String text) {
        AdapterView<?> grid = activity.findViewById(R.id.gridView);
        // The view may be null because the activity's grid listener uses only the position.
        grid.performItemClick(null, cell(activity, dayOfMonth), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (fish != null) {
            dialog.findViewById(R.id.button_addfish).performClick();
            pick(fish);
        }
        ((EditText) dialog.findViewById(R.id.editText_comm)).setText(text);
        dialog.findViewById(R.id.b_ok).performClick();
    }

    /**
     * The raw string under calendar_data_save, so tests can compare the record layout exactly.
     */
    private String stored() {
        return storageManager.load(StorageManager.Keys.calendar_data_save);
    }

    @Test
    public void movesBetweenMonths() {
        CalendarActivity activity = open("12.4");
        TextView tvMonth = activity.findViewById(R.id.tvMonth);
        SimpleDateFormat format = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
        activity.findViewById(R.id.bNext).performClick();
        // GregorianCalendar is lenient, so month + 1 = 12 means January of the next year and month
        // - 1 = -1 December of the year before, matching the activity's wrap.
        assertEquals(format.format(new GregorianCalendar(year, month + 1, 1).getTime()), tvMonth.getText().toString());
        activity.findViewById(R.id.bPrev).performClick();
        activity.findViewById(R.id.bPrev).performClick();
        assertEquals(format.format(new GregorianCalendar(year, month - 1, 1).getTime()), tvMonth.getText().toString());
    }

    @Test
    public void addsShowsAndDeletesNotes() {
        CalendarActivity activity = open("12.4");
        String pike = new FishParameters(context).name(0);
        addNote(activity, day, pike, "two\nfish");
        addNote(activity, otherDay, null, "nothing");
        String weather = activity.getIntent().getStringExtra("intentWeahterData");
        // Today's note holds pike as index 0, its line break as <br> and the whole weather extra;
        // the other day's note has " " for fish and weather.
        assertEquals(day + ":!:!:" + month + ":!:!:" + year + ":!:!:0:!:!:two<br>fish:!:!:" + weather + ":!:!:"
                + otherDay + ":!:!:" + month + ":!:!:" + year + ":!:!: :!:!:nothing:!:!: :!:!:", stored());

        AdapterView<?> list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        String first = list.getItemAtPosition(0).toString();
        assertTrue(first.startsWith(day + "  " + pike + "\ntwo\nfish"));
        // Part 4 ends with " - " and is followed by the word for direction 90.
        assertTrue(first.contains("3.2 m/s - " + context.getString(R.string.east)));

        // Position 0 is today's note, added first, so deleting it leaves only the other day's
        // record in storage.
        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bYes).performClick();
        assertEquals(1, list.getCount());
        assertEquals(otherDay + ":!:!:" + month + ":!:!:" + year + ":!:!: :!:!:nothing:!:!: :!:!:", stored());
    }

    @Test
    public void aNoteEndingWithColonAndExclamationMarkKeepsTheNotesApart() {
        CalendarActivity activity = open("null");
        addNote(activity, day, null, "What a bite:!");
        addNote(activity, otherDay, null, "nothing");
        // A fresh activity reads the notes back from storage, so two entries show that the record
        // after the note ending in ":!" is still split apart.
        AdapterView<?> list = open("null").findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        // trim drops the space appended to the note; the fish is empty, hence the two spaces
        // before the line break.
        assertEquals(day + "  \nWhat a bite:!", list.getItemAtPosition(0).toString().trim());
        assertEquals(otherDay + "  \nnothing", list.getItemAtPosition(1).toString());
    }

    @Test
    public void notesFeedTheOwnForecast() {
        CalendarActivity activity = open("12.4");
        String pike = new FishParameters(context).name(0);
        // An empty text still saves a record with fish and weather, and that record is what the
        // forecast dialog gets from storage.
        addNote(activity, day, pike, "");

        new AddOwnForecastDialog().showDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_addfish).performClick();
        pick(pike);
        dialog.findViewById(R.id.b_ok).performClick();

        String[] forecast = storageManager.load(StorageManager.Keys.ownFishForecast).split(":%:");
        assertEquals("0", forecast[1]);
        assertEquals("5", forecast[4 + month]);
        // Pressure 745.12 -> 746.03 is rising, wind 3.2 m/s, Kp 2.
        assertEquals("0 5 0", forecast[16] + " " + forecast[17] + " " + forecast[18]);
        assertEquals("3.2", forecast[36]);
        assertEquals("2.0", forecast[45]);
    }

    @Test
    public void noForecastNoFishAndNoTextAreStoredAsSpaces() {
        // With temperature "null" the weather field is " " even for today's note.
        CalendarActivity activity = open("null");
        addNote(activity, day, new FishParameters(context).name(0), "");
        // Two spaces trim to an empty text, which is stored as " ".
        addNote(activity, otherDay, null, "  ");
        assertEquals(day + ":!:!:" + month + ":!:!:" + year + ":!:!:0:!:!: :!:!: :!:!:"
                + otherDay + ":!:!:" + month + ":!:!:" + year + ":!:!: :!:!: :!:!: :!:!:", stored());

        // Without weather no note can feed a forecast: the dialog says so instead of failing.
        new AddOwnForecastDialog().showDialog(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_addfish).performClick();
        // Runs the queued main-thread work so the toast has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.mainNoFish),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString());
    }
}
