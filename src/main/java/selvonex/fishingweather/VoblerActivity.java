/*
 * Shows a scrolling page of seventeen title and body text pairs, and lets the reader change how it
 * looks, with each change stored so it survives a restart. onCreate applies the locale and theme
 * before inflating the layout, then collects the text views and builds a three-icon toolbar. It
 * then calls setSavedParameters and setTextSize, which reread stored values and restyle the views;
 * the toolbar and popup handlers write new values and call the same methods again. A double tap on
 * the content shows or hides the toolbar and system bars, and the shared popupOpen flag stops
 * either popup from opening while one is already open.
 */
package selvonex.fishingweather;

import android.content.Context;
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

public class VoblerActivity extends AppCompatActivity {
    private final Screen screen = new Screen(this);
    private final SharedPreferencesData sharedPreferences = new SharedPreferencesData(this);
    /**
     * Assigned in onCreate, before anything that reads it runs.
     */
    private StorageManager storageManager;
    private final Converter converter = new Converter();
    private final PopupMenuHelper popupMenuHelper = new PopupMenuHelper(this);
    /**
     * tV holds the seventeen body views and tVTitle their matching titles; tV[0]'s rendered size
     * serves as the reference for the font-size readout and its limits.
     */
    private TextView[] tV, tVTitle;
    private Vibrator vibrator;
    private ScrollView scrollView;
    /**
     * Vibration length in milliseconds, refreshed by setSavedParameters; every handler skips
     * vibrating when it is zero.
     */
    private int vibroDuration;
    /**
     * popupOpen is set just before a popup shows and cleared by its dismiss listener; hideBars
     * records whether the last double tap hid the bars.
     */
    private boolean popupOpen = false, hideBars = false;
    /**
     * Counts taps inside a 250 ms window for double-tap detection.
     */
    private int doubleClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storageManager = new StorageManager(this);
        // The theme must be set before setContentView so the inflated views use it; the locale it
        // returns is passed to changePrevious once inflation is done.
        Locale locale = setTextStyleAndLanguage();
        setContentView(R.layout.vobler_activity);
        new ChangeLocale(this).changePrevious(locale);
        // getSystemService can return null, which is why every vibrate call also checks vibrator.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        scrollView = findViewById(R.id.scrollView);
        tV = new TextView[]{findViewById(R.id.tV1), findViewById(R.id.tV2), findViewById(R.id.tV3),
                findViewById(R.id.tV4), findViewById(R.id.tV5), findViewById(R.id.tV6), findViewById(R.id.tV7),
                findViewById(R.id.tV8), findViewById(R.id.tV9), findViewById(R.id.tV10), findViewById(R.id.tV11),
                findViewById(R.id.tV12), findViewById(R.id.tV13), findViewById(R.id.tV14), findViewById(R.id.tV15),
                findViewById(R.id.tV16), findViewById(R.id.tV17)};
        tVTitle = new TextView[]{findViewById(R.id.tVTitle1), findViewById(R.id.tVTitle2), findViewById(R.id.tVTitle3),
                findViewById(R.id.tVTitle4), findViewById(R.id.tVTitle5), findViewById(R.id.tVTitle6), findViewById(R.id.tVTitle7),
                findViewById(R.id.tVTitle8), findViewById(R.id.tVTitle9), findViewById(R.id.tVTitle10), findViewById(R.id.tVTitle11),
                findViewById(R.id.tVTitle12), findViewById(R.id.tVTitle13), findViewById(R.id.tVTitle14), findViewById(R.id.tVTitle15),
                findViewById(R.id.tVTitle16), findViewById(R.id.tVTitle17)};
        new TextRemake(this).deleteFantomSpace(tV);
        new CustomToolbar(this).icons3(getSupportActionBar(), scrollView, R.drawable.ic_back, R.drawable.ic_text_scale, R.drawable.ic_line_spacing, R.drawable.ic_black_background, getString(R.string.activityVobler));
        scrollView.setScrollBarSize(screen.scale(3));
        // Both calls need scrollView and the two arrays assigned above, so they must stay after
        // the lookups.
        setSavedParameters();
        setTextSize();
        // The first tap sets the counter to 1 and posts a reset 250 ms later; a second tap before
        // the reset reaches 2 and toggles the bars. For example, taps at 0 and 180 ms toggle, but
        // taps at 0 and 300 ms do not, because the counter was reset at 250 ms and the second tap
        // counts as a new first tap.
        findViewById(R.id.linearLayout).setOnClickListener(v -> {
            doubleClick++;
            Runnable runnableAction = () -> doubleClick = 0;
            if (doubleClick == 1) {
                new Handler().postDelayed(runnableAction, 250);
            } else if (doubleClick == 2) {
                doubleClick = 0;
                if (hideBars) {
                    if (vibroDuration != 0 && vibrator != null)
                        vibrator.vibrate(vibroDuration);
                    hideBars = false;
                    new CustomToolbar(this).icons3(getSupportActionBar(), scrollView, R.drawable.ic_back, R.drawable.ic_text_scale, R.drawable.ic_line_spacing, R.drawable.ic_black_background, getString(R.string.activityVobler));
                    // Showing the bars restores the three-icon toolbar and shows the toolbar hideShow hid.
                    new CustomToolbar(this).hideShow(getSupportActionBar(), false);
                    // SYSTEM_UI_FLAG_VISIBLE clears the hide flags set in the other branch.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else {
                    if (vibroDuration != 0 && vibrator != null)
                        vibrator.vibrate(vibroDuration);
                    hideBars = true;
                    new CustomToolbar(this).hideShow(getSupportActionBar(), true);
                    // With immersive sticky, a swipe reveals the navigation bar only briefly
                    // before it hides again.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }

    /**
     * Flips the stored black_background value: 0 becomes 1 and any other value becomes 0.
     * setSavedParameters then reapplies the background to scrollView.
     */
    public void onClickImage3(View view) {
        if (vibroDuration != 0 && vibrator != null)
            vibrator.vibrate(vibroDuration);
        sharedPreferences.saveInt("black_background", sharedPreferences.loadInt("black_background") == 0 ? 1 : 0);
        setSavedParameters();
    }

    /**
     * Reuses the text-scale menu for line spacing, retitling the plus and minus items.
     */
    public void onClickImage2(View view) {
        if (!popupOpen) {
            if (vibroDuration != 0 && vibrator != null)
                vibrator.vibrate(vibroDuration);
            final PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.popup_text_scale);
            popupMenuHelper.enableIcons(popupMenu);
            Menu menu = popupMenu.getMenu();
            // The disabled title item acts as a header showing the stored spacing string.
            menu.findItem(R.id.iTitle).setTitle(getString(R.string.lineSpacing) + ": " + storageManager.load(StorageManager.Keys.lineSpacing));
            menu.findItem(R.id.iTitle).setEnabled(false);
            menu.findItem(R.id.iPlus).setTitle(getString(R.string.increaseLineSpacing));
            menu.findItem(R.id.iMinus).setTitle(getString(R.string.reduceLineSpacing));
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlus), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinus), R.drawable.ic_minus);
            popupMenuHelper.changeItemHeadlineColor(menu, 0);

            popupMenu.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.iPlus) {
                    // Spacing moves in steps of 0.1 and only while it is below 2 (plus) or above 1
                    // (minus). Because %.1f rounds, float error does not build up in the stored
                    // string: 1.9 plus 0.1 stores "2.0", and the next plus is refused.
                    if (converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) < 2) {
                        // The string is formatted with the default locale, so its decimal
                        // separator follows that locale and converter.stringToFloat reads it back.
                        storageManager.save(StorageManager.Keys.lineSpacing, String.format(Locale.getDefault(), "%.1f", converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) + 0.1F));
                        setTextSize();
                    }
                } else if (id == R.id.iMinus) {
                    if (converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) > 1) {
                        storageManager.save(StorageManager.Keys.lineSpacing, String.format(Locale.getDefault(), "%.1f", converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) - 0.1F));
                        setTextSize();
                    }
                }
                if (vibroDuration != 0 && vibrator != null)
                    vibrator.vibrate(vibroDuration);
                // The header is rebuilt after each click so it shows the newly stored value.
                menu.findItem(R.id.iTitle).setTitle(getString(R.string.lineSpacing) + ": " + storageManager.load(StorageManager.Keys.lineSpacing));
                popupMenuHelper.changeItemHeadlineColor(menu, 0);
                // On every click the tapped item gets a fresh empty action view and expand and
                // collapse listeners that both return false, replacing any set by earlier clicks.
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
            // The flag is cleared on dismiss and set before show, so a second tap on the icon
            // while the popup is up does nothing.
            popupMenu.setOnDismissListener(menu1 -> popupOpen = false);
            popupOpen = true;
            popupMenu.show();
        }
    }

    public void onClickImage1(View view) {
        if (!popupOpen) {
            if (vibroDuration != 0 && vibrator != null)
                vibrator.vibrate(vibroDuration);
            final PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.popup_text_scale);
            popupMenuHelper.enableIcons(popupMenu);
            Menu menu = popupMenu.getMenu();
            // Pixel size divided by screen density, with the cast truncating; for example 54 px at
            // density 3 reads 18.
            menu.findItem(R.id.iTitle).setTitle(getString(R.string.fontSize) + ": " + (int) (tV[0].getTextSize() / screen.getScreenDensity()));
            menu.findItem(R.id.iTitle).setEnabled(false);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlus), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinus), R.drawable.ic_minus);
            popupMenuHelper.changeItemHeadlineColor(menu, 0);

            popupMenu.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.iPlus) {
                    // The bound is checked against the current rendered size before the step, so
                    // the last allowed step may land slightly past 44 or 8. text_scale changes by
                    // one per tap.
                    if (tV[0].getTextSize() / screen.getScreenDensity() < 44) {
                        sharedPreferences.saveInt("text_scale", sharedPreferences.loadInt("text_scale") + 1);
                        setTextSize();
                    }
                } else if (id == R.id.iMinus) {
                    if (tV[0].getTextSize() / screen.getScreenDensity() > 8) {
                        sharedPreferences.saveInt("text_scale", sharedPreferences.loadInt("text_scale") - 1);
                        setTextSize();
                    }
                }
                if (vibroDuration != 0 && vibrator != null)
                    vibrator.vibrate(vibroDuration);
                // The readout is taken from tV[0] after setTextSize, so it reflects the size
                // actually applied.
                menu.findItem(R.id.iTitle).setTitle(getString(R.string.fontSize) + ": " + (int) (tV[0].getTextSize() / screen.getScreenDensity()));
                popupMenuHelper.changeItemHeadlineColor(menu, 0);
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
            popupMenu.setOnDismissListener(menu1 -> popupOpen = false);
            popupOpen = true;
            popupMenu.show();
        }
    }

    /**
     * The system back action and the toolbar back icon behave the same: vibrate, close, and play
     * the custom exit animation.
     */
    @Override
    public void onBackPressed() {
        if (vibroDuration != 0 && vibrator != null)
            vibrator.vibrate(vibroDuration);
        finish();
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    public void onClickBack(View view) {
        if (vibroDuration != 0 && vibrator != null)
            vibrator.vibrate(vibroDuration);
        finish();
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    /**
     * Returns the locale from change() so onCreate can pass it to changePrevious after inflation.
     */
    private Locale setTextStyleAndLanguage() {
        Locale locale = new ChangeLocale(this).change();
        new ChangeLocale(this).changeLiterature(new String[]{"fi", "lt", "lv", "ro", "sv",
                "fr", "ja", "es", "it", "ko", "cs", "da", "nl", "hr", "el", "tr"});
        // Only a stored 1 selects NormalText; every other value, including an unset one, gives
        // ItalicText.
        if (sharedPreferences.loadInt("b7") == 1)
            setTheme(R.style.NormalText);
        else
            setTheme(R.style.ItalicText);
        return locale;
    }

    /**
     * Titles use base 20 and bodies base 18, both passed through screen.txtForLit. Line spacing
     * applies only to bodies, as a multiplier with no extra added spacing.
     */
    private void setTextSize() {
        for (TextView textView : tVTitle)
            textView.setTextSize(screen.txtForLit(20));
        for (TextView textView : tV) {
            textView.setTextSize(screen.txtForLit(18));
            textView.setLineSpacing(0, converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)));
        }
    }

    private void setSavedParameters() {
        // Only a stored 1 leaves the window non-fullscreen; any other value sets FLAG_FULLSCREEN.
        if (sharedPreferences.loadInt("b1") == 1 )
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Reloaded on every call, so vibration follows the stored setting each time parameters are
        // reapplied.
        vibroDuration = storageManager.loadInt(StorageManager.Keys.vibrationTimeMS);
        new ChooseBackground(this).backgroundRead(scrollView);
    }
}
