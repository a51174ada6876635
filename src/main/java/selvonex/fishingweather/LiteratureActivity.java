/*
 * Shows one of nine reference screens, picked by the "LiteratureSelection" intent extra: a fish
 * list with a detail view (0), plain text pages (1–7), or a three-tab knot pager with a detail
 * view (8). onCreate switches the locale and theme, lets initializeLayout inflate the matching
 * layout and gather its heading and content TextViews into tVTitle and tV, then restores the
 * locale and styles every text view from stored settings through setTextSize. The fish and knot
 * screens swap their list for a shared scrollView, and both the back callback and onClickBack
 * close that view before they finish the activity. Toolbar handlers open a contents menu that
 * scrolls to a heading, toggle the stored background, and step the stored text size, line spacing
 * and contrast, reapplying each change at once.
 */
package selvonex.fishingweather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import selvonex.fishingweather.customViewPager.FragmentPagerAdapter;
import selvonex.fishingweather.customViewPager.PagerTitleStrip;
import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.ChooseBackground;
import selvonex.fishingweather.specialUtils.CustomToast;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.PopupMenuHelper;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Size;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.Units;
import selvonex.fishingweather.utils.Utils;

import java.util.Objects;

import java.util.Locale;

/**
 * Activity whose layout and live fields depend on infoLit: listView, iV1, sortingFish, fishData
 * and fishStrings are only filled for section 0, and viewPager, imageView, horizontal_line and the
 * knot arrays only for section 8.
 */
public class LiteratureActivity extends AppCompatActivity {
    /**
     * Section index read from the intent, 0 when the extra is absent. It picks the layout, the
     * toolbar anchor and the back behaviour, and indexes titleName, which has nine entries, so the
     * valid range is 0–8.
     */
    int infoLit;
    /**
     * popupOpen stops a second popup from opening while one is showing; it is set just before
     * show() and cleared by each popup's dismiss listener. hideBars records the double-tap
     * full-screen state so later visibility changes can hide the toolbar again.
     */
    private boolean popupOpen = false, hideBars = false;

    /**
     * doubleClick counts taps inside a 250 ms window. fishClickPositionGlobal holds the fish index
     * of the last tapped row in fishParameters order, not its position in the sorted list.
     */
    private int doubleClick = 0, fishClickPositionGlobal = 0;
    private FishParameters fishParameters;
    /**
     * fishStrings has one row per fish with detail texts that line up with fishStringTitle;
     * fishData holds the preview columns per fish; sortingFish rows are in display order, and
     * column 1 holds the fish index as a string.
     */
    private String[][] fishStrings, fishData, sortingFish;
    private String[] fishStringTitle;
    /**
     * Heading and content views of the current layout, filled by initializeLayout. For knots both
     * arrays are empty, so the styling loops skip them and the contents menu is refused.
     */
    private TextView[] tV, tVTitle;
    private ListView listView;
    private ImageView imageView, iV1;
    private View horizontal_line;
    View parentViewBackground;
    private Utils utils;
    private StorageManager storageManager;
    private Size size;
    private Converter converter;
    /**
     * Base sizes handed to size.setTextSizeLit. textSizeContent also drives the font size shown in
     * the settings menu and the 8–44 limits used to step it.
     */
    final int textSizeTitle=24, textSizeContent = 18;
    String[] titleName, sectionTitle;
    /**
     * One string array per knot: index 0 is the name and index 1 the strength, shown with a
     * percent sign. The knotsDrawable rows run in parallel, with the full image at 0 and the small
     * one at 1. Sets 1, 2 and 3 serve pager sections 0, 1 and 2.
     */
    String[][] knotsData1, knotsData2, knotsData3;
    private ViewPager viewPager;
    private PopupMenuHelper popupMenuHelper;
    private ScrollView scrollView;
    int[][] knotsDrawable1, knotsDrawable2, knotsDrawable3;
    /**
     * Static so that the static ViewPagerFragments can reach an adapter by section number without
     * holding the activity. It is only filled when infoLit is 8.
     */
    private static final RecyclerViewKnots[] recyclerViewKnots = new RecyclerViewKnots[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: setTextStyleAndLanguage, initializeLayout and the adapters all use
        // storageManager, fishParameters and size.
        initializeClasses();
        Intent intent = getIntent();
        infoLit = intent.getIntExtra("LiteratureSelection", 0);

        // Switches the locale and picks the theme before initializeLayout calls setContentView, so
        // strings and style apply to the inflated layout. It returns the locale that was active
        // before the switch.
        Locale current = setTextStyleAndLanguage();
        initializeLayout();
        // The locale saved earlier is handed back only after the layout, titleName and the section
        // texts have been loaded.
        new ChangeLocale(this).changePrevious(current);
        // Every section layout is expected to contain R.id.scrollView, since the back logic, the
        // contents menu and the toolbar setup all use it.
        scrollView = findViewById(R.id.scrollView);

        // For knots tV is empty, so this call has nothing to work on.
        new TextRemake(this).deleteFantomSpace(tV);
        // The toolbar is anchored to the same view that initializeLayout chose as
        // parentViewBackground: frameLayout for fish, relativeLayout for knots, and the scrollView
        // for sections 1–7. All three branches pass the same four icons and the section title.
        if (infoLit == 0) new CustomToolbar(this).icons3(getSupportActionBar(), findViewById(R.id.frameLayout), R.drawable.ic_back, R.drawable.ic_settings_white, R.drawable.ic_black_background, R.drawable.ic_search_content, titleName[infoLit]);
        else if (infoLit == 8) new CustomToolbar(this).icons3(getSupportActionBar(), findViewById(R.id.relativeLayout), R.drawable.ic_back, R.drawable.ic_settings_white, R.drawable.ic_black_background, R.drawable.ic_search_content, titleName[infoLit]);
        else new CustomToolbar(this).icons3(getSupportActionBar(), scrollView, R.drawable.ic_back, R.drawable.ic_settings_white, R.drawable.ic_black_background, R.drawable.ic_search_content, titleName[infoLit]);
        // Scroll bar thickness is the base value 3 run through size.scale, the same value the
        // lists use.
        scrollView.setScrollBarSize(size.scale(3));

        // Needs parentViewBackground, so it has to come after initializeLayout.
        setSavedParameters();
        // First styling pass; the settings menu calls it again after every change.
        setTextSize();

        // Double-tap toggle. The first tap sets the count to 1 and posts a reset after 250 ms. A
        // second tap before the reset sees 2, clears the count and flips hideBars. A second tap
        // after the reset starts again at 1, so two slow taps do nothing.
        findViewById(R.id.linearLayout).setOnClickListener(view -> {
            Runnable r;
            r = () -> doubleClick = 0;
            doubleClick++;
            // A new reset is posted for each first tap and runs on the looper of the thread that
            // creates the Handler here, which is the main thread.
            if (doubleClick == 1) new Handler().postDelayed(r, 250);
            else if (doubleClick == 2) {
                doubleClick = 0;
                utils.vibrate();
                if (hideBars) {
                    hideBars = false;
                    new CustomToolbar(this).hideShow(getSupportActionBar(), false);
                    // Clearing the flags brings the navigation bar back together with the toolbar.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else {
                    hideBars = true;
                    new CustomToolbar(this).hideShow(getSupportActionBar(), true);
                    // Hides navigation in sticky immersive mode, so a swipe shows the bars only
                    // briefly and they hide again.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });

        // Same decision as onClickBack, so the two must be changed together. On the fish or knot
        // screen, a visible scrollView means the detail view is open, and back returns to the list
        // with the section title. Otherwise the activity closes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                utils.vibrate();
                // For sections 1–7 the scrollView is the whole content and is always visible, but
                // infoLit rules these cases out, so back finishes there.
                if (infoLit == 0 && scrollView.getVisibility() == View.VISIBLE)
                    setFishInfoVisibility(false, titleName[infoLit]);
                else if (infoLit == 8 && scrollView.getVisibility() == View.VISIBLE)
                    setKnotsInfoVisibility(false, titleName[infoLit]);
                else {
                    finish();
                    // Called right after finish so the exit uses the app's own animation pair.
                    overridePendingTransition(R.anim.animation1, R.anim.animation2);
                }
            }
        });
    }

    /**
     * Builds the helpers once per activity, each bound to this context.
     */
    public void initializeClasses() {
        storageManager = new StorageManager(this);
        size = new Size(this);
        utils = new Utils(this);
        converter = new Converter();
        fishParameters = new FishParameters(this);
        popupMenuHelper = new PopupMenuHelper(this);
    }

    /**
     * Selects and inflates the section layout, sets parentViewBackground and fills tVTitle and tV
     * in layout order. The counts differ per section (14 and 14 for section 1, 5 headings and 9
     * texts for section 2), and setTextSize and onClickImage3 simply loop over whatever was
     * collected.
     */
    public void initializeLayout() {
        // Order must match infoLit, from 0 for the fish book to 8 for knots. The entry is used as
        // the toolbar title and is restored when a detail view closes.
        titleName = new String[]{getString(R.string.activityFishBook), getString(R.string.activityFishingRod), getString(R.string.activityFishingReel),
                getString(R.string.activityLine), getString(R.string.activityVobler), getString(R.string.activitySpoon),
                getString(R.string.activityBobber), getString(R.string.activityHook), getString(R.string.activityKnots)};
        switch (infoLit) {
            case 0:
                setContentView(R.layout.fishbook_activity);
                parentViewBackground = findViewById(R.id.frameLayout);
                // Display order of the list: the row at position p shows the fish whose index is
                // sortingFish[p][1].
                sortingFish = fishParameters.sortFishByName();
                fishData = fishParameters.fishPreviewData();
                // Five headings for the five detail views; setChooseFishInfo pairs
                // fishStringTitle[i] with fishStrings[fish][i].
                fishStringTitle = new String[]{getString(R.string.appearance), getString(R.string.nutrition), getString(R.string.lifestyle),
                        getString(R.string.breeding), getString(R.string.fishingFeatures)};
                tVTitle = new TextView[]{findViewById(R.id.tVTitle1), findViewById(R.id.tVTitle2), findViewById(R.id.tVTitle3), findViewById(R.id.tVTitle4), findViewById(R.id.tVTitle5)};
                tV = new TextView[]{findViewById(R.id.tV1), findViewById(R.id.tV2), findViewById(R.id.tV3), findViewById(R.id.tV4), findViewById(R.id.tV5)};
                iV1 = findViewById(R.id.iV1);
                // The detail image takes seven eighths of the screen width; on a 1080 px wide
                // screen that is 1080 * 7 / 8 = 945 px.
                iV1.getLayoutParams().width = size.getScreenWidth() * 7 / 8;
                listView = findViewById(R.id.listView);
                // The array holds fishParameters.length() null entries and only sets the row
                // count; getView takes all of its content from sortingFish and fishData.
                CustomList adapter = new CustomList(this, new String[fishParameters.length()]);
                listView.setAdapter(adapter);
                listView.setScrollBarSize(size.scale(3));
                break;
            case 1:
                setContentView(R.layout.fishingrod_activity);
                parentViewBackground = findViewById(R.id.scrollView);
                tV = new TextView[]{findViewById(R.id.tV1), findViewById(R.id.tV2), findViewById(R.id.tV3), findViewById(R.id.tV4), findViewById(R.id.tV5),
                        findViewById(R.id.tV6), findViewById(R.id.tV7), findViewById(R.id.tV8), findViewById(R.id.tV9), findViewById(R.id.tV10),
                        findViewById(R.id.tV11), findViewById(R.id.tV12), findViewById(R.id.tV13), findViewById(R.id.tV14)};
                tVTitle = new TextView[]{findViewById(R.id.tVTitle1), findViewById(R.id.tVTitle2), findViewById(R.id.tVTitle3), findViewById(R.id.tVTitle4),
                        findViewById(R.id.tVTitle5), findViewById(R.id.tVTitle6), findViewById(R.id.tVTitle7), findViewById(R.id.tVTitle8),
                        findViewById(R.id.tVTitle9), findViewById(R.id.tVTitle10), findViewById(R.id.tVTitle11), findViewById(R.id.tVTitle12),
                        findViewById(R.id.tVTitle13), findViewById(R.id.tVTitle14)};
                break;
            case 2:
                setContentView(R.layout.fishingreel_activity);
                parentViewBackground = findViewById(R.id.scrollView);
                tV = new TextView[]{findViewById(R.id.tV1), findViewById(R.id.tV2), findViewById(R.id.tV3), findViewById(R.id.tV4), findViewById(R.id.tV5),
                        findViewById(R.id.tV6), findViewById(R.id.tV7), findViewById(R.id.tV8), findViewById(R.id.tV9)};
                // Fewer headings than text blocks here, so the contents menu lists only these five
                // headings.
                tVTitle = new TextView[]{findViewById(R.id.tVTitle1), findViewById(R.id.tVTitle2), findViewById(R.id.tVTitle3), findViewById(R.id.tVTitle4),
                        findViewById(R.id.tVTitle5)};
                break;
            case 3:
                setContentView(R.layout.line_activity);
                parentViewBackground = findViewById(R.id.scrollView);
                tV = new TextView[]{findViewById(R.id.tV1), findViewById(R.id.tV2), findViewById(R.id.tV3), findViewById(R.id.tV4), findViewById(R.id.tV5),
                        findViewById(R.id.tV6), findViewById(R.id.tV7), findViewById(R.id.tV8), findViewById(R.id.tV9)};
                tVTitle = new TextView[]{findViewById(R.id.tVTitle1), findViewById(R.id.tVTitle2), findViewById(R.id.tVTitle3), findViewById(R.id.tVTitle4),
                        findViewById(R.id.tVTitle5), findViewById(R.id.tVTitle6), findViewById(R.id.tVTitle7), findViewById(R.id.tVTitle8),
                        findViewById(R.id.tVTitle9)};
                break;
            case 4:
                setContentView(R.layout.vobler_activity);
                parentViewBackground = findViewById(R.id.scrollView);
                tV = new TextView[]{findViewById(R.id.tV1), findViewById(R.id.tV2), findViewById(R.id.tV3), findViewById(R.id.tV4), findViewById(R.id.tV5),
                        findViewById(R.id.tV6), findViewById(R.id.tV7), findViewById(R.id.tV8), findViewById(R.id.tV9), findViewById(R.id.tV10),
                        findViewById(R.id.tV11), findViewById(R.id.tV12), findViewById(R.id.tV13), findViewById(R.id.tV14), findViewById(R.id.tV15),
                        findViewById(R.id.tV16), findViewById(R.id.tV17)};
                tVTitle = new TextView[]{findViewById(R.id.tVTitle1), findViewById(R.id.tVTitle2), findViewById(R.id.tVTitle3), findViewById(R.id.tVTitle4),
                        findViewById(R.id.tVTitle5), findViewById(R.id.tVTitle6), findViewById(R.id.tVTitle7), findViewById(R.id.tVTitle8),
                        findViewById(R.id.tVTitle9), findViewById(R.id.tVTitle10), findViewById(R.id.tVTitle11), findViewById(R.id.tVTitle12),
                        findViewById(R.id.tVTitle13), findViewById(R.id.tVTitle14), findViewById(R.id.tVTitle15), findViewById(R.id.tVTitle16),
                        findViewById(R.id.tVTitle17)};
                break;
            case 5:
                setContentView(R.layout.spoon_activity);
                parentViewBackground = findViewById(R.id.scrollView);
                tV = new TextView[]{findViewById(R.id.tV1), findViewById(R.id.tV2), findViewById(R.id.tV3), findViewById(R.id.tV4), findViewById(R.id.tV5),
                        findViewById(R.id.tV6), findViewById(R.id.tV7), findViewById(R.id.tV8), findViewById(R.id.tV9), findViewById(R.id.tV10),
                        findViewById(R.id.tV11), findViewById(R.id.tV12), findViewById(R.id.tV13)};
                tVTitle = new TextView[]{findViewById(R.id.tVTitle1), findViewById(R.id.tVTitle2), findViewById(R.id.tVTitle3), findViewById(R.id.tVTitle4),
                        findViewById(R.id.tVTitle5), findViewById(R.id.tVTitle6), findViewById(R.id.tVTitle7), findViewById(R.id.tVTitle8),
                        findViewById(R.id.tVTitle9), findViewById(R.id.tVTitle10), findViewById(R.id.tVTitle11), findViewById(R.id.tVTitle12),
                        findViewById(R.id.tVTitle13)};
                break;
            case 6:
                setContentView(R.layout.bobber_activity);
                parentViewBackground = findViewById(R.id.scrollView);
                tV = new TextView[]{findViewById(R.id.tV1), findViewById(R.id.tV2), findViewById(R.id.tV3), findViewById(R.id.tV4), findViewById(R.id.tV5),
                        findViewById(R.id.tV6), findViewById(R.id.tV7), findViewById(R.id.tV8), findViewById(R.id.tV9), findViewById(R.id.tV10),
                        findViewById(R.id.tV11), findViewById(R.id.tV12)};
                tVTitle = new TextView[]{findViewById(R.id.tVTitle1), findViewById(R.id.tVTitle2), findViewById(R.id.tVTitle3), findViewById(R.id.tVTitle4),
                        findViewById(R.id.tVTitle5), findViewById(R.id.tVTitle6), findViewById(R.id.tVTitle7), findViewById(R.id.tVTitle8),
                        findViewById(R.id.tVTitle9), findViewById(R.id.tVTitle10), findViewById(R.id.tVTitle11)};
                break;
            case 7:
                setContentView(R.layout.hook_activity);
                parentViewBackground = findViewById(R.id.scrollView);
                tV = new TextView[]{findViewById(R.id.tV1), findViewById(R.id.tV2), findViewById(R.id.tV3), findViewById(R.id.tV4), findViewById(R.id.tV5),
                        findViewById(R.id.tV6), findViewById(R.id.tV7), findViewById(R.id.tV8), findViewById(R.id.tV9), findViewById(R.id.tV10),
                        findViewById(R.id.tV11), findViewById(R.id.tV12), findViewById(R.id.tV13), findViewById(R.id.tV14), findViewById(R.id.tV15),
                        findViewById(R.id.tV16), findViewById(R.id.tV17), findViewById(R.id.tV18), findViewById(R.id.tV19), findViewById(R.id.tV20),
                        findViewById(R.id.tV21), findViewById(R.id.tV22)};
                tVTitle = new TextView[]{findViewById(R.id.tVTitle1), findViewById(R.id.tVTitle2), findViewById(R.id.tVTitle3), findViewById(R.id.tVTitle4),
                        findViewById(R.id.tVTitle5), findViewById(R.id.tVTitle6), findViewById(R.id.tVTitle7), findViewById(R.id.tVTitle8),
                        findViewById(R.id.tVTitle9), findViewById(R.id.tVTitle10), findViewById(R.id.tVTitle11), findViewById(R.id.tVTitle12)};
                break;
            case 8:
                setContentView(R.layout.knots_activity);
                parentViewBackground = findViewById(R.id.relativeLayout);
                // Empty arrays instead of null keep the styling loops and the tVTitle.length check
                // in onClickImage3 working; with length 0 that check fails and the no-content
                // toast is shown.
                tVTitle = new TextView[]{};
                tV = new TextView[]{};
                viewPager = findViewById(R.id.pager);
                imageView = findViewById(R.id.imageView);
                horizontal_line = findViewById(R.id.horizontal_line);
                // In this layout the scrollView is the knot detail view that shows imageView.
                scrollView = findViewById(R.id.scrollView);
                PagerTitleStrip pagerTitleStrip = findViewById(R.id.pagerTitleStrip);
                // Height 32 and text 16 are base values scaled for the screen; the title strip is
                // centred.
                size.setHeight(pagerTitleStrip, 32);
                pagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.textScale(16));
                pagerTitleStrip.setGravity(Gravity.CENTER);

                sectionTitle = new String[]{getString(R.string.knotForHook), getString(R.string.knotForConnection), getString(R.string.knotForLoop)};
                // Each knotsData array must keep the same order and length as the knotsDrawable
                // array next to it. Row i of both describes one knot, the adapter reads both by
                // position, and the row count comes from the data array alone.
                knotsData1 = new String[][]{getResources().getStringArray(R.array.knot_berkli_breid), getResources().getStringArray(R.array.knot_centavra),
                        getResources().getStringArray(R.array.knot_dvoinoy_klinch), getResources().getStringArray(R.array.knot_glyhoi_odinarniy),
                        getResources().getStringArray(R.array.knot_glyhoi_dvoinoy), getResources().getStringArray(R.array.knot_gomer_royd),
                        getResources().getStringArray(R.array.knot_krendel), getResources().getStringArray(R.array.knot_orvis),
                        getResources().getStringArray(R.array.knot_palomar), getResources().getStringArray(R.array.knot_pitcen),
                        getResources().getStringArray(R.array.knot_prostoy_snel), getResources().getStringArray(R.array.knot_morskoy_ribolovniy),
                        getResources().getStringArray(R.array.knot_mirovaya_yarmarka), getResources().getStringArray(R.array.knot_tyncoviy),
                        getResources().getStringArray(R.array.knot_uni), getResources().getStringArray(R.array.knot_koshachya_lapa),
                        getResources().getStringArray(R.array.knot_lovyshka_marshala), getResources().getStringArray(R.array.knot_stypenchatiy_yzel),
                        getResources().getStringArray(R.array.knot_rapala), getResources().getStringArray(R.array.knot_ribackaya_vosmerka),
                        getResources().getStringArray(R.array.knot_tyrle)};
                knotsDrawable1 = new int[][]{{R.drawable.knot_berkli_breid, R.drawable.knot_berkli_breid_mini}, {R.drawable.knot_centavra, R.drawable.knot_centavra_mini},
                        {R.drawable.knot_dvoinoy_klinch, R.drawable.knot_dvoinoy_klinch_mini}, {R.drawable.knot_gluhoy_odinarnit, R.drawable.knot_gluhoy_odinarnit_mini},
                        {R.drawable.knot_glyjoy_dvoinoy, R.drawable.knot_glyjoy_dvoinoy_mini}, {R.drawable.knot_gomer_royd, R.drawable.knot_gomer_royd_mini},
                        {R.drawable.knot_krendel, R.drawable.knot_krendel_mini}, {R.drawable.knot_orvis, R.drawable.knot_orvis_mini},
                        {R.drawable.knot_palomar, R.drawable.knot_palomar_mini}, {R.drawable.knot_pitcen, R.drawable.knot_pitcen_mini},
                        {R.drawable.knot_prostoy_snel, R.drawable.knot_prostoy_snel_mini}, {R.drawable.knot_morskoy_ribolovniy, R.drawable.knot_morskoy_ribolovniy_mini},
                        {R.drawable.knot_mirovaya_yarmarka, R.drawable.knot_mirovaya_yarmarka_mini}, {R.drawable.knot_tyncoviy, R.drawable.knot_tyncoviy_mini},
                        {R.drawable.knot_uni, R.drawable.knot_uni_mini}, {R.drawable.knot_koshachya_lapa, R.drawable.knot_koshachya_lapa_mini},
                        {R.drawable.knot_lovyshka_marshala, R.drawable.knot_lovyshka_marshala_mini}, {R.drawable.knot_stypenchatiy_yzel, R.drawable.knot_stypenchatiy_yzel_mini},
                        {R.drawable.knot_rapala, R.drawable.knot_rapala_mini}, {R.drawable.knot_ribackaya_vosmerka, R.drawable.knot_ribackaya_vosmerka_mini},
                        {R.drawable.knot_tyrle, R.drawable.knot_tyrle_mini}};
                knotsData2 = new String[][]{getResources().getStringArray(R.array.knot_bristolsky), getResources().getStringArray(R.array.knot_dvoinoy_skolzyashiy_grinner),
                        getResources().getStringArray(R.array.knot_hiryrgicheskiy), getResources().getStringArray(R.array.knot_j),
                        getResources().getStringArray(R.array.knot_morkovka), getResources().getStringArray(R.array.knot_specialniy_olbrait),
                        getResources().getStringArray(R.array.knot_ukatanskiy), getResources().getStringArray(R.array.knot_orvis_tippet),
                        getResources().getStringArray(R.array.knot_ysovershenstvovanniy_klinch), getResources().getStringArray(R.array.knot_zmeiniy),
                        getResources().getStringArray(R.array.knot_blokirovochniy), getResources().getStringArray(R.array.knot_ploskiy_shtik),
                        getResources().getStringArray(R.array.knot_podvizhniy_tenkara)};
                knotsDrawable2 = new int[][]{{R.drawable.knot_bristolskiy, R.drawable.knot_bristolskiy_mini}, {R.drawable.knot_dvoinoy_skolzyashiy_grinner, R.drawable.knot_dvoinoy_skolzyashiy_grinner_mini},
                        {R.drawable.knot_hirurgicheskiy, R.drawable.knot_hirurgicheskiy_mini}, {R.drawable.knot_j, R.drawable.knot_j_mini},
                        {R.drawable.knot_morkovka, R.drawable.knot_morkovka_mini}, {R.drawable.knot_specialniy_olbrait, R.drawable.knot_specialniy_olbrait_mini},
                        {R.drawable.knot_ukatanskiy, R.drawable.knot_ukatanskiy_mini}, {R.drawable.knot_orvis_tippet, R.drawable.knot_orvis_tippet_mini},
                        {R.drawable.knot_ysovershenstvovanniy_klinch, R.drawable.knot_ysovershenstvovanniy_klinch_mini}, {R.drawable.knot_zmeiniy, R.drawable.knot_zmeiniy_mini},
                        {R.drawable.knot_blokirovochniy, R.drawable.knot_blokirovochniy_mini}, {R.drawable.knot_ploskiy_shtik, R.drawable.knot_ploskiy_shtik_mini},
                        {R.drawable.knot_podvizhniy_tenkara, R.drawable.knot_podvizhniy_tenkara_mini}};
                knotsData3 = new String[][]{getResources().getStringArray(R.array.knot_hirurgicheskaya), getResources().getStringArray(R.array.knot_kaplya),
                        getResources().getStringArray(R.array.knot_skolzyashaya), getResources().getStringArray(R.array.knot_sovershennaya),
                        getResources().getStringArray(R.array.knot_eshafotnaya), getResources().getStringArray(R.array.knot_bimini_twist_mini),
                        getResources().getStringArray(R.array.knot_dvoinoy_provodnik), getResources().getStringArray(R.array.knot_alpiyskiy_provodnik),
                        getResources().getStringArray(R.array.knot_hitriy)};
                knotsDrawable3 = new int[][]{{R.drawable.knot_hiryrgicheskaya, R.drawable.knot_hiryrgicheskaya_mini}, {R.drawable.knot_kaplya, R.drawable.knot_kaplya_mini},
                        {R.drawable.knot_skolzyashaya, R.drawable.knot_skolzyashaya_mini}, {R.drawable.knot_sovershennaya, R.drawable.knot_sovershennaya_mini},
                        {R.drawable.knot_eshafotnaya, R.drawable.knot_eshafotnaya_mini}, {R.drawable.knot_bimini_twist_mini, R.drawable.knot_bimini_twist_mini_mini},
                        {R.drawable.knot_dvoinoy_provodnik, R.drawable.knot_dvoinoy_provodnik_mini}, {R.drawable.knot_alpiyskiy_provodnik, R.drawable.knot_alpiyskiy_provodnik_mini},
                        {R.drawable.knot_hitriy, R.drawable.knot_hitriy_mini}};
                // Adapter index and section number match: the third argument tells
                // onBindViewHolder which data and drawable pair to read.
                recyclerViewKnots[0] = new RecyclerViewKnots(this, knotsData1, 0);
                recyclerViewKnots[1] = new RecyclerViewKnots(this, knotsData2, 1);
                recyclerViewKnots[2] = new RecyclerViewKnots(this, knotsData3, 2);

                // The pager asks ViewPagerSection for each page, which then attaches one of the
                // adapters above.
                viewPager.setAdapter(new ViewPagerSection(getSupportFragmentManager()));
                break;
        }
    }

    /**
     * Page of the knot pager. It must stay public and static with an empty constructor so the
     * fragment manager can recreate it; the section number travels in its arguments instead of a
     * field.
     */
    public static class ViewPagerFragments extends Fragment {
        static final String ARG_SECTION_NUMBER = "section_number";

        public ViewPagerFragments() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.knots_listview, container, false);
            // The arguments are set in ViewPagerSection.getItem; the section number selects the
            // shared adapter.
            int section_number = getArguments().getInt(ARG_SECTION_NUMBER);
            RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setScrollBarSize(new Size(requireContext()).scale(3));
            // Any exception while attaching the adapter is swallowed, and the page then shows an
            // empty list.
            try {
                recyclerView.setAdapter(recyclerViewKnots[section_number]);
            } catch (Exception ignored) {
            }
            return rootView;
        }
    }

    /**
     * Pager adapter with a fixed set of three pages titled from sectionTitle.
     */
    public class ViewPagerSection extends FragmentPagerAdapter {
        private ViewPagerSection(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            // A new fragment is made for every request, and the index goes into its arguments so
            // the section survives recreation of the fragment.
            Fragment fragment = new ViewPagerFragments();
            Bundle args = new Bundle();
            args.putInt(ViewPagerFragments.ARG_SECTION_NUMBER, i);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int index) {
            return sectionTitle[index];
        }

        @Override
        public int getCount() {
            // Fixed count; it must match the three entries of sectionTitle and recyclerViewKnots.
            return 3;
        }

        // forces the pager to recreate its pages
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Inner class, so it can read the activity's knot arrays, imageView, scrollView and utils and
     * call setKnotsInfoVisibility. mData only gives the row count; binding reads the outer arrays
     * chosen by sectionIndex.
     */
    public class RecyclerViewKnots extends RecyclerView.Adapter<RecyclerViewKnots.ViewHolder> {
        private final LayoutInflater mInflater;
        private final String[][] mData;
        private final Context context;
        private final int sectionIndex;

        RecyclerViewKnots(Context context, String[][] data, int sectionIndex) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            this.mData = data;
            this.sectionIndex = sectionIndex;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent for correct layout params, but not attached, because the
            // RecyclerView attaches the row itself.
            View view = mInflater.inflate(R.layout.knots_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * The lint rule is suppressed because the click lambda below keeps the position from bind
         * time. Every bind sets a new listener, so a reused row opens the knot it currently shows.
         */
        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // The row shows the small image (column 1), the name and the strength; a stored
            // strength of "85" shows as the knotStrength label, then ": 85%".
            switch (sectionIndex) {
                case 0:
                    Glide.with(context).load(knotsDrawable1[position][1]).into(holder.imageView);
                    holder.textViewItem1.setText(knotsData1[position][0]);
                    holder.textViewItem2.setText(getString(R.string.knotStrength) + ": " + knotsData1[position][1] + "%");
                    break;
                case 1:
                    Glide.with(context).load(knotsDrawable2[position][1]).into(holder.imageView);
                    holder.textViewItem1.setText(knotsData2[position][0]);
                    holder.textViewItem2.setText(getString(R.string.knotStrength) + ": " + knotsData2[position][1] + "%");
                    break;
                case 2:
                    Glide.with(context).load(knotsDrawable3[position][1]).into(holder.imageView);
                    holder.textViewItem1.setText(knotsData3[position][0]);
                    holder.textViewItem2.setText(getString(R.string.knotStrength) + ": " + knotsData3[position][1] + "%");
                    break;
            }

            // Opens the knot detail. It first resets the scroll to the top, then loads the full
            // image (column 0) into the activity's imageView, using the same drawable as
            // placeholder and error image, and finally shows the detail view with the knot name as
            // title.
            holder.relativeLayout.setOnClickListener(view -> {
                utils.vibrate();
                scrollView.scrollTo(0, 0);
                String title = "";
                switch (sectionIndex) {
                    case 0:
                        Glide.with(context).load(knotsDrawable1[position][0]).error(knotsDrawable1[position][0]).placeholder(knotsDrawable1[position][0]).into(imageView);
                        title = knotsData1[position][0];
                        break;
                    case 1:
                        Glide.with(context).load(knotsDrawable2[position][0]).error(knotsDrawable2[position][0]).placeholder(knotsDrawable2[position][0]).into(imageView);
                        title = knotsData2[position][0];
                        break;
                    case 2:
                        Glide.with(context).load(knotsDrawable3[position][0]).error(knotsDrawable3[position][0]).placeholder(knotsDrawable3[position][0]).into(imageView);
                        title = knotsData3[position][0];
                        break;
                }
                setKnotsInfoVisibility(true, title);
            });
        }

        @Override
        public int getItemCount() {
            // Count from the data array; the matching drawable array must have at least as many
            // rows, or binding goes past its end.
            return mData.length;
        }

        /**
         * Caches the row views and scales their padding, heights and text sizes once, when the
         * holder is created, not on every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            final TextView textViewItem1, textViewItem2;
            final ImageView imageView;
            final FrameLayout frameLayout, frameLayoutForImage;
            final View view1, view2;
            final RelativeLayout relativeLayout;

            ViewHolder(View itemView) {
                super(itemView);
                textViewItem1 = itemView.findViewById(R.id.textViewItem1);
                textViewItem2 = itemView.findViewById(R.id.textViewItem2);
                imageView = itemView.findViewById(R.id.imageView);
                frameLayout = itemView.findViewById(R.id.frameLayout);
                frameLayoutForImage = itemView.findViewById(R.id.frameLayoutForImage);
                view1 = itemView.findViewById(R.id.v1);
                view2 = itemView.findViewById(R.id.v2);
                relativeLayout = itemView.findViewById(R.id.relativeLayout);

                size.setPadding(frameLayout, 3, 6, 3, 6);
                size.setHeight(view1, 5);
                size.setHeight(view2, 5);
                size.setPadding(textViewItem1, 0, 0, 5, 0);
                size.setPadding(textViewItem2, 0, 0, 5, 0);
                size.setTextSize(textViewItem1, 18);
                size.setHeightAndTextSize(textViewItem2, 30, 12);
                // The image is sized from base values 106 and 160, and its frame is 106 scaled
                // high and half the screen wide.
                size.setSize(imageView, 106, 160);
                frameLayoutForImage.getLayoutParams().height = size.scale(106);
                frameLayoutForImage.getLayoutParams().width = size.getScreenWidth() / 2;
            }
        }
    }

    /**
     * Contents menu. It opens only with at least two headings and a visible scrollView; on the
     * fish screen that means the detail view is open. Otherwise, and always for knots, a
     * no-content toast appears.
     */
    @SuppressLint("NonConstantResourceId")
    public void onClickImage3(View view) {
        if (tVTitle.length > 1 && scrollView.getVisibility() == View.VISIBLE) {
            if (!popupOpen) {
                utils.vibrate();
                PopupMenu popupMenu = new PopupMenu(this, view);
                // Item id 0 is a disabled heading for the menu. Headings get ids from 1, so the
                // listener subtracts 1; tapping id 3 scrolls to tVTitle[2].
                popupMenu.getMenu().add(0, 0, 0, getString(R.string.textContent));
                popupMenu.getMenu().getItem(0).setEnabled(false);
                popupMenuHelper.changeItemHeadlineColor(popupMenu.getMenu(), 0);
                for (int i = 0; i < tVTitle.length; i++) {
                    popupMenu.getMenu().add(0, i + 1, i + 1, tVTitle[i].getText().toString());
                }
                popupMenu.setOnMenuItemClickListener(item -> {
                    utils.vibrate();
                    // Scrolls to the heading's top offset within its parent view.
                    scrollView.scrollTo(0, tVTitle[item.getItemId() - 1].getTop());
                    return false;
                });
                popupMenu.setOnDismissListener(menu -> popupOpen = false);
                popupOpen = true;
                popupMenu.show();
            }
        } else new CustomToast(this).toast(getString(R.string.literatureNoContent));
    }

    /**
     * Toggles the stored background flag: 0 becomes 1 and any other value becomes 0. The choice is
     * then applied at once to the section's background view.
     */
    @SuppressLint("NonConstantResourceId")
    public void onClickImage2(View view) {
        utils.vibrate();
        storageManager.save(StorageManager.Keys.black_background, storageManager.loadInt(StorageManager.Keys.black_background) == 0 ? 1 : 0);
        new ChooseBackground(this).backgroundRead(parentViewBackground);
    }

    /**
     * Settings popup with three submenus for text size, line spacing and contrast. Each submenu's
     * title item shows the current value and is disabled, so only the plus and minus items act.
     */
    @SuppressLint("NonConstantResourceId")
    public void onClickImage1(View view) {
        if (!popupOpen) {
            utils.vibrate();
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.popup_menu_literature_settings);
            popupMenuHelper.enableIcons(popupMenu);

            Menu menu = popupMenu.getMenu();
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.item1), R.drawable.ic_text_scale_black);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.item2), R.drawable.ic_line_spacing);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.item3), R.drawable.ic_text_contrast);
            // The shown font size is the content size (18) scaled by the literature scale and the
            // fontScale factor, then truncated to an int.
            menu.findItem(R.id.iTitleTextSize).setTitle(getString(R.string.fontSize) + ": " + (int) (size.textScaleLit(textSizeContent) * size.fontScale));
            menu.findItem(R.id.iTitleTextSize).setEnabled(false);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlusTextSize), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinusTextSize), R.drawable.ic_minus);
            // Shows the stored line spacing string exactly as saved, for example "1.3".
            menu.findItem(R.id.iTitleLineSpacing).setTitle(getString(R.string.lineSpacing) + ": " + storageManager.load(StorageManager.Keys.lineSpacing));
            menu.findItem(R.id.iTitleLineSpacing).setEnabled(false);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlusLineSpacing), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinusLineSpacing), R.drawable.ic_minus);
            menu.findItem(R.id.iTitleContrast).setTitle(getString(R.string.textContrast) + ": " + storageManager.load(StorageManager.Keys.textContrast));
            menu.findItem(R.id.iTitleContrast).setEnabled(false);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlusContrast), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinusContrast), R.drawable.ic_minus);
            // Walks the first three top-level items, which must all have submenus, or
            // requireNonNull throws. It removes their headers and colours item 0 of each submenu,
            // the value title.
            for (int i = 0; i < 3; i++) {
                Objects.requireNonNull(menu.getItem(i).getSubMenu()).clearHeader();
                popupMenuHelper.changeSubmenuItemHeadlineColor(menu, i, 0);
            }

            popupMenu.setOnMenuItemClickListener(item -> {
                utils.vibrate();
                if (item.getItemId() == R.id.iPlusTextSize) {
                    // Text size goes up one stored step only while the shown size is below 44 and
                    // down only while it is above 8. The shown size is recalculated after each
                    // step, so if it shows 43, one more step is allowed and after that the size is
                    // blocked.
                    if ((int) (size.textScaleLit(textSizeContent) * size.fontScale) < 44) {
                        storageManager.save(StorageManager.Keys.text_scale, storageManager.loadInt(StorageManager.Keys.text_scale) + 1);
                        setTextSize();
                        // After each change the title shows the new value and gets its headline
                        // colour again.
                        menu.findItem(R.id.iTitleTextSize).setTitle(getString(R.string.fontSize) + ": " + (int) (size.textScaleLit(textSizeContent) * size.fontScale));
                        popupMenuHelper.changeSubmenuItemHeadlineColor(menu, 0, 0);
                    }
                } else if (item.getItemId() == R.id.iMinusTextSize) {
                    if ((int) (size.textScaleLit(textSizeContent) * size.fontScale) > 8) {
                        storageManager.save(StorageManager.Keys.text_scale, storageManager.loadInt(StorageManager.Keys.text_scale) - 1);
                        setTextSize();
                        menu.findItem(R.id.iTitleTextSize).setTitle(getString(R.string.fontSize) + ": " + (int) (size.textScaleLit(textSizeContent) * size.fontScale));
                        popupMenuHelper.changeSubmenuItemHeadlineColor(menu, 0, 0);
                    }
                } else if (item.getItemId() == R.id.iPlusLineSpacing) {
                    // Line spacing moves in 0.1 steps between 1.0 and 2.0. "1.9" + 0.1 is saved as
                    // "2.0", and 2.0 < 1.99 then blocks further increases. The value is formatted
                    // with one decimal in the default locale, so the decimal separator follows
                    // that locale.
                    if (converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) < 1.99) {
                        storageManager.save(StorageManager.Keys.lineSpacing, String.format(Locale.getDefault(), "%.1f", converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) + 0.1f));
                        setTextSize();
                        menu.findItem(R.id.iTitleLineSpacing).setTitle(getString(R.string.lineSpacing) + ": " + storageManager.load(StorageManager.Keys.lineSpacing));
                        popupMenuHelper.changeSubmenuItemHeadlineColor(menu, 1, 0);
                    }
                } else if (item.getItemId() == R.id.iMinusLineSpacing) {
                    // Lower bound: "1.1" - 0.1 is saved as "1.0", and 1.0 > 1.01 then blocks
                    // further decreases.
                    if (converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) > 1.01) {
                        storageManager.save(StorageManager.Keys.lineSpacing, String.format(Locale.getDefault(), "%.1f", converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) - 0.1f));
                        setTextSize();
                        menu.findItem(R.id.iTitleLineSpacing).setTitle(getString(R.string.lineSpacing) + ": " + storageManager.load(StorageManager.Keys.lineSpacing));
                        popupMenuHelper.changeSubmenuItemHeadlineColor(menu, 1, 0);
                    }
                } else if (item.getItemId() == R.id.iPlusContrast) {
                    // Contrast moves in 0.05 steps between 0.20 and 1.00, saved with two decimals.
                    // "0.95" + 0.05 gives "1.00", which stops increases; "0.25" - 0.05 gives
                    // "0.20", which fails the check against 0.21 and stops decreases.
                    if (converter.stringToFloat(storageManager.load(StorageManager.Keys.textContrast)) < 0.99) {
                        storageManager.save(StorageManager.Keys.textContrast, String.format(Locale.getDefault(), "%.2f", converter.stringToFloat(storageManager.load(StorageManager.Keys.textContrast)) + 0.05f));
                        setTextSize();
                        menu.findItem(R.id.iTitleContrast).setTitle(getString(R.string.textContrast) + ": " + storageManager.load(StorageManager.Keys.textContrast));
                        popupMenuHelper.changeSubmenuItemHeadlineColor(menu, 2, 0);
                    }
                } else if (item.getItemId() == R.id.iMinusContrast) {
                    if (converter.stringToFloat(storageManager.load(StorageManager.Keys.textContrast)) > 0.21) {
                        storageManager.save(StorageManager.Keys.textContrast, String.format(Locale.getDefault(), "%.2f", converter.stringToFloat(storageManager.load(StorageManager.Keys.textContrast)) - 0.05f));
                        setTextSize();
                        menu.findItem(R.id.iTitleContrast).setTitle(getString(R.string.textContrast) + ": " + storageManager.load(StorageManager.Keys.textContrast));
                        popupMenuHelper.changeSubmenuItemHeadlineColor(menu, 2, 0);
                    }
                }
                if (item.getItemId() == R.id.iPlusTextSize || item.getItemId() == R.id.iPlusLineSpacing || item.getItemId() == R.id.iPlusContrast || item.getItemId() == R.id.iMinusTextSize || item.getItemId() == R.id.iMinusLineSpacing || item.getItemId() == R.id.iMinusContrast) {
                    // keeps the popup open after pressing a plus/minus item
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
                }
                return false;
            });
            // Lets the settings button open the popup again once this one closes.
            popupMenu.setOnDismissListener(menu1 -> popupOpen = false);

            popupOpen = true;
            popupMenu.show();
        }
    }

    /**
     * Toolbar back action. Same decision as the back-press callback in onCreate, so keep both in
     * step.
     */
    public void onClickBack(View view) {
        utils.vibrate();
        if (infoLit == 0 && scrollView.getVisibility() == View.VISIBLE)
            setFishInfoVisibility(false, titleName[infoLit]);
        else if (infoLit == 8 && scrollView.getVisibility() == View.VISIBLE)
            setKnotsInfoVisibility(false, titleName[infoLit]);
        else {
            finish();
            overridePendingTransition(R.anim.animation1, R.anim.animation2);
        }
    }

    /**
     * Adapter for the fish list. A newly inflated row gets its views cached in a ViewHolder tag
     * and its sizes scaled once. Reused rows skip that and only rebind text, image and click
     * listener.
     */
    private class CustomList extends ArrayAdapter<String> {
        private final Context context;

        private CustomList(Activity context, String[] maintitle) {
            super(context, R.layout.fishbook_item, maintitle);
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CustomList.ViewHolder holder;
            if (convertView == null) {
                holder = new CustomList.ViewHolder();
                convertView = View.inflate(context, R.layout.fishbook_item, null);
                // Ten text views: index 0 is the name, index 1 the spawning line, and 2–9 the
                // detail fields.
                holder.textViewItem = new TextView[]{convertView.findViewById(R.id.textViewItem1), convertView.findViewById(R.id.textViewItem2), convertView.findViewById(R.id.textViewItem3), convertView.findViewById(R.id.textViewItem4), convertView.findViewById(R.id.textViewItem5), convertView.findViewById(R.id.textViewItem6), convertView.findViewById(R.id.textViewItem7), convertView.findViewById(R.id.textViewItem8), convertView.findViewById(R.id.textViewItem9), convertView.findViewById(R.id.textViewItem10)};
                holder.imageView = convertView.findViewById(R.id.imageView);
                holder.frameLayout = convertView.findViewById(R.id.frameLayout);
                holder.frameLayoutForImage = convertView.findViewById(R.id.frameLayoutForImage);
                holder.relativeLayout = convertView.findViewById(R.id.relativeLayout);
                holder.view = new View[]{convertView.findViewById(R.id.v1), convertView.findViewById(R.id.v2), convertView.findViewById(R.id.v3)};

                size.setPadding(holder.frameLayout, 3, 6, 3, 6);
                for (int i = 0; i < 3; i++) size.setHeight(holder.view[i], 5);
                size.setHeightAndTextSize(holder.textViewItem[0], 71, 19);
                size.setPadding(holder.textViewItem[0], 0, 0, 5, 0);
                size.setHeightAndTextSize(holder.textViewItem[1], 35, 13);
                size.setPadding(holder.textViewItem[1], 0, 0, 5, 0);
                size.setSize(holder.imageView, 106, 160);
                holder.frameLayoutForImage.getLayoutParams().height = size.scale(106);
                holder.frameLayoutForImage.getLayoutParams().width = size.getScreenWidth() / 2;

                // The two groups of four, indexes 2–5 and 6–9, get the same top paddings of 10, 7,
                // 5 and 5.
                for (int i = 0; i <= 1; i++) {
                    size.setPadding(holder.textViewItem[2 + i * 4], 10, 0, 0, 0);
                    size.setPadding(holder.textViewItem[3 + i * 4], 7, 0, 0, 0);
                    size.setPadding(holder.textViewItem[4 + i * 4], 5, 0, 0, 0);
                    size.setPadding(holder.textViewItem[5 + i * 4], 5, 0, 0, 0);
                }
                // Detail fields 2–9 share text size 13, which is smaller than the name (19) and
                // the spawning line (13 with a fixed height of 35).
                for (int i = 2; i < 10; i++) size.setTextSize(holder.textViewItem[i], 13);

                convertView.setTag(holder);
            } else holder = (CustomList.ViewHolder) convertView.getTag();

            TextRemake textRemake = new TextRemake(context);
            Units units = new Units(context);
            // Maps the list position to a fish index, and all data below is read with that index.
            // If sortingFish[0][1] is "12", row 0 shows fishData[12] and the drawable for fish 12.
            int fishSection = converter.stringToInteger(sortingFish[position][1]);
            Glide.with(context).load(fishParameters.draw(fishSection)).into(holder.imageView);
            // fishData columns as used here: 0 food type, 1 length in cm, 2 weight, 3 lifetime in
            // years, 4 spawning text, 5 and 6 the temperature range, 7 shown with the name, 8
            // calories, 9 proteins, 10 fats, 11 caviar size in mm.
            holder.textViewItem[0].setText(textRemake.sizeColorWhiteSmall(fishData[fishSection][7], fishParameters.name(fishSection)));
            holder.textViewItem[1].setText(textRemake.sizeColorWhite(getString(R.string.spawning), fishData[fishSection][4] + ", " + units.temperature(fishData[fishSection][5], 0, false) + "-" + units.temperature(fishData[fishSection][6], 0, true)));
            holder.textViewItem[2].setText(textRemake.sizeColorWhite(getString(R.string.type_of_food), fishData[fishSection][0]));
            holder.textViewItem[3].setText(textRemake.sizeColorWhite(getString(R.string.lenght), getString(R.string.before) + " " + fishData[fishSection][1] + " " + getString(R.string.santimeter)));
            holder.textViewItem[4].setText(textRemake.sizeColorWhite(getString(R.string.weight), getString(R.string.before) + " " + units.fishWeight(fishData[fishSection][2])));
            holder.textViewItem[5].setText(textRemake.sizeColorWhite(getString(R.string.life_time), fishData[fishSection][3] + " " + getString(R.string.years)));
            holder.textViewItem[6].setText(textRemake.sizeColorWhite(getString(R.string.calories), fishData[fishSection][8] + " " + getString(R.string.kcal)));
            holder.textViewItem[7].setText(textRemake.sizeColorWhite(getString(R.string.proteins), fishData[fishSection][9] + " " + getString(R.string.gram)));
            holder.textViewItem[8].setText(textRemake.sizeColorWhite(getString(R.string.fats), fishData[fishSection][10] + " " + getString(R.string.gram)));
            holder.textViewItem[9].setText(textRemake.sizeColorWhite(getString(R.string.caviar), getString(R.string.before) + " " + fishData[fishSection][11] + " " + getString(R.string.millimeter)));

            // The listener is set on every bind so a reused row opens the fish it now shows. It
            // stores the fish index, shows the detail view with the fish name, scrolls to the top
            // and fills in the texts.
            holder.relativeLayout.setOnClickListener(view -> {
                utils.vibrate();
                fishClickPositionGlobal = converter.stringToInteger(sortingFish[position][1]);
                setFishInfoVisibility(true, fishParameters.name(fishClickPositionGlobal));
                scrollView.scrollTo(0, 0);
                setChooseFishInfo(fishClickPositionGlobal);
            });
            return convertView;
        }

        private static class ViewHolder {
            private TextView[] textViewItem;
            private ImageView imageView;
            private View[] view;
            private FrameLayout frameLayout, frameLayoutForImage;
            private RelativeLayout relativeLayout;
        }
    }

    /**
     * The loop bound comes from the fish row, which must not have more entries than the five
     * heading and content views. Line cleanup runs after the texts are set, and the image comes
     * from the same fish index.
     */
    private void setChooseFishInfo(int position) {
        for (int i = 0; i < fishStrings[position].length; i++) {
            tVTitle[i].setText(fishStringTitle[i]);
            tV[i].setText(fishStrings[position][i]);
        }
        new TextRemake(this).deleteFantomSpace(tV);
        iV1.setImageResource(fishParameters.draw(position));
    }

    /**
     * Swaps the list and the detail view. INVISIBLE keeps both laid out, so the list keeps its
     * scroll position. After the title changes, the toolbar is hidden again if the double-tap
     * full-screen mode is on.
     */
    private void setFishInfoVisibility(boolean value, String title) {
        if (value) {
            listView.setVisibility(View.INVISIBLE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.INVISIBLE);
        }
        new CustomToolbar(this).changeTitle(getSupportActionBar(), title);
        if (hideBars) new CustomToolbar(this).hideShow(getSupportActionBar(), true);
    }

    /**
     * Knot version of the swap; the divider under the pager is hidden together with the pager.
     */
    private void setKnotsInfoVisibility(boolean value, String title) {
        if (value) {
            viewPager.setVisibility(View.INVISIBLE);
            horizontal_line.setVisibility(View.INVISIBLE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            horizontal_line.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.INVISIBLE);
        }
        new CustomToolbar(this).changeTitle(getSupportActionBar(), title);
        if (hideBars) new CustomToolbar(this).hideShow(getSupportActionBar(), true);
    }

    /**
     * Takes the locale returned by change() and, for the fish book, loads fishStrings while the
     * literature language list is in effect, then restores that locale. For "pl" the first five
     * entries of each of 35 fish rows are then replaced by texts loaded under the restored locale,
     * so fishLiterature must return at least 35 rows of five. Other sections pass a list without
     * "pl" and keep the change in place until onCreate restores it.
     */
    private Locale setTextStyleAndLanguage() {
        Locale current = new ChangeLocale(this).change();
        if (infoLit == 0) {
            new ChangeLocale(this).changeLiterature(new String[]{"fi", "lt", "lv", "pl", "ro", "sv", "fr", "ja", "es", "it", "ko", "cs", "da", "nl", "hr", "el", "tr"});
            fishStrings = fishParameters.fishLiterature();
            new ChangeLocale(this).changePrevious(current);

            if (current.toString().equals("pl")) {
                String[][] tempFishStrings = fishParameters.fishLiterature();
                for (int x = 0; x < 35; x++)
                    System.arraycopy(tempFishStrings[x], 0, fishStrings[x], 0, 5);
            }
        } else
            new ChangeLocale(this).changeLiterature(new String[]{"fi", "lt", "lv", "ro", "sv", "fr", "ja", "es", "it", "ko", "cs", "da", "nl", "hr", "el", "tr"});
        // The theme has to be set before setContentView, which runs later in initializeLayout. The
        // same b7 flag makes setTextSize choose bold or bold italic headings.
        if (storageManager.loadInt(StorageManager.Keys.b7) == 1) setTheme(R.style.NormalText);
        else setTheme(R.style.ItalicText);
        return current;
    }

    /**
     * Applies the stored size, padding, line spacing and contrast to every heading and text view.
     * Contrast sets a grey level: 0.8 gives 255 * 0.8 = 204 on each channel. The first heading has
     * top padding 10 and later ones 30, to separate the sections.
     */
    private void setTextSize() {
        float contrast = converter.stringToFloat(storageManager.load(StorageManager.Keys.textContrast));
        for (int i = 0; i < tVTitle.length; i++) {
            size.setTextSizeLit(tVTitle[i], textSizeTitle);
            size.setPadding(tVTitle[i], 10, i == 0 ? 10 : 30, 10, 10);
            tVTitle[i].setTextColor(Color.rgb((int) (255 * contrast), (int) (255 * contrast), (int) (255 * contrast)));
            if (storageManager.loadInt(StorageManager.Keys.b7) == 1) tVTitle[i].setTypeface(tVTitle[i].getTypeface(), Typeface.BOLD);
            else tVTitle[i].setTypeface(tVTitle[i].getTypeface(), Typeface.BOLD_ITALIC);
        }
        for (TextView textView : tV) {
            size.setTextSizeLit(textView, textSizeContent);
            size.setPadding(textView, 10, 0, 10, 0);
            // The stored string is used as a line spacing multiplier with no extra spacing, so
            // "1.2" gives 1.2 times the normal line height.
            textView.setLineSpacing(0, converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)));
            textView.setTextColor(Color.rgb((int) (255 * contrast), (int) (255 * contrast), (int) (255 * contrast)));
        }
    }

    /**
     * Stored flag b1 equal to 1 clears the full-screen window flag, and any other value sets it.
     * The stored background is then applied to the view chosen in initializeLayout.
     */
    private void setSavedParameters() {
        if (storageManager.loadInt(StorageManager.Keys.b1) == 1)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        new ChooseBackground(this).backgroundRead(parentViewBackground);
    }
}
