/*
 * Shows a four-day forecast, in 3-hour slots, as charts on two swipeable pages: one for weather
 * (pressure, temperature, geomagnetic index, wind speed and wind-direction arrows) and one for
 * lake, sea and ocean waves. onCreate parses a single colon-separated intent extra into static
 * arrays and derives axis bounds into minMaxValue. It then loads saved settings and attaches the
 * pager adapter. Each page's fragment inflates its layout and stores its charts in the static
 * lineChart and chart_wind_direction fields. Only after that does it call the static plot methods,
 * which read those arrays. Toolbar handlers switch grid contrast, background and graph order, save
 * each choice in StorageManager and rebuild the pages.
 */
package selvonex.fishingweather;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;

import selvonex.fishingweather.customViewPager.FragmentPagerAdapter;
import selvonex.fishingweather.customViewPager.PagerTitleStrip;
import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.ChooseBackground;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.PopupMenuHelper;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.specialUtils.VerticalTextView;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Units;
import selvonex.fishingweather.utils.Utils;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parsed data and chart references are static so that the static DummySectionFragment, which holds
 * no reference to this activity instance, can read them while it plots.
 */
public class GraphsActivity extends AppCompatActivity {


    /**
     * Per-slot series of 32 entries, eight 3-hour slots per day over four days, with slot 0 first;
     * waveDataPer3Hours keeps six values per slot, so slot i occupies indices i*6 to i*6+5.
     */
    private static final String[] windDirectionPer3Hours = new String[32];
    private static final String[] timeInHoursPer3Hours = new String[32];
    private static final String[] datePerDay = new String[4];
    private static final double[] pressurePer3Hours = new double[32];
    private static final double[] temperaturePer3Hours = new double[32];
    private static final double[] windSpeedPer3Hours = new double[32];
    private static final double[] geomagneticPer3Hours = new double[32];
    private static final double[] waveDataPer3Hours = new double[32 * 6];
    /**
     * Axis bounds as min/max pairs. Pairs 0-1 to 6-7 are pressure, temperature, geomagnetic and
     * wind speed, so pair k drives lineChart[k] on the weather page. Indices 8-19 hold the three
     * wave charts, four per chart: left min, left max, right min, right max.
     */
    private static final float[] minMaxValue = new float[20];

    /**
     * Display order of the five weather graphs: values 0-3 index lineChart and 4 means the wind
     * direction chart; it is read from and written to StorageManager as a colon-joined string.
     */
    static final int[] graphOrder = new int[5];
    /**
     * Read from storage and flipped between 0 and 1; grids and day-separator lines use gray35 when
     * it is 0 and gray otherwise.
     */
    private static int graph_expand;
    private static ScatterChart chart_wind_direction;
    /**
     * Charts of whichever page was built last; each fragment assigns this right before plotting,
     * so the plot methods must only be called after that assignment.
     */
    private static LineChart[] lineChart;
    private static AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    /**
     * Keeps a second tap on the order button from opening another popup while one is showing.
     */
    private boolean popupOpen = false;
    /**
     * Scratch slot for swapping graphOrder entries; it also works as a flag, because 100 means no
     * swap happened since the popup opened.
     */
    int sortingGraphPar;
    private PopupMenuHelper popupMenuHelper;
    private StorageManager storageManager;
    private Size size;
    private Utils utils;
    private Units units;
    private Converter converter;
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because the theme and locale setup on the next line already reads
        // storageManager.
        initializeClasses();                            //initialization class
        // Theme and locale are applied before setContentView so the inflated views pick them up.
        setTextStyleAndLanguage();                      //setting language
        setContentView(R.layout.graphs_activity);                  //setting layout
        linearLayout = findViewById(R.id.linearLayout);
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
        ViewPager mViewPager = findViewById(R.id.pager);
        PagerTitleStrip pagerTitleStrip;
        pagerTitleStrip = findViewById(R.id.pagerTitleStrip);
        size.setHeight(pagerTitleStrip, 32);
        pagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.textScale(16));
        pagerTitleStrip.setGravity(Gravity.CENTER);
        CustomToolbar customToolbar = new CustomToolbar(this);              //setting actionBar
        customToolbar.icons3(getSupportActionBar(), linearLayout, R.drawable.ic_back, R.drawable.graph_sorting, R.drawable.ic_grid, R.drawable.ic_black_background, getString(R.string.activityGraphs));
        final Intent intent = getIntent();                                  //initialization of parameters
        // The extra must hold at least 228 colon-separated fields. 0-31 are pressure, 32-63
        // temperature, 64-95 wind speed, 96-127 wind direction, 128-159 geomagnetic and 160-191
        // hour of slot. 192-223 are '&'-joined wave groups and 224-227 are the four day dates. A
        // missing extra throws here, and fewer fields throw inside the loop.
        String[] value = Objects.requireNonNull(intent.getStringExtra("weatherDataInfo")).split(":");
        for (int i = 0; i < 32; i++) {
            // Each raw value is passed through Units for the user's chosen unit and parsed back
            // into a number, so every later range and plot works in display units.
            pressurePer3Hours[i] = converter.stringToDouble(units.pressure(value[i], 1, false));
            temperaturePer3Hours[i] = converter.stringToDouble(units.temperature(value[i + 32], 0, false));
            windSpeedPer3Hours[i] = converter.stringToDouble(units.windSpeed(value[i + 64], 0, false));
            // Commas become dots so that the values match the case labels used by rotateArrow.
            windDirectionPer3Hours[i] = value[i + 96].replace(",", ".");
            geomagneticPer3Hours[i] = converter.stringToInteger(value[i + 128]);
            timeInHoursPer3Hours[i] = value[i + 160];
            // Each wave group must split into at least six parts, or the inner loop reads past the
            // end of tide.
            String[] tide = value[i + 192].split("&");
            for (int j = 0; j < 6; j++) waveDataPer3Hours[i * 6 + j] = converter.stringToDouble(tide[j]);
        }
        // Dates get dots instead of commas because plotWindDirectionGraphs splits them on '.' to
        // pick one part for its axis labels.
        for (int i = 0; i < 4; i++) datePerDay[i] = value[i + 224].replace(",", ".");
        // Loads graph_expand, graphOrder and the background before the adapter is attached at the
        // end of onCreate, since the fragments read these while building their pages.
        setSavedParameters();
        // The pressure range is padded by 0.1 when unit_pres is 3 and by 1 otherwise; for example,
        // readings of 1008 to 1015 with another unit give bounds 1007 to 1016.
        minMaxValue[0] = getMinValue(pressurePer3Hours) - ((storageManager.loadInt(StorageManager.Keys.unit_pres) == 3) ? 0.1f : 1); //min pressure
        minMaxValue[1] = getMaxValue(pressurePer3Hours) + ((storageManager.loadInt(StorageManager.Keys.unit_pres) != 3) ? 1 : 0.1f);
        minMaxValue[2] = getMinValue(temperaturePer3Hours) - 1;//min temperature
        minMaxValue[3] = getMaxValue(temperaturePer3Hours) + 1;
        minMaxValue[4] = 0.9f;                    //min geomagnetic
        minMaxValue[5] = 9.1f;
        minMaxValue[6] = 0;                       //min wind speed
        // The padding grows with the peak: a maximum of 14 adds (int)(1.4) + 1 = 2, giving 16, and
        // a maximum of 4 adds 1, giving 5.
        minMaxValue[7] = getMaxValue(windSpeedPer3Hours) + ((int) (getMaxValue(windSpeedPer3Hours) / 10) + 1);
        // Forces a pressure span of at least one percent of the lower bound; for example, a lower
        // bound of 759 with an upper bound of 762 becomes 759 to 766.59.
        if (minMaxValue[1] - minMaxValue[0] < (minMaxValue[0] / 100))
            minMaxValue[1] = minMaxValue[0] + minMaxValue[0] / 100;
        // The temperature span must reach 12 when unit_temp is 0 and 20 otherwise. If any slot is
        // above zero, the top bound is raised; if none is, the bottom is lowered instead. For
        // example, readings of -5 to -2 give bounds -6 to -1, which then becomes -13 to -1 with a
        // step of 12.
        int difStep = (storageManager.loadInt(StorageManager.Keys.unit_temp) == 0) ? 12 : 20;      //check min max temperatute graph
        boolean positiveTemperature = false;
        for (double temperature : temperaturePer3Hours) {
            if (temperature > 0) {
                if (minMaxValue[3] - minMaxValue[2] < difStep)
                    minMaxValue[3] = minMaxValue[2] + difStep;
                positiveTemperature = true;
                break;
            }
        }
        // no temperature above zero: extend the range downwards
        if (!positiveTemperature && minMaxValue[3] - minMaxValue[2] < difStep)
            minMaxValue[2] = minMaxValue[3] - difStep;
        // Ratio between the unit-converted and the raw top value, times 8, used as the smallest
        // allowed wind span; when the conversion leaves the number unchanged, this is simply 8.
        float windStep = converter.stringToFloat(units.windSpeed(String.valueOf(minMaxValue[7]), 0, false)) / minMaxValue[7] * 8;
        if (minMaxValue[7] - minMaxValue[6] < windStep)     //check min max wind speed graph
            minMaxValue[7] = minMaxValue[6] + windStep;
        // Splits the interleaved wave data into its six series, one per position within each slot
        // group, so that each series' maximum can be taken on its own.
        double[] lake = new double[waveDataPer3Hours.length / 6];
        double[] lake2 = new double[waveDataPer3Hours.length / 6];
        double[] sea = new double[waveDataPer3Hours.length / 6];
        double[] sea2 = new double[waveDataPer3Hours.length / 6];
        double[] ocean = new double[waveDataPer3Hours.length / 6];
        double[] ocean2 = new double[waveDataPer3Hours.length / 6];
        for (int i = 0; i < waveDataPer3Hours.length / 6; i++) {
            lake[i] = waveDataPer3Hours[i * 6];
            lake2[i] = waveDataPer3Hours[i * 6 + 1];
            sea[i] = waveDataPer3Hours[i * 6 + 2];
            sea2[i] = waveDataPer3Hours[i * 6 + 3];
            ocean[i] = waveDataPer3Hours[i * 6 + 4];
            ocean2[i] = waveDataPer3Hours[i * 6 + 5];
        }
        minMaxValue[8] = 0;
        minMaxValue[9] = getMaxValue(lake);
        minMaxValue[10] = 0;
        minMaxValue[11] = getMaxValue(lake2);
        minMaxValue[12] = 0;
        minMaxValue[13] = getMaxValue(sea);
        minMaxValue[14] = 0;
        minMaxValue[15] = getMaxValue(sea2);
        minMaxValue[16] = 0;
        minMaxValue[17] = getMaxValue(ocean);
        minMaxValue[18] = 0;
        minMaxValue[19] = getMaxValue(ocean2);
        // Minimum spans for the even series scale with this factor: 1 when unit_height is 0 and
        // 3.28 otherwise.
        float stepRightAxis = (storageManager.loadInt(StorageManager.Keys.unit_height) == 0) ? 1 : 3.28f;
        // The minimum is fixed at 0, so this compares the peak itself. For example, a lake peak of
        // 0.3 with unit_height 0 sets the top to 0.5, while a peak of 1.2 sets it to 1.2 + 0.12 =
        // 1.32.
        if (minMaxValue[9] - minMaxValue[8] < 0.5 * stepRightAxis)
            minMaxValue[9] = minMaxValue[8] + stepRightAxis * 0.5F;
        else
            minMaxValue[9] = getMaxValue(lake) + getMaxValue(lake) / 10;
        // The odd-position series get fixed minimum spans of 1, 3 and 5 for lake, sea and ocean,
        // with no unit factor applied; above those, they get the same 10 percent headroom.
        if (minMaxValue[11] - minMaxValue[10] < 1) minMaxValue[11] = minMaxValue[10] + 1;
        else minMaxValue[11] = getMaxValue(lake2) + getMaxValue(lake2) / 10;
        if (minMaxValue[13] - minMaxValue[12] < 2 * stepRightAxis)
            minMaxValue[13] = minMaxValue[12] + 2 * stepRightAxis;
        else
            minMaxValue[13] = getMaxValue(sea) + getMaxValue(sea) / 10;
        if (minMaxValue[15] - minMaxValue[14] < 3) minMaxValue[15] = minMaxValue[14] + 3;
        else minMaxValue[15] = getMaxValue(sea2) + getMaxValue(sea2) / 10;
        if (minMaxValue[17] - minMaxValue[16] < 2 * stepRightAxis)
            minMaxValue[17] = minMaxValue[16] + 2 * stepRightAxis;
        else
            minMaxValue[17] = getMaxValue(ocean) + getMaxValue(ocean) / 10;
        if (minMaxValue[19] - minMaxValue[18] < 5) minMaxValue[19] = minMaxValue[18] + 5;
        else minMaxValue[19] = getMaxValue(ocean2) + getMaxValue(ocean2) / 10;
        // Attached only after every static array and bound is filled, because creating the pages
        // plots straight from them.
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // System back does the same as the toolbar back icon: vibrate, close, and play the exit
        // animation.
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
        units = new Units(this);
        converter = new Converter();
        popupMenuHelper = new PopupMenuHelper(this);
    }

    /**
     * Plots pressure, temperature, geomagnetic and wind speed into lineChart[0] to lineChart[3] in
     * that order, which matches the order the weather fragment builds the array in. It takes each
     * axis range from the matching minMaxValue pair.
     */
    private static void plotMainGraphs(final Context context) {
        int timeNow = 0;
        int textScale = 14, val;
        final Size size = new Size(context);
        List<Entry> pressure = new ArrayList<>();
        List<Entry> temperature = new ArrayList<>();
        List<Entry> geomagnetic = new ArrayList<>();
        List<Entry> windSpeed = new ArrayList<>();
        // The x value is the slot index from 0 to 31, so a day occupies eight x units.
        for (int i = 0; i < 32; i++) {
            pressure.add(new Entry(i, (float) pressurePer3Hours[i]));
            temperature.add(new Entry(i, (float) temperaturePer3Hours[i]));
            geomagnetic.add(new Entry(i, (float) geomagneticPer3Hours[i]));
            windSpeed.add(new Entry(i, (float) windSpeedPer3Hours[i]));
        }
        // The chart library needs entries in ascending x order; these are already built that way,
        // and sorting keeps that true.
        Collections.sort(pressure, new EntryXComparator());
        Collections.sort(temperature, new EntryXComparator());
        Collections.sort(geomagnetic, new EntryXComparator());
        Collections.sort(windSpeed, new EntryXComparator());
        LineDataSet[] dataSets = {new LineDataSet(pressure, "Label"), new LineDataSet(temperature, "Label"),
                new LineDataSet(geomagnetic, "Label"), new LineDataSet(windSpeed, "Label")};
        for (int i = 0; i < 4; i++) {
            dataSets[i].setColor(context.getColor(R.color.white));
            dataSets[i].setDrawFilled(true);
            dataSets[i].setFillColor(context.getColor(R.color.white));
            dataSets[i].setFillAlpha(48);
            dataSets[i].setValueTextColor(context.getColor(R.color.white));
            dataSets[i].setLineWidth(size.scale(4) / size.pixelDensity);
            dataSets[i].setDrawCircles(false);
        }
        for (int i = 0; i < 4; i++) {
            // Integer arithmetic: 14 / 14 * 200 gives a height of 200, and the geomagnetic chart
            // is shortened to 130 further down.
            size.setHeight(lineChart[i], textScale / 14 * 200);
            lineChart[i].getDescription().setEnabled(false);
            lineChart[i].setScaleEnabled(false);
            lineChart[i].setTouchEnabled(false);
            lineChart[i].getLegend().setEnabled(false);
            lineChart[i].getAxisRight().setEnabled(true);
            lineChart[i].getAxisRight().setDrawLabels(false);
            lineChart[i].getAxisRight().setGridColor(context.getColor(R.color.transparent));
            lineChart[i].getAxisLeft().setTextSize(size.textScale(textScale) * size.fontScale);
            lineChart[i].getAxisLeft().setTextColor(context.getColor(R.color.white));
            // The left-axis grid and the day limit lines below share the color chosen by
            // graph_expand, so toggling it changes both.
            lineChart[i].getAxisLeft().setGridColor(context.getColor((graph_expand == 0) ? R.color.gray35 : R.color.gray));
            lineChart[i].getXAxis().setTextSize(size.textScale(textScale) * size.fontScale);
            lineChart[i].getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            // With one label position per slot, the formatter's blank strings hide every label
            // except the four dates.
            lineChart[i].getXAxis().setLabelCount(31);
            lineChart[i].getXAxis().setTextColor(context.getColor(R.color.white));
            lineChart[i].setExtraOffsets(0, 0, 0, size.scale(1));
            lineChart[i].getXAxis().setYOffset(size.scale(3) / (textScale / 14f));
            lineChart[i].getAxisLeft().setXOffset(size.scale(2) / (textScale / 14f));
            lineChart[i].getXAxis().setGridColor(context.getColor(R.color.gray35));
            dataSets[i].setMode(LineDataSet.Mode.CUBIC_BEZIER);
            dataSets[i].setCubicIntensity(0.12f);
            dataSets[i].setDrawCircles(false);
        }
        size.setHeight(lineChart[2], textScale / 14 * 130);
        ArrayList<String> xAxis = new ArrayList<>(2 * 16);
        // Only slots 4, 12, 20 and 28 get a label, each taking datePerDay[i / 8], which is days 0
        // to 3. This centres each date within its eight-slot day.
        for (int i = 0; i < 32; i++) {
            if ((i == timeNow + 4) || (i == timeNow + 12) || (i == timeNow + 20) || (i == timeNow + 28))
                xAxis.add(datePerDay[i / 8]);
            else xAxis.add("");
        }
        lineChart[0].getXAxis().setValueFormatter(new IndexAxisValueFormatter(xAxis));
        lineChart[1].getXAxis().setValueFormatter(new IndexAxisValueFormatter(xAxis));
        lineChart[2].getXAxis().setValueFormatter(new IndexAxisValueFormatter(xAxis));
        lineChart[3].getXAxis().setValueFormatter(new IndexAxisValueFormatter(xAxis));
        // Chart i takes minMaxValue[2i] and [2i+1]; the temperature and wind charts are then
        // overridden just below.
        for (int i = 0; i < 4; i++) {
            lineChart[i].getAxisLeft().setAxisMinimum(minMaxValue[i * 2]);
            lineChart[i].getAxisLeft().setAxisMaximum(minMaxValue[i * 2 + 1]);
            lineChart[i].setDrawBorders(true);
            lineChart[i].setBorderColor(context.getColor(R.color.gray));
        }
        lineChart[0].getAxisLeft().setLabelCount(5, true);
        lineChart[2].getAxisLeft().setLabelCount(5, true);
        lineChart[1].getAxisLeft().setLabelCount(5, true);
        // Rounds the temperature span up to a step of 8, 12, 16 and so on. For example, a span of
        // 12 keeps 12, while 13 becomes 16. The (int) cast on the bottom truncates toward zero.
        for (val = 8; minMaxValue[3] - minMaxValue[2] > val; val += 4) ;
        lineChart[1].getAxisLeft().setAxisMinimum((int) minMaxValue[2]);
        lineChart[1].getAxisLeft().setAxisMaximum((int) minMaxValue[2] + val);
        lineChart[3].getAxisLeft().setLabelCount(5, true);
        // The wind maximum becomes the first of 8, 12, 16 and so on that is not below
        // minMaxValue[7]; for example, 16 stays 16 and 17 becomes 20. The minimum of 0 set above
        // remains.
        for (val = 8; minMaxValue[7] > val; val += 4) ;
        lineChart[3].getAxisLeft().setAxisMaximum(val);
        LineData lineData[] = new LineData[4];
        for (int i = 0; i < 4; i++) {
            // Vertical lines at x = 8, 16 and 24 mark the boundaries between the four days.
            for (int j = timeNow + 8; j < 32; j += 8) {
                LimitLine limitLine = new LimitLine(j, "");
                limitLine.setLineColor(context.getColor((graph_expand == 0) ? R.color.gray35 : R.color.gray));
                lineChart[i].getXAxis().addLimitLine(limitLine);
            }
            lineData[i] = new LineData(dataSets[i]);
            lineData[i].setDrawValues(false);
            lineChart[i].setData(lineData[i]);
        }
    }

    /**
     * Draws one arrow icon per slot, placing x at the slot's hour of day and y at its day index
     * from 0 to 3. The four days therefore stack as rows above shared hour positions taken from
     * the first day's eight slots.
     */
    private static void plotWindDirectionGraphs(final Context context) {
        final Size size = new Size(context);
        TimeHelper timeHelper = new TimeHelper(context);
        Converter converter = new Converter();
        List<Entry> windDirection = new ArrayList<>();
        size.setHeight(chart_wind_direction, 180);
        // Slot i + 8 * d is the same hour on day d, so its arrow lands in row d.
        for (int i = 0; i < 8; i++) {
            int timeInHour = converter.stringToInteger(timeInHoursPer3Hours[i].trim());
            windDirection.add(new Entry(timeInHour, 0f, resizeAndRotate(context, i)));
            windDirection.add(new Entry(timeInHour, 1f, resizeAndRotate(context, i + 8)));
            windDirection.add(new Entry(timeInHour, 2f, resizeAndRotate(context, i + 16)));
            windDirection.add(new Entry(timeInHour, 3f, resizeAndRotate(context, i + 24)));
        }
        // Entries were added day by day within each hour; sorting orders them by hour for the
        // chart library.
        Collections.sort(windDirection, new EntryXComparator());
        ScatterDataSet scatterDataSet = new ScatterDataSet(windDirection, "Label");
        chart_wind_direction.getLegend().setEnabled(false);
        chart_wind_direction.setTouchEnabled(false);
        chart_wind_direction.getAxisRight().setEnabled(false);
        chart_wind_direction.setExtraOffsets(0, 0, 0, size.scale(1));
        chart_wind_direction.setDrawBorders(true);
        chart_wind_direction.setBorderColor(context.getColor(R.color.gray));
        chart_wind_direction.getLegend().setTextColor(context.getColor(R.color.white));
        ArrayList<String> xAxis = new ArrayList<>();
        StorageManager storageManager = new StorageManager(context);
        // Picks part 0 of each dotted date when unit_date is 0 or 2, and part 1 otherwise.
        int parDate = (storageManager.loadInt(StorageManager.Keys.unit_date) == 0 || storageManager.loadInt(StorageManager.Keys.unit_date) == 2) ? 0 : 1;
        for (int i = 0; i < 4; i++) xAxis.add(datePerDay[i].split("\\.")[parDate]);
        // The four blank labels fill the rest of the index list so that values past row 3 show
        // nothing.
        Collections.addAll(xAxis, "", "", "", "");
        YAxis info_wind_direction = chart_wind_direction.getAxisLeft();
        info_wind_direction.setValueFormatter(new IndexAxisValueFormatter(xAxis));
        info_wind_direction.setTextSize(size.textScale(14) * size.fontScale);
        info_wind_direction.setLabelCount(3);
        info_wind_direction.setXOffset(size.scale(2) / (14f / 14f));
        info_wind_direction.setTextColor(context.getColor(R.color.white));
        info_wind_direction.setGridColor(context.getColor((graph_expand == 0) ? R.color.gray35 : R.color.gray));
        // The first slot's hour anchors the x range and the 3-hour label grid.
        int n = converter.stringToInteger(timeInHoursPer3Hours[0].trim());
        XAxis graph_bottom = chart_wind_direction.getXAxis();
        graph_bottom.setTextSize(size.textScale(14) * size.fontScale);
        graph_bottom.setPosition(XAxis.XAxisPosition.BOTTOM);
        graph_bottom.setLabelCount(23);
        graph_bottom.setYOffset(size.scale(3) / (14f / 14f));
        graph_bottom.setTextColor(context.getColor(R.color.white));
        graph_bottom.setGridColor(context.getColor(R.color.gray35));
        // The axis spans from one hour before the first slot to 22 hours after it, which covers
        // the eight 3-hour slots of 0 to 21 hours with margin.
        graph_bottom.setAxisMinimum(-1 + n);
        graph_bottom.setAxisMaximum(n + 22);
        final int finalN2 = n;
        graph_bottom.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Only hours a whole number of 3-hour steps from n get a label. For example, with
                // n = 2, a value of 5 gives (2 - 5) % 3 = 0 and is labelled, while 4 gives -2 and
                // is blank.
                if ((finalN2 - (int) value) % 3 == 0)
                    return timeHelper.hour24ToHour12_24((int) value);
                else return "";
            }
        });
        // Puts eight vertical lines at the slot hours n, n + 3, and so on up to n + 21.
        for (int i = n; i <= n + 21; i += 3) {
            LimitLine limitLine = new LimitLine(i, "");
            limitLine.setLineColor(context.getColor((graph_expand == 0) ? R.color.gray35 : R.color.gray));
            chart_wind_direction.getXAxis().addLimitLine(limitLine);
        }
        ScatterData scatterData = new ScatterData(scatterDataSet);
        scatterData.setDrawValues(false);
        chart_wind_direction.setData(scatterData);
    }

    /**
     * Plots six wave series onto three charts, lake, sea and ocean. Each chart draws an
     * even-position series on the left axis in white and the odd-position series on the right axis
     * in gray. Bounds come from minMaxValue[8] to [19].
     */
    private static void plotWavesGraphs(final Context context) {
        int timeNow = 0;
        final Size size = new Size(context);
        List<Entry> waves = new ArrayList<>();
        List<Entry> waves2 = new ArrayList<>();
        List<Entry> waves3 = new ArrayList<>();
        List<Entry> waves4 = new ArrayList<>();
        List<Entry> waves5 = new ArrayList<>();
        List<Entry> waves6 = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            waves.add(new Entry(i, (float) waveDataPer3Hours[i * 6]));
            waves2.add(new Entry(i, (float) waveDataPer3Hours[i * 6 + 1]));
            waves3.add(new Entry(i, (float) waveDataPer3Hours[i * 6 + 2]));
            waves4.add(new Entry(i, (float) waveDataPer3Hours[i * 6 + 3]));
            waves5.add(new Entry(i, (float) waveDataPer3Hours[i * 6 + 4]));
            waves6.add(new Entry(i, (float) waveDataPer3Hours[i * 6 + 5]));
        }
        Collections.sort(waves, new EntryXComparator());
        Collections.sort(waves2, new EntryXComparator());
        Collections.sort(waves3, new EntryXComparator());
        Collections.sort(waves4, new EntryXComparator());
        Collections.sort(waves5, new EntryXComparator());
        Collections.sort(waves6, new EntryXComparator());
        LineDataSet[] dataSets = new LineDataSet[6];
        // The dataset labels are not shown, because each chart's legend is disabled below.
        dataSets[0] = new LineDataSet(waves, context.getResources().getString(R.string.lake));
        dataSets[1] = new LineDataSet(waves2, context.getResources().getString(R.string.lake));
        dataSets[1].setAxisDependency(YAxis.AxisDependency.RIGHT);
        dataSets[2] = new LineDataSet(waves3, context.getResources().getString(R.string.sea));
        dataSets[3] = new LineDataSet(waves4, context.getResources().getString(R.string.sea));
        dataSets[3].setAxisDependency(YAxis.AxisDependency.RIGHT);
        dataSets[4] = new LineDataSet(waves5, context.getResources().getString(R.string.ocean));
        dataSets[5] = new LineDataSet(waves6, context.getResources().getString(R.string.ocean));
        dataSets[5].setAxisDependency(YAxis.AxisDependency.RIGHT);
        // Even-position sets are white and odd-position sets gray, matching the label colors the
        // wave fragment gives its vertical text views.
        int[] colors = {R.color.white, R.color.gray};
        for (int i = 0; i < 6; i++) {
            int color = context.getColor(colors[i % 2]);
            dataSets[i].setColor(color);
            dataSets[i].setFillColor(color);
        }
        for (int i = 0; i < 6; i++) {
            dataSets[i].setDrawFilled(true);
            dataSets[i].setFillAlpha(64);
            dataSets[i].setValueTextColor(context.getColor(R.color.white));
            dataSets[i].setLineWidth(size.scale(4) / size.pixelDensity);
            dataSets[i].setMode(LineDataSet.Mode.CUBIC_BEZIER);
            dataSets[i].setCubicIntensity(0.12f);
            dataSets[i].setDrawCircles(false);
        }
        for (int i = 0; i < 3; i++) {
            // 14 / 14 * 200 is integer arithmetic and always gives 200.
            size.setHeight(lineChart[i], 14 / 14 * 200);
            lineChart[i].getDescription().setEnabled(false);
            lineChart[i].setScaleEnabled(false);
            lineChart[i].setTouchEnabled(false);
            lineChart[i].setDrawBorders(true);
            lineChart[i].setBorderColor(context.getColor(R.color.gray));
            lineChart[i].getLegend().setEnabled(false);
            lineChart[i].getAxisRight().setDrawLabels(true);
            lineChart[i].getAxisRight().setEnabled(true);
            lineChart[i].getAxisRight().setTextColor(context.getColor(R.color.gray));
            lineChart[i].getAxisRight().setTextSize(size.textScale(14) * size.fontScale);
            lineChart[i].getAxisRight().setDrawGridLines(false);
            lineChart[i].getAxisLeft().setTextSize(size.textScale(14) * size.fontScale);
            lineChart[i].getAxisLeft().setTextColor(context.getColor(R.color.white));
            lineChart[i].getAxisLeft().setGridColor(context.getColor((graph_expand == 0) ? R.color.gray35 : R.color.gray));
            lineChart[i].getXAxis().setTextSize(size.textScale(14) * size.fontScale);
            lineChart[i].getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            lineChart[i].getXAxis().setLabelCount(31);
            lineChart[i].getXAxis().setTextColor(context.getColor(R.color.white));
            lineChart[i].setExtraOffsets(0, 0, 0, size.scale(1));
            lineChart[i].getXAxis().setYOffset(size.scale(3) / (14 / 14f));
            lineChart[i].getAxisLeft().setXOffset(size.scale(2) / (14 / 14f));
            lineChart[i].getAxisRight().setXOffset(size.scale(2) / (14 / 14f));
            lineChart[i].getXAxis().setGridColor(context.getColor(R.color.gray35));
        }
        ArrayList<String> xAxis = new ArrayList<>(2 * 16);
        for (int i = 0; i < 32; i++) {
            if ((i == timeNow + 4) || (i == timeNow + 12) || (i == timeNow + 20) || (i == timeNow + 28))
                xAxis.add(datePerDay[i / 8]);
            else xAxis.add("");
        }
        // Chart i uses indices 4i + 8 to 4i + 11; for example, the sea chart (i = 1) takes left 12
        // to 13 and right 14 to 15.
        for (int i = 0; i < 3; i++) {
            lineChart[i].getAxisLeft().setAxisMinimum(minMaxValue[(i * 4) + 8]);
            lineChart[i].getAxisLeft().setAxisMaximum(minMaxValue[(i * 4) + 9]);
            lineChart[i].getAxisRight().setAxisMinimum(minMaxValue[(i * 4) + 10]);
            lineChart[i].getAxisRight().setAxisMaximum(minMaxValue[(i * 4) + 11]);
            lineChart[i].getXAxis().setValueFormatter(new IndexAxisValueFormatter(xAxis));
        }
        for (int i = 0; i < 3; i++) {
            for (int j = timeNow + 8; j < 32; j += 8) {
                LimitLine limitLine = new LimitLine(j, "");
                limitLine.setLineColor(context.getColor((graph_expand == 0) ? R.color.gray35 : R.color.gray));
                lineChart[i].getXAxis().addLimitLine(limitLine);
            }
            // The right-axis set is added first so that the white left-axis set is drawn after it.
            List<ILineDataSet> dataSetList = new ArrayList<>();
            dataSetList.add(dataSets[i * 2 + 1]);
            dataSetList.add(dataSets[i * 2]);
            LineData lineData = new LineData(dataSetList);
            lineData.setDrawValues(false);
            lineChart[i].getAxisLeft().setLabelCount(5, true);
            lineChart[i].getAxisRight().setLabelCount(5, true);
            lineChart[i].setData(lineData);
        }
    }

    /**
     * Decodes the arrow icon, scales it to a square of size.scale(28), and rotates it by the angle
     * rotateArrow gives for slot i. This runs once for each of the 32 slots.
     */
    private static Drawable resizeAndRotate(Context context, int i) {
        Size size = new Size(context);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateArrow(i));
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.graph_wind_direction_icon);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, size.scale(28), size.scale(28), false);
        Bitmap rotateBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, false);
        return new BitmapDrawable(context.getResources(), rotateBitmap);
    }

    // arrow rotation for the compass direction abbreviation of the given slot
    private static int rotateArrow(int i) {
        // A value matching none of the cases leaves the arrow unrotated at 0 degrees.
        switch (windDirectionPer3Hours[i]) {
            case "СВ":
                return 225;
            case "ЮВ":
                return 315;
            case "ЮЗ":
                return 45;
            case "СЗ":
                return 135;
            case "С":
                return 180;
            case "В":
                return 270;
            case "З":
                return 90;
        }
        return 0;
    }

    public void onClickBack(View view) {
        utils.vibrate();
        finish();
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    /**
     * Flips black_background between 0 and 1, then reapplies the saved settings so that the
     * background is read again.
     */
    public void onClickImage3(View view) {
        utils.vibrate();
        storageManager.save(StorageManager.Keys.black_background, storageManager.loadInt(StorageManager.Keys.black_background) == 0 ? 1 : 0);
        setSavedParameters();
    }

    /**
     * Flips the grid contrast, saves it, and asks the pager to rebuild its pages so that they are
     * plotted again with the new colors.
     */
    public void onClickImage2(View view) {
        utils.vibrate();
        graph_expand = (graph_expand == 0) ? 1 : 0;
        storageManager.save(StorageManager.Keys.graphs_expand, String.valueOf(graph_expand));
        mAppSectionsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a popup listing the five weather graphs in their current order. Tapping row k (for k
     * of 2 to 5) swaps that graph with the one above it. The order is saved and the pages are
     * rebuilt only when the popup closes after at least one swap.
     */
    public void onClickImage1(View view) {
        if (popupOpen) return;
        utils.vibrate();
        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.popup_graph_order);
        popupMenuHelper.enableIcons(popup);
        Menu menu = popup.getMenu();
        menu.findItem(R.id.iTitle).setTitle(getString(R.string.graphsWeatherOrder));
        menu.findItem(R.id.iTitle).setEnabled(false);
        String[] order_text = {getString(R.string.pressure), getString(R.string.temperature), getString(R.string.geomagnetic),
                getString(R.string.windSpeed), getString(R.string.windDirection)};
        MenuItem itemSort[] = {menu.findItem(R.id.i1), menu.findItem(R.id.i2), menu.findItem(R.id.i3), menu.findItem(R.id.i4), menu.findItem(R.id.i5)};
        for (int i = 0; i < 5; i++) {
            popupMenuHelper.setResizeIcon(itemSort[i], R.drawable.ic_graph_order_up);
            itemSort[i].setTitle(order_text[graphOrder[i]]);
        }
        popupMenuHelper.changeItemHeadlineColor(menu, 0);
        // The sentinel is reset on every open, so a popup closed without a swap changes nothing.
        sortingGraphPar = 100;
        popup.setOnMenuItemClickListener(item -> {
            // Each row swaps its graphOrder entry with the previous one. For example, the order
            // 0:1:2:3:4 with row 3 tapped becomes 0:2:1:3:4. Row 1 and the disabled title leave
            // the order as it is.
            if (item.getItemId() == R.id.i2) {
                sortingGraphPar = graphOrder[0];
                graphOrder[0] = graphOrder[1];
                graphOrder[1] = sortingGraphPar;
            } else if (item.getItemId() == R.id.i3) {
                sortingGraphPar = graphOrder[1];
                graphOrder[1] = graphOrder[2];
                graphOrder[2] = sortingGraphPar;
            } else if (item.getItemId() == R.id.i4) {
                sortingGraphPar = graphOrder[2];
                graphOrder[2] = graphOrder[3];
                graphOrder[3] = sortingGraphPar;
            } else if (item.getItemId() == R.id.i5) {
                sortingGraphPar = graphOrder[3];
                graphOrder[3] = graphOrder[4];
                graphOrder[4] = sortingGraphPar;
            }
            for (int i = 0; i < 5; i++) {
                popupMenuHelper.setResizeIcon(itemSort[i], R.drawable.ic_graph_order_up);
                itemSort[i].setTitle(order_text[graphOrder[i]]);
            }
            utils.vibrate();
            // The tapped item gets an empty collapsible action view whose expand and collapse
            // listeners both return false.
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            item.setActionView(new View(getApplicationContext()));
            item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    return false;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return false;
                }
            });
            // Returns false so that the click is not reported as consumed.
            return false;
        });
        // Persists the order in the same colon-joined form that setSavedParameters parses.
        popup.setOnDismissListener(menu1 -> {
            popupOpen = false;
            if (sortingGraphPar != 100) {
                storageManager.save(StorageManager.Keys.graphOrder, graphOrder[0] + ":" + graphOrder[1] + ":" + graphOrder[2] + ":" + graphOrder[3] + ":" + graphOrder[4]);
                mAppSectionsPagerAdapter.notifyDataSetChanged();
            }
        });
        // Set just before show so that the dismiss listener is what clears it.
        popupOpen = true;
        popup.show();
    }

    private void setTextStyleAndLanguage() {
        new ChangeLocale(this).change();
        if (storageManager.loadInt(StorageManager.Keys.b7) == 1) setTheme(R.style.NormalText);
        else setTheme(R.style.ItalicText);
    }

    /**
     * Applies or clears fullscreen, reloads graph_expand and graphOrder, and redraws the
     * background. It runs in onCreate and again on each background toggle.
     */
    private void setSavedParameters() {
        if (storageManager.loadInt(StorageManager.Keys.b1) == 1) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        graph_expand = storageManager.loadInt(StorageManager.Keys.graphs_expand);
        // The stored order must have at least five colon-separated fields, or the loop reads past
        // the split result.
        String[] order = storageManager.load(StorageManager.Keys.graphOrder).split(":");
        for (int i = 0; i < graphOrder.length; i++) graphOrder[i] = converter.stringToInteger(order[i]);
        new ChooseBackground(this).backgroundRead(linearLayout);
    }

    /**
     * Assumes a non-empty array; every caller passes 32 values.
     */
    private float getMaxValue(double[] array) {
        double maxValue = array[0];
        for (int i = 1; i < array.length; i++) {
            if (array[i] > maxValue) maxValue = array[i];
        }
        return (float) maxValue;
    }

    private float getMinValue(double[] array) {
        double minValue = array[0];
        for (int i = 1; i < array.length; i++) {
            if (array[i] < minValue) minValue = array[i];
        }
        return (float) minValue;
    }

    /**
     * Supplies two pages: the weather graphs at position 0 and the wave graphs at any other
     * position.
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        private AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Each request builds a new fragment whose only argument is its page position.
            Fragment fragment = new DummySectionFragment();
            Bundle args = new Bundle();
            args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, i);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) return getResources().getString(R.string.graphsWeather);
            else return getResources().getString(R.string.graphsTides);
        }

        /**
         * Returning POSITION_NONE marks every page as changed, so notifyDataSetChanged leads the
         * pager to build the pages again.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Builds one pager page from the static data of GraphsActivity; position 0 is weather and any
     * other position is waves.
     */
    public static class DummySectionFragment extends Fragment {
        static final String ARG_SECTION_NUMBER = "section_number";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView;
            // The section number is always set by getItem before the fragment is attached.
            int position = getArguments().getInt(ARG_SECTION_NUMBER);
            final Size size = new Size(requireContext());
            StorageManager storageManager = new StorageManager(requireContext());
            final Units units = new Units(requireContext());
            if (position == 0) {
                rootView = inflater.inflate(R.layout.graphs_fragment, container, false);
                VerticalTextView[] verticalTextViews = {rootView.findViewById(R.id.verticalTextViewPressure), rootView.findViewById(R.id.verticalTextViewTemperature), rootView.findViewById(R.id.verticalTextViewGeomagnetic),
                        rootView.findViewById(R.id.verticalTextViewWindSpeed), rootView.findViewById(R.id.verticalTextViewWindDirection)};
                TextView[] horizontalTextViews = {rootView.findViewById(R.id.horizontalTextViewPressure), rootView.findViewById(R.id.horizontalTextViewTemperature),
                        rootView.findViewById(R.id.horizontalTextViewGeomagnetic), rootView.findViewById(R.id.horizontalTextViewWindSpeed), rootView.findViewById(R.id.horizontalTextViewWindDirection)};
                for (int i = 0; i < 5; i++) {
                    size.setPaddingBottom(verticalTextViews[i], 2);
                    size.setTextSize(verticalTextViews[i], 14);
                    size.setTextSize(horizontalTextViews[i], 14);
                }
                // This must be assigned before plotMainGraphs runs, because the plot methods use
                // the static field directly.
                lineChart = new LineChart[]{rootView.findViewById(R.id.graphPressure), rootView.findViewById(R.id.graphTemperature), rootView.findViewById(R.id.graphGeomagnetic), rootView.findViewById(R.id.graphWindSpeed)};
                chart_wind_direction = rootView.findViewById(R.id.graphWindDirection);
                // Maps each display slot to its chart: order value 4 is the wind direction chart
                // and 0 to 3 index lineChart.
                View[] windPar = new View[5];
                for (int i = 0; i < 5; i++) {
                    if (graphOrder[i] == 4) windPar[i] = chart_wind_direction;
                    else windPar[i] = lineChart[graphOrder[i]];
                }
                RelativeLayout.LayoutParams layoutParams;
                // Chains the charts vertically in graphOrder order. The first is aligned to the
                // top, each later one sits below the date label of the graph before it, each sits
                // to the right of its own vertical label, and each label sits under its chart. For
                // example, with the order 1:0:2:3:4, temperature comes first and pressure sits
                // under temperature's date label.
                for (int i = 0; i < 5; i++) {
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    if (i == 0) layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    else layoutParams.addRule(RelativeLayout.BELOW, horizontalTextViews[graphOrder[i - 1]].getId());
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, verticalTextViews[graphOrder[i]].getId());
                    windPar[i].setLayoutParams(layoutParams);
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.BELOW, windPar[i].getId());
                    horizontalTextViews[graphOrder[i]].setLayoutParams(layoutParams);
                }
                for (LineChart chart : lineChart) size.setMargin(chart, 0, 5, 0, 5);
                size.setMargin(chart_wind_direction, 0, 5, 0, 5);
                // Plotting happens only after the static chart fields point at this page's views.
                plotMainGraphs(getContext());
                plotWindDirectionGraphs(getContext());
                // Unit names come from the table returned by Units, with rows 0, 2 and 1 for
                // pressure, temperature and wind; each is indexed by the user's saved unit
                // setting.
                String allValuesArray[][] = units.allValuesArray();
                verticalTextViews[0].setText(getString(R.string.pressure) + ", " + allValuesArray[0][storageManager.loadInt(StorageManager.Keys.unit_pres)]);
                verticalTextViews[1].setText(getString(R.string.temperature) + ", " + allValuesArray[2][storageManager.loadInt(StorageManager.Keys.unit_temp)]);
                verticalTextViews[2].setText(getString(R.string.geomagnetic) + "\n" + getString(R.string.kpIndex));
                verticalTextViews[3].setText(getString(R.string.windSpeed) + ", " + allValuesArray[1][storageManager.loadInt(StorageManager.Keys.unit_wind)]);
                verticalTextViews[4].setText(getString(R.string.windDirection) + "\n " + getString(R.string.date) + " (" + getString(R.string.dayFull) + ")");
                horizontalTextViews[0].setText(getString(R.string.date));
                horizontalTextViews[1].setText(getString(R.string.date));
                horizontalTextViews[2].setText(getString(R.string.date));
                horizontalTextViews[3].setText(getString(R.string.date));
                horizontalTextViews[4].setText(getString(R.string.time) + ", " + getString(R.string.hour));
            } else {
                rootView = inflater.inflate(R.layout.graphs_fragment_waves, container, false);
                VerticalTextView[] verticalTextViews = {rootView.findViewById(R.id.verticalTextViewLake1), rootView.findViewById(R.id.verticalTextViewLake2), rootView.findViewById(R.id.verticalTextViewSea1),
                        rootView.findViewById(R.id.verticalTextViewSea2), rootView.findViewById(R.id.verticalTextViewOcean1), rootView.findViewById(R.id.verticalTextViewOcean2)};
                TextView[] horizontalTextViews = {rootView.findViewById(R.id.horizontalTextViewLake), rootView.findViewById(R.id.horizontalTextViewSea),
                        rootView.findViewById(R.id.horizontalTextViewOcean)};
                for (int i = 0; i < 6; i++) {
                    size.setPaddingBottom(verticalTextViews[i], 3);
                    size.setTextSize(verticalTextViews[i], 14);
                }
                // Height labels at even positions are white and period labels at odd positions are
                // gray, matching the line colors in plotWavesGraphs.
                for (int i = 0; i < 6; i = i + 2) {
                    verticalTextViews[i].setTextColor(getResources().getColor(R.color.white, requireContext().getTheme()));
                    verticalTextViews[i + 1].setTextColor(getResources().getColor(R.color.gray, requireContext().getTheme()));
                }
                for (int i = 0; i < 3; i++) size.setTextSize(horizontalTextViews[i], 14);
                // The waves page reassigns the static lineChart with three charts, in the lake,
                // sea, ocean order that plotWavesGraphs expects.
                lineChart = new LineChart[]{rootView.findViewById(R.id.graphLake), rootView.findViewById(R.id.graphSea), rootView.findViewById(R.id.graphOcean)};
                for (LineChart chart : lineChart) size.setMargin(chart, 0, 5, 0, 5);
                plotWavesGraphs(getContext());
                horizontalTextViews[0].setText(getString(R.string.date) + " (" + getString(R.string.lake) + ")");
                horizontalTextViews[1].setText(getString(R.string.date) + " (" + getString(R.string.sea) + ")");
                horizontalTextViews[2].setText(getString(R.string.date) + " (" + getString(R.string.ocean) + ")");
                String allValuesArray[][] = units.allValuesArray();
                verticalTextViews[0].setText(getString(R.string.graphsTidesHeight) + ", " + allValuesArray[8][storageManager.loadInt(StorageManager.Keys.unit_height)]);
                verticalTextViews[1].setText(getString(R.string.graphsTidesPeriod) + ", " + getString(R.string.second));
                verticalTextViews[2].setText(getString(R.string.graphsTidesHeight) + ", " + allValuesArray[8][storageManager.loadInt(StorageManager.Keys.unit_height)]);
                verticalTextViews[3].setText(getString(R.string.graphsTidesPeriod) + ", " + getString(R.string.second));
                verticalTextViews[4].setText(getString(R.string.graphsTidesHeight) + ", " + allValuesArray[8][storageManager.loadInt(StorageManager.Keys.unit_height)]);
                verticalTextViews[5].setText(getString(R.string.graphsTidesPeriod) + ", " + getString(R.string.second));
            }
            return rootView;
        }
    }
}
