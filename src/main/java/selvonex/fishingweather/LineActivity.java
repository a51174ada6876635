/*
 * Shows a screen of nine titled text blocks and lets the user tune how they read: font size, line
 * spacing and a black background, each chosen from a toolbar icon. A double tap on the content
 * hides or restores the toolbar and system bars. Each setting is saved through sharedPreferences
 * or storageManager. The activity then redraws by calling setTextSize or setSavedParameters, so
 * the stored values are the single source the views are rebuilt from. The popupOpen flag ensures
 * only one size or spacing popup is shown at a time.
 */
package selvonex.fishingweather;

import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import selvonex.fishingweather.specialUtils.ChangeLocale;
import selvonex.fishingweather.specialUtils.ChooseBackground;
import selvonex.fishingweather.specialUtils.CustomToolbar;
import selvonex.fishingweather.specialUtils.PopupMenuHelper;
import selvonex.fishingweather.specialUtils.SharedPreferencesData;
import selvonex.fishingweather.specialUtils.StorageManager;
import selvonex.fishingweather.utils.Converter;
import selvonex.fishingweather.utils.Screen;
import selvonex.fishingweather.utils.TextRemake;

import java.util.Locale;

public class LineActivity extends AppCompatActivity {
    private final Screen screen = new Screen(this);
    private final SharedPreferencesData sharedPreferences = new SharedPreferencesData(this);
    private StorageManager storageManager;
    private final Converter converter = new Converter();
    private final PopupMenuHelper popupMenuHelper = new PopupMenuHelper(this);
    private ScrollView scrollView;
    /**
     * Parallel nine-element arrays of body texts and their titles; tV[0] serves as the reference
     * view whose current size the font popup displays and limits against.
     */
    private TextView[] tV, tVTitle;
    private Vibrator vibrator;
    private int vibroDuration;
    /**
     * popupOpen is set when a popup shows and cleared by its dismiss listener; hideBars records
     * whether the double tap last hid the bars.
     */
    private boolean popupOpen = false, hideBars = false;
    /**
     * Counts taps inside the current 250 ms double-tap window.
     */
    private int doubleClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storageManager = new StorageManager(this);

        // Locale and theme are applied before setContentView, because a theme set after inflation
        // would not style the already-created views.
        Locale chosenLocale = setTextStyleAndLanguage();

        setContentView(R.layout.line_activity);

        new ChangeLocale(this).changePrevious(chosenLocale);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        scrollView = findViewById(R.id.scrollView);
        // These lookups must follow setContentView, or findViewById would return null for every
        // id.
        tV = new TextView[]{findViewById(R.id.tV1), findViewById(R.id.tV2),
                findViewById(R.id.tV3), findViewById(R.id.tV4), findViewById(R.id.tV5), findViewById(R.id.tV6),
                findViewById(R.id.tV7), findViewById(R.id.tV8), findViewById(R.id.tV9)};
        tVTitle = new TextView[]{findViewById(R.id.tVTitle1), findViewById(R.id.tVTitle2), findViewById(R.id.tVTitle3),
                findViewById(R.id.tVTitle4), findViewById(R.id.tVTitle5), findViewById(R.id.tVTitle6),
                findViewById(R.id.tVTitle7), findViewById(R.id.tVTitle8), findViewById(R.id.tVTitle9)};

        new TextRemake(this).deleteFantomSpace(tV);

        new CustomToolbar(this).icons3(getSupportActionBar(), scrollView, R.drawable.ic_back, R.drawable.ic_text_scale,
                R.drawable.ic_line_spacing, R.drawable.ic_black_background, getString(R.string.activityLine));
        scrollView.setScrollBarSize(screen.scale(3));

        // Runs only after scrollView and both arrays are filled, since setSavedParameters passes
        // scrollView on and setTextSize loops over the arrays.
        setSavedParameters();
        setTextSize();

        // A double tap toggles the toolbar and the system bars
        findViewById(R.id.linearLayout).setOnClickListener(view -> {
            doubleClick++;
            // The first tap schedules a reset 250 ms later; a second tap before then toggles the
            // bars. Example: taps at 0 and 200 ms reach 2 and toggle; taps at 0 and 300 ms are
            // reset in between, so the second tap counts as 1 again.
            Runnable r = () -> doubleClick = 0;

            if (doubleClick == 1)
                new Handler().postDelayed(r, 250);
            else if (doubleClick == 2) {
                doubleClick = 0;
                if (hideBars) {
                    if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
                    hideBars = false;
                    // The toolbar is rebuilt with the same icons and title before it is shown
                    // again.
                    new CustomToolbar(this).icons3(getSupportActionBar(), scrollView, R.drawable.ic_back,
                            R.drawable.ic_text_scale, R.drawable.ic_line_spacing, R.drawable.ic_black_background,
                            getString(R.string.activityLine));
                    new CustomToolbar(this).hideShow(getSupportActionBar(), false);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else {
                    if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
                    hideBars = true;
                    new CustomToolbar(this).hideShow(getSupportActionBar(), true);
                    // Sticky immersive mode hides navigation; a swipe shows the bars only
                    // temporarily, and the toolbar stays hidden until the next double tap.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        });
    }

    public void onClickImage3(View view) {
        if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);

        // Flips the stored flag, so 0 becomes 1 and any other value becomes 0. setSavedParameters
        // is then rerun so the change can show at once.
        sharedPreferences.saveInt("black_background", (sharedPreferences.loadInt("black_background") == 0) ? 1 : 0);
        setSavedParameters();
    }
    public void onClickImage2(View view) {
        // Ignored while a popup is already open, so repeated icon taps cannot stack menus.
        if (!popupOpen) {
            if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);

            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.popup_text_scale);

            popupMenuHelper.enableIcons(popupMenu);

            Menu menu = popupMenu.getMenu();
            // The disabled title row works as a heading that shows the stored spacing string
            // as-is.
            menu.findItem(R.id.iTitle).setTitle(getString(R.string.lineSpacing) + ": "
                    + storageManager.load(StorageManager.Keys.lineSpacing));
            menu.findItem(R.id.iTitle).setEnabled(false);
            menu.findItem(R.id.iPlus).setTitle(getString(R.string.increaseLineSpacing));
            menu.findItem(R.id.iMinus).setTitle(getString(R.string.reduceLineSpacing));
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlus), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinus), R.drawable.ic_minus);
            popupMenuHelper.changeItemHeadlineColor(menu, 0);
            popupMenu.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.iPlus) {
                    // Spacing moves in 0.1 steps within 1.0 to 2.0, and the check uses the value
                    // before the step. Example: "1.9" plus 0.1 saves "2.0", after which plus does
                    // nothing. The string is formatted in the default locale, then read back
                    // through converter.stringToFloat.
                    if (converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) < 2) {
                        storageManager.save(StorageManager.Keys.lineSpacing,
                                String.format(Locale.getDefault(), "%.1f", converter.stringToFloat(
                                        storageManager.load(StorageManager.Keys.lineSpacing)) + .1f));
                        setTextSize();
                    }
                } else if (id == R.id.iMinus)
                    if (converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) > 1) {
                        storageManager.save(StorageManager.Keys.lineSpacing,
                                String.format(Locale.getDefault(), "%.1f", converter.stringToFloat(
                                        storageManager.load(StorageManager.Keys.lineSpacing)) - .1f));
                        setTextSize();
                    }

                if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
                // Each tap refreshes the heading so it shows the newly saved value.
                menu.findItem(R.id.iTitle).setTitle(getString(R.string.lineSpacing) + ": "
                            + storageManager.load(StorageManager.Keys.lineSpacing));
                popupMenuHelper.changeItemHeadlineColor(menu, 0);
                // Gives the item an empty collapsible action view and a listener that refuses
                // expand and collapse. Together with returning false, this handles the tap without
                // closing the popup, so plus or minus can be pressed repeatedly.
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
                return false;
            });
            popupMenu.setOnDismissListener(menu1 -> popupOpen = false);
            popupOpen = true;
            popupMenu.show();
        }
    }
    public void onClickImage1(View view) {
        if (!popupOpen) {
            if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);

            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.popup_text_scale);

            popupMenuHelper.enableIcons(popupMenu);

            Menu menu = popupMenu.getMenu();
            // The shown size is in density-independent units: pixel size divided by density,
            // truncated. Example: 54 px at density 3.0 shows 18.
            menu.findItem(R.id.iTitle).setTitle(getString(R.string.fontSize) + ": "
                    + (int) (tV[0].getTextSize() / screen.getScreenDensity()));
            menu.findItem(R.id.iTitle).setEnabled(false);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlus), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinus), R.drawable.ic_minus);
            popupMenuHelper.changeItemHeadlineColor(menu, 0);
            popupMenu.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.iPlus) {
                    // Stepping is allowed only while the current displayed size is under 44 (plus)
                    // or over 8 (minus). The new size then comes from setTextSize reapplying
                    // screen.txtForLit after text_scale is saved.
                    if (tV[0].getTextSize() / screen.getScreenDensity() < 44) {
                        sharedPreferences.saveInt("text_scale", sharedPreferences.loadInt("text_scale") + 1);
                        setTextSize();
                    }
                } else if (id == R.id.iMinus)
                    if (tV[0].getTextSize() / screen.getScreenDensity() > 8) {
                        sharedPreferences.saveInt("text_scale", sharedPreferences.loadInt("text_scale") - 1);
                        setTextSize();
                    }

                if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
                menu.findItem(R.id.iTitle).setTitle(getString(R.string.fontSize) + ": "
                        + (int) (tV[0].getTextSize() / screen.getScreenDensity()));
                popupMenuHelper.changeItemHeadlineColor(menu, 0);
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
                return false;
            });
            popupMenu.setOnDismissListener(menu1 -> popupOpen = false);
            popupOpen = true;
            popupMenu.show();
        }
    }

    /**
     * Back ends the activity the same way as the toolbar back icon, with the same vibration and
     * exit animation.
     */
    public void onBackPressed() {
        if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);

        finish();
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }
    public void onClickBack(View arg0) {
        if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);

        finish();
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    /**
     * Applies the chosen locale and the theme, and returns the locale so onCreate can pass it to
     * changePrevious after inflation. It must run before setContentView. A "b7" value of 1 selects
     * normal text; any other value, including an unset one, selects italic.
     */
    private Locale setTextStyleAndLanguage() {
        Locale chosenLocale = new ChangeLocale(this).change();

        new ChangeLocale(this).changeLiterature(new String[]{"fi", "lt", "lv", "ro", "sv", "fr",
                "ja", "es", "it", "ko", "cs", "da", "nl", "hr", "el", "tr"});

        if (sharedPreferences.loadInt("b7") == 1) setTheme(R.style.NormalText);
        else setTheme(R.style.ItalicText);

        return chosenLocale;
    }
    private void setTextSize() {
        // Titles start from base 20 and bodies from 18, both through screen.txtForLit. Line
        // spacing is a pure multiplier (extra 0) parsed from the stored string. Because sizes are
        // always rebuilt from these bases, repeated calls do not compound.
        for (TextView element : tVTitle) element.setTextSize(screen.txtForLit(20));
        for (TextView textView : tV) {
            textView.setTextSize(screen.txtForLit(18));
            textView.setLineSpacing(0, converter.stringToFloat(
                    storageManager.load(StorageManager.Keys.lineSpacing)));
        }
    }
    private void setSavedParameters() {
        // A "b1" value of 1 keeps the status bar visible; any other value makes the window
        // fullscreen.
        if (sharedPreferences.loadInt("b1") == 1)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Every vibrate call skips when this is 0.
        vibroDuration = storageManager.loadInt(StorageManager.Keys.vibrationTimeMS);

        // The background is applied to scrollView, so it must already be looked up when this runs.
        new ChooseBackground(this).backgroundRead(scrollView);
    }
}
