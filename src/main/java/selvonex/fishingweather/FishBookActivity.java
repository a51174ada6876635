/*
 * Shows a browsable fish reference: a list of fish cards sorted by name, and a detail page with
 * five text sections and a picture for the fish that was tapped. The list and the detail page
 * share one screen, and the code swaps their visibility instead of opening another screen. Toolbar
 * icons open popups that change font scale and line spacing or toggle a black background, and each
 * change is saved to preferences and reapplied at once. A double tap on the detail layout hides or
 * shows the action bar and the system bars, and back steps from detail to list before closing.
 */
package selvonex.fishingweather;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import selvonex.fishingweather.fish.FishParameters;
import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.ChooseBackground;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.PopupMenuHelper;
import selvonex.fishingweather.specialUtils.SharedPreferencesData;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Screen;
import selvonex.fishingweather.utils.TextRemake;
import selvonex.fishingweather.utils.Units;

import java.util.Locale;

public class FishBookActivity extends AppCompatActivity {

    /**
     * Created with the activity instance while it is being constructed, before onCreate runs.
     */
    private final Screen screen = new Screen(this);
    private final FishParameters fishParameters = new FishParameters(this);
    private final SharedPreferencesData sharedPreferences = new SharedPreferencesData(this);
    /**
     * Built in onCreate rather than here, so that it exists before the language and style setup
     * that reads from it.
     */
    private StorageManager storageManager;
    private final Converter converter = new Converter();
    private final PopupMenuHelper popupMenuHelper = new PopupMenuHelper(this);

    private ListView listView;
    private ScrollView scrollView;
    private FrameLayout frameLayout;
    private String[] fishStringTitle;
    /**
     * Long texts per fish, indexed [fish][section]; setChooseFishInfo fills one TextView per
     * section, so a row holds at most five sections.
     */
    private String[][] fishStrings;
    /**
     * Preview values per fish, indexed [fish][column]; the list row reads columns 0 to 11, for
     * example column 1 for length in centimetres and column 11 for caviar size in millimetres.
     */
    private String[][] fishData;
    /**
     * Rows in name order, where column 1 holds the fish index as a string; a list position is
     * turned into an index into fishData and fishParameters through it.
     */
    private String[][] sortingFish;
    private TextView[] tV;
    private TextView[] tVTitle;
    private ImageView iV1;
    /**
     * Vibration length in milliseconds from storage; 0 turns off every vibration in this screen,
     * because each call checks it first.
     */
    private int vibroDuration;
    private Vibrator vibrator;
    /**
     * Set while a popup is showing, so that a second tap on a toolbar icon cannot stack another
     * popup on top; the dismiss listener clears it.
     */
    private boolean popupOpen = false;
    private boolean hideBars = false;
    /**
     * Counts taps on the detail layout inside one 250 ms window; two taps in that window make a
     * double tap.
     */
    private int doubleClick = 0;
    /**
     * Fish index of the last tapped card, kept so that the toolbar title can be rebuilt with that
     * fish's name when the bars come back.
     */
    private int fishClickPositionGlobal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storageManager = new StorageManager(this);
        // Runs before setContentView because it calls setTheme, which only affects views inflated
        // after it.
        setTextStyleAndLanguage();
        setContentView(R.layout.fishbook_activity);

        sortingFish = fishParameters.sortFishByName();
        fishData = fishParameters.fishPreviewData();
        fishStringTitle = new String[] {getString(R.string.appearance), getString(R.string.nutrition),
                getString(R.string.lifestyle), getString(R.string.breeding), getString(R.string.features)};

        tVTitle = new TextView[] {findViewById(R.id.tVTitle1), findViewById(R.id.tVTitle2),
                findViewById(R.id.tVTitle3), findViewById(R.id.tVTitle4), findViewById(R.id.tVTitle5)};
        tV = new TextView[] {findViewById(R.id.tV1), findViewById(R.id.tV2), findViewById(R.id.tV3),
                findViewById(R.id.tV4), findViewById(R.id.tV5)};
        iV1 = findViewById(R.id.iV1);
        // Integer arithmetic multiplies before dividing, so a 1080 px wide screen gives 1080 * 7 /
        // 8 = 945 px.
        iV1.getLayoutParams().width = screen.getScreenWidth() * 7/8;
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        frameLayout = findViewById(R.id.frameLayout);
        scrollView = findViewById(R.id.scrollView);
        listView = findViewById(R.id.listView);
        // The array's contents are never read; its length of 78 only sets the number of rows, and
        // getView takes each row's data from sortingFish by position, so sortingFish needs at
        // least 78 rows.
        listView.setAdapter(new CustomList(this, new String[78]));

        new CustomToolbar(this).icons3(getSupportActionBar(), frameLayout, R.drawable.ic_back,
                R.drawable.ic_text_scale, R.drawable.ic_line_spacing,
                R.drawable.ic_black_background, getString(R.string.activityFishBook));
        listView.setScrollBarSize(screen.scale(3));
        scrollView.setScrollBarSize(screen.scale(3));

        // Applies fullscreen, vibration length and background before the first draw; setTextSize
        // then sizes the detail texts and line spacing from stored values.
        setSavedParameters();
        setTextSize();

        final Handler handler = new Handler();
        // Resets the tap counter when the 250 ms window ends, so two taps further apart never
        // count as a double tap.
        final Runnable r = () -> doubleClick = 0;

        findViewById(R.id.linearLayout).setOnClickListener(v -> {
            doubleClick += 1;
            // Only the first tap of a pair schedules the reset; the second tap clears the counter
            // itself.
            if(doubleClick == 1) {
                handler.postDelayed(r, 250);
            }
            else if(doubleClick == 2) {
                doubleClick = 0;
                if (hideBars) {
                    if(vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
                    hideBars = false;
                    // When showing the bars again, the toolbar is rebuilt with the current fish's
                    // name, because the detail page is the one on screen.
                    new CustomToolbar(this).icons3(getSupportActionBar(), frameLayout, R.drawable.ic_back,
                            R.drawable.ic_text_scale, R.drawable.ic_line_spacing,
                            R.drawable.ic_black_background, fishParameters.name(fishClickPositionGlobal));
                    new CustomToolbar(this).hideShow(getSupportActionBar(), false);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                else {
                    if(vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
                    hideBars = true;
                    new CustomToolbar(this).hideShow(getSupportActionBar(), true);
                    // Immersive sticky mode keeps the navigation bar hidden, and a swipe only
                    // shows it for a short time.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        });
    }

    /**
     * Switches from the list to the detail page for the fish at this index, disabling the list so
     * it cannot take touches while it is hidden.
     */
    private void setFishListInvisible(int position) {
        listView.setVisibility(View.INVISIBLE);
        listView.setEnabled(false);
        scrollView.setVisibility(View.VISIBLE);
        scrollView.setEnabled(true);
        new CustomToolbar(this).icons3(getSupportActionBar(), frameLayout, R.drawable.ic_back,
                R.drawable.ic_text_scale, R.drawable.ic_line_spacing,
                R.drawable.ic_black_background, fishParameters.name(position));
        // Re-hides the action bar after the toolbar is rebuilt, so that a hidden state chosen by
        // double tap carries over.
        if(hideBars) new CustomToolbar(this).hideShow(getSupportActionBar(), true);
    }
    /**
     * Reverse of setFishListInvisible: shows the list again and restores the screen title in the
     * toolbar.
     */
    private void setFishListVisible() {
        listView.setVisibility(View.VISIBLE);
        listView.setEnabled(true);
        scrollView.setVisibility(View.INVISIBLE);
        scrollView.setEnabled(false);
        new CustomToolbar(this).icons3(getSupportActionBar(), frameLayout, R.drawable.ic_back,
                R.drawable.ic_text_scale, R.drawable.ic_line_spacing,
                R.drawable.ic_black_background, getString(R.string.activityFishBook));
        if(hideBars) new CustomToolbar(this).hideShow(getSupportActionBar(), true);
    }

    /**
     * Fills the section titles and texts for one fish; the loop bound comes from that fish's row,
     * so a row with fewer than five sections leaves the remaining views with their previous text.
     */
    private void setChooseFishInfo(int fishPosition) {
        for(int i=0;i<fishStrings[fishPosition].length;i++) {
            tVTitle[i].setText(fishStringTitle[i]);
            tV[i].setText(fishStrings[fishPosition][i]);
        }
        // Runs after all texts are set, since it works on the whole TextView array at once.
        new TextRemake(this).deleteFantomSpace(tV);
        iV1.setImageResource(fishParameters.draw(fishPosition));
    }

    /**
     * Toggles the stored black_background flag between 0 and 1, then reapplies saved parameters,
     * which reloads the background into frameLayout.
     */
    public void onClickImage3(View view) {
        if(vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
        sharedPreferences.saveInt("black_background",
                sharedPreferences.loadInt("black_background") == 0 ? 1 : 0);
        setSavedParameters();
    }

    /**
     * Opens the line-spacing popup, reusing the text-scale menu layout with new item titles; the
     * disabled first item works as a header showing the current value.
     */
    public void onClickImage2(View view) {
        if(!popupOpen) {
            if(vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.popup_text_scale);
            popupMenuHelper.enableIcons(popupMenu);
            Menu menu = popupMenu.getMenu();
            menu.findItem(R.id.iTitle).setTitle(getString(R.string.lineSpacing) + ": " +
                    storageManager.load(StorageManager.Keys.lineSpacing));
            menu.findItem(R.id.iTitle).setEnabled(false);
            menu.findItem(R.id.iPlus).setTitle(getString(R.string.increaseLineSpacing));
            menu.findItem(R.id.iMinus).setTitle(getString(R.string.reduceLineSpacing));
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlus), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinus), R.drawable.ic_minus);
            popupMenuHelper.changeItemHeadlineColor(menu, 0);
            popupMenu.setOnMenuItemClickListener(item -> {
                int i = item.getItemId();
                if(i == R.id.iPlus) {
                    // Spacing moves in steps of 0.1 and is kept between 1.0 and 2.0: at 1.9, plus
                    // saves "2.0", and at 2.0 a further plus changes nothing.
                    if(converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) < 2.0f) {
                        // The value is stored as text with one decimal, formatted in the default
                        // locale, and read back through converter.stringToFloat.
                        storageManager.save(StorageManager.Keys.lineSpacing, String.format(Locale.getDefault(), "%.1f",
                                converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing))+0.1f));
                        setTextSize();
                    }
                }
                else if(i == R.id.iMinus) {
                    if(converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) > 1.0f) {
                        storageManager.save(StorageManager.Keys.lineSpacing, String.format(Locale.getDefault(), "%.1f",
                                converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing))-0.1f));
                        setTextSize();
                    }
                }
                if(vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
                // The header is rewritten after each tap, so the popup shows the new value while
                // it stays open.
                menu.findItem(R.id.iTitle).setTitle(getString(R.string.lineSpacing) + ": " +
                        storageManager.load(StorageManager.Keys.lineSpacing));
                popupMenuHelper.changeItemHeadlineColor(menu, 0);
                // Gives the tapped item an empty action view whose expand and collapse are both
                // refused; together with returning false, this keeps the popup open so several
                // steps can be made in a row.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                item.setActionView(new View(getApplicationContext()));
                item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override public boolean onMenuItemActionCollapse(MenuItem item) { return false; }
                    @Override public boolean onMenuItemActionExpand(MenuItem item) { return false; }
                });
                return false;
            });
            popupMenu.setOnDismissListener(menuItem -> popupOpen = false);
            popupOpen = true;
            popupMenu.show();
        }
    }
    /**
     * Opens the font-size popup; its header shows the size of the first detail text in dp, found
     * by dividing its pixel size by screen density, so 54 px at density 3 shows 18.
     */
    public void onClickImage1(View view) {
        if(!popupOpen) {
            if(vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.popup_text_scale);
            popupMenuHelper.enableIcons(popupMenu);
            Menu menu = popupMenu.getMenu();
            menu.findItem(R.id.iTitle).setTitle(getString(R.string.fontSize) + ": " +
                    (int)(tV[0].getTextSize()/screen.getScreenDensity()));
            menu.findItem(R.id.iTitle).setEnabled(false);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlus), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinus), R.drawable.ic_minus);
            popupMenuHelper.changeItemHeadlineColor(menu, 0);
            popupMenu.setOnMenuItemClickListener(item -> {
                int i = item.getItemId();
                if(i == R.id.iPlus) {
                    // The limits are checked on the size shown now, in dp: text_scale rises by 1
                    // only while that size is below 44 and falls by 1 only while it is above 8.
                    if(tV[0].getTextSize()/screen.getScreenDensity() < 44.0f) {
                        sharedPreferences.saveInt("text_scale",
                                sharedPreferences.loadInt("text_scale") + 1);
                        // Reapplies sizes at once, so the next limit check and the header read the
                        // new text size.
                        setTextSize();
                    }
                }
                else if(i == R.id.iMinus) {
                    if(tV[0].getTextSize()/screen.getScreenDensity() > 8.0f) {
                        sharedPreferences.saveInt("text_scale",
                                sharedPreferences.loadInt("text_scale") - 1);
                        setTextSize();
                    }
                }
                if(vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
                menu.findItem(R.id.iTitle).setTitle(getString(R.string.fontSize) + ": " +
                        (int)(tV[0].getTextSize()/screen.getScreenDensity()));
                popupMenuHelper.changeItemHeadlineColor(menu, 0);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                item.setActionView(new View(getApplicationContext()));
                item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override public boolean onMenuItemActionCollapse(MenuItem item) { return false; }
                    @Override public boolean onMenuItemActionExpand(MenuItem item) { return false; }
                });
                return false;
            });
            popupMenu.setOnDismissListener(menuItem -> popupOpen = false);
            popupOpen = true;
            popupMenu.show();
        }
    }

    /**
     * Back first leaves the detail page for the list, and only closes the screen, with its exit
     * animation, when the list is already showing.
     */
    @Override
    public void onBackPressed() {
        if(vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
        if(scrollView.getVisibility() == View.VISIBLE) setFishListVisible();
        else {
            finish();
            overridePendingTransition(R.anim.animation1, R.anim.animation2);
        }
    }
    /**
     * Toolbar back button, with the same two-step behaviour as the system back key.
     */
    public void onClickBack(View view) {
        if(vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
        if(scrollView.getVisibility() == View.VISIBLE) setFishListVisible();
        else {
            finish();
            overridePendingTransition(R.anim.animation1, R.anim.animation2);
        }
    }

    /**
     * Chooses the UI locale, loads the fish texts in the language set for them, then picks the
     * normal or italic text theme from the b7 preference.
     */
    private void setTextStyleAndLanguage() {
        // Keeps the locale returned by change so it can be restored after the fish texts are
        // loaded.
        Locale chosenLocale = new ChangeLocale(this).change();
        // fishStrings is loaded while the changeLiterature locale is active, and the chosen
        // locale is restored only afterwards, so the order of these calls decides which language
        // the fish texts come in.
        new ChangeLocale(this).changeLiterature(new String[] {"fi", "lt", "lv", "pl",
                "ro", "sv", "fr", "ja", "es", "it", "ko", "cs", "da", "nl", "hr", "el", "tr"});
        fishStrings = fishParameters.fishLiterature();
        new ChangeLocale(this).changePrevious(chosenLocale);
        if(chosenLocale.toString().equals("pl")) {
            // Read after changePrevious, so these texts come in the restored chosen locale.
            String[][] fishRus = fishParameters.fishLiterature();
            // The "pl" locale overwrites the first 35 entries, five sections each, with text
            // loaded after the chosen locale is restored; this assumes fishStrings has at least
            // 35 rows of at least 5 strings.
            for(int i=0;i<35;i++) System.arraycopy(fishRus[i], 0,
                    fishStrings[i], 0, 5);
        }
        // A b7 value of 1 gives the normal text style; any other value, including one never saved,
        // gives italic.
        if(sharedPreferences.loadInt("b7") == 1) setTheme(R.style.NormalText);
        else setTheme(R.style.ItalicText);
    }
    /**
     * Applies detail title and body sizes through screen.txtForLit and the stored line-spacing
     * multiplier; it touches only the detail page, never the list rows.
     */
    private void setTextSize() {
        for(TextView tiv : tVTitle) tiv.setTextSize(screen.txtForLit(20));
        for(TextView tv : tV) {
            tv.setTextSize(screen.txtForLit(18));
            // Line spacing is set as a multiplier with no extra pixels, so a stored "1.5" gives
            // one and a half times normal spacing.
            tv.setLineSpacing(0.0f, converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)));
        }
    }
    /**
     * Re-reads preferences that can change while the screen is open; it is called in onCreate and
     * again after the background toggle.
     */
    private void setSavedParameters() {
        // A b1 value of 1 keeps the status bar; any other value makes the window fullscreen.
        if(sharedPreferences.loadInt("b1") == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        vibroDuration = storageManager.loadInt(StorageManager.Keys.vibrationTimeMS);
        new ChooseBackground(this).backgroundRead(frameLayout);
    }

    /**
     * Adapter for the fish list; it binds each row to a fish through sortingFish and fishData
     * instead of using the strings it was given.
     */
    private class CustomList extends ArrayAdapter<String> {

        private final Context context;
        /**
         * Caches a row's views in its tag, so a recycled row skips findViewById and the size
         * setup.
         */
        private class ViewHolder {
            private TextView[] textViewItem;
            private ImageView imageView;
            private FrameLayout frameLayout;
            private FrameLayout frameLayoutForImage;
            private RelativeLayout relativeLayout;
            private View[] view;
        }

        private CustomList(Activity context, String[] data) {
            super(context, R.layout.fishbook_item, data);
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            View row = convertView;

            // Sizes, padding and text sizes are applied only when a row is first inflated;
            // recycled rows keep them, and only their text, image and click target change below.
            if(convertView == null) {
                holder = new ViewHolder();
                row = View.inflate(context, R.layout.fishbook_item, null);
                holder.textViewItem = new TextView[] {row.findViewById(R.id.textViewItem1),
                        row.findViewById(R.id.textViewItem2), row.findViewById(R.id.textViewItem3),
                        row.findViewById(R.id.textViewItem4), row.findViewById(R.id.textViewItem5),
                        row.findViewById(R.id.textViewItem6), row.findViewById(R.id.textViewItem7),
                        row.findViewById(R.id.textViewItem8), row.findViewById(R.id.textViewItem9),
                        row.findViewById(R.id.textViewItem10)};
                holder.imageView = row.findViewById(R.id.imageView);
                holder.frameLayout = row.findViewById(R.id.frameLayout);
                holder.frameLayoutForImage = row.findViewById(R.id.frameLayoutForImage);
                holder.relativeLayout = row.findViewById(R.id.relativeLayout);
                holder.view = new View[] {row.findViewById(R.id.v1), row.findViewById(R.id.v2),
                        row.findViewById(R.id.v3)};
                holder.frameLayout.setPadding(screen.scale(3), screen.scale(6),
                        screen.scale(3), screen.scale(6));
                for (int i = 0; i < 3; i++) holder.view[i].getLayoutParams().height = screen.scale(5);
                holder.textViewItem[0].getLayoutParams().height = screen.scale(71);
                holder.textViewItem[0].setTextSize(screen.txt(19));
                holder.textViewItem[0].setPadding(0, 0, screen.scale(5), 0);
                holder.textViewItem[1].getLayoutParams().height = screen.scale(35);
                holder.textViewItem[1].setTextSize(screen.txt(13));
                holder.textViewItem[1].setPadding(0, 0, screen.scale(5), 0);
                screen.scale(holder.imageView, 106, 160);
                holder.frameLayoutForImage.getLayoutParams().height = screen.scale(106);
                holder.frameLayoutForImage.getLayoutParams().width = screen.getScreenWidth()/2;
                // Two passes cover items 2 to 5 and then 6 to 9, giving each group of four the
                // same left padding of 10, 7, 5 and 5 scaled units.
                for(int i=0;i<2;i++) {
                    holder.textViewItem[i*4+2].setPadding(screen.scale(10), 0, 0, 0);
                    holder.textViewItem[i*4+3].setPadding(screen.scale(7), 0, 0, 0);
                    holder.textViewItem[i*4+4].setPadding(screen.scale(5), 0, 0, 0);
                    holder.textViewItem[i*4+5].setPadding(screen.scale(5), 0, 0, 0);
                }
                for(int i=2;i<10;i++) holder.textViewItem[i].setTextSize(screen.txt(13));
                row.setTag(holder);
            }
            else holder = (ViewHolder)row.getTag();

            TextRemake textRemake = new TextRemake(context);
            Units units = new Units(context);

            // Maps the sorted list position to the fish's own index, so for position 0 the first
            // name-sorted row, column 1 gives the index used for fishData, name and drawable.
            int fishClickPosition = converter.stringToInteger(sortingFish[position][1]);
            // Glide loads the drawable into the recycled ImageView, so a reused row never keeps
            // the previous fish's picture.
            Glide
                    .with(context)
                    .load(fishParameters.draw(fishClickPosition))
                    .into(holder.imageView);
            holder.textViewItem[0].setText(textRemake.sizeColorWhiteSmall(
                    fishData[fishClickPosition][7], fishParameters.name(fishClickPosition)));
            // Spawning line: season text from column 4, then a temperature range from columns 5 to
            // 6, where only the upper bound is passed true in the third argument.
            holder.textViewItem[1].setText(textRemake.sizeColorWhite(
                    getString(R.string.spawning), fishData[fishClickPosition][4] + ", " +
                            units.temperature(fishData[fishClickPosition][5], 0, false) + "-" +
                            units.temperature(fishData[fishClickPosition][6], 0, true)));
            holder.textViewItem[2].setText(textRemake.sizeColorWhite(
                    getString(R.string.type_of_food), fishData[fishClickPosition][0]));
            holder.textViewItem[3].setText(textRemake.sizeColorWhite(
                    getString(R.string.lenght), getString(R.string.before) + " " +
                            fishData[fishClickPosition][1] + " " + getString(R.string.santimeter)));
            // Weight goes through units.fishWeight, while length is always shown in centimetres.
            holder.textViewItem[4].setText(textRemake.sizeColorWhite(
                    getString(R.string.weight), getString(R.string.before) + " " +
                            units.fishWeight(fishData[fishClickPosition][2])));
            holder.textViewItem[5].setText(textRemake.sizeColorWhite(
                    getString(R.string.life_time),
                    fishData[fishClickPosition][3] + " " + getString(R.string.years)));
            holder.textViewItem[6].setText(textRemake.sizeColorWhite(
                    getString(R.string.calories),
                    fishData[fishClickPosition][8] + " " + getString(R.string.kcal)));
            holder.textViewItem[7].setText(textRemake.sizeColorWhite(
                    getString(R.string.proteins),
                    fishData[fishClickPosition][9] + " " + getString(R.string.gram)));
            holder.textViewItem[8].setText(textRemake.sizeColorWhite(
                    getString(R.string.fats),
                    fishData[fishClickPosition][10] + " " + getString(R.string.gram)));
            holder.textViewItem[9].setText(textRemake.sizeColorWhite(
                    getString(R.string.caviar), getString(R.string.before) + " " +
                            fishData[fishClickPosition][11] + " " + getString(R.string.millimeter)));

            // Set on every bind, so a recycled row always opens the fish it now shows rather than
            // the one it showed before.
            holder.relativeLayout.setOnClickListener(v1 -> {
                if(vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
                // The index is stored in the field so that a later double tap can rebuild the
                // toolbar with this fish's name.
                fishClickPositionGlobal = converter.stringToInteger(sortingFish[position][1]);
                setFishListInvisible(fishClickPositionGlobal);
                // Resets the detail page to the top, since the same ScrollView is reused for every
                // fish and would keep the last scroll position.
                scrollView.scrollTo(0, 0);
                setChooseFishInfo(fishClickPositionGlobal);
            });
            return row;
        }
    }
}
