/*
 * Shows a dialog in which the user picks a fish that has calendar notes, can type a comment, and
 * can turn a smoothing switch on or off. On OK it builds a profile of 0–5 weights from that fish's
 * notes and appends it to the stored own forecasts. showDialog loads the notes into
 * allFishesFromNotes. The fish button opens ShowPopupMenu, which lists only fishes found in those
 * notes and sets fishName. OK then runs calculateWeatherParameterWeight, which filters the notes,
 * counts them into buckets, turns the counts into weights, optionally smooths them and saves one
 * record. The fields hold state shared between the click listeners, so showDialog must run before
 * either of the other two.
 */
package selvonex.fishingweather.specialUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selvonex.fishingweather.R;
import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.Utils;

import java.util.Objects;

/**
 * One instance keeps its state in fields across callbacks: showDialog resets fishName and
 * smartEdge and reloads the notes each time it runs, and the listeners read and change them
 * afterwards.
 */
public class AddOwnForecastDialog {
    
    /**
     * Blocks a second popup while one is showing; set only when a popup is actually shown and
     * cleared by its dismiss listener.
     */
    private boolean popupOpen = false;
    /**
     * Display title of the chosen fish; empty means nothing is chosen, and OK then shows a toast
     * instead of saving.
     */
    String fishName;
    /**
     * allFishesFromNotes has one row per calendar record with 16 slots, of which only 0–8 are
     * filled. rightFishArrayParameters is column-major, indexed [parameter][note] and holding only
     * the chosen fish's notes.
     */
    String[][] allFishesFromNotes, rightFishArrayParameters;
    /**
     * When true, the month, condition and wind-direction weights are smoothed so that neighbours
     * differ less. It starts true and Clear sets it back to true.
     */
    boolean smartEdge;
    
    /**
     * Builds the dialog from its layout, sizes its views through Size, wires one shared click
     * listener to four views, then shows the dialog and returns it.
     */
    public Dialog showDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.calendar_dialog_add_own_forecast);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Keeps the soft keyboard hidden when the dialog opens, even though it contains a text
            // field.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        
        Size size = new Size(context);
        
        RelativeLayout relativeLayout = dialog.findViewById(R.id.relativeLayout);
        TextView tv = dialog.findViewById(R.id.tV), tvb1 = dialog.findViewById(R.id.tvb1), tv1 = dialog.findViewById(R.id.tv1),
                tv2 = dialog.findViewById(R.id.tv2), tv3 = dialog.findViewById(R.id.tv3), b = dialog.findViewById(R.id.button_addfish),
                b_ok = dialog.findViewById(R.id.b_ok), b_clear = dialog.findViewById(R.id.b_clear);
        EditText editText_comm = dialog.findViewById(R.id.editText_comm);
        Button b1 = dialog.findViewById(R.id.b1);
        
        size.setWidth(relativeLayout, 340);
        size.setHeightAndTextSize(tv, 35, 16);
        
        TextView[] description = {tv1, tv2, tv3};
        for(TextView d : description) size.setTextSize(d, 12);
        size.setTextSize(tvb1, 14);
        size.setSizeAndTextSize(b, 35, 320, 14);
        size.setWidthAndTextSize(editText_comm, 320, 15);
        size.setPadding(editText_comm, 15, 8, 15, 8);
        size.setSizeAndTextSize(b_ok, 35, 170, 14);
        size.setSizeAndTextSize(b_clear, 35, 170, 14);
        size.setSize(b1, 40, 40);
        editText_comm.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        
        // Reset on every show, so a reused instance does not carry a previous selection or switch
        // state into a new dialog.
        fishName = "";
        smartEdge = true;
        // Parsed once per dialog, and both the popup and the calculation read this same snapshot
        // of stored notes.
        allFishesFromNotes = getArrayDataFromCalendar(context);

        // Every tap vibrates first, then the view id picks the action: open the fish popup, save,
        // clear, or flip the smoothing switch.
        View.OnClickListener onClickListener = view -> {
            new Utils(context).vibrate();
            int id = view.getId();
            if (id == R.id.button_addfish) {
                ShowPopupMenu(context, view);
            } else if (id == R.id.b_ok) {
                if(!fishName.isEmpty()) {
                    // An empty comment falls back to the fish title. For example, fish "Pike" with
                    // no comment gives the note "*Pike", and comment "Lake" gives "*Lake".
                    String note = editText_comm.getText().toString().isEmpty() ?
                            "*" + fishName : "*" + editText_comm.getText().toString();
                    // Calculation and saving finish before dismissal; nothing is returned to the
                    // caller, and the result exists only in storage.
                    calculateWeatherParameterWeight(context, fishName, note, smartEdge);
                    dialog.dismiss();
                }
                else new CustomToast(context).toast(context.getString(R.string.mainChooseFish));
            } else if (id == R.id.b_clear) {
                // Clear puts the fish, comment, button look and switch back to their initial
                // state, so OK fails until a fish is chosen again.
                fishName = "";
                editText_comm.getText().clear();
                b.setBackgroundResource(R.drawable.a_black10_stroke);
                b.setText(R.string.calendarChooseFish);
                smartEdge = true;
                b1.setBackgroundResource(R.drawable.ic_black_switch_on);
            } else if (id == R.id.b1) {
                // Flips the flag and swaps the switch drawable to match, so the picture always
                // shows the current value.
                if(smartEdge) {
                    smartEdge = false;
                    b1.setBackgroundResource(R.drawable.ic_black_switch_off);
                }
                else {
                    smartEdge = true;
                    b1.setBackgroundResource(R.drawable.ic_black_switch_on);
                }
            }
        };
        
        // This is the same view as b, so one listener handles both the popup and the later text
        // and background changes.
        dialog.findViewById(R.id.button_addfish).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.b1).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.b_ok).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.b_clear).setOnClickListener(onClickListener);
        
        dialog.show();
        return dialog;
    }
    
    /**
     * Lists every fish in sorted order that has at least one note with usable weather data. Each
     * menu item id is the fish's index in the sorted array, and its title comes from
     * fishParameters.name for that fish id. If no fish qualifies, a toast is shown and popupOpen
     * stays false.
     */
    private void ShowPopupMenu(Context context, View v) {
        if (!popupOpen) {
            PopupMenuHelper popupMenuHelper = new PopupMenuHelper(context);
            PopupMenu popupMenu = new PopupMenu(context, v);
            Menu popupMenuMenu = popupMenu.getMenu();
            Converter converter = new Converter();
            FishParameters fishParameters = new FishParameters(context);
            boolean isEmpty = true;

            popupMenuHelper.enableIcons(popupMenu);
            String[][] fish = fishParameters.sortFishByName();

            for(int i = 0; i < fishParameters.length(); i++) {
                for (String[] allLineSeparController : allFishesFromNotes) {
                    int fish_id_number;
                    String fish_name;
                    // A note whose fish column is all digits is matched against the fish id in
                    // column 1, otherwise against the name in column 0. A " " day/night flag means
                    // the note's weather block was missing or too short, so such notes do not
                    // count.
                    if (fish[i][TextUtils.isDigitsOnly(allLineSeparController[0]) ? 1 : 0].equals(allLineSeparController[0])
                            && !allLineSeparController[1].equals(" ")) {
                        fish_id_number = converter.stringToInteger(fish[i][1]);
                        fish_name = fishParameters.name(fish_id_number);
                        isEmpty = false;
                        popupMenuMenu.add(0, i, 0, fish_name);
                        MenuItem menuItem = popupMenuMenu.findItem(i);
                        popupMenuHelper.setResizeIconFish(menuItem, fishParameters.drawMini(fish_id_number));
                        // Stops at the first matching note, so each fish is added to the menu once
                        // however many notes it has.
                        break;
                    }
                }
            }
            // v is the fish button itself, and findViewById on a view returns that view when its
            // own id matches. The menu title becomes both the button text and fishName.
            popupMenu.setOnMenuItemClickListener(menuSelected -> {
                new Utils(context).vibrate();
                TextView b = v.findViewById(R.id.button_addfish);
                b.setBackgroundResource(R.drawable.a_button_pressed);
                b.setText(Objects.requireNonNull(menuSelected.getTitle()).toString());
                fishName = menuSelected.getTitle().toString();
                return true;
            });
            // Runs on any close, whether by selection or by tapping outside, so the guard is
            // always released.
            popupMenu.setOnDismissListener(menu -> popupOpen = false);
            // An empty menu is never shown, so the user gets a message instead of an empty list.
            if(isEmpty) new CustomToast(context).toast(context.getString(R.string.mainNoFish));
            else {
                popupOpen = true;
                popupMenu.show();
            }
        }
    }

    /**
     * Loads the saved calendar string and splits it into fields on ":!:!:". Every six fields form
     * one record, so each record becomes one row. Column 0 holds the fish from field 3 and column
     * 2 holds field 1. Columns 1 and 3–8 come from field 5, a weather block split on "%:%:%".
     */
    private String[][] getArrayDataFromCalendar(Context context) {
        Converter converter = new Converter();
        StorageManager storageManager = new StorageManager(context);

        String calendar_data_save = storageManager.load(StorageManager.Keys.calendar_data_save);
        String[] allLineSeparator = calendar_data_save.split(":!:!:");

        try {
            for (int im = 0; im < allLineSeparator.length; im++) {
                // Removes the HTML tags <br>, <b> and </b> from every field before any parsing, so
                // the values compared and parsed below are plain text.
                allLineSeparator[im] = allLineSeparator[im].replaceAll("<br>", "").replaceAll("<b>", "").replaceAll("</b>", "");
            }
        } catch (Exception ignored) {
        }

        // The row count comes from the field count before the empty-data check, and integer
        // division drops a trailing partial record. For example, 13 fields give 2 rows, and the
        // last field is ignored.
        String[][] allFishesFromCalendarArchive = new String[allLineSeparator.length / 6][16];
        // Emptying the field array stops the loop below, so placeholder data produces no parsed
        // rows.
        if(calendar_data_save.isEmpty() || calendar_data_save.equals(" ") || calendar_data_save.equals(":!:!:")) allLineSeparator = new String[0];

        for (int j = 0; j + 5 < allLineSeparator.length; j = j + 6) {
            // A blank fish field is stored as " ", and the popup and the filters then never match
            // it.
            if (allLineSeparator[j + 3].equals(" ") || allLineSeparator[j + 3].isEmpty()) allFishesFromCalendarArchive[j / 6][0] = " ";
            else allFishesFromCalendarArchive[j / 6][0] = allLineSeparator[j + 3].trim();

            // Without a weather block, columns 1–8 are " ", and the " " in column 1 leaves the row
            // out of both the popup and the calculation.
            if (allLineSeparator[j + 5].equals(" ")) {
                for (int ii = 1; ii < 9; ii++) allFishesFromCalendarArchive[j / 6][ii] = " ";
            } else {
                // The parts used are 0 (time), 1 (condition), 3 (pressure), 4 (wind speed), 5
                // (wind direction), 8 (Kp), 9 (moon day), 10 (sunrise) and 11 (sunset), which is
                // why at least 12 parts are required.
                String[] string = allLineSeparator[j + 5].split("%:%:%");
                if (string.length < 12) {
                    for (int ii = 1; ii < 9; ii++) allFishesFromCalendarArchive[j / 6][ii] = " ";
                }
                else {
                    String[] noteTime = string[0].split(":"), sunrise = string[10].split(":"), sunset = string[11].split(":");
                    // The note's time is parsed from parts 1 and 2 after splitting on ":",
                    // because part 0 is a label. Sunrise and sunset are parsed from parts 0 and
                    // 1. All three become minutes since midnight, for example 06:30 becomes 390.
                    int noteMinutes = converter.stringToInteger(noteTime[1])*60 + converter.stringToInteger(noteTime[2]);
                    int sunriseMinutes = converter.stringToInteger(sunrise[0])*60 + converter.stringToInteger(sunrise[1]);
                    int sunsetMinutes = converter.stringToInteger(sunset[0])*60 + converter.stringToInteger(sunset[1]);

                    // sun-up period crosses midnight: shift all times so that sunrise is at minute 0
                    if(sunriseMinutes > sunsetMinutes) {
                        // Example: sunrise at 1320 (22:00) and sunset at 300 (05:00) give a new
                        // sunset of 1440 - 1320 + 300 = 420. A note time of 360 becomes 360 - 1320
                        // + 1440 = 480, which is past 420, so the note was made after sunset.
                        sunsetMinutes = 1440 - sunriseMinutes + sunsetMinutes;

                        noteMinutes -= sunriseMinutes;
                        // Wrapping keeps the shifted note time within 0..1439, so the day test
                        // below compares values on the same shifted clock.
                        if(noteMinutes < 0) noteMinutes += 1440;
                        sunriseMinutes = 0;
                    }

                    // Column 1 is "1" when the note's time falls strictly between sunrise and
                    // sunset (day) and "0" otherwise (night). The ratio of these two counts later
                    // drives dayWeight and nightWeight.
                    if(sunriseMinutes < noteMinutes && noteMinutes < sunsetMinutes)
                        allFishesFromCalendarArchive[j / 6][1] = "1";
                    else allFishesFromCalendarArchive[j / 6][1] = "0";

                    // Field 1 of the record is later parsed as an integer and compared with month
                    // indexes 0–11, so any other value falls into no month bucket.
                    allFishesFromCalendarArchive[j / 6][2] = allLineSeparator[j + 1];

                    // Takes the text after ": ", splits it on spaces and stores the third token
                    // minus the first. For example, a first token of 1012 and a third of 1015 give
                    // 3.0.
                    String[] pressure = string[3].split(": ")[1].split(" ");
                    double pressureDiff = converter.stringToDouble(pressure[2]) - converter.stringToDouble(pressure[0]);
                    allFishesFromCalendarArchive[j / 6][3] = String.valueOf(pressureDiff);

                    String[] condition = string[1].split(":");
                    // The condition may be a number or a word. The calculation rewrites numbers
                    // into words before comparing them.
                    allFishesFromCalendarArchive[j / 6][4] = condition[1].trim();

                    String[] windSpeed = string[4].split(": ");
                    // Passing the speed through stringToDouble normalises the text, so column 5
                    // always holds a number in Java's double format.
                    allFishesFromCalendarArchive[j / 6][5] = String.valueOf(converter.stringToDouble(windSpeed[1]));

                    // The wind direction is kept raw, and numeric entries are turned into words
                    // later by windDirNumToWord.
                    allFishesFromCalendarArchive[j / 6][6] = string[5];

                    String[] kpIndex = string[8].split(":");
                    allFishesFromCalendarArchive[j / 6][7] = kpIndex[1].trim();

                    String[] moonDay = string[9].split(":");
                    allFishesFromCalendarArchive[j / 6][8] = moonDay[1].trim();

                }
            }
        }
        return allFishesFromCalendarArchive;
    }

    /**
     * Selects the chosen fish's usable notes, counts them into day/night, month, pressure,
     * condition, wind-direction and moon-day buckets, and turns each set of counts into 0–5
     * weights. It optionally smooths those weights and then appends one record to the
     * ownFishForecast storage key. The notes are scanned twice: once to size the array and once to
     * fill it.
     */
    private void calculateWeatherParameterWeight(Context context, String fishName, String note, boolean smartEdge) {
        Converter converter = new Converter();
        FishParameters fishParameters = new FishParameters(context);
        String[][] fishName1 = fishParameters.fishName();
        WeatherConverter weatherConverter = new WeatherConverter(context);
        
        // z below is always positive and finite, and the branches cover every such value, so the
        // starting 100s are always replaced.
        int trueParameter = 0, dayWeight = 100, nightWeight = 100;
        double sum = 0, m = 0, n = 0, moonDayMax = 0;

        for (String[] allLineSeparController : allFishesFromNotes) {
            if (TextUtils.isDigitsOnly(allLineSeparController[0])) {
                // A digit-only fish column is used as a row index into fishName1 and compared with
                // the name in column 0. Any other value is compared with the name directly.
                if (fishName.equals(fishName1[converter.stringToInteger(allLineSeparController[0])][0])
                        && !allLineSeparController[1].equals(" ")) trueParameter++;
            } else if (fishName.equals(allLineSeparController[0]) && !allLineSeparController[1].equals(" ")) trueParameter++;
        }
        // Sized from the exact count of the first pass, so the fill below writes each column
        // counter exactly once.
        rightFishArrayParameters = new String[9][trueParameter];
        int counter = 0;

        for (String[] allLineSeparController : allFishesFromNotes) {
            if (TextUtils.isDigitsOnly(allLineSeparController[0])) {
                if (fishName.equals(fishName1[converter.stringToInteger(allLineSeparController[0])][0])
                        && !allLineSeparController[1].equals(" ")) {
                    // Copies the note's columns 0–8 into column counter, transposing the row so
                    // that each parameter's values sit together.
                    for (int i = 0; i < 9; i++) rightFishArrayParameters[i][counter] = allLineSeparController[i];
                    counter++;
                }
            } else if (fishName.equals(allLineSeparController[0]) && !allLineSeparController[1].equals(" ")) {
                for (int i = 0; i < 9; i++) rightFishArrayParameters[i][counter] = allLineSeparController[i];
                counter++;
            }
        }

        // m counts day notes (flag "1") and n counts night notes (any other flag).
        for(int ii = 0; ii < rightFishArrayParameters[1].length; ii++) {
            if (rightFishArrayParameters[1][ii].equals("1")) m += 1;
            else n += 1;
        }
        // A zero count becomes 0.01 to avoid dividing by zero, which pushes the ratio to an
        // extreme. For example, m = 4 and n = 0 give z = 400, so nightWeight is 0.
        m = m == 0 ? 0.01 : m;
        n = n == 0 ? 0.01 : n;
        float z = (float) (m/n);

        // The buckets are symmetric around z = 1. The more common case keeps weight 5 and the
        // rarer one drops toward 0 as the ratio grows. Example: z = 2.5 gives dayWeight 5 and
        // nightWeight 3.
        if(0.66 < z && z <= 1.5) {
            dayWeight = 5;
            nightWeight = 5;
        } else if(1.5 < z && z <= 2) {
            dayWeight = 5;
            nightWeight = 4;
        } else if(2 < z && z <= 3) {
            dayWeight = 5;
            nightWeight = 3;
        } else if(3 < z && z <= 5) {
            dayWeight = 5;
            nightWeight = 2;
        } else if(5 < z && z <= 10) {
            dayWeight = 5;
            nightWeight = 1;
        } else if(10 < z) {
            dayWeight = 5;
            nightWeight = 0;
        } else if(0.5 < z && z <= 0.66) {
            nightWeight = 5;
            dayWeight = 4;
        } else if(0.33 < z && z <= 0.5) {
            nightWeight = 5;
            dayWeight = 3;
        } else if(0.2 < z && z <= 0.33) {
            nightWeight = 5;
            dayWeight = 2;
        } else if(0.1 < z && z <= 0.2) {
            nightWeight = 5;
            dayWeight = 1;
        } else if(z <= 0.1) {
            nightWeight = 5;
            dayWeight = 0;
        }

        // Counts the notes in each month index 0–11 from column 2, with 0.01 standing in for zero.
        // If no note has a month in range, every counter is 0.01, so t is 1 and all months get
        // weight 5.
        int[] monthWeight = new int[12];
        double[] monthCounter = new double[12];
        for(int i = 0; i < 12; i++) {
            monthCounter[i] = 0;
            for(int p = 0; p < rightFishArrayParameters[2].length; p++) {
                if(converter.stringToInteger(rightFishArrayParameters[2][p]) == i) monthCounter[i] += 1;
            }
            monthCounter[i] = monthCounter[i] == 0 ? 0.01 : monthCounter[i];
        }

        double monthTempMax = 0;
        for(int j = 0; j < 12; j++) {
            if(monthCounter[j] > monthTempMax) monthTempMax = monthCounter[j];
        }
        for(int k = 0; k < 12; k++) {
            // The weight of each bucket comes from how many times rarer it is than the busiest
            // one. Example: with a max of 6 and a count of 2, t = 3 gives weight 3. The pressure,
            // weather and wind blocks use the same scale.
            double t = monthTempMax/monthCounter[k];
            if(t <= 1.5) monthWeight[k] = 5;
            else if(t <= 2) monthWeight[k] = 4;
            else if(t <= 3) monthWeight[k] = 3;
            else if(t <= 5) monthWeight[k] = 2;
            else if(t <= 10) monthWeight[k] = 1;
            else monthWeight[k] = 0;
        }

        // Circular smoothing that only ever raises weights, lifting any neighbour more than 2
        // below to exactly 2 below. Values spread forward within a pass but backward only one step
        // per pass, hence two passes. For example, a single 5 at index 6 among zeros ends as 1, 3,
        // 5, 3, 1 across indexes 4–8, and index 0 wraps to 11.
        if(smartEdge) {
            for (int r = 0; r < 2; r++) {
                for (int f = 0; f < 12; f++) {
                    if (f == 0) {
                        if (monthWeight[f] - monthWeight[11] > 2)
                            monthWeight[11] = monthWeight[f] - 2;
                    } else {
                        if (monthWeight[f] - monthWeight[f - 1] > 2)
                            monthWeight[f - 1] = monthWeight[f] - 2;
                    }
                    if (f == 11) {
                        if (monthWeight[f] - monthWeight[0] > 2)
                            monthWeight[0] = monthWeight[f] - 2;
                    } else {
                        if (monthWeight[f] - monthWeight[f + 1] > 2)
                            monthWeight[f + 1] = monthWeight[f] - 2;
                    }
                }
            }
        }

        // Bucket 0 is a pressure drop below -0.8, bucket 1 is a rise above 0.8, and bucket 2 is
        // everything between, bounds included. For example, a difference of -1.2 goes to bucket 0.
        int[] pressureWeight = new int[3];
        double[] pressureCounter = {0, 0, 0};
        for(int i = 0; i < rightFishArrayParameters[3].length; i++) {
            if (converter.stringToDouble(rightFishArrayParameters[3][i]) < -0.8) pressureCounter[0] += 1;
            else if (converter.stringToDouble(rightFishArrayParameters[3][i]) > 0.8) pressureCounter[1] += 1;
            else pressureCounter[2] += 1;
        }

        // The same 0.01 rule as for months, so a bucket no note falls into gets a very large ratio
        // and weight 0 unless every count is zero.
        for(int i = 0; i < 3; i++) pressureCounter[i] = pressureCounter[i] == 0 ? 0.01 : pressureCounter[i];
        double conMax = 0;
        for(int j = 0; j < 3; j++) {
            if(pressureCounter[j] > conMax) conMax = pressureCounter[j];
        }
        for(int k = 0; k < 3; k++) {
            double t = conMax/pressureCounter[k];
            if(t <= 1.5) pressureWeight[k] = 5;
            else if(t <= 2) pressureWeight[k] = 4;
            else if(t <= 3) pressureWeight[k] = 3;
            else if(t <= 5) pressureWeight[k] = 2;
            else if(t <= 10) pressureWeight[k] = 1;
            else pressureWeight[k] = 0;
        }

        // Numeric conditions in column 4 are rewritten to words in place during the first pass (i
        // = 0), so later passes compare words only. The counts then use the same rarity scale as
        // the months.
        int[] sWeightWeather = new int[weatherConverter.conditionLength];
        double[] sWeight = new double[weatherConverter.conditionLength];
        for(int i = 0; i < weatherConverter.conditionLength; i++) {
            sWeight[i] = 0;
            for(int y = 0; y < rightFishArrayParameters[4].length; y++) {
                if (TextUtils.isDigitsOnly(rightFishArrayParameters[4][y])) rightFishArrayParameters[4][y] = weatherConverter.conditionNumToWord(converter.stringToInteger(rightFishArrayParameters[4][y]));
                if (rightFishArrayParameters[4][y].equals(weatherConverter.conditionNumToWord(i))) sWeight[i] += 1;
            }
            sWeight[i] = sWeight[i] == 0 ? 0.01 : sWeight[i];
        }
        double sWeightMax = 0;
        for(int j = 0; j < weatherConverter.conditionLength; j++) {
            if(sWeight[j] > sWeightMax) sWeightMax = sWeight[j];
        }
        for(int k = 0; k < weatherConverter.conditionLength; k++) {
            double t = sWeightMax/sWeight[k];
            if(t <= 1.5) sWeightWeather[k] = 5;
            else if(t <= 2) sWeightWeather[k] = 4;
            else if(t <= 3) sWeightWeather[k] = 3;
            else if(t <= 5) sWeightWeather[k] = 2;
            else if(t <= 10) sWeightWeather[k] = 1;
            else sWeightWeather[k] = 0;
        }

        // Smooths fixed pairs of condition indexes over four passes, limiting their difference to
        // 2 (3 for indexes 4 and 5). Indexes 12–16 are made equal to the larger of themselves and
        // their partner, 3, 4 or 5. The indexes used reach 16, so this block relies on
        // conditionLength being at least 17.
        if(smartEdge) {
            for (int i = 0; i < 4; i++) {
                if ((sWeightWeather[0] - sWeightWeather[1]) > 2) sWeightWeather[1] = sWeightWeather[0] - 2;
                else if ((sWeightWeather[1] - sWeightWeather[0]) > 2) sWeightWeather[0] = sWeightWeather[1] - 2;
                if ((sWeightWeather[1] - sWeightWeather[2]) > 2) sWeightWeather[2] = sWeightWeather[1] - 2;
                else if ((sWeightWeather[2] - sWeightWeather[1]) > 2) sWeightWeather[1] = sWeightWeather[2] - 2;
                if ((sWeightWeather[2] - sWeightWeather[3]) > 2) sWeightWeather[3] = sWeightWeather[2] - 2;
                else if ((sWeightWeather[3] - sWeightWeather[2]) > 2) sWeightWeather[2] = sWeightWeather[3] - 2;
                if ((sWeightWeather[3] - sWeightWeather[4]) > 2) sWeightWeather[4] = sWeightWeather[3] - 2;
                else if ((sWeightWeather[4] - sWeightWeather[3]) > 2) sWeightWeather[3] = sWeightWeather[4] - 2;
                if ((sWeightWeather[4] - sWeightWeather[5]) > 3) sWeightWeather[5] = sWeightWeather[4] - 3;
                else if ((sWeightWeather[5] - sWeightWeather[4]) > 3) sWeightWeather[4] = sWeightWeather[5] - 3;
                if ((sWeightWeather[11] - sWeightWeather[3]) > 2) sWeightWeather[3] = sWeightWeather[11] - 2;
                else if ((sWeightWeather[3] - sWeightWeather[11]) > 2) sWeightWeather[11] = sWeightWeather[3] - 2;
                if ((sWeightWeather[8] - sWeightWeather[4]) > 2) sWeightWeather[4] = sWeightWeather[8] - 2;
                else if ((sWeightWeather[4] - sWeightWeather[8]) > 2) sWeightWeather[8] = sWeightWeather[4] - 2;
                if ((sWeightWeather[9] - sWeightWeather[5]) > 2) sWeightWeather[5] = sWeightWeather[9] - 2;
                else if ((sWeightWeather[5] - sWeightWeather[9]) > 2) sWeightWeather[9] = sWeightWeather[5] - 2;
                if ((sWeightWeather[10] - sWeightWeather[6]) > 2) sWeightWeather[6] = sWeightWeather[10] - 2;
                else if ((sWeightWeather[6] - sWeightWeather[10]) > 2) sWeightWeather[10] = sWeightWeather[6] - 2;
                sWeightWeather[3] = Math.max(sWeightWeather[3], sWeightWeather[12]);
                sWeightWeather[12] = sWeightWeather[3];
                sWeightWeather[4] = Math.max(sWeightWeather[4], sWeightWeather[13]);
                sWeightWeather[13] = sWeightWeather[4];
                sWeightWeather[5] = Math.max(sWeightWeather[5], sWeightWeather[14]);
                sWeightWeather[14] = sWeightWeather[5];
                sWeightWeather[5] = Math.max(sWeightWeather[5], sWeightWeather[15]);
                sWeightWeather[15] = sWeightWeather[5];
                sWeightWeather[5] = Math.max(sWeightWeather[5], sWeightWeather[16]);
                sWeightWeather[16] = sWeightWeather[5];
                // Index 7 is overwritten on every pass with the smaller of indexes 1 and 2, so its
                // own count never affects the saved value.
                sWeightWeather[7] = Math.min(sWeightWeather[2], sWeightWeather[1]);
            }
        }

        // sum is reset because it is reused for the Kp total below. The mean wind speed over
        // matching notes goes through doubleDecimalPlaces with 2.
        sum = 0;
        for(int i = 0; i < rightFishArrayParameters[5].length; i++) {
            sum += converter.stringToDouble(rightFishArrayParameters[5][i]);
        }
        double windSpeedAverage = converter.doubleDecimalPlaces((sum/rightFishArrayParameters[5].length), 2);

        // Like the conditions, numeric wind directions in column 6 are rewritten to words in place
        // before counting.
        int[] windDir = new int[weatherConverter.windDirLength];
        double[] windWeight = new double[weatherConverter.windDirLength];
        for(int i = 0; i < weatherConverter.windDirLength; i++) {
            windWeight[i] = 0;
            for(int y = 0; y < rightFishArrayParameters[6].length; y++) {
                if (TextUtils.isDigitsOnly(rightFishArrayParameters[6][y])) rightFishArrayParameters[6][y] = weatherConverter.windDirNumToWord(converter.stringToInteger(rightFishArrayParameters[6][y]));
                if (rightFishArrayParameters[6][y].equals(weatherConverter.windDirNumToWord(i))) windWeight[i] += 1;
            }
            windWeight[i] = windWeight[i] == 0 ? 0.01 : windWeight[i];
        }
        double windMax = 0;
        for(int j = 0; j < weatherConverter.windDirLength; j++) {
            if(windWeight[j] > windMax) windMax = windWeight[j];
        }
        for(int k = 0; k < weatherConverter.windDirLength; k++) {
            double h = windMax/windWeight[k];
            if(h <= 1.5) windDir[k] = 5;
            else if(h <= 2) windDir[k] = 4;
            else if(h <= 3) windDir[k] = 3;
            else if(h <= 5) windDir[k] = 2;
            else if(h <= 10) windDir[k] = 1;
            else windDir[k] = 0;
        }

        // The same circular raise-only smoothing as for months, with a limit of 2 and two passes.
        // The wrap-around uses index 7 as the last direction, which matches eight directions.
        if(smartEdge) {
            for (int r = 0; r < 2; r++) {
                for (int f = 0; f < weatherConverter.windDirLength; f++) {
                    if (f == 0) {
                        if (windDir[f] - windDir[7] > 2)
                            windDir[7] = windDir[f] - 2;
                    } else {
                        if (windDir[f] - windDir[f - 1] > 2)
                            windDir[f - 1] = windDir[f] - 2;
                    }
                    if (f == 7) {
                        if (windDir[f] - windDir[0] > 2)
                            windDir[0] = windDir[f] - 2;
                    } else {
                        if (windDir[f] - windDir[f + 1] > 2)
                            windDir[f + 1] = windDir[f] - 2;
                    }
                }
            }
        }

        sum = 0;
        for(int i = 0; i < rightFishArrayParameters[7].length; i++) {
            sum += converter.stringToInteger(rightFishArrayParameters[7][i]);
        }
        // Column 7 holds the Kp index. Its average parses the values as integers, so a
        // fractional Kp is truncated.
        double kpAverage = converter.doubleDecimalPlaces((sum/rightFishArrayParameters[7].length), 2);

        // Moon days 1–29 map to indexes 0–28. The maximum is tracked in the same loop, and
        // unmatched days get 0.01.
        int[] moonDayWeight = new int[29];
        double[] moonDayWeight1 = new double[29];
        for(int i = 0; i < 29; i++) {
            moonDayWeight1[i] = 0;
            for (int y = 0; y < rightFishArrayParameters[8].length; y++) {
                if (converter.stringToInteger(rightFishArrayParameters[8][y]) == i + 1) moonDayWeight1[i] += 1;
            }
            moonDayWeight1[i] = moonDayWeight1[i] == 0 ? 0.01 : moonDayWeight1[i];
            if (moonDayWeight1[i] > moonDayMax) moonDayMax = moonDayWeight1[i];
        }

        // The scale is coarser than the others. For example, a maximum of 4 and a count of 1 give
        // a ratio of 4, which still earns weight 4.
        for(int j = 0; j < 29; j++) {
            double i = moonDayMax/moonDayWeight1[j];
            if(i <= 2) moonDayWeight[j] = 5;
            else if(i <= 4) moonDayWeight[j] = 4;
            else if(i <= 6) moonDayWeight[j] = 3;
            else if(i <= 8) moonDayWeight[j] = 2;
            else if(i <= 15) moonDayWeight[j] = 1;
            else moonDayWeight[j] = 0;
        }

        // Always runs, whatever smartEdge is, with a step of 1 and wrap-around between days 1 and
        // 29. Backward spread moves one step per pass, so four passes let a single 5 fall to 4, 3,
        // 2, 1 on both sides.
        for(int r = 0; r < 4; r++) {
            for(int f = 0; f < 29; f++) {
                if (f == 0) {
                    if (moonDayWeight[f] - moonDayWeight[28] > 1)
                        moonDayWeight[28] = moonDayWeight[f] - 1;
                } else {
                    if (moonDayWeight[f] - moonDayWeight[f - 1] > 1)
                        moonDayWeight[f - 1] = moonDayWeight[f] - 1;
                }
                if (f == 28) {
                    if (moonDayWeight[f] - moonDayWeight[0] > 1)
                        moonDayWeight[0] = moonDayWeight[f] - 1;
                } else {
                    if (moonDayWeight[f] - moonDayWeight[f + 1] > 1)
                        moonDayWeight[f + 1] = moonDayWeight[f] - 1;
                }
            }
        }

        StorageManager storageManager = new StorageManager(context);
        String saveFishCalendarForecast = storageManager.load(StorageManager.Keys.ownFishForecast);
        // Existing records are kept, and "%%%" separates the new record from them. An empty store
        // gets no leading separator.
        saveFishCalendarForecast = saveFishCalendarForecast.isEmpty() ? "" : saveFishCalendarForecast + "%%%";

        // Replaces the display title with the value in column 1 of the matching fishName1 row.
        // Only the parameter changes, not the field. With no match, the title itself is saved.
        for(int p = 0; p < fishParameters.length(); p++) {
            if(fishName1[p][0].equals(fishName)) {
                fishName = fishName1[p][1];
                break;
            }
        }
        // Record layout, joined by ":%:": note, fish, dayWeight, nightWeight, 12 months, 3
        // pressure buckets, 17 conditions, average wind speed, 8 wind directions, average Kp index,
        // and 29 moon days, for 75 fields in total. Any reader must use the same order.
        saveFishCalendarForecast += note + ":%:" + fishName + ":%:" + dayWeight + ":%:" + nightWeight + ":%:";
        for(int i = 0; i < 12; i++) saveFishCalendarForecast +=  monthWeight[i] + ":%:";
        for(int i = 0; i < 3; i++) saveFishCalendarForecast +=  pressureWeight[i] + ":%:";
        for(int i = 0; i < weatherConverter.conditionLength; i++) saveFishCalendarForecast +=  sWeightWeather[i] + ":%:";
        saveFishCalendarForecast += windSpeedAverage + ":%:";
        for(int i = 0; i < weatherConverter.windDirLength; i++) saveFishCalendarForecast +=  windDir[i] + ":%:";
        saveFishCalendarForecast += kpAverage + ":%:";
        for(int i = 0; i < 28; i++) saveFishCalendarForecast +=  moonDayWeight[i] + ":%:";
        // The last moon-day weight is appended without a trailing ":%:", so the record ends on a
        // value and not on a separator.
        saveFishCalendarForecast += moonDayWeight[28];

        // Writes the whole string back under the same key, so the stored value is the old records
        // plus the new one.
        storageManager.save(StorageManager.Keys.ownFishForecast, saveFishCalendarForecast);
    }
}
