/*
 * Shows fishing knots on three swipeable pages (hook, connection and loop knots), each page a list
 * with a thumbnail, the knot's name and a strength percentage. onCreate fills parallel tables of
 * strings and drawables and builds one RecyclerViewKnots adapter per page into a static array that
 * the static page fragments read by section number. Tapping a row hides the pager, shows the
 * full-size image in the scroll view and puts the knot name in the toolbar; the seeImage flag then
 * makes back and the toolbar back button return to the list instead of finishing. Saved
 * preferences set the theme, fullscreen mode, background and vibration length.
 */
package selvonex.fishingweather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import selvonex.fishingweather.customViewPager.FragmentPagerAdapter;
import selvonex.fishingweather.customViewPager.PagerTitleStrip;
import selvonex.fishingweather.customViewPager.ViewPager;
import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.ChooseBackground;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.SharedPreferencesData;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Screen;

/**
 * Holds the three knot tables and the view state shared by the page adapters, their fragments and
 * the back handlers.
 */
public class KnotsActivity extends AppCompatActivity {

    /**
     * Both helpers are built with this activity during instance construction, before onCreate
     * runs; screen drives all size scaling here, including the list rows.
     */
    private final Screen screen = new Screen(this);
    private final SharedPreferencesData sharedPreferences = new SharedPreferencesData(this);

    /**
     * These views are looked up in onCreate and later switched between list mode and image mode by
     * the row click listener and the back handlers.
     */
    private ViewPager viewPager;
    private ImageView imageView;
    private RelativeLayout relativeLayout;
    private View horizontal_line;
    private ScrollView scrollView;
    private Vibrator vibrator;

    /**
     * Reloaded by setSavedParameters; every vibrate call is guarded so a value of 0 means no
     * vibration.
     */
    private int vibroDuration;

    /**
     * Indexed by pager position 0 to 2, so it must keep exactly getCount() entries.
     */
    String[] sectionTitle;
    /**
     * Each row is one knot's string array: index 0 is the displayed name and index 1 is the
     * strength shown with a "%" suffix.
     */
    String[][] knotsData1;
    String[][] knotsData2;
    String[][] knotsData3;

    /**
     * Each row pairs the full-size image at index 0 with the thumbnail at index 1; rows must line
     * up with the matching knotsData table, because binding uses the same position in both, and a
     * shorter drawable table would throw ArrayIndexOutOfBoundsException.
     */
    int[][] knotsDrawable1;
    int[][] knotsDrawable2;
    int[][] knotsDrawable3;

    /**
     * Static so the static ViewPagerFragments can reach the adapters without an activity
     * reference; slot i serves pager position i, and onDestroy clears the slots so they do not
     * keep a finished activity alive.
     */
    private static final RecyclerViewKnots[] recyclerViewKnots = new RecyclerViewKnots[3];

    /**
     * True while a full-size knot image is shown; both back paths check it to decide between
     * leaving image mode and finishing.
     */
    boolean seeImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView because the theme and locale must be in place before the
        // layout is inflated and its strings are resolved.
        setTextStyleAndLanguage();

        setContentView(R.layout.knots_activity);

        viewPager = findViewById(R.id.pager);
        imageView = findViewById(R.id.imageView);
        relativeLayout = findViewById(R.id.relativeLayout);
        horizontal_line = findViewById(R.id.horizontal_line);
        scrollView = findViewById(R.id.scrollView);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        PagerTitleStrip pagerTitleStrip = findViewById(R.id.pagerTitleStrip);
        // The strip height is built from 40 minus 8, giving 32 units run through screen.scale.
        pagerTitleStrip.getLayoutParams().height = screen.scale(40 - 8);

        // The title text size is given in sp, with the value first passed through screen.txt.
        pagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, screen.txt(16));
        pagerTitleStrip.setGravity(Gravity.CENTER);

        // Sets the activity title with back and background-toggle icons; the same call is repeated
        // whenever image mode is left, to restore this title.
        new CustomToolbar(this).
                icons1(getSupportActionBar(), relativeLayout, R.drawable.ic_back,
                        R.drawable.ic_black_background, getString(R.string.activityKnots));

        // Called only after relativeLayout is found, because the background is applied to it.
        setSavedParameters();

        sectionTitle = new String[]{getString(R.string.knotForHook),
                getString(R.string.knotForConnection), getString(R.string.knotForLoop)};

        // Hook knots, 21 entries, matched one to one with knotsDrawable1.
        knotsData1 = new String[][]{
                getResources().getStringArray(R.array.knot_berkli_breid),
                getResources().getStringArray(R.array.knot_centavra),
                getResources().getStringArray(R.array.knot_dvoinoy_klinch),
                getResources().getStringArray(R.array.knot_glyhoi_odinarniy),
                getResources().getStringArray(R.array.knot_glyhoi_dvoinoy),
                getResources().getStringArray(R.array.knot_gomer_royd),
                getResources().getStringArray(R.array.knot_krendel),
                getResources().getStringArray(R.array.knot_orvis),
                getResources().getStringArray(R.array.knot_palomar),
                getResources().getStringArray(R.array.knot_pitcen),
                getResources().getStringArray(R.array.knot_prostoy_snel),
                getResources().getStringArray(R.array.knot_morskoy_ribolovniy),
                getResources().getStringArray(R.array.knot_mirovaya_yarmarka),
                getResources().getStringArray(R.array.knot_tyncoviy),
                getResources().getStringArray(R.array.knot_uni),
                getResources().getStringArray(R.array.knot_koshachya_lapa),
                getResources().getStringArray(R.array.knot_lovyshka_marshala),
                getResources().getStringArray(R.array.knot_stypenchatiy_yzel),
                getResources().getStringArray(R.array.knot_rapala),
                getResources().getStringArray(R.array.knot_ribackaya_vosmerka),
                getResources().getStringArray(R.array.knot_tyrle)
        };

        knotsDrawable1 = new int[][]{
                {R.drawable.knot_berkli_breid, R.drawable.knot_berkli_breid_mini},
                {R.drawable.knot_centavra, R.drawable.knot_centavra_mini},
                {R.drawable.knot_dvoinoy_klinch, R.drawable.knot_dvoinoy_klinch_mini},
                {R.drawable.knot_gluhoy_odinarnit, R.drawable.knot_gluhoy_odinarnit_mini},
                {R.drawable.knot_glyjoy_dvoinoy, R.drawable.knot_glyjoy_dvoinoy_mini},
                {R.drawable.knot_gomer_royd, R.drawable.knot_gomer_royd_mini},
                {R.drawable.knot_krendel, R.drawable.knot_krendel_mini},
                {R.drawable.knot_orvis, R.drawable.knot_orvis_mini},
                {R.drawable.knot_palomar, R.drawable.knot_palomar_mini},
                {R.drawable.knot_pitcen, R.drawable.knot_pitcen_mini},
                {R.drawable.knot_prostoy_snel, R.drawable.knot_prostoy_snel_mini},
                {R.drawable.knot_morskoy_ribolovniy, R.drawable.knot_morskoy_ribolovniy_mini},
                {R.drawable.knot_mirovaya_yarmarka, R.drawable.knot_mirovaya_yarmarka_mini},
                {R.drawable.knot_tyncoviy, R.drawable.knot_tyncoviy_mini},
                {R.drawable.knot_uni, R.drawable.knot_uni_mini},
                {R.drawable.knot_koshachya_lapa, R.drawable.knot_koshachya_lapa_mini},
                {R.drawable.knot_lovyshka_marshala, R.drawable.knot_lovyshka_marshala_mini},
                {R.drawable.knot_stypenchatiy_yzel, R.drawable.knot_stypenchatiy_yzel_mini},
                {R.drawable.knot_rapala, R.drawable.knot_rapala_mini},
                {R.drawable.knot_ribackaya_vosmerka, R.drawable.knot_ribackaya_vosmerka_mini},
                {R.drawable.knot_tyrle, R.drawable.knot_tyrle_mini}
        };

        // Connection knots, 13 entries, matched one to one with knotsDrawable2.
        knotsData2 = new String[][]{
                getResources().getStringArray(R.array.knot_bristolsky),
                getResources().getStringArray(R.array.knot_dvoinoy_skolzyashiy_grinner),
                getResources().getStringArray(R.array.knot_hiryrgicheskiy),
                getResources().getStringArray(R.array.knot_j),
                getResources().getStringArray(R.array.knot_morkovka),
                getResources().getStringArray(R.array.knot_specialniy_olbrait),
                getResources().getStringArray(R.array.knot_ukatanskiy),
                getResources().getStringArray(R.array.knot_orvis_tippet),
                getResources().getStringArray(R.array.knot_ysovershenstvovanniy_klinch),
                getResources().getStringArray(R.array.knot_zmeiniy),
                getResources().getStringArray(R.array.knot_blokirovochniy),
                getResources().getStringArray(R.array.knot_ploskiy_shtik),
                getResources().getStringArray(R.array.knot_podvizhniy_tenkara)

        };

        knotsDrawable2 = new int[][]{
                {R.drawable.knot_bristolskiy, R.drawable.knot_bristolskiy_mini},
                {R.drawable.knot_dvoinoy_skolzyashiy_grinner, R.drawable.knot_dvoinoy_skolzyashiy_grinner_mini},
                {R.drawable.knot_hirurgicheskiy, R.drawable.knot_hirurgicheskiy_mini},
                {R.drawable.knot_j, R.drawable.knot_j_mini},
                {R.drawable.knot_morkovka, R.drawable.knot_morkovka_mini},
                {R.drawable.knot_specialniy_olbrait, R.drawable.knot_specialniy_olbrait_mini},
                {R.drawable.knot_ukatanskiy, R.drawable.knot_ukatanskiy_mini},
                {R.drawable.knot_orvis_tippet, R.drawable.knot_orvis_tippet_mini},
                {R.drawable.knot_ysovershenstvovanniy_klinch, R.drawable.knot_ysovershenstvovanniy_klinch_mini},
                {R.drawable.knot_zmeiniy, R.drawable.knot_zmeiniy_mini},
                {R.drawable.knot_blokirovochniy, R.drawable.knot_blokirovochniy_mini},
                {R.drawable.knot_ploskiy_shtik, R.drawable.knot_ploskiy_shtik_mini},
                {R.drawable.knot_podvizhniy_tenkara, R.drawable.knot_podvizhniy_tenkara_mini}
        };

        // Loop knots, 9 entries; the trailing comma is allowed by Java and adds no element.
        knotsData3 = new String[][]{
                getResources().getStringArray(R.array.knot_hirurgicheskaya),
                getResources().getStringArray(R.array.knot_kaplya),
                getResources().getStringArray(R.array.knot_skolzyashaya),
                getResources().getStringArray(R.array.knot_sovershennaya),
                getResources().getStringArray(R.array.knot_eshafotnaya),
                getResources().getStringArray(R.array.knot_bimini_twist_mini),
                getResources().getStringArray(R.array.knot_dvoinoy_provodnik),
                getResources().getStringArray(R.array.knot_alpiyskiy_provodnik),
                getResources().getStringArray(R.array.knot_hitriy),

        };

        knotsDrawable3 = new int[][]{
                {R.drawable.knot_hiryrgicheskaya, R.drawable.knot_hiryrgicheskaya_mini},
                {R.drawable.knot_kaplya, R.drawable.knot_kaplya_mini},
                {R.drawable.knot_skolzyashaya, R.drawable.knot_skolzyashaya_mini},
                {R.drawable.knot_sovershennaya, R.drawable.knot_sovershennaya_mini},
                {R.drawable.knot_eshafotnaya, R.drawable.knot_eshafotnaya_mini},
                {R.drawable.knot_bimini_twist_mini, R.drawable.knot_bimini_twist_mini_mini},
                {R.drawable.knot_dvoinoy_provodnik, R.drawable.knot_dvoinoy_provodnik_mini},
                {R.drawable.knot_alpiyskiy_provodnik, R.drawable.knot_alpiyskiy_provodnik_mini},
                {R.drawable.knot_hitriy, R.drawable.knot_hitriy_mini},
        };

        // The adapters must exist before the pager adapter is set, since the fragments read
        // recyclerViewKnots[number] when they create their views.
        recyclerViewKnots[0] = new RecyclerViewKnots(this, knotsData1, 0);
        recyclerViewKnots[1] = new RecyclerViewKnots(this, knotsData2, 1);
        recyclerViewKnots[2] = new RecyclerViewKnots(this, knotsData3, 2);

        viewPager.setAdapter(new ViewPagerSection(getSupportFragmentManager()));
    }

    @Override
    protected void onDestroy() {
        // Only slots whose adapter was built with this activity are cleared, so a newer instance
        // that already stored its own adapters keeps them; the private context field is readable
        // here because the adapter is nested in this class.
        for (int i = 0; i < recyclerViewKnots.length; i++) {
            if (recyclerViewKnots[i] != null && recyclerViewKnots[i].context == this) {
                recyclerViewKnots[i] = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Toggles black_background: a stored 0 becomes 1, and any other value (1, or for example 2)
     * becomes 0; setSavedParameters then reads the background again.
     */
    public void onClickImage1(View view) {

        if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);

        sharedPreferences.saveInt("black_background",
                sharedPreferences.loadInt("black_background") == 0 ? 1 : 0);

        setSavedParameters();
    }

    /**
     * In image mode this restores the pager, divider and list title and hides the scroll view;
     * otherwise it finishes with the custom exit animation, which is applied right after finish().
     */
    @Override
    public void onBackPressed() {

        if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);

        if (seeImage) {

            seeImage = false;
            viewPager.setVisibility(View.VISIBLE);
            horizontal_line.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.INVISIBLE);

            new CustomToolbar(this).
                    icons1(getSupportActionBar(), relativeLayout, R.drawable.ic_back,
                            R.drawable.ic_black_background, getString(R.string.activityKnots));
        } else {

            finish();
            overridePendingTransition(R.anim.animation1, R.anim.animation2);
        }
    }

    /**
     * Same logic as onBackPressed; a change to one should be mirrored in the other.
     */
    public void onClickBack(View view) {

        if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);

        if (seeImage) {

            seeImage = false;
            viewPager.setVisibility(View.VISIBLE);
            horizontal_line.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.INVISIBLE);

            new CustomToolbar(this).
                    icons1(getSupportActionBar(), relativeLayout, R.drawable.ic_back,
                            R.drawable.ic_black_background, getString(R.string.activityKnots));
        } else {

            finish();
            overridePendingTransition(R.anim.animation1, R.anim.animation2);
        }
    }

    private void setTextStyleAndLanguage() {

        ChangeLocale changeLocale = new ChangeLocale(this);
        changeLocale.change();

        // Only a stored value of 1 gives NormalText; 0 or any other value gives ItalicText.
        if (sharedPreferences.loadInt("b7") == 1) {

            setTheme(R.style.NormalText);
        } else {

            setTheme(R.style.ItalicText);
        }
    }

    /**
     * Runs from onCreate and again on each background toggle, so the fullscreen flag, the
     * vibration length and the background follow the current saved values.
     */
    private void setSavedParameters() {

        // A b1 value of 1 leaves fullscreen; any other value turns it on.
        if (sharedPreferences.loadInt("b1") == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        vibroDuration = new StorageManager(this).loadInt(StorageManager.Keys.vibrationTimeMS);

        ChooseBackground chooseBackground = new ChooseBackground(this);
        chooseBackground.backgroundRead(relativeLayout);

    }

    /**
     * Static so the fragment manager can recreate it through the no-argument constructor; it knows
     * its page only through the section number argument.
     */
    public static class ViewPagerFragments extends Fragment {
        static final String ARG_SECTION_NUMBER = "section_number";

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.knots_listview, container, false);

            // getItem always sets this argument, so the value is the pager position 0, 1 or 2.
            int number = getArguments().getInt(ARG_SECTION_NUMBER);

            RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // The scrollbar width is 3 units through Screen, built from this fragment's context.
            recyclerView.setScrollBarSize(new Screen(getContext()).scale(3));

            // Any exception here, for example from a section number outside 0 to 2, is swallowed,
            // leaving the list without an adapter.
            try {
                recyclerView.setAdapter(recyclerViewKnots[number]);
            } catch (Exception ignored) {
            }

            return rootView;
        }
    }

    /**
     * Declared as an inner class so getPageTitle can read the activity's sectionTitle.
     */
    public class ViewPagerSection extends FragmentPagerAdapter {

        private ViewPagerSection(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Creates a new fragment on each call and passes the position as its section number.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ViewPagerFragments();
            Bundle args = new Bundle();
            args.putInt(ViewPagerFragments.ARG_SECTION_NUMBER, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // position none: pages are always recreated
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return sectionTitle[position];
        }

        /**
         * Fixed at 3; sectionTitle and recyclerViewKnots must each have at least this many
         * entries.
         */
        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * mData only sets the item count; binding reads the activity's knotsData and knotsDrawable
     * tables directly, chosen by section, so mData must be the same table as that section's
     * knotsData.
     */
    public class RecyclerViewKnots extends RecyclerView.Adapter<RecyclerViewKnots.ViewHolder> {
        private final LayoutInflater mInflater;
        private final String[][] mData;
        private final Context context;
        private final int section;

        RecyclerViewKnots(Context context, String[][] data, int i) {

            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            this.mData = data;
            section = i;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.knots_item, parent, false);
            return new ViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            // A section outside 0 to 2 binds no content, but the click listener below is still
            // set.
            switch (section) {
                case 0:

                    // Index 1 is the thumbnail.
                    Glide.with(context)
                            .load(knotsDrawable1[position][1])
                            .into(holder.imageView);

                    holder.textViewItem1.setText(knotsData1[position][0]);
                    // For example, a strength string of "85" shows as the knotStrength label
                    // followed by ": 85%".
                    holder.textViewItem2.setText(getString(R.string.knotStrength) + ": " +
                            knotsData1[position][1] + "%");

                    break;

                case 1:

                    Glide.with(context)
                            .load(knotsDrawable2[position][1])
                            .into(holder.imageView);

                    holder.textViewItem1.setText(knotsData2[position][0]);
                    holder.textViewItem2.setText(getString(R.string.knotStrength) + ": " +
                            knotsData2[position][1] + "%");

                    break;

                case 2:

                    Glide.with(context)
                            .load(knotsDrawable3[position][1])
                            .into(holder.imageView);

                    holder.textViewItem1.setText(knotsData3[position][0]);
                    holder.textViewItem2.setText(getString(R.string.knotStrength) + ": " + knotsData3[position][1] + "%");

                    break;
            }

            // A new listener is set on every bind, so a recycled holder always opens the knot for
            // its current position.
            holder.relativeLayout.setOnClickListener(v -> {

                if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);

                // Enters image mode: seeImage makes the next back press return to the list.
                seeImage = true;
                viewPager.setVisibility(View.INVISIBLE);
                horizontal_line.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.VISIBLE);

                switch (section) {
                    case 0:

                        // The full-size image at index 0 is also used as the error and placeholder
                        // image.
                        Glide.with(context)
                                .load(knotsDrawable1[position][0])
                                .error(knotsDrawable1[position][0])
                                .placeholder(knotsDrawable1[position][0])
                                .into(imageView);

                        // The toolbar title becomes the tapped knot's name.
                        new CustomToolbar(context).
                                icons1(getSupportActionBar(), relativeLayout, R.drawable.ic_back,
                                        R.drawable.ic_black_background, knotsData1[position][0]);

                        break;

                    case 1:

                        Glide.with(context)
                                .load(knotsDrawable2[position][0])
                                .error(knotsDrawable2[position][0])
                                .placeholder(knotsDrawable2[position][0])
                                .into(imageView);

                        new CustomToolbar(context).
                                icons1(getSupportActionBar(), relativeLayout, R.drawable.ic_back,
                                        R.drawable.ic_black_background, knotsData2[position][0]);

                        break;

                    case 2:

                        Glide.with(context)
                                .load(knotsDrawable3[position][0])
                                .error(knotsDrawable3[position][0])
                                .placeholder(knotsDrawable3[position][0])
                                .into(imageView);

                        new CustomToolbar(context).
                                icons1(getSupportActionBar(), relativeLayout, R.drawable.ic_back,
                                        R.drawable.ic_black_background, knotsData3[position][0]);

                        break;
                }
            });
        }

        /**
         * Gives 21, 13 or 9 rows for sections 0, 1 and 2.
         */
        @Override
        public int getItemCount() {
            return mData.length;
        }

        /**
         * Looks up the row's views and sizes them through the activity's screen helper each time a
         * holder is created.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            final View view1, view2;
            final TextView textViewItem1, textViewItem2;
            final ImageView imageView;
            final FrameLayout frameLayout, frameLayoutForImage;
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

                // Vertical padding is twice the horizontal padding: 6 against 3 scaled units.
                frameLayout.setPadding(
                        screen.scale(3), screen.scale(6),
                        screen.scale(3), screen.scale(6));

                view1.getLayoutParams().height = screen.scale(5);
                view2.getLayoutParams().height = screen.scale(5);

                textViewItem1.setPadding(0, 0, screen.scale(5), 0);
                textViewItem2.setPadding(0, 0, screen.scale(5), 0);

                textViewItem1.setTextSize(screen.txt(18));

                // Built from 40 minus 10, giving 30 units run through screen.scale.
                textViewItem2.getLayoutParams().height = screen.scale(40 - 10);
                textViewItem2.setTextSize(screen.txt(12));

                screen.scale(imageView, 106, 160);

                frameLayoutForImage.getLayoutParams().height = screen.scale(106);
                // The thumbnail container always takes half the screen width, while its height is
                // 106 scaled units.
                frameLayoutForImage.getLayoutParams().width = screen.getScreenWidth() / 2;
            }
        }
    }
}
