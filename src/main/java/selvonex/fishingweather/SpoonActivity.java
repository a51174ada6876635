/*
 * Shows a reading screen of thirteen titled text blocks with toolbar actions for font size, line
 * spacing and background, plus a double tap that hides or shows the toolbar and navigation bar.
 * onCreate applies theme and locale before inflating the layout, gathers the views, then runs
 * setSavedParameters and setTextSize. Each popup handler writes a new value to shared preferences
 * or StorageManager and then calls setTextSize again. The background toggle calls
 * setSavedParameters again in the same way. popupOpen is shared by both popup handlers, so only
 * one popup can be open at a time.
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

@SuppressWarnings({"ConstantConditions", "ClickableViewAccessibility"})
public class SpoonActivity extends AppCompatActivity {
    // Body views (tV) and their headings (tVTitle), filled in onCreate in layout order; tV[0]
    // serves as the reference view for the font-size readout and its limits.
    private TextView[] tV, tVTitle;
    private Vibrator vibrator;
    private ScrollView scrollView;
    private final Screen screen = new Screen(this);
    private final SharedPreferencesData sharedPreferences = new SharedPreferencesData(this);
    private StorageManager storageManager;
    // Haptic feedback length read from storage in setSavedParameters; every call site skips
    // vibration when it is 0.
    private int vibroDuration;
    private final Converter converter = new Converter();
    private final PopupMenuHelper popupMenuHelper = new PopupMenuHelper(this);
    // Set when either popup is shown and cleared by its dismiss listener, so repeated taps on the
    // toolbar icons cannot stack popups.
    private boolean popupOpen = false;
    private boolean hideBars = false;
    // Taps counted within the 250 ms window used by the double-tap detector in onCreate.
    private int doubleClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storageManager = new StorageManager(this);
        // Theme and locale have to be set before setContentView, because views inflated earlier
        // keep the old theme's text style.
        Locale currentLocale = setTextStyleAndLanguage();
        setContentView(R.layout.spoon_activity);
        new ChangeLocale(this).changePrevious(currentLocale);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        scrollView = findViewById(R.id.scrollView);
        tV = new TextView[]{
                findViewById(R.id.tV1), findViewById(R.id.tV2), findViewById(R.id.tV3),
                findViewById(R.id.tV4), findViewById(R.id.tV5), findViewById(R.id.tV6),
                findViewById(R.id.tV7), findViewById(R.id.tV8), findViewById(R.id.tV9),
                findViewById(R.id.tV10), findViewById(R.id.tV11), findViewById(R.id.tV12),
                findViewById(R.id.tV13)
        };
        tVTitle = new TextView[]{
                findViewById(R.id.tVTitle1), findViewById(R.id.tVTitle2),
                findViewById(R.id.tVTitle3), findViewById(R.id.tVTitle4),
                findViewById(R.id.tVTitle5), findViewById(R.id.tVTitle6),
                findViewById(R.id.tVTitle7), findViewById(R.id.tVTitle8),
                findViewById(R.id.tVTitle9), findViewById(R.id.tVTitle10),
                findViewById(R.id.tVTitle11), findViewById(R.id.tVTitle12),
                findViewById(R.id.tVTitle13)
        };
        new TextRemake(this).deleteFantomSpace(tV);
        new CustomToolbar(this).icons3(getSupportActionBar(), scrollView, R.drawable.ic_back,
                R.drawable.ic_text_scale, R.drawable.ic_line_spacing, R.drawable.ic_black_background,
                getString(R.string.activitySpoon));
        scrollView.setScrollBarSize(screen.scale(3));
        setSavedParameters();
        setTextSize();
        // The first tap posts a reset to 0 after 250 ms, and a second tap before then toggles the
        // bars. For example, taps at 0 and 200 ms reach case 2, while taps at 0 and 300 ms each
        // count as a first tap.
        findViewById(R.id.linearLayout).setOnClickListener(view -> {
            doubleClick++;
            Runnable r = () -> doubleClick = 0;
            switch (doubleClick) {
                case 1 -> new Handler().postDelayed(r, 250);
                case 2 -> {
                    doubleClick = 0;
                    if (hideBars) {
                        // Showing the bars again rebuilds the toolbar with the same icons as
                        // onCreate before making it visible and clearing the system UI flags.
                        if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
                        hideBars = false;
                        new CustomToolbar(this).icons3(getSupportActionBar(), scrollView, R.drawable.ic_back,
                                R.drawable.ic_text_scale, R.drawable.ic_line_spacing,
                                R.drawable.ic_black_background, getString(R.string.activitySpoon));
                        new CustomToolbar(this).hideShow(getSupportActionBar(), false);
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    } else {
                        if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
                        hideBars = true;
                        new CustomToolbar(this).hideShow(getSupportActionBar(), true);
                        // Immersive sticky mode lets a swipe reveal the navigation bar for a
                        // moment, after which it hides again without resetting hideBars.
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            }
        });
    }

    // Flips the stored flag between 0 and 1, and any nonzero value becomes 0. It then reapplies
    // the saved parameters so the background is read again.
    public void onClickImage3(View view) {
        if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
        sharedPreferences.saveInt("black_background",
                sharedPreferences.loadInt("black_background") == 0 ? 1 : 0);
        setSavedParameters();
    }

    // Reuses the text-scale menu layout but retitles its items for line spacing. The disabled
    // title item shows the current stored value.
    public void onClickImage2(View view) {
        if (!popupOpen) {
            if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
            PopupMenu popup = new PopupMenu(this, view);
            popup.inflate(R.menu.popup_text_scale);
            popupMenuHelper.enableIcons(popup);
            Menu menu = popup.getMenu();
            menu.findItem(R.id.iTitle).setTitle(getString(R.string.lineSpacing) + ": " + storageManager.load(StorageManager.Keys.lineSpacing));
            menu.findItem(R.id.iTitle).setEnabled(false);
            menu.findItem(R.id.iPlus).setTitle(getString(R.string.increaseLineSpacing));
            menu.findItem(R.id.iMinus).setTitle(getString(R.string.reduceLineSpacing));
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlus), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinus), R.drawable.ic_minus);
            popupMenuHelper.changeItemHeadlineColor(menu, 0);
            popup.setOnMenuItemClickListener(menuItem -> {
                int id = menuItem.getItemId();
                if (id == R.id.iPlus) {
                    // Spacing moves in 0.1 steps and is stored as a one-decimal string. It only
                    // increases while below 2.0 and only decreases while above 1.0. For example,
                    // "1.9" plus 0.1 saves "2.0", after which a further increase does nothing.
                    if (converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) < 2f) {
                        storageManager.save(StorageManager.Keys.lineSpacing, String.format(Locale.getDefault(), "%.1f",
                                converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) + 0.1f));
                        setTextSize();
                    }
                } else if (id == R.id.iMinus) {
                    if (converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) > 1f) {
                        storageManager.save(StorageManager.Keys.lineSpacing, String.format(Locale.getDefault(), "%.1f",
                                converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)) - 0.1f));
                        setTextSize();
                    }
                }
                // The title is refreshed after every click, including clicks that hit a limit, so
                // it always shows the stored value.
                if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
                menu.findItem(R.id.iTitle).setTitle(getString(R.string.lineSpacing) + ": "
                        + storageManager.load(StorageManager.Keys.lineSpacing));
                popupMenuHelper.changeItemHeadlineColor(menu, 0);
                // Gives the clicked item an empty collapsible action view and returns false from
                // every listener, the common way to keep a PopupMenu open after an item click so
                // that further steps can be taken.
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                menuItem.setActionView(new View(getApplicationContext()));
                menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return false;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        return false;
                    }
                });
                return false;
            });
            // Clearing the flag on dismiss is the only thing that re-enables both popup buttons.
            popup.setOnDismissListener(menu2 -> popupOpen = false);
            popupOpen = true;
            popup.show();
        }
    }

    public void onClickImage1(View view) {
        if (!popupOpen) {
            if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
            PopupMenu popup = new PopupMenu(this, view);
            popup.inflate(R.menu.popup_text_scale);
            popupMenuHelper.enableIcons(popup);
            Menu menu = popup.getMenu();
            // Converts the first body view's pixel size back to density-independent units and
            // truncates it. For example, 36 px at density 2.0 shows 18.
            menu.findItem(R.id.iTitle).setTitle(getString(R.string.fontSize) + ": "
                    + (int) (tV[0].getTextSize() / screen.getScreenDensity()));
            menu.findItem(R.id.iTitle).setEnabled(false);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iPlus), R.drawable.ic_plus);
            popupMenuHelper.setResizeIcon(menu.findItem(R.id.iMinus), R.drawable.ic_minus);
            popupMenuHelper.changeItemHeadlineColor(menu, 0);
            popup.setOnMenuItemClickListener(menuItem -> {
                int id = menuItem.getItemId();
                if (id == R.id.iPlus) {
                    // Limits are checked against the rendered size rather than the stored scale.
                    // "text_scale" therefore only grows while the displayed size is under 44, and
                    // only shrinks while it is over 8.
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
                // The title is recomputed after setTextSize, so it reflects the size actually
                // applied to tV[0].
                if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
                menu.findItem(R.id.iTitle).setTitle(getString(R.string.fontSize) + ": "
                        + (int) (tV[0].getTextSize() / screen.getScreenDensity()));
                popupMenuHelper.changeItemHeadlineColor(menu, 0);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                menuItem.setActionView(new View(getApplicationContext()));
                menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        return false;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        return false;
                    }
                });
                return false;
            });
            popup.setOnDismissListener(menu2 -> popupOpen = false);
            popupOpen = true;
            popup.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation and the toolbar back button both vibrate, finish the activity and play
        // the same exit animation pair.
        if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
        finish();
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    public void onClickBack(View view) {
        if (vibroDuration != 0 && vibrator != null) vibrator.vibrate(vibroDuration);
        finish();
        overridePendingTransition(R.anim.animation1, R.anim.animation2);
    }

    private Locale setTextStyleAndLanguage() {
        // Returns the locale from change() so onCreate can pass it to changePrevious once the
        // layout is set.
        Locale currentLocale = new ChangeLocale(this).change();
        new ChangeLocale(this).changeLiterature(new String[]{"fi", "lt", "lv", "ro", "sv", "fr", "ja",
                "es", "it", "ko", "cs", "da", "nl", "hr", "el", "tr"});
        // Stored flag "b7" equal to 1 selects the normal text style; any other value selects
        // italic.
        if (sharedPreferences.loadInt("b7") == 1) {
            setTheme(R.style.NormalText);
        } else {
            setTheme(R.style.ItalicText);
        }
        return currentLocale;
    }

    // Titles are sized from 20 and body text from 18 through screen.txtForLit. Only body views get
    // the stored line-spacing multiplier, with no extra fixed spacing added.
    private void setTextSize() {
        for (TextView textView : tVTitle) {
            textView.setTextSize(screen.txtForLit(20));
        }
        for (TextView textView : tV) {
            textView.setTextSize(screen.txtForLit(18));
            textView.setLineSpacing(0, converter.stringToFloat(storageManager.load(StorageManager.Keys.lineSpacing)));
        }
    }

    // Stored flag "b1" equal to 1 keeps the status bar visible; any other value makes the window
    // fullscreen.
    private void setSavedParameters() {
        if (sharedPreferences.loadInt("b1") == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The vibration length is reloaded on every call, so the background toggle also picks up
        // the current stored duration.
        vibroDuration = storageManager.loadInt(StorageManager.Keys.vibrationTimeMS);
        new ChooseBackground(this).backgroundRead(scrollView);
    }
}
