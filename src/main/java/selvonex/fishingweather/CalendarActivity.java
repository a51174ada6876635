/*
 * Shows one month as a grid of days with their moon days and lists the catch notes saved for that
 * month, with dialogs to add and delete notes. onCreate builds the helpers, applies locale, theme
 * and window settings, reads the weather block and coordinates from the intent, loads every stored
 * record into notes and renders the current month. showMonth rebuilds the grid and the month's
 * list from month, year and notes each time it runs. The add and delete dialogs change notes,
 * write all of it back through saveNotes and then call showMonth again.
 */
package selvonex.fishingweather;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.ChooseBackground;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.MoonForecast;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.specialUtils.WeatherConverter;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Utils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Calendar screen: a month grid with moon days and catch notes per day. Notes are stored in
 * calendar_data_save as 6 fields a record, each followed by ":!:!:": day, month 0-11, year, fish
 * index or " ", note or " ", and for a note made today the weather block from the main screen or
 * " ". AddOwnForecastDialog reads fields 1, 3 and 5, so no field may be empty.
 */
public class CalendarActivity extends AppCompatActivity {

    /**
     * Written after every field, the last one included; split drops the trailing empty piece this
     * leaves, so no empty field is read back.
     */
    private static final String SEPARATOR = ":!:!:";
    private LinearLayout linearLayout;
    private TextView tvMonth;
    private GridView gridView;
    private ListView listView;
    private Size size;
    private StorageManager storageManager;
    private Utils utils;
    private Converter converter;
    private TimeHelper timeHelper;
    private FishParameters fishParameters;
    /**
     * Stored unchanged in new notes made for today; null when the intent has no such extra.
     */
    private String weatherData;
    private double lat, lon;
    /**
     * month is 0-11 as in Calendar and, with year, names the shown month; todayCell is the adapter
     * position of today, or -1 when the shown month is not the current one.
     */
    private int month, year, todayCell;
    /**
     * One row per day cell from MoonForecast: column 1 is the day of month, or "99" for a cell
     * outside the shown month whose column 0 is shown instead, column 2 goes into the day's text,
     * and column 6 of the first row is the offset of day 1 in the grid.
     */
    private String[][] grid;
    /**
     * notes holds every stored record in storage order; monthNotes holds the same array objects
     * for the shown month only, in list order, so a list position leads back to the exact record
     * in notes.
     */
    private final List<String[]> notes = new ArrayList<>(), monthNotes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme and locale must be set before setContentView.
        initializeClasses();
        setTextStyleAndLanguage();
        setContentView(R.layout.calendar_activity);

        linearLayout = findViewById(R.id.linearLayout);
        tvMonth = findViewById(R.id.tvMonth);
        gridView = findViewById(R.id.gridView);
        listView = findViewById(R.id.listView);

        // The weather of "now" from the main screen, 12 parts joined by "%:%:%"; lat and lon come
        // as Strings and may be null (then 0).
        weatherData = getIntent().getStringExtra("intentWeahterData");
        lat = converter.stringToDouble(getIntent().getStringExtra("lat"));
        lon = converter.stringToDouble(getIntent().getStringExtra("lon"));

        new CustomToolbar(this).icons1(getSupportActionBar(), linearLayout,
                R.drawable.ic_back, R.drawable.ic_plus, getString(R.string.activityMoonPhase));

        size.setSizeAndTextSize(findViewById(R.id.bPrev), 40, 60, 18);
        size.setSizeAndTextSize(findViewById(R.id.bNext), 40, 60, 18);
        size.setHeightAndTextSize(tvMonth, 40, 18);

        // The first 7 cells are the weekday names, then 42 day cells.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Weekday headings and cells of neighbouring months are ignored; a note made from the
            // grid always goes to the shown month and year.
            if (position >= 7 && !grid[position - 7][1].equals("99"))
                showAddNoteDialog(converter.stringToInteger(grid[position - 7][1]), month, year);
        });
        // The list adapter is filled in the same loop that fills monthNotes, so the position
        // indexes monthNotes directly.
        listView.setOnItemClickListener((parent, view, position, id) -> showDeleteNoteDialog(monthNotes.get(position)));

        // Runs after findViewById, since it paints the background into linearLayout.
        setSavedParameters();

        month = timeHelper.getMonth();
        year = timeHelper.getYear();
        // Notes must be loaded before showMonth filters them for the list.
        loadNotes();
        showMonth();

        // Back behaves like onClickBack: vibrate, close and play the same exit animation.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                utils.vibrate();
                finish();
                overridePendingTransition(R.anim.animation1, R.anim.animation2);
            }
        });
    }

    public void initializeClasses() {
        storageManager = new StorageManager(this);
        size = new Size(this);
        utils = new Utils(this);
        converter = new Converter();
        timeHelper = new TimeHelper(this);
        fishParameters = new FishParameters(this);
    }

    public void onClickBack(View view) {
        utils.vibrate();
        finish();
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    // adds a note for today
    public void onClickImage1(View view) {
        utils.vibrate();
        showAddNoteDialog(timeHelper.getDay(), timeHelper.getMonth(), timeHelper.getYear());
    }

    public void onClickPrev(View view) {
        utils.vibrate();
        // Going back from January (0) gives December (11) of the year before; onClickNext wraps
        // the other way.
        if (--month < 0) {
            month = 11;
            year--;
        }
        showMonth();
    }

    public void onClickNext(View view) {
        utils.vibrate();
        if (++month > 11) {
            month = 0;
            year++;
        }
        showMonth();
    }

    // Fills the grid from MoonForecast and the list with the notes of the shown month.
    private void showMonth() {
        // Rebuilt for each month because the result depends on the month, the year and the place.
        grid = new MoonForecast(this).getMoonForCalendar(lat, lon, month, year);
        tvMonth.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(new GregorianCalendar(year, month, 1).getTime()));
        // Worked example: if grid[0][6] is 2 and today is the 10th, today's cell is 7 + 2 + 10 - 1
        // = 18, the 7 counting the heading cells.
        todayCell = month == timeHelper.getMonth() && year == timeHelper.getYear()
                ? 7 + converter.stringToInteger(grid[0][6]) + timeHelper.getDay() - 1 : -1;

        List<CharSequence> cells = new ArrayList<>();
        // The array is indexed by Calendar's day constants, so its index 0 is unused; for i = 0
        // the formula gives index 2 (Monday) and for i = 6 it gives index 1 (Sunday).
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        // Monday first: Calendar numbers the days Sunday=1 .. Saturday=7.
        for (int i = 0; i < 7; i++) cells.add(weekdays[(i + 1) % 7 + 1]);
        TextRemake textRemake = new TextRemake(this);
        // Days of the chosen month show the day and the moon day, the others only their number.
        for (String[] cell : grid)
            cells.add(cell[1].equals("99") ? cell[0] : textRemake.colorGravityForCalendar(cell[1], cell[2]));

        // Size and colour are set on every getView; background 0 clears the highlight on views the
        // adapter reuses, so only todayCell keeps it.
        gridView.setAdapter(new ArrayAdapter<CharSequence>(this, R.layout.calendar_item_day, cells) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                size.setHeightAndTextSize(textView, 45, 16);
                textView.setTextColor(getColor(position < 7 ? R.color.colorAccent : R.color.gray110));
                textView.setBackgroundResource(position == todayCell ? R.drawable.aaa_background_moon_grid_current : 0);
                return textView;
            }
        });

        monthNotes.clear();
        List<String> texts = new ArrayList<>();
        for (String[] note : notes) {
            // Fields are stored as text, so month and year are compared as strings made the same
            // way they were saved.
            if (note[1].equals(String.valueOf(month)) && note[2].equals(String.valueOf(year))) {
                monthNotes.add(note);
                texts.add(noteText(note));
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.calendar_item_note, texts));
    }

    /**
     * Builds the list text of one record: day and fish name, then the note with its line breaks
     * restored, then one labelled line per weather part when the record has weather.
     */
    private String noteText(String[] note) {
        String fish = note[3].trim();
        // A fish is stored as its FishParameters index; older records may hold the name.
        if (!fish.isEmpty() && TextUtils.isDigitsOnly(fish)) fish = fishParameters.name(converter.stringToInteger(fish));
        StringBuilder text = new StringBuilder(note[0] + "  " + fish);
        if (!note[4].equals(" ")) text.append("\n").append(note[4].replace("<br>", "\n"));
        if (!note[5].equals(" ")) {
            // The "*: " marks are removed before splitting into the parts of the weather extra;
            // the loop below needs all 12 of them.
            String[] parts = note[5].replace("*: ", "").split("%:%:%");
            String[] labels = getResources().getStringArray(R.array.calendarWeather);
            WeatherConverter weatherConverter = new WeatherConverter(this);
            parts[1] = weatherConverter.conditionNumToWord(converter.stringToInteger(parts[1]));
            // Part 4 ends with " - ", the wind direction of part 5 follows it on the same line.
            parts[4] += weatherConverter.windDirNumToWord(converter.stringToInteger(parts[5]));
            // Part 5 has no line of its own, so labels shift by one after it: part 4 uses
            // labels[4], part 6 uses labels[5], part 11 uses labels[10].
            for (int i = 0; i < 12; i++)
                if (i != 5) text.append("\n").append(labels[i < 5 ? i : i - 1]).append(": ").append(parts[i]);
        }
        return text.toString();
    }

    private void loadNotes() {
        notes.clear();
        // Each record is 6 consecutive fields; a trailing group of fewer than 6 fields is not
        // read.
        String[] fields = storageManager.load(StorageManager.Keys.calendar_data_save).split(SEPARATOR);
        for (int i = 0; i + 5 < fields.length; i += 6) notes.add(Arrays.copyOfRange(fields, i, i + 6));
    }

    /**
     * Rewrites the whole store from notes in list order, so additions and deletions both pass
     * through here.
     */
    private void saveNotes() {
        StringBuilder data = new StringBuilder();
        for (String[] note : notes)
            for (String field : note) data.append(field).append(SEPARATOR);
        storageManager.save(StorageManager.Keys.calendar_data_save, data.toString());
    }

    /**
     * Shared setup for both dialogs: no title, cancelable, a transparent window so only the
     * layout's own shape shows, and its relativeLayout view sized to width 300 through Size; every
     * layout passed in must contain that view.
     */
    private Dialog newDialog(int layout) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(layout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        size.setWidth(dialog.findViewById(R.id.relativeLayout), 300);
        return dialog;
    }

    /**
     * day is 1-based and noteMonth 0-11, as GregorianCalendar takes them; nothing is stored until
     * OK is pressed.
     */
    private void showAddNoteDialog(int day, int noteMonth, int noteYear) {
        Dialog dialog = newDialog(R.layout.calendar_dialog_add_note);
        TextView tV = dialog.findViewById(R.id.tV), bFish = dialog.findViewById(R.id.button_addfish),
                bOk = dialog.findViewById(R.id.b_ok);
        EditText editText = dialog.findViewById(R.id.editText_comm);
        size.setHeightAndTextSize(tV, 35, 16);
        size.setHeightAndTextSize(bFish, 35, 14);
        size.setTextSize(editText, 15);
        size.setHeightAndTextSize(bOk, 35, 14);
        tV.setText(DateFormat.getDateInstance().format(new GregorianCalendar(noteYear, noteMonth, day).getTime()));

        // A one-element array so the menu listener can change it; " " stays when no fish is
        // picked, keeping the field non-empty.
        String[] fish = {" "};
        bFish.setOnClickListener(v -> {
            utils.vibrate();
            PopupMenu popupMenu = new PopupMenu(this, v);
            // Item ids are the fish indexes of FishParameters, which the note stores.
            for (String[] name : fishParameters.sortFishByName())
                popupMenu.getMenu().add(0, converter.stringToInteger(name[1]), 0, name[0]);
            popupMenu.setOnMenuItemClickListener(item -> {
                fish[0] = String.valueOf(item.getItemId());
                bFish.setText(item.getTitle());
                return true;
            });
            popupMenu.show();
        });

        bOk.setOnClickListener(v -> {
            utils.vibrate();
            String text = editText.getText().toString();
            // The separators of the notes and of the settings backup must not appear in a note.
            String previous;
            // Repeats until nothing changes, since removing one separator can join its neighbours
            // into another: ":!:" + "%:%:%" + "!:!:" becomes ":!:!:!:", which the next pass
            // reduces to "!:".
            do {
                previous = text;
                for (String s : new String[]{SEPARATOR, "%:%:%", "%%%%%", "!@!-@-!@!"}) text = text.replace(s, "");
            } while (!text.equals(previous));
            // noteText turns "<br>" back into line breaks.
            text = text.trim().replace("\n", "<br>");
            // A note ending with ":!" would join the following separator into an earlier match.
            if (text.endsWith(":!")) text += " ";
            // The weather is that of now, so only a note for today gets it, and only when loaded.
            boolean today = day == timeHelper.getDay() && noteMonth == timeHelper.getMonth() && noteYear == timeHelper.getYear();
            // String.valueOf turns a null extra into "null", so a missing weather block and one
            // holding "null" for a missing value both store " ".
            String weather = today && !String.valueOf(weatherData).contains("null") ? weatherData : " ";
            notes.add(new String[]{String.valueOf(day), String.valueOf(noteMonth), String.valueOf(noteYear),
                    fish[0], text.isEmpty() ? " " : text, weather});
            saveNotes();
            // Switches to the note's month so the new note is visible even when it was added for
            // today while another month was shown.
            month = noteMonth;
            year = noteYear;
            showMonth();
            dialog.dismiss();
        });
        dialog.show();
    }

    private void showDeleteNoteDialog(String[] note) {
        Dialog dialog = newDialog(R.layout.common_dialog_yes_no);
        TextView tV = dialog.findViewById(R.id.tV), bYes = dialog.findViewById(R.id.bYes), bNo = dialog.findViewById(R.id.bNo);
        size.setTextSize(tV, 16);
        size.setSizeAndTextSize(bYes, 35, 140, 14);
        size.setSizeAndTextSize(bNo, 35, 140, 14);
        tV.setText(R.string.calendarDeleteNote);
        bYes.setOnClickListener(v -> {
            utils.vibrate();
            // Arrays use identity for equals, so this removes exactly the record shown in the
            // list, even when another record has the same fields.
            notes.remove(note);
            saveNotes();
            showMonth();
            dialog.dismiss();
        });
        bNo.setOnClickListener(v -> {
            utils.vibrate();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Must run before setContentView so the locale and the text style apply to the inflated views;
     * b7 set to 1 gives NormalText, any other value ItalicText.
     */
    private void setTextStyleAndLanguage() {
        new ChangeLocale(this).change();
        if (storageManager.loadInt(StorageManager.Keys.b7) == 1) {
            setTheme(R.style.NormalText);
        } else {
            setTheme(R.style.ItalicText);
        }
    }

    /**
     * b1 set to 1 keeps the status bar, any other value makes the window fullscreen; the saved
     * background is then applied to linearLayout.
     */
    private void setSavedParameters() {
        if (storageManager.loadInt(StorageManager.Keys.b1) == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        new ChooseBackground(this).backgroundRead(linearLayout);
    }
}
