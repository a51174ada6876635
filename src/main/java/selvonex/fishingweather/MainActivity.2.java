package selvonex.fishingweather;

import android.location.LocationManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import selvonex.fishingweather.customViewPager.FragmentPagerAdapter;
import selvonex.fishingweather.customViewPager.PagerTitleStrip;
import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.IconRemake;
import selvonex.fishingweather.utils.Size;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private double pressureCorrectionFactorPrevious;
    private String ownFishingForecastSplitPrevious;
    private StorageManager storageManager;
    private ConstraintLayout constraintLayout;
    private DrawerLayout drawerLayout;
    private ListView listViewSlidingMenuLeft, listViewSlidingMenuRight;
    private SlidingMenuAdapter adapterSlidingMenuLeft;
    private SlidingMenuAdapter1 adapterSlidingMenuRight;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private ImageView[] imageViewCurrentWeather;
    private TextView[] textViewCurrentWeather;
    private final int[] unitsChangesBefore;
    private int pressureSensor, pressureSensorPrevious, weatherInformerPrevious;
    private AutoCompleteTextView editTextCity;
    private TextView textViewCity, textViewRegion, textViewTemperature, textViewLastUpdate, textViewWaves, textViewArchive;
    private ImageView weatherImage, imageViewFishNibble;
    private final int[] geomagneticStorm;
    private Toolbar toolbar;
    private Size size;
    private IconRemake iconRemake;
    private PagerTabStripAdapter pagerTabStripAdapter;
    private static ViewPager mViewPager;
    private List<ItemSlideMenu1> listSlidingMenuRight;
    private String nibbleFactorsCheckArray_before;
    private final String[] date;
    private String[] ownFishingForecastSplit, fishArrayWithCustom;
    private String[][] sortingFish;
    private int[] enabledFish;
    private boolean isSearchViewsActive, listViewExpandStatusLiterature, listViewExpandStatusHelpAndContact;

    private FishParameters fishParameters;
    private FishMethods fishMethods;
    private Geomagnetic geomagnetic;
    private LocationManager locationManager;

    public static class PagerTabStripAdapter extends FragmentPagerAdapter {

        private final MainActivity activity;

        /**
         * Holds the activity to read its current mode and title arrays on each call, so titles and
         * page count follow whatever the activity holds when the pager asks.
         */
        private PagerTabStripAdapter(FragmentManager fm, MainActivity activity) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int pos) {
            // Each page gets only its index under the key "fragmetNumber"; the fragment reads that
            // exact spelling, so the key must not be renamed on one side only.
            Fragment f = new ViewPagerFragment();
            Bundle b = new Bundle();
            b.putInt("fragmetNumber", pos);
            f.setArguments(b);
            return f;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // Titles come from the same source as getCount: five forecast days from date unless
            // wavesFragment is 1, then dataForTitle, which must hold at least archiveDaysNumber
            // entries.
            if (activity.wavesFragment != 1) return activity.date[pos];
            else return activity.dataForTitle[pos];
        }

        @Override
        public int getCount() {
            if (activity.wavesFragment != 1) return 5;
            else return activity.archiveDaysNumber;
        }

        // POSITION_NONE: pages are always recreated on notifyDataSetChanged
        @Override
        public int getItemPosition(Object object) {
            // -2 is the value of POSITION_NONE, so the pager treats every existing page as gone
            // and rebuilds it after notifyDataSetChanged, picking up new titles and counts.
            return -2;
        }
    }

    /**
     * Loads stored settings, finds and sizes the main views, and builds both drawers. It must run
     * after storageManager, fishParameters, size and iconRemake are created, and after the content
     * view with these ids is set.
     */
    private void resizeAndInitializeViews(){
        // Marks all 41 geomagnetic slots as 1 before any data arrives; the array must have at
        // least 41 elements or this throws.
        for (int i = 0; i < 41; i++) geomagneticStorm[i]=1;

        enabledFish = new int[fishParameters.length()];
        sortingFish = fishParameters.sortFishByName();

        // An empty stored string would split into one empty entry, so it is mapped to a
        // zero-length array instead. Custom forecasts are separated by "%%%".
        if (!storageManager.load(StorageManager.Keys.ownFishForecast).isEmpty())
            ownFishingForecastSplit = storageManager.load(StorageManager.Keys.ownFishForecast).split("%%%");
        else ownFishingForecastSplit = new String[]{};

        // One slot per built-in fish, one per custom forecast, plus one extra. For example 30 fish
        // and 2 custom forecasts give 33 slots.
        fishArrayWithCustom = new String[fishParameters.length() + ownFishingForecastSplit.length + 1];
        // The values from here down are snapshots taken at startup, kept so later code can tell
        // whether the stored settings changed since then.
        weatherInformerPrevious =  storageManager.loadInt(StorageManager.Keys.b8);
        pressureCorrectionFactorPrevious = storageManager.loadDouble(StorageManager.Keys.b4);
        pressureSensorPrevious = storageManager.loadInt(StorageManager.Keys.pressureSensor);
        nibbleFactorsCheckArray_before = storageManager.load(StorageManager.Keys.nibble_factors);
        ownFishingForecastSplitPrevious = storageManager.load(StorageManager.Keys.ownFishForecast);
        // Unit indexes are fixed: 0 pressure, 1 wind, 2 temperature, 3 time, 4 height, 5 date.
        // unitsChangesBefore needs at least six slots.
        unitsChangesBefore[0] = storageManager.loadInt(StorageManager.Keys.unit_pres);
        unitsChangesBefore[1] = storageManager.loadInt(StorageManager.Keys.unit_wind);
        unitsChangesBefore[2] = storageManager.loadInt(StorageManager.Keys.unit_temp);
        unitsChangesBefore[3] = storageManager.loadInt(StorageManager.Keys.unit_time);
        unitsChangesBefore[4] = storageManager.loadInt(StorageManager.Keys.unit_height);
        unitsChangesBefore[5] = storageManager.loadInt(StorageManager.Keys.unit_date);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        constraintLayout = findViewById(R.id.constraintLayout);
        drawerLayout = findViewById(R.id.drawer_layout);
        PagerTitleStrip pagerTS = findViewById(R.id.pagerTitleStrip);
        listViewSlidingMenuLeft = findViewById(R.id.slidingMenuLeft);
        listViewSlidingMenuRight = findViewById(R.id.slidingMenuRight);
        weatherImage = findViewById(R.id.imageViewWeather);
        imageViewFishNibble = findViewById(R.id.biting).findViewById(R.id.imageView2);
        textViewWaves = findViewById(R.id.textViewWaves);
        // Slots 0 to 9 follow the same order as imageViewCurrentWeather and the ids icon table
        // below; slot 10 is the description and has no icon.
        textViewCurrentWeather = new TextView[11];
        textViewCurrentWeather[0] = findViewById(R.id.date).findViewById(R.id.textView);
        textViewCurrentWeather[1] = findViewById(R.id.pressure).findViewById(R.id.textView);
        textViewCurrentWeather[2] = findViewById(R.id.wind).findViewById(R.id.textView);
        textViewCurrentWeather[3] = findViewById(R.id.sun).findViewById(R.id.textView);
        textViewCurrentWeather[4] = findViewById(R.id.moon).findViewById(R.id.textView);
        textViewCurrentWeather[5] = findViewById(R.id.geomagnetic).findViewById(R.id.textView);
        textViewCurrentWeather[6] = findViewById(R.id.humidity).findViewById(R.id.textView);
        textViewCurrentWeather[7] = findViewById(R.id.cloudiness).findViewById(R.id.textView);
        textViewCurrentWeather[8] = findViewById(R.id.biting).findViewById(R.id.textView);
        textViewCurrentWeather[9] = findViewById(R.id.fish).findViewById(R.id.textView);
        textViewCurrentWeather[10] = findViewById(R.id.textViewDescription);
        imageViewCurrentWeather = new ImageView[10];
        imageViewCurrentWeather[0] = findViewById(R.id.date).findViewById(R.id.imageView);
        imageViewCurrentWeather[1] = findViewById(R.id.pressure).findViewById(R.id.imageView);
        imageViewCurrentWeather[2] = findViewById(R.id.wind).findViewById(R.id.imageView);
        imageViewCurrentWeather[3] = findViewById(R.id.sun).findViewById(R.id.imageView);
        imageViewCurrentWeather[4] = findViewById(R.id.moon).findViewById(R.id.imageView);
        imageViewCurrentWeather[5] = findViewById(R.id.geomagnetic).findViewById(R.id.imageView);
        imageViewCurrentWeather[6] = findViewById(R.id.humidity).findViewById(R.id.imageView);
        imageViewCurrentWeather[7] = findViewById(R.id.cloudiness).findViewById(R.id.imageView);
        imageViewCurrentWeather[8] = findViewById(R.id.biting).findViewById(R.id.imageView);
        imageViewCurrentWeather[9] = findViewById(R.id.fish).findViewById(R.id.imageView);
        textViewTemperature = findViewById(R.id.textViewTemperature);
        textViewLastUpdate = findViewById(R.id.textViewLastUpdate);
        textViewArchive = findViewById(R.id.textViewArchive);
        toolbar = new CustomToolbar(this).mainToolbar(getSupportActionBar(), constraintLayout);
        pagerTabStripAdapter = new PagerTabStripAdapter(getSupportFragmentManager(), this);
        mViewPager = findViewById(R.id.pager);
        // Resize
        size.setInsetsMargin(listViewSlidingMenuLeft);
        size.setInsetsMargin(listViewSlidingMenuRight);
        // These views live inside the custom toolbar, so they are looked up there and only after
        // the toolbar is built.
        editTextCity = toolbar.findViewById(R.id.editTextCity);
        textViewCity = toolbar.findViewById(R.id.textViewCity);
        textViewRegion = toolbar.findViewById(R.id.textViewRegion);
        size.setMarginLeft(imageViewFishNibble, 36);
        int[] ids = {
                R.drawable.ic_calendar_white,
                R.drawable.ic_pressure,
                R.drawable.ic_wind_speed,
                R.drawable.ic_sun,
                R.drawable.ic_moon_icon6,
                R.drawable.ic_geomagnetic,
                R.drawable.ic_humidity,
                R.drawable.ic_cloudiness,
                R.drawable.ic_biting,
                R.drawable.ic_choose_fish
        };
        // ids must stay the same length and order as imageViewCurrentWeather, or icons shift rows
        // or the index runs past the end.
        for (int i = 0; i<imageViewCurrentWeather.length; i++) imageViewCurrentWeather[i].setImageResource(ids[i]);
        // Every text view except the last gets the row size; the last is the description, which is
        // sized and padded separately just below.
        for (int i = 0; i<textViewCurrentWeather.length-1; i++) size.setTextSize(textViewCurrentWeather[i], 15.7f);
        size.setTextSize(textViewCurrentWeather[textViewCurrentWeather.length-1], 13.345f);
        size.setPadding(textViewCurrentWeather[textViewCurrentWeather.length-1], 5, 0, 5, 0);
        size.setTextSize(textViewTemperature, 26);
        size.setPaddingRight(textViewTemperature, 5);
        for (ImageView image : imageViewCurrentWeather) iconRemake.iconResizeMainFrame(image);
        size.setHeightAndTextSize(textViewLastUpdate, 22, 13);
        size.setWidth(weatherImage, 80);
        size.setSize(imageViewFishNibble, 16, 75);
        size.setHeightAndTextSize(textViewWaves, 44, 14);
        size.setMarginTop(textViewWaves, -11);
        size.setMarginTop(mViewPager, 2);
        pagerTS.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.textScale(14));
        size.setHeight(pagerTS, 22);
        pagerTS.setGravity(Gravity.BOTTOM);
        size.setWidth(listViewSlidingMenuLeft, 270);
        size.setWidth(listViewSlidingMenuRight, 230);
        // Line spacing grows with the screen aspect ratio, clamped to 0.85..1.1
        float aspectRatio = size.aspectRatio;
        float lineQuantity;
        // For example an aspect ratio of 2.0 gives 0.85 + 0.2/2 = 0.95. At 1.8 and 2.3 the formula
        // meets the clamp values, so there is no jump.
        if (aspectRatio < 1.8) lineQuantity = 0.85f; else if (aspectRatio > 2.3) lineQuantity = 1.1f; else lineQuantity = 0.85f+(aspectRatio-1.8f)/2;
        for (TextView text : textViewCurrentWeather) text.setLineSpacing(0, lineQuantity);
        size.setTextSize(textViewArchive,15.7f);
        // The archive text is spaced 20% wider than the weather rows, for example 0.95 × 1.2 =
        // 1.14.
        textViewArchive.setLineSpacing(0, lineQuantity*1.2f);

        // Initialize
        String[] items = {
                getString(R.string.activitySummaryNibble),
                getString(R.string.activityGraphs),
                getString(R.string.activityMap),
                getString(R.string.activityMoonPhase),
                getString(R.string.activityRSS),
                getString(R.string.activityLiterature),
                getString(R.string.activityFishBook),
                getString(R.string.activityFishingRod),
                getString(R.string.activityFishingReel),
                getString(R.string.activityLine),
                getString(R.string.activityVobler),
                getString(R.string.activitySpoon),
                getString(R.string.activityBobber),
                getString(R.string.activityHook),
                getString(R.string.activityKnots),
                getString(R.string.activitySettings),
                getString(R.string.activityHelpAndContact),
                getString(R.string.activityGuide),
                getString(R.string.activityAboutUs),
                getString(R.string.contactUs)
        };
        // Icon array for our ListView
        int[] icons = {
                R.drawable.ic_summary_nibble,
                R.drawable.ic_graphs,
                R.drawable.ic_map,
                R.drawable.ic_calendar,
                R.drawable.ic_rss,
                R.drawable.ic_literature,
                R.drawable.ic_fish_book,
                R.drawable.ic_rod,
                R.drawable.ic_fish_reel,
                R.drawable.ic_fishingline,
                R.drawable.ic_vobler,
                R.drawable.ic_spoon,
                R.drawable.ic_bobber,
                R.drawable.ic_hook,
                R.drawable.ic_knot,
                R.drawable.ic_settings,
                R.drawable.ic_help_black,
                R.drawable.ic_guide,
                R.drawable.ic_app_info,
                R.drawable.ic_message
        };
        // Create a List from String Array elements
        List<ItemSlideMenu> list = new ArrayList<>();
        // icons and items are paired by index and must stay the same length and order; the click
        // handler also relies on these positions.
        for (int i = 0; i < items.length; i++) list.add(new ItemSlideMenu(icons[i], items[i]));
        adapterSlidingMenuLeft = new SlidingMenuAdapter(this, list);
        listViewSlidingMenuLeft.setAdapter(adapterSlidingMenuLeft);
        listViewSlidingMenuLeft.setOnItemClickListener((parent, view, position, id) -> {
            listViewSlidingMenuLeft.setItemChecked(position, true);
            MenuClickItem(position);
            // Positions 5 (literature) and 16 (help and contact) keep the drawer open; they match
            // the expand flags reset when the drawer closes.
            if (position != 5 && position != 16) drawerLayout.closeDrawer(listViewSlidingMenuLeft);
        });

        // The right drawer starts empty; listSlidingMenuRight is filled later, and the adapter
        // shows whatever that list holds.
        listSlidingMenuRight = new ArrayList<>();
        adapterSlidingMenuRight = new SlidingMenuAdapter1(this, listSlidingMenuRight);
        listViewSlidingMenuRight.setAdapter(adapterSlidingMenuRight);
        listViewSlidingMenuRight.setOnItemClickListener((parent, view, position, id) -> {
            listViewSlidingMenuRight.setItemChecked(position, true);
            MenuClickFish(position);
        });

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_opened, R.string.drawer_closed) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                // Only the left drawer at START swaps the menu icon to a back arrow; opening the
                // right drawer leaves it as is.
                if (drawerLayout.isDrawerOpen(Gravity.START)) ((ImageView)toolbar.findViewById(R.id.actionbar_menu)).setImageResource(R.drawable.ic_back);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
                // The menu icon is restored only when the left drawer is closed and no search is
                // active, so a search keeps its own icon.
                if (!drawerLayout.isDrawerOpen(Gravity.START) && !isSearchViewsActive) ((ImageView)toolbar.findViewById(R.id.actionbar_menu)).setImageResource(R.drawable.ic_super_menu);
                listViewExpandStatusLiterature = false;
                listViewExpandStatusHelpAndContact = false;
                // Closing collapses any expanded sections, then reattaches the adapter if it was
                // removed, or refreshes it so the collapsed state shows.
                if (listViewSlidingMenuLeft.getAdapter() == null) listViewSlidingMenuLeft.setAdapter(adapterSlidingMenuLeft); else adapterSlidingMenuLeft.notifyDataSetChanged();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                invalidateOptionsMenu();
                // State 1 is dragging: as soon as the user starts to drag a drawer, the fish
                // visibility is rechecked if the stored custom forecasts differ from the snapshot
                // taken at startup.
                if (newState == 1 && !ownFishingForecastSplitPrevious.equals(storageManager.load(StorageManager.Keys.ownFishForecast))) {
                    fishMethods.checkFishVisible();
                }
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
    }
}
