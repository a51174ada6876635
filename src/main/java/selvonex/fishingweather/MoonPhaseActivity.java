/*
 * Shows one month as a calendar of moon phase icons and lets the user step to earlier or later
 * months. onCreate sizes the action bar and controls from the screen dimensions and records
 * today's date. It then calls Solve, which estimates a moon age for the month from two lookup
 * tables, gives each day a phase code and lays the days into a 42-cell grid whose first column is
 * Monday. The prev and next handlers change month and year, rerun Solve and attach a new
 * CustomList, which draws each cell from those arrays and the shared stoper, day and save_month
 * fields. TextStyle picks the theme before the layout is inflated, and onResume reapplies stored
 * settings for full-screen mode, vibration length and background.
 */
package selvonex.fishingweather;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import selvonex.fishingweather.specialUtils.StorageManager;

public class MoonPhaseActivity extends AppCompatActivity {

    public static final String APP_PREFERENCES = "my_settings";

    /**
     * Six rows of seven cells, indexed by grid position 0 to 41; Solve refills this same array in
     * place and CustomList reads it.
     */
    String[] date = new String[42];

    /**
     * Phase code per grid cell, shifted by one: cell i is stored at moon[i + 1], which is why it
     * has 43 entries, so cell 41 lands at index 42.
     */
    int moon[] = new int[43];
    /**
     * Phase code per day of the month, indexed by day number 1 to 31; index 0 is never written.
     */
    int moon_type[] = new int[31 + 1];

    SharedPreferences ShPref;
    StorageManager storageManager;
    String b5_string;
    int b1,b2,b5;
    String b1_string,b2_string;
    Toolbar parent10;
    RelativeLayout relativeLayout_moon;
    Button button_prev,button_next;
    CustomList2 adapter2;
    TextView textView;
    CustomList adapter;
    GridView gridView1,gridView2;
    /**
     * These sizing values are static and are read by the inner adapters as well as onCreate;
     * format scales pixel sizes and format_text scales text sizes.
     */
    static float y_size;
    static float x_size;
    static float density;
    static float density_uni;
    static float scale_device;
    static float format;
    static float format_text;
    int vibro1;
    Vibrator vibrator2;
    public static final String APP_PREFERENCES_SCORE_b1 = "b1";
    public static final String APP_PREFERENCES_SCORE_b2 = "b2";
    public static final String APP_PREFERENCES_SCORE_b5 = "b5";
    public static final String APP_PREFERENCES_SCORE_b7 = "b7";
    String b7_string;
    int b7;
    public enum TransitionType {
        SlideLeft
    }
    public static TransitionType transitionType;
    /**
     * stoper is the count of blank cells before day 1 in the grid; save_month keeps the month at
     * launch while month follows the buttons.
     */
    int day,month,year,save_month,y1,y2,moon_int,moon0,stoper;
    double stat,stat1,stat2,stat3;
    /**
     * Row is the units digit and column the tens digit of year minus 2000, so the lookup in Solve
     * spans years 2000 to 2099.
     */
    double[][] table_year = {{0, 9.8, 18.6, 28.4, 7.6, 17.4, 26.2, 6.5, 15.3, 25.1},
            {18.9, 28.7, 8.0, 17.7, 26.5, 8.8, 15.6, 25.4, 4.6, 14.4},
            {8.3, 17.1, 26.9, 6.1, 15.9, 24.7, 5.0, 13.8, 23.5, 2.8},
            {27.2, 6.4, 16.2, 25.0, 5.3, 14.1, 23.9, 3.1, 12.9, 21.7},
            {15.5, 25.3, 4.6, 14.4, 23.2, 3.4, 12.2, 22.0, 1.8, 11.1},
            {4.9, 14.7, 23.5, 3.7, 12.5, 22.3, 1.6, 11.4, 20.2, 0.5},
            {23.8, 3.1, 12.8, 21.6, 1.9, 10.7, 20.5, 29.3, 9.5, 18.3},
            {13.2, 22.0, 2.2, 11.0, 20.8, 0.1, 9.9, 18.7, 28.4, 7.7},
            {1.5, 11.3, 20.1, 0.4, 9.2, 19.0, 27.8, 8.0, 16.8, 26.6},
            {20.4, 0.7, 9.5, 19.3, 28.1, 8.3, 17.1, 26.9, 6.2, 16.0}};
    /**
     * Indexes 0 to 11 are the months; 12 and 13 replace January and February in years divisible by
     * four.
     */
    double[][] table_month = {
            {24, 22.5, 24.1, 22.6, 22.1, 20.7, 20.2, 18.7, 17.2, 16.8, 15.3, 14.8, 25.0, 23.5}};
    String month_name;
    String[] true_date;
    /**
     * Only its length of 7 matters: CustomList2 takes its item count from it and chooses each
     * label by position.
     */
    String[] name_week = new String[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be applied before setContentView, since views inflated earlier would not
        // pick it up.
        TextStyle();

        setContentView(R.layout.activity_moon_phase);

        ShPref = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);

        Display display = getWindowManager().getDefaultDisplay();
        x_size = display.getWidth();
        y_size = display.getHeight();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Halved density and font scale divide into format_text so that the sp size passed to
        // setTextSize, which Android multiplies by density and font scale, stays proportional to
        // screen size.
        density = metrics.density / 2;
        Configuration configuration = getResources().getConfiguration();
        scale_device = configuration.fontScale;
        // Screens squatter than 1.75 height to width scale by height against 640, taller ones by
        // width against 360. Example: 1080 x 1920 gives a ratio of about 1.78, so format =
        // 1080/360 = 3, and with metrics density 3 (halved to 1.5) and font scale 1, format_text =
        // 1080/(720*1.5) = 1.0.
        if (y_size/x_size < 1.75) {
            format = y_size/640;
            format_text = ((Float) y_size/(1280*density*scale_device));
        }
        else {
            format = x_size/360;
            format_text = ((Float) x_size/(720*density*scale_device));
        }

        vibrator2= (Vibrator) getSystemService(VIBRATOR_SERVICE);

        relativeLayout_moon = findViewById(R.id.relativeLayout_moon);

        textView = findViewById(R.id.textView);
        gridView1 = findViewById(R.id.gridView1);
        gridView2 = findViewById(R.id.gridView2);
        button_prev = findViewById(R.id.button_prev);
        button_next = findViewById(R.id.button_next);

        LayoutInflater mInflater10 = LayoutInflater.from(this);

        // parent10 is still null here, so the bar view is inflated without a parent.
        View mCustomView10 = mInflater10.inflate(R.layout.custom_actionbar_2, parent10, false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(mCustomView10);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        // Once set as the custom view, the bar view's parent is the Toolbar, whose insets and
        // padding are cleared so the custom bar can span the screen width set below.
        parent10 = (Toolbar) mCustomView10.getParent();
        parent10.setContentInsetsAbsolute(0,0);
        parent10.setPadding(0, 0, 0, 0);
        // Pixel sizes scale with format, so 50 becomes 150 px at format 3.
        parent10.getLayoutParams().height = Math.round(50*format);
        View relativeLayout_custom_bar_2 = parent10.findViewById(R.id.relativeLayout_custom_bar_2);
        relativeLayout_custom_bar_2.getLayoutParams().width = Math.round(x_size);
        View actionbar_back = parent10.findViewById(R.id.actionbar_back);
        actionbar_back.getLayoutParams().width = Math.round(35*format);
        TextView view_actionbar_title_2 = parent10.findViewById(R.id.view_actionbar_title_2);
        view_actionbar_title_2.setText(getText(R.string.title_activity_moon_phase));
        view_actionbar_title_2.setTextSize(20*format_text);

        button_prev.getLayoutParams().height = Math.round(50*format);
        button_next.getLayoutParams().height = Math.round(50*format);
        button_prev.setTextSize(13*format_text);
        button_next.setTextSize(13*format_text);
        textView.getLayoutParams().height = Math.round(50*format);
        textView.getLayoutParams().width = Math.round(100*format);
        textView.setTextSize(18*format_text);

        // Calendar.MONTH is zero-based, matching the 0 to 11 month used by Solve, the tables and
        // every month switch.
        Calendar c = Calendar.getInstance();
        day = c.get(Calendar.DATE);
        month = c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);
        save_month = month;

        Solve();

        // The adapter holds the date array itself, so each later Solve refills the same array.
        adapter = new CustomList(MoonPhaseActivity.this, date);
        gridView1.setAdapter(adapter);

        adapter2 = new CustomList2(MoonPhaseActivity.this, name_week);
        gridView2.setAdapter(adapter2);
    }

    /**
     * Steps back one month, wrapping January to December of the previous year, then recomputes the
     * arrays and attaches a new adapter so every cell is redrawn.
     */
    public void onClick_button_prev(View v) {
        vibrator2.vibrate(vibro1);
        month = month-1;
        if (month == -1) {
            month = 11;
            year = year - 1;
        }
        Solve();

        adapter = new CustomList(MoonPhaseActivity.this, date);
        gridView1.setAdapter(adapter);
    }

    /**
     * Steps forward one month, wrapping December to January of the next year, then recomputes and
     * reattaches the grid adapter.
     */
    public void onClick_button_next(View v) {
        vibrator2.vibrate(vibro1);
        month = month+1;
        if (month == 12) {
            month = 0;
            year = year + 1;
        }
        Solve();

        adapter = new CustomList(MoonPhaseActivity.this, date);
        gridView1.setAdapter(adapter);
    }

    /**
     * Recomputes the phase code of each day, the day count, the leading blank offset, the grid
     * arrays and the title text from the current year and month; callers set those fields first
     * and reattach an adapter afterwards.
     */
    public void Solve() {

        // moon age at the start of the month from the year and month tables
        y1 = year - 2000;
        // Splits the year offset into digits: 2024 gives y1 = 24, then y2 = 4 and y1 = 2, so stat2
        // = table_year[4][2] = 4.6.
        y2 = y1 % 10;
        y1 = (y1 - y2)/10;

        stat1 = 11.2;
        stat2 = table_year[y2][y1];
        stat3 = table_month[0][month];

        // Leap years here are any year divisible by four, the same rule used for February's length
        // below.
        if (year % 4 == 0 && month == 0) stat3 = table_month[0][12];
        if (year % 4 == 0 && month == 1) stat3 = table_month[0][13];

        stat = stat1 + stat2 + stat3;

        // Brings the positive sum into the range above 0 up to 29.5. Example for month 0 of 2024:
        // 11.2 + 4.6 + 25.0 = 40.8, minus 29.5 gives 11.3, so moon0 = 11.
        while (stat > 29.5) {
            stat = stat - 29.5;
        }

        moon0 = (int) stat;

        // Each day's code depends only on its offset i - moon0 on a 29-day cycle: offset 0 or 29
        // gives 0, 1-4 gives 1, 5-9 gives 2, 10-13 gives 3, 14 gives 10, 15-18 gives 4, 19-23
        // gives 5, 24-28 gives 6, and the negative branches are the same bands shifted by 29. With
        // moon0 = 11, day 11 gets 0, day 25 gets 10 and day 1 (offset -10) gets 5.
        for (int i = 1; i < 31 + 1; i++) {
            if (i - moon0 == -30) moon_type[i] = 6;
            else if (i - moon0 == -29) moon_type[i] = 0;
            else if (-28 <= (i - moon0) && (i - moon0) <= -25) moon_type[i] = 1;
            else if (-24 <= (i - moon0) && (i - moon0) <= -20) moon_type[i] = 2;
            else if (-19 <= (i - moon0) && (i - moon0) <= -16) moon_type[i] = 3;
            else if (i - moon0 == -15) moon_type[i] = 10;
            else if (-14 <= (i - moon0) && (i - moon0) <= -11) moon_type[i] = 4;
            else if (-10 <= (i - moon0) && (i - moon0) <= -6) moon_type[i] = 5;
            else if (-5 <= (i - moon0) && (i - moon0) <= -1) moon_type[i] = 6;
            else if ((i - moon0) == 0) moon_type[i] = 0;
            else if (1 <= (i - moon0) && (i - moon0) <= 4) moon_type[i] = 1;
            else if (5 <= (i - moon0) && (i - moon0) <= 9) moon_type[i] = 2;
            else if (10 <= (i - moon0) && (i - moon0) <= 13) moon_type[i] = 3;
            else if (i - moon0 == 14) moon_type[i] = 10;
            else if (15 <= (i - moon0) && (i - moon0) <= 18) moon_type[i] = 4;
            else if (19 <= (i - moon0) && (i - moon0) <= 23) moon_type[i] = 5;
            else if (24 <= (i - moon0) && (i - moon0) <= 28) moon_type[i] = 6;
            else if (i - moon0 == 29) moon_type[i] = 0;
            else if (i - moon0 == 30) moon_type[i] = 1;
        }

        // Day count of the month, with February taking 29 days in years divisible by four.
        switch (month) {
            case 0:
                moon_int = 31;
                break;
            case 1:
                if (year % 4 == 0) {
                    moon_int = 29;
                    break;
                }
                else {
                    moon_int = 28;
                    break;
                }
            case 2:
                moon_int = 31;
                break;
            case 3:
                moon_int = 30;
                break;
            case 4:
                moon_int = 31;
                break;
            case 5:
                moon_int = 30;
                break;
            case 6:
                moon_int = 31;
                break;
            case 7:
                moon_int = 31;
                break;
            case 8:
                moon_int = 30;
                break;
            case 9:
                moon_int = 31;
                break;
            case 10:
                moon_int = 30;
                break;
            case 11:
                moon_int = 31;
                break;
        }

        true_date = new String[moon_int];

        GregorianCalendar temp = new GregorianCalendar(year, month, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the switch turns it into the
        // number of cells before day 1 in a grid whose first column is Monday, so Sunday needs 6
        // blanks. Example: a month starting on Wednesday (4) gives stoper = 2.
        int day_of_week1 = temp.get(Calendar.DAY_OF_WEEK);

        switch (day_of_week1) {
            case 1:
                stoper = 6;
                break;
            case 2:
                stoper = 0;
                break;
            case 3:
                stoper = 1;
                break;
            case 4:
                stoper = 2;
                break;
            case 5:
                stoper = 3;
                break;
            case 6:
                stoper = 4;
                break;
            case 7:
                stoper = 5;
                break;
        }

        // "99" marks empty grid cells
        for (int i = 0; i < stoper; i++) {
            date[i] = "99";
            moon[i+1] = 99;
        }

        for (int i=0; i<moon_int; i++) {
            true_date[i] = String.valueOf(i+1);
        }

        // Blanks every cell from moon_int to 41, including some that will hold dates; the loop
        // below overwrites those, so it must run after this one. At most 31 + 6 = 37 cells ever
        // hold days.
        for (int i=moon_int; i<42; i++) {
            date[i] = "99";
            moon[i+1] = 99;
        }

        // Cell i holds day i - stoper + 1, so moon_type is indexed by that day and moon by the
        // cell plus one. Example: stoper = 2 puts day 1 in cell 2, with its code stored at
        // moon[3].
        for(int i=stoper; i<moon_int+stoper; i++) {
            date[i] = true_date[i-stoper];
            moon[i+1] = moon_type[i+1-stoper];
        }

        switch (month) {
            case 0:
                month_name = getString(R.string.january1);
                break;
            case 1:
                month_name = getString(R.string.february1);
                break;
            case 2:
                month_name = getString(R.string.march1);
                break;
            case 3:
                month_name = getString(R.string.april1);
                break;
            case 4:
                month_name = getString(R.string.may1);
                break;
            case 5:
                month_name = getString(R.string.june1);
                break;
            case 6:
                month_name = getString(R.string.july1);
                break;
            case 7:
                month_name = getString(R.string.august1);
                break;
            case 8:
                month_name = getString(R.string.september1);
                break;
            case 9:
                month_name = getString(R.string.october1);
                break;
            case 10:
                month_name = getString(R.string.november1);
                break;
            case 11:
                month_name = getString(R.string.december1);
                break;
        }

        textView.setText(month_name + "\n" +  year);
    }

    /**
     * Draws each of the 42 date cells from the grid arrays and the activity's sizing and date
     * fields, reusing cell views through a ViewHolder stored as the view tag.
     */
    private class CustomList extends ArrayAdapter<String> {
        private final Activity context;
        private final String[] date;

        private class ViewHolder {
            private TextView txt1;
            private ImageView im1;
            private RelativeLayout rl_moon;
        }

        private CustomList(Activity context, String[] date) {
            super(context, R.layout.gridview_item_moon, date);
            this.context = context;
            this.date = date;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            View v = convertView;
            final ViewHolder holder;
            // New views are inflated and their child views cached in the tag; recycled views fetch
            // the cached ones instead of searching again.
            if (convertView == null) {
                holder = new ViewHolder();
                v = View.inflate(context, R.layout.gridview_item_moon, null);
                holder.txt1 = v.findViewById(R.id.textpart);
                holder.im1 = v.findViewById(R.id.imagepart);
                holder.rl_moon = v.findViewById(R.id.rl_moon);
                v.setTag(holder);
            }
            else holder = (ViewHolder) v.getTag();
            // Sizes are set on every call, so new and recycled views end up the same.
            holder.im1.getLayoutParams().width = Math.round(50 * format);
            holder.im1.getLayoutParams().height = Math.round(50 * format);
            holder.txt1.setTextSize(16 * format_text);

            // Today's cell sits at position day - 1 + stoper, and the save_month check keeps the
            // highlight to the month shown at launch.
            if (((day - 1 + stoper) == position) && save_month == month) {
                holder.rl_moon.setBackgroundResource(R.drawable.aaa_background_moon_grid_current);
            }

            // Cells marked empty get no icon or text set here.
            if (!date[position].equals("99")) {
                // Reads the code at position + 1, matching the shift Solve used when storing it.
                switch (moon[position + 1]) {
                    case 0:
                        holder.im1.setImageResource(R.drawable.ic_moon_clear0);
                        break;
                    case 1:
                        holder.im1.setImageResource(R.drawable.ic_moon_clear1);
                        break;
                    case 2:
                        holder.im1.setImageResource(R.drawable.ic_moon_clear2);
                        break;
                    case 3:
                        holder.im1.setImageResource(R.drawable.ic_moon_clear3);
                        break;
                    case 4:
                        holder.im1.setImageResource(R.drawable.ic_moon_clear4);
                        break;
                    case 5:
                        holder.im1.setImageResource(R.drawable.ic_moon_clear5);
                        break;
                    case 6:
                        holder.im1.setImageResource(R.drawable.ic_moon_clear6);
                        break;
                    case 10:
                        holder.im1.setImageResource(R.drawable.ic_moon_clear);
                        break;
                }
                String strText = String.valueOf(date[position] + " ");
                holder.txt1.setText(strText);
            }
            return v;
        }
    }

    /**
     * Draws the seven weekday header cells. Position 0 labels the first column, which Solve fills
     * with Mondays, so the label order here must match that offset.
     */
    private class CustomList2 extends ArrayAdapter<String> {
        private final Activity context1;

        private class ViewHolder {
            private TextView tv_week;
        }

        private CustomList2(Activity context1, String[] name_week) {
            super(context1, R.layout.gridview_item_moon2, name_week);
            this.context1 = context1;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View v = convertView;
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                v = View.inflate(context1, R.layout.gridview_item_moon2, null);
                holder.tv_week = v.findViewById(R.id.tv_week);
                v.setTag(holder);
            } else holder = (ViewHolder) v.getTag();

            holder.tv_week.setTextSize(16 * format_text);

            switch (position) {
                case 0:
                    holder.tv_week.setText(getString(R.string.PN));
                    break;
                case 1:
                    holder.tv_week.setText(getString(R.string.VT));
                    break;
                case 2:
                    holder.tv_week.setText(getString(R.string.SR));
                    break;
                case 3:
                    holder.tv_week.setText(getString(R.string.CHT));
                    break;
                case 4:
                    holder.tv_week.setText(getString(R.string.PT));
                    break;
                case 5:
                    holder.tv_week.setText(getString(R.string.SB));
                    break;
                case 6:
                    holder.tv_week.setText(getString(R.string.VS));
                    break;
            }
            return v;
        }
    }

    /**
     * Vibrates, finishes and plays the same slide animations as the system back press, recording
     * SlideLeft in the static transitionType.
     */
    public void onClick_actionbar_back(View view) {
        vibrator2.vibrate(vibro1);
        finish();
        transitionType = TransitionType.SlideLeft;
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    /**
     * Finishes the same way as the toolbar back button but without the vibration.
     */
    @Override
    public void onBackPressed() {
        finish();
        transitionType = TransitionType.SlideLeft;
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    /**
     * Must run before setContentView; a stored b7 of 1 selects NormalText and any other value
     * ItalicText. It also creates storageManager, which onResume reads, so onResume relies on
     * onCreate having called this first.
     */
    public void TextStyle() {
        storageManager = new StorageManager(this);
        b7 = storageManager.loadInt(StorageManager.Keys.b7);
        if (b7 == 1) setTheme(R.style.NormalText);
        else setTheme(R.style.ItalicText);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A value of 1 keeps the status bar.
        b1 = storageManager.loadInt(StorageManager.Keys.b1);
        if (b1 == 1) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Vibration length in milliseconds used by every vibrate call in the click handlers.
        vibro1 = storageManager.loadInt(StorageManager.Keys.vibrationTimeMS);

        // Strings shorter than four characters are parsed as a built-in background index 0 to 9;
        // longer ones are taken as a directory holding profile.jpg and flagged by b5 = 100. A
        // short number outside 0 to 9 matches no case and leaves the background as it is.
        b5_string = storageManager.load(StorageManager.Keys.b5);
        if (b5_string.length() < 4) b5 = Integer.parseInt(b5_string);
        else b5 = 100;
        switch (b5) {
            case 0:
                relativeLayout_moon.setBackgroundResource(R.drawable.background);
                break;
            case 1:
                relativeLayout_moon.setBackgroundResource(R.drawable.background2);
                break;
            case 2:
                relativeLayout_moon.setBackgroundResource(R.drawable.background3);
                break;
            case 3:
                relativeLayout_moon.setBackgroundResource(R.drawable.background4);
                break;
            case 4:
                relativeLayout_moon.setBackgroundResource(R.drawable.background5);
                break;
            case 5:
                relativeLayout_moon.setBackgroundResource(R.drawable.background6);
                break;
            case 6:
                relativeLayout_moon.setBackgroundResource(R.drawable.background7);
                break;
            case 7:
                relativeLayout_moon.setBackgroundResource(R.drawable.background8);
                break;
            case 8:
                relativeLayout_moon.setBackgroundResource(R.drawable.background9);
                break;
            case 9:
                relativeLayout_moon.setBackgroundResource(R.drawable.background10);
                break;
            case 100:
                // If the file cannot be opened, the stack trace is printed and the current
                // background stays.
                try {
                    File f = new File(b5_string, "profile.jpg");
                    Bitmap b = BitmapFactory.decodeStream(new FileInputStream(f));
                    BitmapDrawable bdrawable = new BitmapDrawable(getResources(),b);
                    relativeLayout_moon.setBackgroundDrawable(bdrawable);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
