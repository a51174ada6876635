/*
 * Shows a forecast table of how well each fish bites. It covers every built-in fish and every
 * saved custom forecast, over 40 forecast slots split into five pages of eight. onCreate parses a
 * colon-separated weather string from the launching intent into per-slot arrays and loads saved
 * settings. calculateFishesBite then runs FishForecast once per fish and per custom forecast,
 * initializeArrayList turns the results into row lists, and one RecyclerView adapter is built per
 * page. The pager fragments read static fields of the activity: the adapters, the slot times and
 * the shared scroll row. The toolbar and row handlers change visibility, bite factors or custom
 * forecasts, save them to StorageManager, rebuild the lists and adapters, and notify the pager.
 */
package selvonex.fishingweather;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import selvonex.fishingweather.customViewPager.FragmentPagerAdapter;
import selvonex.fishingweather.customViewPager.PagerTitleStrip;
import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.fish.FishForecast;
import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.ChooseBackground;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.HelpDialog;
import selvonex.fishingweather.specialUtils.PopupMenuHelper;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TimeHelper;
import selvonex.fishingweather.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SummaryNibbleActivity extends AppCompatActivity {

    /**
     * fishNumeric is the fish number passed to FishForecast by forecastAllFish: multiples of 10
     * for built-in fish, -1, -2, ... for custom forecasts. visibilityMode is 0 to show every fish
     * and 1 to hide unchecked ones.
     */
    private int fishNumeric, visibilityMode, sunRiseMinutes, sunSetMinutes;

    /**
     * Stored custom forecasts split on "%%%"; its length is the number of custom rows, which
     * always come before the built-in fish rows.
     */
    private String[] splitDataGlobal;

    /**
     * Static so that DummySectionFragment can read slot times. Index 0 of sepTimeMinutes is never
     * written and stays 0. next_moon_day holds one moon day per page, 0 to 4.
     */
    private final static int[] sepTimeMinutes = new int[41], next_moon_day = new int[5];

    /**
     * vote has one more row than there are fish: row 0 is unused and row n holds fish number n*10.
     * nibble_vote holds the same rows in name order, and nibble_voteCustom has one row per custom
     * forecast.
     */
    private static int[][] vote, nibble_vote, nibble_voteCustom;

    private String[][] sortingFish;

    /**
     * bite is a scratch buffer that each forecastAllFish call overwrites, so callers copy it out
     * right away. nibble_factors holds eight 0/1 flags.
     */
    private final int[] bite = new int[40], nibble_factors = new int[8];

    /**
     * The per-slot arrays use indices 1 to 40 and leave index 0 unused. forecastAllFish reads one
     * slot ahead for pressure.
     */
    private final double[] sepPressure = new double[41];

    private final String[] sepWeather = new String[41], sepWindDegrees = new String[41], sep_date = new String[5];

    private final double[] sepWindSpeed = new double[41], sepTemperature = new double[41];

    private final int[] sepGeomagnetic = new int[41];

    /**
     * Row lists in display order. Each adapter holds these lists by reference, so they are
     * replaced rather than edited when rebuilt.
     */
    private ArrayList<String> fishNamesList;

    private ArrayList<List<Integer>> fishBitesList;

    private ArrayList<Integer> fishNumericList;

    private static int month;

    /**
     * Static so that the fragments can add page listeners to it.
     */
    private static ViewPager mViewPager;

    /**
     * One 0/1 flag per built-in fish, indexed by name-sorted position, not by fish number.
     */
    private static int[] fishVisibilityArray;

    LayerDrawable indicatorLayers;

    final Drawable[] indicatorDrawables = new Drawable[8];

    private Utils utils;

    private Converter converter;

    private Size size;

    private PopupMenuHelper popupMenuHelper;

    private StorageManager storageManager;

    private FishParameters fishParameters;

    private FishForecast fishForecast;

    private TimeHelper timeHelper;

    /**
     * Six indicator icons, so every bite level drawn must lie in 0..5.
     */
    private final int[] indicatorIcons = {R.drawable.fish_bitting_indecator_0, R.drawable.fish_bitting_indecator_1, R.drawable.fish_bitting_indecator_2,
            R.drawable.fish_bitting_indecator_3, R.drawable.fish_bitting_indecator_4, R.drawable.fish_bitting_indecator_5};

    private static AppSectionsPagerAdapter mAppSectionsPagerAdapter;

    /**
     * One adapter per page (section). Fragments read this array directly when they build their
     * view.
     */
    private final static MyRecyclerViewAdapter[] adapterRecyclerView = new MyRecyclerViewAdapter[5];

    /**
     * First fully visible row of the last list that stopped scrolling. Shared by every page so
     * that all pages can scroll to the same row.
     */
    private static int viewScrolling = 0;

    private LinearLayout linearLayout;

    private Dialog dialogDeleteCustomForecast;

    /**
     * Set while one of the popups is showing, so a second tap can't open another.
     */
    private boolean popupOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initializeClasses runs first because setTextStyleAndLanguage reads storageManager.
        initializeClasses();
        setTextStyleAndLanguage();

        // The theme and locale are applied before the layout is inflated so that the views pick
        // them up.
        setContentView(R.layout.summarynibble_activity);

        //Initialize fish arrays
        vote = new int[fishParameters.length() + 1][40];

        fishVisibilityArray = new int[fishParameters.length()];

        nibble_vote = new int[fishParameters.length()][40];

        sortingFish = fishParameters.sortFishByName();

        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.pager);
        PagerTitleStrip pagerTitleStrip = findViewById(R.id.pagerTitleStrip);
        size.setHeight(pagerTitleStrip, 32);
        pagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.textScale(16));
        pagerTitleStrip.setGravity(Gravity.CENTER);

        linearLayout = findViewById(R.id.linearLayout);
        CustomToolbar customToolbar = new CustomToolbar(this);
        customToolbar.icons3(getSupportActionBar(), linearLayout, R.drawable.ic_back, R.drawable.ic_settings_white,
                R.drawable.ic_weather_factor, R.drawable.ic_visible, getString(R.string.activitySummaryNibble));

        Calendar calendar = Calendar.getInstance();
        month = calendar.get(Calendar.MONTH);

        Intent intent = getIntent();
        // The extra must hold at least 291 fields. Fields 0-39 are pressure, 40-79 weather, 80-119
        // wind speed, 120-159 wind degrees, 160-199 geomagnetic, 200-239 minutes of day, 240-279
        // temperature, 280-283 dates, 284-288 moon days, 289 sunrise and 290 sunset. For example,
        // slot 3's wind speed is field 82. A missing extra makes split throw.
        String data = intent.getStringExtra("weatherDataInfo");
        String[] splitData = data.split(":");
        for (int i = 0; i < 40; i++) {
            sepPressure[i + 1] = converter.stringToDouble(splitData[i]);
            sepWeather[i + 1] = splitData[i + 40];
            sepWindSpeed[i + 1] = converter.stringToDouble(splitData[i + 80]);
            // Comma decimal separators become dots, here and for the dates.
            sepWindDegrees[i + 1] = splitData[i + 120].replace(",", ".");
            sepGeomagnetic[i + 1] = converter.stringToInteger(splitData[i + 160]);
            sepTimeMinutes[i + 1] = converter.stringToInteger(splitData[i + 200]);
            sepTemperature[i + 1] = converter.stringToInteger(splitData[i + 240]);
        }
        // The first page title is the localized "now" string; pages 1-4 take the four dates.
        sep_date[0] = getResources().getString(R.string.now);
        for (int i = 0; i < 4; i++) {
            sep_date[i + 1] = splitData[i + 280].replace(",", ".");
        }
        for (int i = 0; i < 5; i++) {
            next_moon_day[i] = converter.stringToInteger(splitData[i + 284]);
        }
        sunRiseMinutes = converter.stringToInteger(splitData[289]);
        sunSetMinutes = converter.stringToInteger(splitData[290]);

        // Must come after linearLayout is found and fishVisibilityArray is allocated, since both
        // are used inside. It also sets splitDataGlobal, which sizes the next array.
        setSavedParameters();

        // Sized for the custom forecasts present now. After a deletion, later recomputes fill only
        // the first, fewer rows.
        nibble_voteCustom = new int[splitDataGlobal.length][40];

        // Must precede initializeArrayList, which copies from the vote arrays this fills.
        calculateFishesBite();

        initializeArrayList();

        // The five adapters share the same three lists and differ only in which eight slots they
        // draw.
        for (int i = 0; i < adapterRecyclerView.length; i++) {
            adapterRecyclerView[i] = new MyRecyclerViewAdapter(this, fishNamesList, fishBitesList, fishNumericList, i);
        }

        try {
            // Set only after every adapter exists, because the fragments read adapterRecyclerView
            // when created. Any exception here is ignored.
            mViewPager.setAdapter(mAppSectionsPagerAdapter);
        } catch (Exception ignored) {
        }

        // Back press does the same as onClickBack: vibrate, finish and play the exit animation.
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

        fishParameters = new FishParameters(this);

        fishForecast = new FishForecast(this);

        popupMenuHelper = new PopupMenuHelper(this);

        timeHelper = new TimeHelper(this);
    }

    /**
     * Fills vote, nibble_vote and nibble_voteCustom by setting fishNumeric and calling
     * forecastAllFish once per fish or custom forecast. Each call refills the shared bite buffer,
     * so it is copied out right after.
     */
    private void calculateFishesBite() {

        // Built-in fish numbers are multiples of 10. With three fish, k takes 10, 20 and 30 and
        // fills vote rows 1, 2 and 3.
        for (int k = 10; k <= fishParameters.length() * 10; k = k + 10) {
            fishNumeric = k;
            forecastAllFish();
            System.arraycopy(bite, 0, vote[k / 10], 0, bite.length);
        }
        for (int k = 0; k < fishParameters.length(); k++) {
            // Reorders the rows into name order: sortingFish[k][1] is parsed and passed to
            // getFishNumber, and that number divided by 10 picks the vote row. A result of 20
            // copies vote row 2 into nibble_vote[k].
            System.arraycopy(vote[(fishParameters.getFishNumber(converter.stringToInteger(sortingFish[k][1]))) / 10], 0, nibble_vote[k], 0, bite.length);
        }
        for (int l = 0; l < splitDataGlobal.length; l++) {
            // Custom forecasts get negative numbers: the first is -1, the second -2.
            fishNumeric = -1 - l;
            forecastAllFish();
            System.arraycopy(bite, 0, nibble_voteCustom[l], 0, bite.length);
        }
    }

    /**
     * Rebuilds all three row lists from scratch and reloads splitDataGlobal from storage, so the
     * custom row count matches what is saved. Custom rows come first, then built-in fish in name
     * order.
     */
    private void initializeArrayList() {

        fishNamesList = new ArrayList<>();

        fishBitesList = new ArrayList<>();

        fishNumericList = new ArrayList<>();

        //custom Forecasts load
        if (!storageManager.load(StorageManager.Keys.ownFishForecast).isEmpty()) {
            splitDataGlobal = storageManager.load(StorageManager.Keys.ownFishForecast).split("%%%");
        } else {
            splitDataGlobal = new String[0];
        }
        //custom Forecasts load names
        for (String s : splitDataGlobal) {
            // The custom forecast's title is the text before the first ":%:".
            String[] splitDataGlobalTitle = s.split(":%:");
            fishNamesList.add(splitDataGlobalTitle[0]);
        }
        // Uses the same sortFishByName ordering as nibble_vote, so name row k lines up with bite
        // row k.
        String[][] sortingNames = fishParameters.sortFishByName();
        for (int k = 0; k < fishParameters.length(); k++) {
            fishNamesList.add(sortingNames[k][0]);
        }

        for (int k = 0; k < splitDataGlobal.length; k++) {
            // Each row's 40 slot values are boxed into a fixed-size list that drawIndicators reads
            // by slot index.
            fishBitesList.add(Arrays.asList(
                    nibble_voteCustom[k][0], nibble_voteCustom[k][1], nibble_voteCustom[k][2], nibble_voteCustom[k][3], nibble_voteCustom[k][4], nibble_voteCustom[k][5], nibble_voteCustom[k][6], nibble_voteCustom[k][7],
                    nibble_voteCustom[k][8], nibble_voteCustom[k][9], nibble_voteCustom[k][10], nibble_voteCustom[k][11], nibble_voteCustom[k][12], nibble_voteCustom[k][13], nibble_voteCustom[k][14], nibble_voteCustom[k][15],
                    nibble_voteCustom[k][16], nibble_voteCustom[k][17], nibble_voteCustom[k][18], nibble_voteCustom[k][19], nibble_voteCustom[k][20], nibble_voteCustom[k][21], nibble_voteCustom[k][22], nibble_voteCustom[k][23],
                    nibble_voteCustom[k][24], nibble_voteCustom[k][25], nibble_voteCustom[k][26], nibble_voteCustom[k][27], nibble_voteCustom[k][28], nibble_voteCustom[k][29], nibble_voteCustom[k][30], nibble_voteCustom[k][31],
                    nibble_voteCustom[k][32], nibble_voteCustom[k][33], nibble_voteCustom[k][34], nibble_voteCustom[k][35], nibble_voteCustom[k][36], nibble_voteCustom[k][37], nibble_voteCustom[k][38], nibble_voteCustom[k][39]));
        }

        for (int k = 0; k < fishParameters.length(); k++) {
            fishBitesList.add(Arrays.asList(
                    nibble_vote[k][0], nibble_vote[k][1], nibble_vote[k][2], nibble_vote[k][3], nibble_vote[k][4], nibble_vote[k][5], nibble_vote[k][6], nibble_vote[k][7],
                    nibble_vote[k][8], nibble_vote[k][9], nibble_vote[k][10], nibble_vote[k][11], nibble_vote[k][12], nibble_vote[k][13], nibble_vote[k][14], nibble_vote[k][15],
                    nibble_vote[k][16], nibble_vote[k][17], nibble_vote[k][18], nibble_vote[k][19], nibble_vote[k][20], nibble_vote[k][21], nibble_vote[k][22], nibble_vote[k][23],
                    nibble_vote[k][24], nibble_vote[k][25], nibble_vote[k][26], nibble_vote[k][27], nibble_vote[k][28], nibble_vote[k][29], nibble_vote[k][30], nibble_vote[k][31],
                    nibble_vote[k][32], nibble_vote[k][33], nibble_vote[k][34], nibble_vote[k][35], nibble_vote[k][36], nibble_vote[k][37], nibble_vote[k][38], nibble_vote[k][39]));
        }

        // Each row keeps its index from before filtering, so a bound row can still be mapped back
        // to its fishVisibilityArray entry after hidden rows are removed.
        for (int k = 0; k < splitDataGlobal.length + fishParameters.length(); k++) {
            fishNumericList.add(k);
        }

        int l = 0;

        if (visibilityMode == 1) {
            for (int i = 0; i < fishParameters.length(); i++) {
                if (fishVisibilityArray[i] == 0) {
                    // Each removal shifts later rows left, so the l removals already made are
                    // subtracted. With two custom rows and fish 0 and 3 hidden, the removals are
                    // at index 2, then 3+2-1=4.
                    fishNamesList.remove(i + splitDataGlobal.length - l);
                    fishBitesList.remove(i + splitDataGlobal.length - l);
                    fishNumericList.remove(i + splitDataGlobal.length - l);
                    l++;
                }
            }
        }
    }

    /**
     * Builds one image of eight bite icons for a row and a page. It reuses the indicatorDrawables
     * array and indicatorLayers field on every call.
     */
    private void drawIndicators(ImageView imageView, int position, int numberSection, ArrayList<List<Integer>> bite) {

        for (int i3 = 0; i3 < 8; i3++) {
            // Slot index is i3 + 8*numberSection, so page 2 draws slots 16 to 23. Each bite value
            // picks an entry of indicatorIcons.
            indicatorDrawables[i3] = ContextCompat.getDrawable(this, indicatorIcons[bite.get(position).get(i3 + 8 * numberSection)]);
        }

        indicatorLayers = new LayerDrawable(indicatorDrawables);
        for (int i = 0; i < 8; i++) {
            // Layer i is inset 22*i on the left and 22*(7-i) on the right, in scaled units. Layer
            // 3, for example, gets 66 and 88, leaving one 22-wide column of the 176-wide image set
            // in ViewHolder.
            indicatorLayers.setLayerInset(i, size.scale(22) * i, 0, size.scale(22) * (7 - i), 0);
        }

        imageView.setImageDrawable(indicatorLayers);
    }

    /**
     * position is a row index. Custom rows come first and the visibility filter never removes
     * them, so it is also the index into the stored custom list.
     */
    private void deleteCustomForecastConfirm(int position) {

        dialogDeleteCustomForecast = new Dialog(this);
        dialogDeleteCustomForecast.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDeleteCustomForecast.setCancelable(true);
        dialogDeleteCustomForecast.setContentView(R.layout.common_dialog_yes_no);
        if (dialogDeleteCustomForecast.getWindow() != null) {
            dialogDeleteCustomForecast.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        RelativeLayout relLay = dialogDeleteCustomForecast.findViewById(R.id.relativeLayout);
        TextView tV = dialogDeleteCustomForecast.findViewById(R.id.tV);
        TextView bYes = dialogDeleteCustomForecast.findViewById(R.id.bYes);
        TextView bNo = dialogDeleteCustomForecast.findViewById(R.id.bNo);

        size.setWidth(relLay, 280);
        size.setTextSize(tV, 16);
        size.setSizeAndTextSize(bYes, 35, 140, 14);
        size.setSizeAndTextSize(bNo, 35, 140, 14);

        tV.setText(R.string.mainDeleteCustomForecastConfirm);

        View.OnClickListener onClickListener = v -> {

            utils.vibrate();

            int id = v.getId();

            if (id == R.id.bYes) {

                String[] forecastToRemove = storageManager.load(StorageManager.Keys.ownFishForecast).split("%%%");

                StringBuilder newCustomForecast = new StringBuilder();

                // Rejoins every stored entry except the chosen one, each followed by "%%%".
                for (int i = 0; i < forecastToRemove.length; i++) {
                    if (i != position) {
                        newCustomForecast.append(forecastToRemove[i]).append("%%%");
                    }
                }

                // The trailing separator is cut off when the builder is longer than six
                // characters. If every entry was removed, the empty string is saved, and the
                // reload below treats it as no custom forecasts.
                if (newCustomForecast.length() > 6) {
                    newCustomForecast = new StringBuilder(newCustomForecast.substring(0, newCustomForecast.length() - 3));
                }

                storageManager.save(StorageManager.Keys.ownFishForecast, newCustomForecast.toString());

                // A negative stored fish_numeric uses the same numbering as custom forecasts in
                // calculateFishesBite. It is replaced by the number of the first fish in name
                // order.
                if (storageManager.loadInt(StorageManager.Keys.fish_numeric) < 0) {
                    storageManager.save(StorageManager.Keys.fish_numeric, String.valueOf(fishParameters.getFishNumber(converter.stringToInteger(sortingFish[0][1]))));
                }

                //custom Forecasts reload
                if (!storageManager.load(StorageManager.Keys.ownFishForecast).isEmpty()) {
                    splitDataGlobal = storageManager.load(StorageManager.Keys.ownFishForecast).split("%%%");
                } else {
                    //with no custom Forecasts
                    splitDataGlobal = new String[0];
                }

                // Must be recomputed because nibble_voteCustom rows follow custom positions, which
                // shift after a deletion.
                calculateFishesBite();

                initializeArrayList();

                for (int i = 0; i < adapterRecyclerView.length; i++) {
                    adapterRecyclerView[i] = new MyRecyclerViewAdapter(this, fishNamesList, fishBitesList, fishNumericList, i);
                }

                // Lets the pager rebuild its pages, which then pick up the replaced adapters.
                mAppSectionsPagerAdapter.notifyDataSetChanged();

                dialogDeleteCustomForecast.dismiss();
            } else if (id == R.id.bNo) {
                dialogDeleteCustomForecast.dismiss();
            }
        };

        dialogDeleteCustomForecast.findViewById(R.id.bYes).setOnClickListener(onClickListener);
        dialogDeleteCustomForecast.findViewById(R.id.bNo).setOnClickListener(onClickListener);

        dialogDeleteCustomForecast.show();
    }

    /**
     * Fills bite[0..39] for slots 1 to 40 of the fish or custom forecast named by fishNumeric,
     * calling FishForecast once per slot.
     */
    private void forecastAllFish() {

        int pastMidnight = 0;
        for (int i = 1; i < 41; i++) {
            double sep_pressureFirst, sep_pressureSecond;
            // Within the first 8 slots, a time earlier than the previous one means the slot has
            // passed midnight. That slot and the later ones on the first page then use the moon
            // day for the next day.
            if (i < 9 && sepTimeMinutes[i] < sepTimeMinutes[i - 1]) {
                pastMidnight = 1;
            }

            //get pressure
            if (i == 8) {
                int j = 10 + timeHelper.minutesOfDayToHour24(sepTimeMinutes[i]) / 3;
                sep_pressureFirst = sepPressure[i];
                sep_pressureSecond = sepPressure[j];
            } else if (i == 40) {
                sep_pressureFirst = sepPressure[i - 1];
                sep_pressureSecond = sepPressure[i];
            } else {
                sep_pressureFirst = sepPressure[i];
                sep_pressureSecond = sepPressure[i + 1];
            }

            // Moon day by page: slots 1-8 use entry 0, 9-16 entry 1, and so on up to 33-40 using
            // entry 4. First-page slots from the midnight crossing onward use entry 1.
            String[][] result = fishForecast.calculate(this.fishNumeric, sunRiseMinutes, sunSetMinutes, sepTimeMinutes[i], month, sep_pressureFirst, sep_pressureSecond,
                    sepWeather[i], sepWindSpeed[i], sepWindDegrees[i], (pastMidnight == 1 && i < 9) ? next_moon_day[1] : next_moon_day[(i - 1) / 8], sepGeomagnetic[i], sepTemperature[i]);

            // Only the first cell of the result is used, parsed as the bite level later drawn from
            // indicatorIcons.
            bite[i - 1] = converter.stringToInteger(result[0][0]);
        }

    }

    /**
     * Opens a checkable list of the eight bite factors, checked from nibble_factors. The popupOpen
     * guard keeps it to one popup at a time.
     */
    public void onClickImage2(View view) {
        if (!popupOpen) {
            utils.vibrate();
            PopupMenu popupMenu = new PopupMenu(this, view);

            popupMenu.inflate(R.menu.popup_nibble_factors_settings);

            int[] resid = {R.id.i0, R.id.i1, R.id.i2, R.id.i3, R.id.i4, R.id.i5, R.id.i6, R.id.i7};

            Menu menu = popupMenu.getMenu();

            for (int i = 0; i < 8; i++) {
                menu.findItem(resid[i]).setChecked(nibble_factors[i] == 1);
            }

            popupMenuHelper.changeItemHeadlineColor(menu, 0);

            // The title item is disabled, and it matches none of resid, so it never changes a
            // factor.
            menu.findItem(R.id.i_title).setEnabled(false);

            popupMenu.setOnMenuItemClickListener(item -> {

                // The checked state is flipped by hand, then the loop finds the factor index for
                // the clicked item.
                item.setChecked(!item.isChecked());

                for (int i = 0; i < 8; i++) {
                    if (item.getItemId() == resid[i]) {
                        utils.vibrate();
                        if (item.isChecked()) {
                            nibble_factors[i] = 1;
                        } else {
                            nibble_factors[i] = 0;
                        }
                    }
                }

                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                item.setActionView(new View(getApplicationContext()));
                item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return false;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return false;
                    }
                });

                return false;
            });

            // Saving and recomputing happen once, on dismiss, not on each toggle. Outside
            // setSavedParameters, the saved string is the only place the new factors leave this
            // class.
            popupMenu.setOnDismissListener(
                    menu1 -> {

                        popupOpen = false;

                        // Stored as eight colon-joined flags, e.g. "1:0:1:1:1:1:1:1", the format
                        // setSavedParameters reads back.
                        storageManager.save(StorageManager.Keys.nibble_factors, nibble_factors[0] + ":" + nibble_factors[1] + ":" + nibble_factors[2] + ":" +
                                nibble_factors[3] + ":" + nibble_factors[4] + ":" + nibble_factors[5] + ":" + nibble_factors[6] + ":" + nibble_factors[7]);

                        calculateFishesBite();

                        initializeArrayList();

                        for (int i = 0; i < adapterRecyclerView.length; i++) {
                            adapterRecyclerView[i] = new MyRecyclerViewAdapter(this, fishNamesList, fishBitesList, fishNumericList, i);
                        }

                        mAppSectionsPagerAdapter.notifyDataSetChanged();
                    }
            );

            popupOpen = true;
            popupMenu.show();
        }
    }

    /**
     * Used as a click handler: vibrates, finishes and plays the exit animation.
     */
    public void onClickBack(View view) {

        utils.vibrate();

        finish();

        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    /**
     * visibilityMode toggles between showing all fish (0) and hiding unchecked fish (1). The row lists
     * are rebuilt because initializeArrayList removes hidden rows only in mode 1.
     */
    public void onClickImage3(View view) {
        utils.vibrate();

        if (visibilityMode == 0) {
            visibilityMode = 1;

            initializeArrayList();
            for (int i = 0; i < adapterRecyclerView.length; i++) {
                adapterRecyclerView[i] = new MyRecyclerViewAdapter(this, fishNamesList, fishBitesList, fishNumericList, i);
            }

            // The toolbar is redrawn so its last icon shows the current mode.
            CustomToolbar customToolbar = new CustomToolbar(this);
            customToolbar.icons3(getSupportActionBar(), linearLayout, R.drawable.ic_back, R.drawable.ic_settings_white,
                    R.drawable.ic_weather_factor, R.drawable.ic_invisible, getString(R.string.activitySummaryNibble));
        } else {
            visibilityMode = 0;

            initializeArrayList();
            for (int i = 0; i < adapterRecyclerView.length; i++) {
                adapterRecyclerView[i] = new MyRecyclerViewAdapter(this, fishNamesList, fishBitesList, fishNumericList, i);
            }

            CustomToolbar customToolbar = new CustomToolbar(this);
            customToolbar.icons3(getSupportActionBar(), linearLayout, R.drawable.ic_back, R.drawable.ic_settings_white,
                    R.drawable.ic_weather_factor, R.drawable.ic_visible, getString(R.string.activitySummaryNibble));
        }

        // Persisted so setSavedParameters restores the mode next time. ViewHolder reads the mode
        // when rows are created, so switch buttons show only in mode 0.
        String VISIBILITYString = Integer.toString(visibilityMode);
        storageManager.save(StorageManager.Keys.VISIBILITY, VISIBILITYString);

        mAppSectionsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Settings popup: a help dialog, or turning every fish visible or hidden at once.
     */
    public void onClickImage1(View view) {
        if (!popupOpen) {
            utils.vibrate();

            PopupMenu popupMenu = new PopupMenu(this, view);

            popupMenu.inflate(R.menu.popup_menu_summary_nibble_settings);

            popupMenuHelper.enableIcons(popupMenu);

            Menu menu = popupMenu.getMenu();

            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iTitle0), R.drawable.ic_choose_fish_black);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iTitle1), R.drawable.ic_help_black);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.i0), R.drawable.ic_black_switch_on);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.i1), R.drawable.ic_black_switch_off);

            popupMenuHelper.changeSubmenuHeadlineColor(menu, 0);

            popupMenu.setOnMenuItemClickListener(item -> {
                utils.vibrate();
                int id1 = item.getItemId();

                if (id1 == R.id.iTitle1) {
                    HelpDialog helpDialog = new HelpDialog(this);
                    helpDialog.showHelp(getResources().getStringArray(R.array.helpSummaryNibble));
                } else if (id1 == R.id.i0) {
                    fishVisibilityArray[0] = 1;
                    // Writes one flag per fish joined by colons; with four fish this saves
                    // "1:1:1:1".
                    StringBuilder fish_allchecked = new StringBuilder("1");
                    for (int k = 1; k < fishParameters.length(); k++) {
                        fishVisibilityArray[k] = 1;
                        fish_allchecked.append(":1");
                    }
                    storageManager.save(StorageManager.Keys.ALL_CHECKED, fish_allchecked.toString());
                    // Rows are rebuilt only in mode 1. In mode 0 every row stays, and binding
                    // reads fishVisibilityArray, so notifying is enough.
                    if (visibilityMode == 1) {
                        initializeArrayList();
                        for (int i = 0; i < adapterRecyclerView.length; i++) {
                            adapterRecyclerView[i] = new MyRecyclerViewAdapter(getApplicationContext(), fishNamesList, fishBitesList, fishNumericList, i);
                        }
                    }
                    mAppSectionsPagerAdapter.notifyDataSetChanged();
                } else if (id1 == R.id.i1) {
                    fishVisibilityArray[0] = 0;
                    StringBuilder fish_allchecked = new StringBuilder("0");
                    for (int k = 1; k < fishParameters.length(); k++) {
                        fishVisibilityArray[k] = 0;
                        fish_allchecked.append(":0");
                    }
                    storageManager.save(StorageManager.Keys.ALL_CHECKED, fish_allchecked.toString());
                    if (visibilityMode == 1) {
                        initializeArrayList();
                        for (int i = 0; i < adapterRecyclerView.length; i++) {
                            adapterRecyclerView[i] = new MyRecyclerViewAdapter(getApplicationContext(), fishNamesList, fishBitesList, fishNumericList, i);
                        }
                    }
                    mAppSectionsPagerAdapter.notifyDataSetChanged();
                }
                return true;
            });

            popupMenu.setOnDismissListener(
                    menu1 -> popupOpen = false);

            popupOpen = true;
            popupMenu.show();
        }
    }

    /**
     * Applies the saved locale and picks the normal or italic text theme from the b7 setting. It
     * runs before setContentView so that the theme takes effect.
     */
    private void setTextStyleAndLanguage() {
        ChangeLocale changeLocale = new ChangeLocale(this);
        changeLocale.change();

        if (storageManager.loadInt(StorageManager.Keys.b7) == 1) {
            setTheme(R.style.NormalText);
        } else {
            setTheme(R.style.ItalicText);
        }
    }

    /**
     * Restores the saved visibility mode and toolbar icon, the fullscreen flag, the per-fish
     * visibility flags, the custom forecasts, the background and the eight bite factors.
     */
    private void setSavedParameters() {
        visibilityMode = storageManager.loadInt(StorageManager.Keys.VISIBILITY);
        int draw = visibilityMode == 0 ? R.drawable.ic_visible : R.drawable.ic_invisible;

        CustomToolbar customToolbar = new CustomToolbar(this);
        customToolbar.icons3(getSupportActionBar(), linearLayout, R.drawable.ic_back, R.drawable.ic_settings_white,
                R.drawable.ic_weather_factor, draw, getString(R.string.activitySummaryNibble));

        if (storageManager.loadInt(StorageManager.Keys.b1) == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // ALL_CHECKED must hold at least one field per fish, in name order, or indexing throws.
        String[] visibilityProperty = storageManager.load(StorageManager.Keys.ALL_CHECKED).split(":");
        for (int k = 0; k < fishParameters.length(); k++) {
            fishVisibilityArray[k] = converter.stringToInteger(visibilityProperty[k]);
        }

        //custom Forecasts load
        if (!storageManager.load(StorageManager.Keys.ownFishForecast).isEmpty()) {
            splitDataGlobal = storageManager.load(StorageManager.Keys.ownFishForecast).split("%%%");
        } else {
            // no custom Forecasts
            splitDataGlobal = new String[0];
        }

        ChooseBackground chooseBackground = new ChooseBackground(this);
        chooseBackground.background(linearLayout);

        // The stored factors string must hold eight colon-separated fields.
        String[] nibbleFactorsStringSplit = storageManager.load(StorageManager.Keys.nibble_factors).split(":");
        for (int i = 0; i < 8; i++) {
            nibble_factors[i] = converter.stringToInteger(nibbleFactorsStringSplit[i]);
        }
    }

    /**
     * Binds one row per entry of the shared lists for one page. sectionIndex picks which eight of
     * the 40 slots the row shows.
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

        private final LayoutInflater mInflater;
        private final ArrayList<String> name;
        private final ArrayList<List<Integer>> bite;
        private final ArrayList<Integer> numeric;
        private final int sectionIndex;

        MyRecyclerViewAdapter(Context context, ArrayList<String> name, ArrayList<List<Integer>> bite, ArrayList<Integer> numeric, int index) {
            this.mInflater = LayoutInflater.from(context);
            this.name = name;
            this.bite = bite;
            this.numeric = numeric;
            this.sectionIndex = index;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.summarynibble_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * visibilityMode is read once, when the holder is created. In mode 1 the switch button is
         * given zero size, which hides that column.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            final TextView txtTitle1;
            final ImageView imageView;
            final RelativeLayout relLay_sum_nib;
            final ImageView switchButton;

            ViewHolder(View itemView) {
                super(itemView);

                txtTitle1 = itemView.findViewById(R.id.textView);
                imageView = itemView.findViewById(R.id.imageView);
                relLay_sum_nib = itemView.findViewById(R.id.relLay_sum_nib);
                switchButton = itemView.findViewById(R.id.switchButton);

                if (visibilityMode == 0) {
                    size.setSize(switchButton, 40, 40);
                } else {
                    size.setSize(switchButton, 0, 0);
                }

                size.setHeight(relLay_sum_nib, 40);
                size.setHeightAndTextSize(txtTitle1, 40, 16);

                imageView.getLayoutParams().height = size.scale(40);
                // Eight 22-unit columns, matching the layer insets in drawIndicators.
                imageView.getLayoutParams().width = size.scale(22) * 8;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Rows below the custom count are custom forecasts and get the delete icon. The others
            // get an on/off switch.
            if (splitDataGlobal.length > position) {
                size.setPaddingSymmetric(holder.switchButton, 10);
            } else {
                size.setPaddingSymmetric(holder.switchButton, 3);
            }

            if (splitDataGlobal.length > position) {
                holder.switchButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_delete_custom_forecast_white));
            } else {
                // A row's kept index minus the custom count gives its name-order index. With two
                // custom rows, kept index 5 maps to fishVisibilityArray[3].
                holder.switchButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), (fishVisibilityArray[numeric.get(position) - splitDataGlobal.length] == 1) ? R.drawable.ic_white_switch_on : R.drawable.ic_white_switch_off));
            }
            holder.switchButton.setOnClickListener(v1 -> {
                if (splitDataGlobal.length > position) {
                    // Ignores the tap while a delete dialog is already showing, so no second
                    // dialog opens over it.
                    if (dialogDeleteCustomForecast != null && dialogDeleteCustomForecast.isShowing()) return;

                    utils.vibrate();
                    deleteCustomForecastConfirm(position);
                } else {
                    utils.vibrate();
                    // Flips the fish's flag, updates the icon and saves all flags in the
                    // ALL_CHECKED format.
                    fishVisibilityArray[numeric.get(position) - splitDataGlobal.length] = ((fishVisibilityArray[numeric.get(position) - splitDataGlobal.length] == 1) ? 0 : 1);
                    holder.switchButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), (fishVisibilityArray[numeric.get(position) - splitDataGlobal.length] == 1) ? R.drawable.ic_white_switch_on : R.drawable.ic_white_switch_off));
                    StringBuilder fish_allchecked = new StringBuilder(String.valueOf(fishVisibilityArray[0]));
                    for (int l = 1; l < fishParameters.length(); l++) {
                        fish_allchecked.append(":").append(fishVisibilityArray[l]);
                    }
                    storageManager.save(StorageManager.Keys.ALL_CHECKED, fish_allchecked.toString());
                    // In mode 1 the lists are rebuilt so a fish just hidden drops out of every
                    // page.
                    if (visibilityMode == 1) {
                        initializeArrayList();
                        for (int k = 0; k < adapterRecyclerView.length; k++) {
                            adapterRecyclerView[k] = new MyRecyclerViewAdapter(getApplicationContext(), fishNamesList, fishBitesList, fishNumericList, k);
                        }
                    }
                    mAppSectionsPagerAdapter.notifyDataSetChanged();
                }
            });

            holder.txtTitle1.setText(name.get(position));

            // Even rows are transparent and odd rows gray, which gives alternating row shading.
            holder.relLay_sum_nib.setBackgroundResource((position % 2 == 0) ? R.color.transparent : R.color.gray35);

            drawIndicators(holder.imageView, position, sectionIndex, bite);
        }

        @Override
        public int getItemCount() {
            return name.size();
        }
    }

    /**
     * Records the first visible row whenever a list stops scrolling, into the static viewScrolling
     * that every page reads.
     */
    static class CustomScrollListener extends RecyclerView.OnScrollListener {

        public CustomScrollListener() {
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (linearLayoutManager != null) {
                        viewScrolling = linearLayoutManager.findFirstVisibleItemPosition();
                    } else {
                        viewScrolling = 0;
                    }
                    break;
            }
        }
    }

    /**
     * Static nested fragment, so it reaches the activity only through static fields:
     * adapterRecyclerView, sepTimeMinutes, mViewPager and viewScrolling.
     */
    public static class DummySectionFragment extends Fragment {

        static final String ARG_SECTION_NUMBER = "section_number";

        public DummySectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View textView_v = inflater.inflate(R.layout.summarynibble_listview, container, false);
            // Section number 0-4, set by AppSectionsPagerAdapter.getItem.
            int numberSection = getArguments().getInt(ARG_SECTION_NUMBER);

            Size size1 = new Size(requireContext());

            TimeHelper timeHelper1 = new TimeHelper(getContext());

            TextView textView_type_sum = textView_v.findViewById(R.id.textView_type_sum);
            TextView[] textView;
            textView = new TextView[]{textView_v.findViewById(R.id.textView1), textView_v.findViewById(R.id.textView2), textView_v.findViewById(R.id.textView3),
                    textView_v.findViewById(R.id.textView4), textView_v.findViewById(R.id.textView5), textView_v.findViewById(R.id.textView6),
                    textView_v.findViewById(R.id.textView7), textView_v.findViewById(R.id.textView8)};

            RecyclerView recyclerView = textView_v.findViewById(R.id.recyclerView);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            try {
                recyclerView.setAdapter(adapterRecyclerView[numberSection]);
            } catch (Exception ignored) {
            }

            for (int k = 0; k < 8; k++) {
                size1.setSizeAndTextSize(textView[k], 22, 22, 15);
                // Column headers are the slot times of this page: section 1 shows slots 9 to 16.
                textView[k].setText(timeHelper1.minutesOfDayToHour12_24(sepTimeMinutes[k + 1 + 8 * numberSection]));
            }

            size1.setHeightAndTextSize(textView_type_sum, 22, 16);
            textView_type_sum.setText(getResources().getString(R.string.fishType));

            recyclerView.addOnScrollListener(new CustomScrollListener());

            final LinearSmoothScroller linearSmoothScroller =
                    new LinearSmoothScroller(recyclerView.getContext()) {
                        // SNAP_TO_START brings the target row to the top of the list.
                        @Override protected int getVerticalSnapPreference() {
                            return LinearSmoothScroller.SNAP_TO_START;
                        }

                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // Milliseconds per pixel; this small value makes the scroll near
                            // instant.
                            return 0.001f;
                        }
                    };

            // When a page is selected, this page's list scrolls to the shared row so all pages
            // stay on the same fish. Each fragment created adds its own listener to the shared
            // pager.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    linearSmoothScroller.setTargetPosition(viewScrolling);
                    try {
                        linearLayoutManager.startSmoothScroll(linearSmoothScroller);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            return textView_v;
        }
    }

    /**
     * Supplies the five day pages, one per section of eight slots.
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        private AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new DummySectionFragment();
            Bundle args = new Bundle();
            args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, i);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page is reported as POSITION_NONE, so after notifyDataSetChanged no existing
            // page is kept as current. Fresh fragments then bind the replaced adapters.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from sep_date: "now" for page 0, then the four dates from the intent.
            return sep_date[position];
        }
    }

}
